/*
 * Stand-in for the maker's RPC framework: one call, its method and its arguments.
 */
package com.alipay.sofa.rpc.core.request;

import java.lang.reflect.Method;

public class SofaRequest {

    private Method   method;

    private Object[] methodArgs;

    public SofaRequest(Method method, Object[] methodArgs) {
        this.method = method;
        this.methodArgs = methodArgs;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getMethodArgs() {
        return methodArgs;
    }
}
