/*
 * Base for calculators that compare a live resource reading with a limit. Subclasses override
 * getUsingResource, and isOverLimit records each check and each block in the shared
 * CalculateResult. initLimitStatus stores the rule and calculation configs for subclasses. invoke
 * and release are empty hooks for calculators that track calls in progress.
 */
package com.alipay.guardian.client.calculate;

import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.rule.limit.LimitExpression;
import com.alipay.guardian.client.spi.Rule;
import com.alipay.guardian.client.util.CompareUtil;
import com.alipay.guardian.client.util.compare.CompareType;

public abstract class AbstractCalculator implements Calculator {

    @Override
    public void initLimitStatus(RuleConfig ruleConfig, CalculationConfig calculationConfig) {
        this.ruleConfig          = ruleConfig;
        this.calculationConfig   = calculationConfig;
    }

    @Override
    public void invoke(Rule rule, Resource resource) {
    }

    @Override
    public void release(Rule rule) {
    }

    /**
     * 各个子类的计算实现
     * 注意：此函数用于获取实时的资源占用情况，CPU、JVM等等
     * 相关的Calculator都需要重写该函数
     * @return
     */
    protected double getUsingResource() {
        // A negative reading means none is available, and isOverLimit then never blocks.
        return -1;
    }

    @Override
    public boolean isOverLimit(LimitExpression limitExpression) {
        // A null limit returns false without counting an invocation.
        if (limitExpression == null) {
            return false;
        }

        double currentUsage = getUsingResource();
        calculateResult.increaseInvoke();

        // The comparison is strictly greater. A reading of 85.0 against a value of "80" blocks,
        // but exactly 80.0 does not. The value goes through Double.valueOf, so non-numeric text
        // throws NumberFormatException.
        if(currentUsage >= 0 && CompareUtil.compareWithDouble(CompareType.GT, currentUsage, Double.valueOf(limitExpression.value()))) {
            calculateResult.increaseBlockInvoke();
            return true;
        }
        return false;
    }

    @Override
    public RuleConfig getRuleConfig() {
        return ruleConfig;
    }

    public void setRuleConfig(RuleConfig ruleConfig) {
        this.ruleConfig = ruleConfig;
    }

    @Override
    public String getRunMode() {
        return runMode;
    }

    @Override
    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    @Override
    public CalculateResult getCalculateResult(){
        return calculateResult;
    }

    @Override
    public CalculationConfig getCalculationConfig() {
        return calculationConfig;
    }

    @Override
    public void setCalculationConfig(CalculationConfig calculationConfig) {
        this.calculationConfig = calculationConfig;
    }

    /**
     * One counter object per calculator, shared by every thread that checks it.
     */
    protected CalculateResult calculateResult = new CalculateResult();
    // 配置信息
    protected CalculationConfig calculationConfig;
    // 规则配置
    protected RuleConfig ruleConfig;
    // 运行模式
    protected String runMode;
}
