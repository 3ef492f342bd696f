/*
 * Sofa-rpc filter, active on both consumer and provider sides, that sends each request through the
 * guardian interceptor registered for the invoker's application name, wrapped as an
 * RpcFilterMethodInvocation. With no interceptor registered, the request goes straight on to the
 * next invoker.
 */
package com.alipay.guardian.client.sofalite;

import com.alipay.sofa.rpc.core.exception.SofaRpcException;
import com.alipay.sofa.rpc.core.request.SofaRequest;
import com.alipay.sofa.rpc.core.response.SofaResponse;
import com.alipay.sofa.rpc.ext.Extension;
import com.alipay.sofa.rpc.filter.AutoActive;
import com.alipay.sofa.rpc.filter.Filter;
import com.alipay.sofa.rpc.filter.FilterInvoker;

/**
 * rpcfilter ，拦截所有的rpc调用，包括消费端和服务端
 */
@Extension("guardianRpc")
@AutoActive(consumerSide = true, providerSide = true)
public class GuardianRpcFilter extends Filter {

    @Override
    public SofaResponse invoke(FilterInvoker invoker, SofaRequest request)
                                                                         throws SofaRpcException {
        // Checked first so no wrapper is built when nothing is registered for this app.
        if (null == GuardianFilterWrapper.getCurrentMethodInterceptor(invoker.getConfig().getAppName())) {
            return invoker.invoke(request);
        }

        RpcFilterMethodInvocation invocation = new RpcFilterMethodInvocation(invoker, request);
        try {
            Object result = GuardianFilterWrapper.invoke(invocation, invoker.getConfig()
                .getAppName());
            // A null result is replaced by an empty SofaResponse, so the chain never returns null.
            return null == result ? new SofaResponse() : (SofaResponse) result;
        } catch (SofaRpcException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            // Checked throwables are wrapped in a SofaRpcException with code 270; rpc and runtime
            // exceptions pass through unchanged.
            throw new SofaRpcException(270, t);
        }
    }

}
