/*
 * Builds a GuardianBizException with the given message, giving callers one place that creates
 * them.
 */
package com.alipay.guardian.client.exception;

import com.alipay.guardian.client.api.GuardianBizException;

/**
 * 业务异常工厂
 */
public class GuardianBizExceptionFactory {

    public static GuardianBizException newInstance(String message) {
        return new GuardianBizException(message);
    }
}
