/*
 * Checks that after 600 ms idle, six immediate tryAcquire calls on an ExpireRateLimiter built with
 * (2, 1000) let exactly two through.
 */
package com.alipay.guardian.client.limiter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class ExpireRateLimiterTest {

    @Test
    public void aBurstAfterIdleTimeGetsNoMoreThanMaxPermits() throws Exception {
        ExpireRateLimiter limiter = new ExpireRateLimiter(2, 1000);
        Thread.sleep(600);
        int passed = 0;
        for (int i = 0; i < 6; i++) {
            passed += limiter.tryAcquire() ? 1 : 0;
        }
        assertEquals(2, passed);
    }
}
