/*
 * Stand-in for the maker's RPC framework: the unchecked exception of a failed call, with its
 * error type.
 */
package com.alipay.sofa.rpc.core.exception;

public class SofaRpcException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SofaRpcException(int errorType, Throwable cause) {
        super("error type " + errorType + ": " + cause, cause);
    }
}
