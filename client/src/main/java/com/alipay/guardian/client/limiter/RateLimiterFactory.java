/*
 * Builds ILimiter instances by strategy name, matched case-insensitively against limiter class
 * simple names, and keeps a process-wide default strategy and burst ratio that the two-argument
 * create uses and the update methods change.
 */
package com.alipay.guardian.client.limiter;

import com.alipay.guardian.client.util.GuardianConstant;

import java.util.concurrent.TimeUnit;

public class RateLimiterFactory {

	private static final String DEFAULT_LIMITER = QpsLimiter.class.getSimpleName();

	private static String currentLimiter = DEFAULT_LIMITER;

	private static double globalMaxBurstRatio = GuardianConstant.DEFAULT_MAX_BURST_RATIO;

	public static ILimiter create(long maxPermits, long periodMs) {
		return create(maxPermits, periodMs, currentLimiter, globalMaxBurstRatio);
	}

	public static ILimiter create(long maxPermits, long periodMs, String limitStrategy, double maxBurstRatio) {
		if (null == limitStrategy || limitStrategy.isEmpty()) {
			limitStrategy = currentLimiter;
		}
		// A ratio at or below zero falls back to the default; only the RateLimiter and
		// ScaledRateLimiter branches use it.
		if (maxBurstRatio <= 0) {
			maxBurstRatio = GuardianConstant.DEFAULT_MAX_BURST_RATIO;
		}

		// Names that match no branch, including unknown ones set through updateCurrentLimiter,
		// produce a ScaledRateLimiter.
		ILimiter limiter;
		if (RateLimiter.class.getSimpleName().equalsIgnoreCase(limitStrategy)) {
			// Converts the count per period to a per-second rate: 50 permits per 500 ms gives
			// 100.0 per second.
			double permitsPerSecond = 1.0 * maxPermits * TimeUnit.SECONDS.toMillis(1) / periodMs;
			limiter = RateLimiter.create(permitsPerSecond, maxBurstRatio);
		} else if (QpsLimiter.class.getSimpleName().equalsIgnoreCase(limitStrategy)) {
			limiter = new QpsLimiter(maxPermits, periodMs);
		} else if (ScaledRateLimiter.class.getSimpleName().equalsIgnoreCase(limitStrategy)) {
			limiter = new ScaledRateLimiter(maxPermits, periodMs, maxBurstRatio);
		}else if (ExpireRateLimiter.class.getSimpleName().equalsIgnoreCase(limitStrategy)) {
			limiter = new ExpireRateLimiter(maxPermits, periodMs);
		} else {
			//默认使用ScaledRateLimiter
			limiter = new ScaledRateLimiter(maxPermits, periodMs, maxBurstRatio);
		}
		return limiter;
	}

	/**
	 * 热更新当前限流器类型，为空时恢复为DEFAULT_LIMITER
	 */
	public static void updateCurrentLimiter(String limiter) {
		if (null != limiter && !limiter.isEmpty()) {
			currentLimiter = limiter;
		} else {
			currentLimiter = DEFAULT_LIMITER;
		}
	}

	/**
	 * Same fallback rule as create: ratios at or below zero reset to the default.
	 */
	public static void updateMaxBurstRatio(double ratio) {
		if (ratio <= 0) {
			globalMaxBurstRatio = GuardianConstant.DEFAULT_MAX_BURST_RATIO;
		} else {
			globalMaxBurstRatio = ratio;
		}
	}
}
