package com.alipay.guardian.client.limiter;

/**
 * 限流器公共工具
 */
public abstract class AbstractLimiter {

    /**
     * a + b, held at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
     */
    protected static long saturatedAdd(long a, long b) {
        long naiveSum = a + b;
        // The sum overflowed only if both operands share a sign that the sum lost.
        if ((a ^ b) < 0 || (a ^ naiveSum) >= 0) {
            return naiveSum;
        }
        return Long.MAX_VALUE + ((naiveSum >>> (Long.SIZE - 1)) ^ 1);
    }
}
