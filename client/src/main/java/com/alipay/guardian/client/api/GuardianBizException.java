/*
 * Exception that carries a guard rejection back to the caller through
 * GuardianMethodInterceptor.dispatchException. The message constructors put
 * GuardianConstant.GUARDIAN_BIZ_EXP before the given text.
 */
package com.alipay.guardian.client.api;

import com.alipay.guardian.client.exception.GuardianException;
import com.alipay.guardian.client.util.GuardianConstant;

public class GuardianBizException extends GuardianException {
    private static final long serialVersionUID = 3946183769885993067L;

    public GuardianBizException() {
        super(GuardianConstant.GUARDIAN_BIZ_EXP);
    }

    /**
     * @param message
     */
    public GuardianBizException(String message, Throwable cause) {
        super(GuardianConstant.GUARDIAN_BIZ_EXP + message, cause);
    }

    /**
     * @param message
     */
    public GuardianBizException(String message) {
        super(GuardianConstant.GUARDIAN_BIZ_EXP + message);
    }

    /**
     * @param cause
     */
    public GuardianBizException(Throwable cause) {
        super(cause);
    }

    /**
     * Returning this without capturing the stack makes construction cheap. Thrown instances carry
     * no stack trace.
     */
    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
