/*
 * Request body for a send; validation needs a non-blank topic and non-null data, key may be
 * omitted.
 */
package uml.tech.bigdata.daprservicekafkaproducer.pojo.param;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 发送消息的参数
 */
@Data
public class SendParam {

    @NotBlank
    private String topic;

    private String key;

    @NotNull
    private String data;
}
