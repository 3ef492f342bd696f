/*
 * Runs an INVOKE_BY_TIME rule with maxAllow 2 under each rate limiter strategy. load builds the
 * rule on greet over one target, so the target's count equals the calls that passed.
 * RateLimiterFactory's current limiter is put back to null after each test, because the
 * blank-strategy test sets it.
 */
package com.alipay.guardian.client.sofalite.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.limiter.RateLimiterFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class RateLimitTest {

    static final String EXCEPTION = "{actionType:'LIMIT_EXCEPTION',responseContent:'busy'}";

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh count.
     */
    final DemoService.Demo target = new DemoService.Demo();

    DemoService load(String strategy, double maxBurstRatio) {
        return load(strategy, maxBurstRatio, 1000);
    }

    /**
     * The strategy, maxBurstRatio and period reach the limiter only through the rule.
     */
    DemoService load(String strategy, double maxBurstRatio, long period) {
        LimitRuleConfig rule = Guard.rule(1, Guard.method("greet"),
            "{calculationType:'INVOKE_BY_TIME',maxAllow:2,period:" + period + "}", EXCEPTION);
        rule.setLimitStrategy(strategy);
        rule.setMaxBurstRatio(maxBurstRatio);
        return new Guard().load(rule).proxy(target);
    }

    @AfterEach
    public void restoreStrategy() {
        // The current limiter set in blankStrategyTakesTheFactorysCurrentOne outlives that test,
        // so it is reset here.
        RateLimiterFactory.updateCurrentLimiter(null);
    }

    @ParameterizedTest
    @ValueSource(strings = { "QpsLimiter", "ScaledRateLimiter", "ExpireRateLimiter", "RateLimiter" })
    public void callsPastMaxAllowInOnePeriodAreBlockedAndPassAgainAfterIt(String strategy)
                                                                                         throws Exception {
        DemoService service = load(strategy, 1);

        int passed = Guard.passes(6, () -> service.greet("a"));
        // A smooth limiter may spread the two permits over the period, so a burst of 6 gets one or
        // two calls through.
        assertTrue(passed >= 1 && passed <= 2, strategy + " let " + passed + " of 6 through");
        assertEquals(passed, target.calls.get());

        // After 1.5 s, past the 1000 ms period, a call passes again.
        Thread.sleep(1500);
        assertEquals(1, Guard.passes(1, () -> service.greet("b")), strategy);
    }

    @Test
    public void blankStrategyTakesTheFactorysCurrentOne() {
        RateLimiterFactory.updateCurrentLimiter("QpsLimiter");
        // With a blank strategy the factory's current limiter is used. The 60-second period keeps
        // the burst in one period, so QpsLimiter lets exactly 2 of 6 through.
        DemoService qps = load("", 1, 60000);
        assertEquals(2, Guard.passes(6, () -> qps.greet("a")));

        // the smooth limiter paces the two permits of a period, so a burst gets one
        RateLimiterFactory.updateCurrentLimiter("ScaledRateLimiter");
        DemoService scaled = load(null, 1, 60000);
        assertEquals(1, Guard.passes(6, () -> scaled.greet("a")));
    }

    @ParameterizedTest
    @ValueSource(strings = { "ScaledRateLimiter", "RateLimiter" })
    public void maxBurstRatioStoresABurstWhileIdle(String strategy) throws Exception {
        DemoService service = load(strategy, 3);
        Thread.sleep(3200);
        // Idling 3.2 s with ratio 3 stores about 3 × 2 = 6 permits. The burst gets those and at
        // most one more.
        int passed = Guard.passes(10, () -> service.greet("a"));
        // 3 seconds' worth, 2 per second, is stored; the call after them is paced
        assertTrue(passed >= 6 && passed <= 7, strategy + " let " + passed + " of 10 through");
    }
}
