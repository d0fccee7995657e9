/*
 * Starts the whole application on a random port against an embedded Kafka broker and drives its
 * HTTP endpoints through TestRestTemplate. The post helper sends a JSON body with a traceparent
 * header and parses the reply as the status/message/trace/data wrapper. The tests cover the debug
 * page, synchronous send results, asynchronous delivery read back from the broker, 503 replies for
 * bad input, status 1 when Kafka rejects a record, and logging that carries the traceparent.
 */
package uml.tech.bigdata.daprservicekafkaproducer;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.Map;

import org.apache.kafka.clients.admin.NewTopic;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * The bootstrap-servers property points the application's producer at the embedded broker; "send"
 * and "async" are created with one partition each.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.kafka.bootstrap-servers=${spring.embedded.kafka.brokers}")
@EmbeddedKafka(partitions = 1, topics = {"send", "async"})
@ExtendWith(OutputCaptureExtension.class)
class DaprServiceKafkaProducerApplicationTests {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    EmbeddedKafkaBroker broker;

    // Callers pass null as traceparent unless the test checks logging.
    JSONObject post(String path, String body, String traceparent) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("traceparent", traceparent);
        return JSONUtil.parseObj(rest.postForObject(path, new HttpEntity<>(body, headers), String.class));
    }

    @Test
    void indexShowsDebugPage() {
        assertThat(rest.getForObject("/", String.class)).contains("kafka/send", "kafka/asyncSend");
    }

    @Test
    void sendReturnsWhereKafkaPutTheRecord() {
        JSONObject keyed = post("/kafka/send", "{\"topic\":\"send\",\"key\":\"k\",\"data\":\"d1\"}", null);
        assertThat(keyed.getInt("status")).isZero();
        JSONObject data = keyed.getJSONObject("data");
        assertThat(data.getStr("topic")).isEqualTo("send");
        assertThat(data.getStr("key")).isEqualTo("k");
        assertThat(data.getStr("data")).isEqualTo("d1");
        // The "send" topic has a single partition, so every record lands in partition 0.
        assertThat(data.getInt("partition")).isZero();

        JSONObject keyless = post("/kafka/send", "{\"topic\":\"send\",\"data\":\"d2\"}", null).getJSONObject("data");
        assertThat(keyless.getStr("key")).isNull();
        // Both records go to the same single partition and the keyless one is sent second, so its
        // offset is exactly one higher, e.g. 5 then 6.
        assertThat(keyless.getLong("offset")).isEqualTo(data.getLong("offset") + 1);
    }

    @Test
    void asyncSendDeliversTheRecord() {
        JSONObject result = post("/kafka/asyncSend", "{\"topic\":\"async\",\"data\":\"d\"}", null);
        assertThat(result.getInt("status")).isZero();
        assertThat(result.getStr("message")).isEqualTo("消息已异步发送");
        // Consumer group "test" reads partition 0 from the start without committing and waits up
        // to 30000 ms, since asyncSend may answer before the record is delivered.
        assertThat(KafkaTestUtils.getOneRecord(broker.getBrokersAsString(), "test", "async", 0, false, false,
                30000).value()).isEqualTo("d");
    }

    @Test
    void badInputAnswers503() {
        // Without a topic the @NotBlank check on SendParam fails, and the message starts with the
        // field name.
        JSONObject invalid = post("/kafka/send", "{\"data\":\"d\"}", null);
        assertThat(invalid.getInt("status")).isEqualTo(503);
        assertThat(invalid.getStr("message")).startsWith("topic ");

        // A body that is not JSON fails before validation, so the trace names the parse exception.
        JSONObject notJson = post("/kafka/send", "not json", null);
        assertThat(notJson.getInt("status")).isEqualTo(503);
        assertThat(notJson.getStr("message")).isNotBlank();
        assertThat(notJson.getStr("trace")).contains("HttpMessageNotReadableException");
    }

    @Test
    void sendRejectedByKafkaAnswersStatus1() {
        // The topic accepts messages of at most 100 bytes, so the 1000-character payload below is
        // refused by the broker.
        broker.addTopics(new NewTopic("small", 1, (short) 1).configs(Map.of("max.message.bytes", "100")));
        JSONObject result = post("/kafka/send", "{\"topic\":\"small\",\"data\":\"" + StrUtil.repeat('x', 1000) + "\"}", null);
        // A broker rejection yields status 1, kept apart from the 503 used for bad input.
        assertThat(result.getInt("status")).isEqualTo(1);
        assertThat(result.getStr("message")).contains("RecordTooLargeException");
    }

    @Test
    void controllerCallsAreLoggedWithTraceparent(CapturedOutput output) {
        post("/kafka/asyncSend", "{\"topic\":\"logged\",\"key\":\"k\",\"data\":\"logged\"}", "00-trace-01");
        // Each checked log line starts with the traceparent value: one followed by the JSON body,
        // one marked as the call and one as the return, with the quoted data in the output.
        assertThat(output.getOut()).contains("00-trace-01 {", "00-trace-01 调用", "\"logged\"", "00-trace-01 返回");
    }
}
