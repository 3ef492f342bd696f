/*
 * One rate limiter for every call under the rule. initLimitStatus builds it from the config's max
 * allow and period, and the rule's strategy and burst ratio. The no-argument isOverLimit takes a
 * permit per call and counts checks and blocks.
 */
package com.alipay.guardian.client.calculate;

import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.limiter.ILimiter;
import com.alipay.guardian.client.limiter.RateLimiterFactory;
import com.alipay.guardian.client.type.CalculationType;

/**
 * description: 支持速度的限制
 *
 */
public class RateCalculator extends AbstractCalculator {

    @Override
    public void initLimitStatus(RuleConfig ruleConfig, CalculationConfig calculationConfig) {
        super.initLimitStatus(ruleConfig, calculationConfig);
        // super has already stored the null config before this throws.
        if (calculationConfig == null) {
            throw new IllegalArgumentException("initLimitStatus@RateCalculator，calculation config is null");
        }

        // The limiter is built only for a LimitRuleConfig. isOverLimit() needs such a config to
        // have been given here.
        if (ruleConfig instanceof LimitRuleConfig) {
            LimitRuleConfig limitRuleConfig = (LimitRuleConfig) ruleConfig;

            rateLimiter = RateLimiterFactory
                    .create(calculationConfig.getMaxAllow(), calculationConfig.getPeriod(), limitRuleConfig.getLimitStrategy(), limitRuleConfig.getMaxBurstRatio());
        }
    }

    /**
     * 返回是否被限制
     *
     * @return
     */
    public boolean isOverLimit() {
        // Every check is counted, whether or not a permit is granted.
        calculateResult.increaseInvoke();
        boolean canPass = rateLimiter.tryAcquire();
        if (!canPass) {
            calculateResult.increaseBlockInvoke();
            return true;
        }
        return false;
    }

    @Override
    public boolean isLimitType() {
        return true;
    }

    @Override
    public CalculationType getCalculationType() {
        return CalculationType.INVOKE_BY_TIME;
    }

    /**
     * Null until initLimitStatus receives a LimitRuleConfig.
     */
    private ILimiter rateLimiter;
}
