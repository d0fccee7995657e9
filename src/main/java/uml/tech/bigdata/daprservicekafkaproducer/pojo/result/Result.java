/*
 * Generic response wrapper with status code, message, optional trace text and typed payload.
 */
package uml.tech.bigdata.daprservicekafkaproducer.pojo.result;

import lombok.Data;

/**
 * 接口响应数据, status 为 0 时成功
 */
@Data
public class Result<T> {

    private int status;

    private String message;

    private String trace;

    private T data;
}
