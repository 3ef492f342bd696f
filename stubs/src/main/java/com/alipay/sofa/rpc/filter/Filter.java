/*
 * Stand-in for the maker's RPC framework, which hosts GuardianRpcFilter: the filter type that an
 * @Extension filter extends.
 */
package com.alipay.sofa.rpc.filter;

import com.alipay.sofa.rpc.core.exception.SofaRpcException;
import com.alipay.sofa.rpc.core.request.SofaRequest;
import com.alipay.sofa.rpc.core.response.SofaResponse;

public abstract class Filter {

    public abstract SofaResponse invoke(FilterInvoker invoker, SofaRequest request)
                                                                                throws SofaRpcException;
}
