/*
 * Adapts a servlet filter call to the guardian AbstractInvocation, typed as MVC. The request
 * parameter map is read at construction and offered as the single argument. proceed runs the rest
 * of the FilterChain with the held request and response. A web call has no Method, so getMethod
 * throws.
 */
package com.alipay.guardian.client.sofalite;

import com.alipay.guardian.client.aop.AbstractInvocation;
import com.alipay.guardian.client.type.InvocationType;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * web filter的方法抽象
 * @see AbstractInvocation
 */
public class WebFilterInvocation extends AbstractInvocation {

    private HttpServletRequest  request;

    private HttpServletResponse response;

    private Map<String, String[]> params;

    private FilterChain chain;

    public WebFilterInvocation(HttpServletRequest request, HttpServletResponse response, FilterChain chain){
        this.request = request;
        this.response = response;
        this.chain = chain;
        this.params = request.getParameterMap();
    }

    @Override
    public InvocationType getInvocationType() {
        return InvocationType.MVC;
    }

    @Override
    public Method getMethod() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] getArguments() {
        // With no parameters this returns null, not an empty array; otherwise it returns one
        // element holding the whole map, e.g. ?a=1&b=2 gives [{a=[1], b=[2]}].
        return (params != null && !params.isEmpty()) ? new Object[] {params} : null;
    }

    @Override
    public Object proceed() throws Throwable {
        chain.doFilter(request, response);
        // A servlet chain yields no value, so the interceptor always sees null as the result.
        return null;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
