/*
 * Common contract for the limiters: one non-blocking permit check.
 */
package com.alipay.guardian.client.limiter;

public interface ILimiter {
    /**尝试请求是否可以，不阻塞**/
    public boolean tryAcquire();
}
