package com.alipay.guardian.client.rule.limit;

import com.alipay.guardian.client.calculate.Calculator;
import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.schedule.TimeWheel;
import com.alipay.guardian.client.spi.Limit;
import com.alipay.guardian.client.spi.Rule;

/**
 * 默认限流器：以计算配置的maxAllow为阈值，交由计算器判断
 */
public class DefaultLimit implements Limit {

    private Calculator      calculate;

    /** 阈值，maxAllow未配置时为null，不限流 */
    private LimitExpression threshold;

    @Override
    public void init(RuleConfig ruleConfig, CalculationConfig calculationConfig,
                     Calculator calculator) {
        // Only a calculation with a period has statistics to log. The app's time wheel is
        // started (it waits for the next whole second) before the calculator's limiter is made,
        // so that wait is not counted in its first period.
        boolean logged = null != calculationConfig.getPeriod() && calculationConfig.getPeriod() > 0;
        if (logged) {
            TimeWheel.start(ruleConfig.getAppName());
        }
        calculator.initLimitStatus(ruleConfig, calculationConfig);
        this.calculate = calculator;
        if (null != calculationConfig.getMaxAllow()) {
            this.threshold = new LimitExpression(calculationConfig.getCalculationType() + ":"
                                                 + calculationConfig.getMaxAllow());
        }
        //每个统计周期输出一行限流统计日志
        if (logged) {
            TimeWheel.registCalculator(calculator, ruleConfig.getAppName());
        }
    }

    @Override
    public void invoke(Rule rule, Resource resource) {
        calculate.invoke(rule, resource);
    }

    @Override
    public boolean overLimit(Rule rule, Resource resource) {
        return calculate.isOverLimit(threshold);
    }

    @Override
    public void setCalculate(Calculator calculate) {
        this.calculate = calculate;
    }

    @Override
    public Calculator getCalculate() {
        return calculate;
    }
}
