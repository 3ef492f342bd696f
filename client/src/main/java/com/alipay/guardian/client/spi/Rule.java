package com.alipay.guardian.client.spi;

import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.rule.RuleCalculateContext;

/**
 * 规则接口类，封装了规则的逻辑控制
 */
public interface Rule {

    /**
     * 规则是否可用
     */
    public boolean isEnable();

    /**
     * 是否为控制模式
     */
    public boolean isControlMode();

    /**
     * 获取规则的配置信息
     */
    public RuleConfig getRuleConfig();

    /**
     * 获取规则id
     */
    public Integer getRuleId();

    /**
     * 规则通过时激发阈值计算动作
     */
    public RuleCalculateContext invoke(Resource resource, String invocationKey);
}
