/*
 * Stand-in for the maker's RPC framework: the answer to one call, holding the service's return
 * value.
 */
package com.alipay.sofa.rpc.core.response;

public class SofaResponse {

    private Object appResponse;

    public Object getAppResponse() {
        return appResponse;
    }

    public void setAppResponse(Object appResponse) {
        this.appResponse = appResponse;
    }
}
