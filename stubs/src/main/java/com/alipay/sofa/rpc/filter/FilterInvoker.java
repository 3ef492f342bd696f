/*
 * Stand-in for the maker's RPC framework: the next step of a filter chain, here the service
 * itself. It calls the request's method on the target object and wraps what it returns.
 */
package com.alipay.sofa.rpc.filter;

import com.alipay.sofa.rpc.core.exception.SofaRpcException;
import com.alipay.sofa.rpc.core.request.SofaRequest;
import com.alipay.sofa.rpc.core.response.SofaResponse;

import java.lang.reflect.InvocationTargetException;

public class FilterInvoker {

    /** error type given to a failure of the target method */
    public static final int SERVER_BIZ_ERROR = 200;

    private final Object    target;

    private final Config    config;

    public FilterInvoker(Object target, String appName) {
        this.target = target;
        this.config = new Config(appName);
    }

    public SofaResponse invoke(SofaRequest request) throws SofaRpcException {
        try {
            SofaResponse response = new SofaResponse();
            response.setAppResponse(request.getMethod().invoke(target, request.getMethodArgs()));
            return response;
        } catch (InvocationTargetException e) {
            throw new SofaRpcException(SERVER_BIZ_ERROR, e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new SofaRpcException(SERVER_BIZ_ERROR, e);
        }
    }

    public Config getConfig() {
        return config;
    }

    /**
     * The configuration of the service this invoker belongs to.
     */
    public static class Config {

        private final String appName;

        public Config(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }
    }
}
