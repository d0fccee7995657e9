/*
 * Starts the Spring Boot application that exposes the Kafka message-sending HTTP endpoints,
 * together with their logging aspect and error handler.
 */
package uml.tech.bigdata.daprservicekafkaproducer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DaprServiceKafkaProducerApplication {
    public static void main(String[] args) {
        SpringApplication.run(DaprServiceKafkaProducerApplication.class, args);
    }

}
