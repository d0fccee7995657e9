/*
 * Wraps every method of the controller package in around-advice that logs, at debug level, the
 * request headers, the call's arguments and its return value. Each log line is prefixed with the
 * traceparent header, so entries from one traced request can be matched. The advice reads the
 * current servlet request from the thread-bound request context, so it relies on being invoked on
 * a request-handling thread.
 */
package uml.tech.bigdata.daprservicekafkaproducer.config;

import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Aspect
public class ServiceLogAspect {

    Log log = LogFactory.get();

    /**
     * Date fields in logged return values use the format yyyy-MM-dd HH:mm:ss, while arguments are
     * serialized without this config.
     */
    JSONConfig jsonConfig = JSONConfig.create().setDateFormat("yyyy-MM-dd HH:mm:ss");

    @Around("execution(* uml.tech.bigdata.daprservicekafkaproducer.controller.*.*(..))")
    public Object around(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // 获得请求信息
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = servletRequestAttributes.getRequest();
        servletRequestAttributes.getResponse();

        // 获得请求头
        JSONObject headers = new JSONObject();
        // All headers go into one JSON object, and for a repeated header getHeader yields only its
        // first value.
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String key = headerNames.nextElement();
            String value = request.getHeader(key);
            headers.set(key, value);
        }
        log.debug("{} {}", headers.getStr("traceparent"), headers.toString());

        // 方法调用前记录参数
        Object[] args = proceedingJoinPoint.getArgs();
        log.debug("{} 调用 {} 参数 {}", headers.getStr("traceparent"), proceedingJoinPoint.getSignature().toString(), JSONUtil.toJsonStr(args));

        // 目标方法开始执行
        Object proceed = proceedingJoinPoint.proceed(args);

        // 方法调用后记录返回值
        log.debug("{} 返回 {}", headers.getStr("traceparent"), JSONUtil.toJsonStr(proceed, jsonConfig));
        // Exceptions thrown by proceed are not caught here, so they pass on to
        // GlobalExceptionHandler without a return-value log line.
        return proceed;
    }
}
