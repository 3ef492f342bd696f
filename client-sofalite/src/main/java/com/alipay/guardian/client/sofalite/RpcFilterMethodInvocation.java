/*
 * Adapts a sofa-rpc filter call to the guardian AbstractInvocation. Arguments and method come from
 * the SofaRequest, and proceed hands the same request on to the next FilterInvoker.
 */
package com.alipay.guardian.client.sofalite;

import com.alipay.guardian.client.aop.AbstractInvocation;
import com.alipay.guardian.client.type.InvocationType;
import com.alipay.sofa.rpc.core.request.SofaRequest;
import com.alipay.sofa.rpc.filter.FilterInvoker;

import java.lang.reflect.Method;

/**
 * sofa-rpc filter 中的方法抽象
 * @see AbstractInvocation
 */
public class RpcFilterMethodInvocation extends AbstractInvocation {

    private FilterInvoker invoker;
    private SofaRequest   request;

    public RpcFilterMethodInvocation(FilterInvoker invoker, SofaRequest request) {
        this.invoker = invoker;
        this.request = request;
    }

    @Override
    public InvocationType getInvocationType() {
        return InvocationType.SOFA_RPC_FILTER;
    }

    @Override
    public Object[] getArguments() {
        return request.getMethodArgs();
    }

    @Override
    public Object proceed() throws Throwable {
        // Continues the filter chain with the unchanged request, and the SofaResponse it returns
        // becomes the interceptor's result.
        return invoker.invoke(request);
    }

    @Override
    public Method getMethod() {
        return request.getMethod();
    }
}
