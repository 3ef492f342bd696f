/*
 * Counts calls in progress. invoke adds one and release removes one, and that count is the reading
 * isOverLimit compares with the limit. For example, with a limit of 10 the eleventh concurrent
 * call is blocked.
 */
package com.alipay.guardian.client.calculate;

import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.Rule;
import com.alipay.guardian.client.type.CalculationType;

import java.util.concurrent.atomic.AtomicLong;

public class ThreadCountCalculator extends AbstractCalculator {

    @Override
    public void invoke(Rule rule, Resource resource) {
        threadCount.incrementAndGet();
    }

    @Override
    public void release(Rule rule) {
        // The lock makes the check and the decrement one step among releases, so the count cannot
        // drop below zero.
        synchronized (lock) {
            if (threadCount.get() > 0) {
                threadCount.decrementAndGet();
            }
        }
    }

    @Override
    public CalculationType getCalculationType() {
        return CalculationType.THREADCOUNT;
    }

    @Override
    public boolean isLimitType() {
        return true;
    }

    @Override
    protected double getUsingResource() {
        return threadCount.get();
    }

    private AtomicLong threadCount = new AtomicLong(0);

    private final Object lock = new Object();

}
