/*
 * Builds limit rules from configuration. A subclass hook creates the empty rule, and its id is set
 * from the config. Each calculation config that maps to a known calculator then gets a
 * DefaultLimit registered on the rule. The calculator's run mode is set from both the rule and the
 * global settings.
 */
package com.alipay.guardian.client.rule;

import com.alipay.guardian.client.calculate.Calculator;
import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.rule.limit.DefaultLimit;
import com.alipay.guardian.client.schedule.TimeWheel;
import com.alipay.guardian.client.spi.Limit;
import com.alipay.guardian.client.type.InterceptType;
import com.alipay.guardian.client.type.RunMode;

/**
 * 限流规则加载抽象工厂
 *
 */
public abstract class AbstractLimitFactory extends GuardianFactory<AbstractLimitRule> {

    @Override
    public InterceptType getEngineType() {
        return InterceptType.LIMIT;
    }

    protected abstract AbstractLimitRule newLimitRule();

    /** 根据规则配置创建限流规则 */
    @Override
    public AbstractLimitRule createRule(RuleConfig ruleConfig) {
        AbstractLimitRule limitRule = newLimitRule();
        LimitRuleConfig limitRuleConfig = (LimitRuleConfig) ruleConfig;
        limitRule.setRuleId(ruleConfig.getId());

        for (CalculationConfig calculationConfig : limitRuleConfig.getCalculationConfigs()) {
            Calculator calculator = getCalculate(calculationConfig.getCalculationType());
            // Calculation types with no calculator are skipped, so a rule can end up with no
            // limits, which overLimit treats as never over.
            if (calculator == null) {
                continue;
            }
            // Control mode is chosen only when both the rule and the global config say control;
            // for example, rule control with global monitor gives monitor. The rule's run mode
            // must not be null, since equals is called on it.
            if (ruleConfig.getRunMode().equals(RunMode.CONTROL.getCode())
                && getEngineConfig().getGlobalConfig().getRunMode()
                    .equals(RunMode.CONTROL.getCode())) {
                calculator.setRunMode(RunMode.CONTROL.getCode());//初始化计算器的运行模式.
            } else {
                calculator.setRunMode(RunMode.MONITOR.getCode());
            }

            Limit limit = new DefaultLimit();

            //初始化限流器
            limit.init(limitRuleConfig, calculationConfig, calculator);

            limitRule.registerLimit(limit);//注册这个限流器
        }

        return limitRule;
    }

    @Override
    public void clear(String appName) {
        // Rule state is cleared before this app's time wheel is destroyed.
        super.clear(appName);
        TimeWheel.destroy(appName);
    }

}
