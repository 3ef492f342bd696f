/*
 * Wraps an HTTP request and response as a WEB resource whose name is the request URI and whose
 * values are request parameters.
 */
package com.alipay.guardian.client.resource;

import com.alipay.guardian.client.aop.AbstractInvocation;
import com.alipay.guardian.client.type.ResourceType;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aopalliance.intercept.MethodInvocation;

/**
 * Url类资源
 *
 * 访问URL的Request，Response，以及URL
 *  
 */
public class UrlResource implements Resource {
    /** 请求对象 */
    private HttpServletRequest  request;

    /** 响应对象 */
    private HttpServletResponse response;

    /**
     * 构造函数
     *
     * @param methodInvocation
     */
    public UrlResource(MethodInvocation methodInvocation) {
        // The invocation must be an AbstractInvocation or this cast throws ClassCastException; the
        // request and response are copied from it once here.
        AbstractInvocation invocation = (AbstractInvocation) methodInvocation;
        request = invocation.getRequest();
        response = invocation.getResponse();
    }

    /**
     * 构造函数
     */
    public UrlResource() {
    }

    /**
     * 获取资源类型
     *
     * @return
     */
    @Override
    public ResourceType getResourceType() {
        return ResourceType.WEB;
    }

    /**
     * 获取BaseName，不包括参数
     *
     * @return
     */
    @Override
    public String getBaseName() {
        // getRequestURI excludes the query string, so a request for /a.htm?x=1 yields /a.htm. The
        // request must be set first, because the no-argument constructor leaves it null and this
        // call would then throw NullPointerException.
        return getRequest().getRequestURI();
    }

    /**
     * 获取指定参数
     *
     * @param key
     * @return
     */
    @Override
    public String getValue(String key) {
        // Returns the first value of the named request parameter, or null when it is absent.
        return getRequest().getParameter(key);
    }

    /**
     * 获取指定Header参数
     *
     * @param headerKey
     * @return
     */
    public String getHeaderValue(String headerKey) {
        return request.getHeader(headerKey);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public Object getObject(String key) {
        // Returns the same String as getValue, so getObject callers see a String or null.
        return getValue(key);
    }

    @Override
    public String getBaseNameWithParam() {
        // URLs carry no parameter list, so this always equals getBaseName.
        return getRequest().getRequestURI();
    }

}
