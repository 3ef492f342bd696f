package com.alipay.guardian.client.spi;

import com.alipay.guardian.client.calculate.Calculator;
import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.resource.Resource;

/**
 * 限流规则器
 */
public interface Limit {

    /**
     * 初始化限流规则器
     */
    public void init(RuleConfig ruleConfig, CalculationConfig calculationConfig, Calculator calculator);

    /**
     * 规则器调用数+1
     * @param resource 保留字段
     */
    public void invoke(Rule rule, Resource resource);

    /**
     * 是否超过流控阈值
     * @param resource 保留字段
     * @return true 代表超过阈值，返回false代表没有超过阈值
     */
    public boolean overLimit(Rule rule, Resource resource);

    /**
     * 设置验证的规则
     */
    public void setCalculate(Calculator calculate);

    /**
     * 获取验证的规则
     */
    public Calculator getCalculate();
}
