/*
 * Holds where a sent record landed: topic, key, payload, partition and offset.
 */
package uml.tech.bigdata.daprservicekafkaproducer.pojo;

import lombok.Data;

/**
 * kafka 消息发送结果
 */
@Data
public class KafkaResult {

    private String topic;

    private String key;

    private String data;

    private Integer partition;

    private Long offset;
}
