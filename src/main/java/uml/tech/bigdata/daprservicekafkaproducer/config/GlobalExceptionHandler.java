/*
 * Turns exceptions thrown from controllers into Result bodies instead of error pages. When a
 * request body fails validation, the message is built from each field error. Any other exception
 * carries its own message and its full stack trace. Both handlers answer with HTTP 200 and put 503
 * in the body's status, so clients must read the body to detect failure.
 */
package uml.tech.bigdata.daprservicekafkaproducer.config;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import uml.tech.bigdata.daprservicekafkaproducer.pojo.result.Result;

/**
 * 全局异常处理
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    Log log = LogFactory.get();

    /**
     * 对 {@link MethodArgumentNotValidException}异常
     * 进行拦截处理<br>
     * 通过<code>ExceptionHandler</code>标注的
     * 当控制器类出现异常时候进行处理
     *
     * @param e 异常
     * @return 响应数据
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(code = HttpStatus.OK)
    public Result handlerValidException(MethodArgumentNotValidException e) {
        log.error(e);
        BindingResult r = e.getBindingResult();
        List<String> errorList = new ArrayList<>();
        // Only field errors are collected, and each becomes the field name followed by its
        // message. For example, errors m1 on topic and m2 on data give "topic m1,data m2".
        r.getFieldErrors().forEach(item -> {
            errorList.add(StrUtil.format("{} {}", item.getField(), item.getDefaultMessage()));
        });
        Result result = new Result();
        result.setStatus(HttpStatus.SERVICE_UNAVAILABLE.value());
        result.setMessage(CollUtil.join(errorList, ","));
        return result;
    }

    /**
     * 对 {@link Exception}异常
     * 进行拦截处理<br>
     * 通过<code>ExceptionHandler</code>标注的
     * 当控制器类出现异常时候进行处理
     *
     * @param e 异常
     * @return 响应数据
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(code = HttpStatus.OK)
    public Result handler(Exception e) {
        log.error(e);
        Result result = new Result();
        result.setStatus(HttpStatus.SERVICE_UNAVAILABLE.value());
        result.setMessage(e.getMessage());
        // The stack trace goes back to the caller as text next to the message, and that message is
        // null for exceptions created without one.
        result.setTrace(ExceptionUtil.stacktraceToString(e));
        return result;
    }
}
