/*
 * Token-bucket limiter: tokens accrue one per stableIntervalMicros up to maxPermits, and
 * tryAcquire admits a call once the current time has reached nextFreeTicketMicros, after which
 * reserveEarliestAvailable spends a stored token or else pushes the next free time out by one
 * interval.
 */
package com.alipay.guardian.client.limiter;

import java.util.concurrent.TimeUnit;

/**
 * 平滑限流器，按固定间隔产生令牌，最多可积累maxBurstTimes倍的令牌
 */
public class ScaledRateLimiter extends AbstractLimiter implements ILimiter {

	private final Stopwatch stopwatch;
	private volatile Object mutexDoNotUseDirectly;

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
	 * 允许的最大并发量
	 */
	final long maxAllows;
	/**
	 * 可积累的最大令牌数
	 */
	final double maxPermits;
	/**
	 * 产生一个新令牌的时间间隔(微秒)
	 */
	final double stableIntervalMicros;
	/**
	 * 当前可用令牌数
	 */
	double storedPermits;

	/**
	 * 下一个可用的时间(with unit micro second)
	 */
	private long nextFreeTicketMicros = 0l;

	public ScaledRateLimiter(long maxAllows, long periodMs, double maxBurstTimes) {
		super();
		if (maxAllows < 0 || periodMs <= 0 || maxBurstTimes <= 0) {
			throw new IllegalArgumentException(
					"maxPermits must not be negtive, and periodMs be positive, and maxBurstTimes be positive");
		}
		this.maxAllows = maxAllows;
		// With maxAllows 10, periodMs 1000 and maxBurstTimes 2, the bucket holds 20 and a token
		// comes every 100,000 µs; maxAllows 0 uses a one-second interval, but tryAcquire refuses
		// every call anyway.
		this.maxPermits = maxAllows * maxBurstTimes;
		this.stableIntervalMicros = 0 == maxAllows ? TimeUnit.SECONDS.toMicros(1)
				: (TimeUnit.MILLISECONDS.toMicros(periodMs) * 1.0d / maxAllows);
		this.stopwatch = Stopwatch.createStarted();
		nextFreeTicketMicros = stopwatch.elapsed(TimeUnit.MICROSECONDS);
	}

	@Override
	public boolean tryAcquire() {
		if (maxAllows <= 0) {
			return false;
		}
		synchronized (mutex()) {
			long nowMicros = stopwatch.elapsed(TimeUnit.MICROSECONDS);
			if (nowMicros < nextFreeTicketMicros) {
				return false;
			}
			reserveEarliestAvailable(nowMicros);
			return true;
		}
	}

	/**
	 * 工具方法，以当前时间为基础确定剩余令牌数((nowMicros - nextFreeTicketMicros) / Δt)
	 */
	final void reserveEarliestAvailable(long nowMicros) {
		// With the numbers above: after a long idle spell the bucket fills to 20, so about 20
		// calls pass back to back; once it is empty, each admitted call makes the next one wait
		// 100,000 µs for a fresh token.
		double newPermits = (nowMicros - nextFreeTicketMicros) / stableIntervalMicros;
		storedPermits = Math.min(maxPermits, storedPermits + newPermits);
		nextFreeTicketMicros = nowMicros;
		double storedPermitsToSpend = Math.min(1.0d, storedPermits); // 非负
		double freshPermits = 1.0d - storedPermitsToSpend; // 非负
		long waitMicros = (long) (freshPermits * stableIntervalMicros); // 非负
		nextFreeTicketMicros = saturatedAdd(nextFreeTicketMicros, waitMicros); // 非负
		storedPermits -= storedPermitsToSpend;
	}
}
