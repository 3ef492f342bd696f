/*
 * Strict limiter that admits at most maxPermits calls per period, spaced by stableIntervalMicros.
 * tryAcquire, under a lazily created lock, compares the current time with nextFreeTicketMicros; on
 * success reserveLastAvailable records the timestamp in a bounded queue and pushes the next free
 * time forward once the queue holds maxPermits timestamps from the current period.
 */
package com.alipay.guardian.client.limiter;

import java.util.concurrent.TimeUnit;

/**
 * 精确限流器，适用于严格QPS限制场景
 */
public class ExpireRateLimiter extends AbstractLimiter implements ILimiter {
    /** 限流周期(time span) */
    private final long periodMicros;
    /** 用于记录周期内请求的时间戳 */
    private final SimpleArrayQueue<Long> permittedQueue;
    private final Stopwatch stopwatch;
    private volatile Object mutexDoNotUseDirectly;

    /**
     * 限流器
     * 注意，限流周期内最大并发数应该小于等于窗口大小，否则限流器会一直拒绝并发数超出窗口大小后的请求
     */
    public ExpireRateLimiter(long maxPermits, long periodMs) {
        if (maxPermits < 0 || periodMs <= 0) {
            throw new IllegalArgumentException(
                "maxPermits must not be negtive, and periodMs be positive");
        }
        this.maxPermits = maxPermits;
        this.periodMicros = TimeUnit.MILLISECONDS.toMicros(periodMs);
        // Queue capacity matches maxPermits, with 0 mapped to capacity 1.
        this.permittedQueue = new SimpleArrayQueue<Long>((int) (0 == maxPermits ? 1 : maxPermits));
        this.stopwatch = Stopwatch.createStarted();
        // With maxPermits 10 and periodMs 1000, periodMicros is 1,000,000 and the interval
        // 100,000; with maxPermits 0 the interval is the whole period and canAcquire refuses every
        // call.
        this.stableIntervalMicros = 0 == maxPermits ? this.periodMicros : this.periodMicros
                / maxPermits;
    }

    /**
     * Lazily creates the lock object with double-checked locking on the volatile field, so each
     * instance ends up with one mutex.
     */
    private Object mutex() {
        Object mutex = mutexDoNotUseDirectly;
        if (mutex == null) {
            synchronized (this) {
                mutex = mutexDoNotUseDirectly;
                if (mutex == null) {
                    mutexDoNotUseDirectly = mutex = new Object();
                }
            }
        }
        return mutex;
    }

    /**
     * 下一个可用的时间(with unit micro second)
     */
    private long         nextFreeTicketMicros = 0l;

    /** 限流周期内限流器最大同时访问量 */
    private final long   maxPermits;

    /**
     * 每次请求间的时间间隔(微秒)，即限流周期除以maxPermits；maxPermits为0时取整个限流周期
     */
    private final long stableIntervalMicros;

    /**
     * 工具方法，以当前时间为基础确定剩余令牌数((nowMicros - nextFreeTicketMicros) / Δt)
     */
    final void reserveLastAvailable(long nowMicros) {
        // Counts whole intervals elapsed since the next free time and passes that count to poll;
        // e.g. now 250,000 with next free 0 and interval 100,000 gives 2.
        long newPermits = (nowMicros - nextFreeTicketMicros) / stableIntervalMicros;
        permittedQueue.poll((int) newPermits);
        permittedQueue.enforceOffer(nowMicros);
        Long peek = permittedQueue.peek();
        if (null != peek && permittedQueue.size() == maxPermits && nowMicros - peek < periodMicros) {
            //队列满且队首时间仍在限流周期内时，推迟下一个可用时间
            nextFreeTicketMicros = Math.max(nowMicros, (nextFreeTicketMicros + stableIntervalMicros));
        } else {
            // Queue not full, or its oldest entry outside the period: any later call at or after
            // now passes canAcquire.
            nextFreeTicketMicros = nowMicros;
        }
    }

    /**
     * 尝试获取许可，不阻塞；当前时间未到nextFreeTicketMicros时直接拒绝
     */
    @Override
    public boolean tryAcquire() {
        synchronized (mutex()) {
            long nowMicros = stopwatch.elapsed(TimeUnit.MICROSECONDS);
            if (!canAcquire(nowMicros)) {
                return false;
            }
            reserveLastAvailable(nowMicros);
            return true;
        }
    }

    private boolean canAcquire(long nowMicros) {
        if (0 == maxPermits) {
            return false;
        }
        return nowMicros >= nextFreeTicketMicros;
    }
}
