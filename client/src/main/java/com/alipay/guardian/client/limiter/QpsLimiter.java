/*
 * Fixed-window counter: each window of periodMicros, aligned to construction time, admits
 * maxPermits calls; tryAcquire rolls the window forward and counts under a lazily created lock.
 */
package com.alipay.guardian.client.limiter;

import java.util.concurrent.TimeUnit;

/**
 * 宽松QPS限制器，按固定周期计数，适用于非严格限制场景<br>
 * 特点：周期交界处可能出现至多两倍于maxPermits的突刺
 */
public class QpsLimiter extends AbstractLimiter implements ILimiter {

	/** 限流周期内最大许可数 **/
	private final long maxPermits;
	/** 限流的时间间隔 **/
	private final long periodMicros;
	/** stopwatch用于计算相对时间 **/
	private final Stopwatch stopwatch;
	/** 下一个周期时间 **/
	private long nextPeriodMicros;
	/** 限流计数 **/
	private volatile long currentPermits;

	private volatile Object mutexDoNotUseDirectly;

	public QpsLimiter(long maxPermits, long periodMs) {
		if (maxPermits < 0 || periodMs <= 0) {
			throw new IllegalArgumentException("maxPermits must not be negtive, and periodMs be positive");
		}
		this.maxPermits = maxPermits;
		this.periodMicros = TimeUnit.MILLISECONDS.toMicros(periodMs);
		this.stopwatch = Stopwatch.createStarted();
		this.nextPeriodMicros = stopwatch.elapsed(TimeUnit.MICROSECONDS) + periodMicros;
	}

	@Override
	public boolean tryAcquire() {
		// maxPermits 0 refuses every call without taking the lock.
		if (maxPermits <= 0) {
			return false;
		}
		synchronized (mutex()) {
			long nowMicros = stopwatch.elapsed(TimeUnit.MICROSECONDS);
			// 超过周期则重置
			if (nowMicros >= nextPeriodMicros) {
				// 更新后续周期
				nextPeriodMicros = saturatedAdd(((nowMicros - nextPeriodMicros) / periodMicros + 1) * periodMicros,
						nextPeriodMicros);
				// The jump above skips every missed window while keeping boundaries on multiples
				// of periodMicros: with a 1,000,000 window, next boundary 1,000,000 and now
				// 3,400,000, it adds 3 × 1,000,000, giving 4,000,000.
				currentPermits = 0;
			}

			// Rejected calls are counted too, so the count keeps rising past maxPermits until the
			// next reset.
			currentPermits = currentPermits + 1;
			return currentPermits <= maxPermits;
		}
	}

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
}
