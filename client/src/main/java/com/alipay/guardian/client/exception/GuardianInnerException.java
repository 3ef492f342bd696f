/*
 * Subclass of GuardianException that wraps failures raised inside the client; GuardianInterceptor
 * wraps any non-business Throwable from an engine in it.
 */
package com.alipay.guardian.client.exception;

/**
 * 系统内部异常
 */
public class GuardianInnerException extends GuardianException {

    private static final long serialVersionUID = 1L;

    public GuardianInnerException() {
    }

    public GuardianInnerException(String message, Throwable cause) {
        super(message, cause);
    }

    public GuardianInnerException(String message) {
        super(message);
    }

    public GuardianInnerException(Throwable cause) {
        super(cause);
    }
}
