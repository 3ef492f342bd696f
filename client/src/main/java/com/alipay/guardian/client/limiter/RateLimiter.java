package com.alipay.guardian.client.limiter;

import java.util.concurrent.TimeUnit;

/**
 * 按每秒许可数匀速发放许可的限流器，空闲时最多积累maxBurstRatio秒的许可
 */
public class RateLimiter extends AbstractLimiter implements ILimiter {

    private final Stopwatch stopwatch = Stopwatch.createStarted();

    private final double    permitsPerSecond;

    /** 发放一个许可的间隔(微秒) */
    private final double    intervalMicros;

    /** 最多积累的许可数 */
    private final double    maxStoredPermits;

    private double          storedPermits;

    /** 下一个许可可以发放的时间(微秒) */
    private long            nextFreeMicros;

    private RateLimiter(double permitsPerSecond, double maxBurstRatio) {
        this.permitsPerSecond = permitsPerSecond;
        this.intervalMicros = TimeUnit.SECONDS.toMicros(1) / permitsPerSecond;
        this.maxStoredPermits = permitsPerSecond * maxBurstRatio;
        this.nextFreeMicros = stopwatch.elapsed(TimeUnit.MICROSECONDS);
    }

    public static RateLimiter create(double permitsPerSecond, double maxBurstRatio) {
        return new RateLimiter(permitsPerSecond, maxBurstRatio);
    }

    /**
     * A call passes once the previous one has been paid for. It takes a stored permit when there
     * is one; otherwise the next call waits one interval, or the part of it the store did not cover.
     */
    @Override
    public synchronized boolean tryAcquire() {
        long nowMicros = stopwatch.elapsed(TimeUnit.MICROSECONDS);
        if (permitsPerSecond <= 0 || nowMicros < nextFreeMicros) {
            return false;
        }
        storedPermits = Math.min(maxStoredPermits, storedPermits + (nowMicros - nextFreeMicros)
                                                                   / intervalMicros);
        double fromStore = Math.min(1.0d, storedPermits);
        storedPermits -= fromStore;
        nextFreeMicros = saturatedAdd(nowMicros, (long) ((1.0d - fromStore) * intervalMicros));
        return true;
    }
}
