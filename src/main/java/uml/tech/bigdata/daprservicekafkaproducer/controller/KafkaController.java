/*
 * Offers two POST endpoints under kafka that publish a validated SendParam's data to its topic
 * through the injected KafkaTemplate. send waits for the broker's acknowledgement and returns the
 * record's topic, key, value, partition and offset, or status 1 with the error message if sending
 * fails. asyncSend hands the record off and answers at once, so its reply says nothing about
 * whether delivery succeeded. Both endpoints use the key only when it is not blank.
 */
package uml.tech.bigdata.daprservicekafkaproducer.controller;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import uml.tech.bigdata.daprservicekafkaproducer.pojo.KafkaResult;
import uml.tech.bigdata.daprservicekafkaproducer.pojo.param.SendParam;
import uml.tech.bigdata.daprservicekafkaproducer.pojo.result.Result;

/**
 * kafka 消息发送接口
 */
@RestController
@CrossOrigin
@RequestMapping("kafka")
public class KafkaController {

    /**
     * String-keyed, string-valued template injected through the constructor and shared by both
     * endpoints.
     */
    final KafkaTemplate<String, String> kafkaTemplate;

    Log log = LogFactory.get();

    public KafkaController(KafkaTemplate<String, String> kafkaTemplate) {
        this.kafkaTemplate = kafkaTemplate;
    }

    /**
     * 发送消息,并获得结果
     *
     * @param body 发送消息的参数
     * @return 结果
     */
    @PostMapping("send")
    public Result<KafkaResult> send(@RequestBody @Validated SendParam body) {
        Result<KafkaResult> result = new Result<>();

        ListenableFuture<SendResult<String, String>> future;
        // A null, empty or whitespace-only key falls back to the keyless overload, so the record
        // is sent with no key.
        if (StrUtil.isNotBlank(body.getKey())) {
            future = kafkaTemplate.send(body.getTopic(), body.getKey(), body.getData());
        } else {
            future = kafkaTemplate.send(body.getTopic(), body.getData());
        }

        try {
            // get blocks the request thread until the send completes. Failures surface as
            // ExecutionException or InterruptedException and land in the catch below.
            SendResult<String, String> r = future.get();
            KafkaResult kafkaResult = new KafkaResult();
            kafkaResult.setTopic(r.getProducerRecord().topic());
            kafkaResult.setKey(r.getProducerRecord().key());
            kafkaResult.setData(r.getProducerRecord().value());
            // Partition and offset come from the broker's record metadata, so they are known only
            // after the acknowledgement.
            kafkaResult.setPartition(r.getRecordMetadata().partition());
            kafkaResult.setOffset(r.getRecordMetadata().offset());
            result.setData(kafkaResult);
        } catch (Exception e) {
            log.error(e);
            // Status 1 marks a failed send. The exception is handled here rather than by the
            // global handler, so the response carries no stack trace.
            result.setStatus(1);
            result.setMessage(ExceptionUtil.getMessage(e));
        }
        return result;
    }

    /**
     * 异步发送消息
     *
     * @param body 发送消息的参数
     * @return 结果
     */
    @PostMapping("asyncSend")
    public Result asyncSend(@RequestBody @Validated SendParam body) {
        Result result = new Result<>();
        if (StrUtil.isNotBlank(body.getKey())) {
            // The returned future is discarded, so send errors are never reported to the caller.
            kafkaTemplate.send(body.getTopic(), body.getKey(), body.getData());
        } else {
            kafkaTemplate.send(body.getTopic(), body.getData());
        }
        result.setMessage("消息已异步发送");
        return result;
    }

}
