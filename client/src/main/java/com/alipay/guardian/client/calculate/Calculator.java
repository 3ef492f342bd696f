/*
 * Contract for one limit check. initLimitStatus receives the configs before any check, invoke and
 * release bracket a rule's use of a resource, and isOverLimit decides on a limit expression.
 * getCalculateResult exposes the running counters.
 */
package com.alipay.guardian.client.calculate;

import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.rule.limit.LimitExpression;
import com.alipay.guardian.client.spi.Rule;
import com.alipay.guardian.client.type.CalculationType;

/**
 * Every calculator shown here returns true from isLimitType. The rate calculators add their own
 * check methods alongside isOverLimit(LimitExpression).
 */
public interface Calculator {

    /**
     * 设置规则被调用的监听逻辑
     */
    void invoke(Rule rule, Resource resource);

    /**
     * 设置规则被释放的监听逻辑
     */
    void release(Rule rule);

    /**
     * 初始化限制辅助数据CalculationConfig
     * @param calculationConfig
     */
    void initLimitStatus(RuleConfig ruleConfig, CalculationConfig calculationConfig);

    /**
     * 返回是否是限流属性
     */
    boolean isLimitType();

    /**
     * 返回否被限制了
     * @return
     */
    boolean isOverLimit(LimitExpression limitExpression);

    /**
     * 返回限制类型
     * @return
     */
    CalculationType getCalculationType();

    /**
     * 获取配置信息
     * @return
     */
    CalculationConfig getCalculationConfig();

    /**
     * 设置配置信息
     * @param calculationConfig
     */
    void setCalculationConfig(CalculationConfig calculationConfig);

    /**
     * 获取限流配置信息
     * @return
     */
    RuleConfig getRuleConfig();

    /**
     * 获取调用信息
     * @return
     */
    CalculateResult getCalculateResult();

    /**
     * 设置运行模式
     * @param runMode
     */
    void setRunMode(String runMode);

    /**
     * 获取运行模式
     * @return
     */
    String getRunMode();

}
