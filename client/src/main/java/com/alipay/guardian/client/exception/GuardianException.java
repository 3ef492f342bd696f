/*
 * Unchecked base exception for the client; its four constructors pass the message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.alipay.guardian.client.exception;

@SuppressWarnings("all")
public class GuardianException extends RuntimeException {

    private static final long serialVersionUID = 4731681625144139355L;

    public GuardianException() {
    }

    public GuardianException(String message, Throwable cause) {
        super(message, cause);
    }

    public GuardianException(String message) {
        super(message);
    }

    public GuardianException(Throwable cause) {
        super(cause);
    }
}
