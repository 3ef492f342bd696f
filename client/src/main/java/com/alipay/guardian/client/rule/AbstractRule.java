/*
 * Common base for guardian rules. It holds the rule's config, the global config, the rule id and
 * the action, and derives enablement and control mode from the two configs. Whether a call applies
 * is decided by checking, in turn, the caller app, a matching resource config and, through the
 * subclass's acceptRule, the call's parameters. Subclasses such as limit rules extend invoke to
 * act after acceptance.
 */
package com.alipay.guardian.client.rule;

import com.alipay.common.tracer.util.LoadTestUtil;
import com.alipay.guardian.client.config.GlobalConfig;
import com.alipay.guardian.client.config.ResourceConfig;
import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.resource.MethodResource;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.Action;
import com.alipay.guardian.client.spi.Rule;
import com.alipay.guardian.client.type.RunMode;
import com.alipay.guardian.client.type.TrafficType;
import com.alipay.guardian.client.util.CompareUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 规则的抽象类
 *
 */
public abstract class AbstractRule implements Rule {

    /** 规则配置 */
    protected RuleConfig   ruleConfig;

    /** 全局配置 */
    private GlobalConfig   globalConfig;

    /** 规则Id */
    private Integer        ruleId;

    /** 当前规则运行的Action */
    private Action         action;

    @Override
    public boolean isEnable() {
        // Both the global switch and the rule's own switch must be on; globalConfig and ruleConfig
        // must be set first.
        return globalConfig.isEnable() && ruleConfig.isEnable();
    }

    @Override
    public boolean isControlMode() {
        // 只要有一个为监控模式，则为监控模式
        RunMode currentMode = RunMode.valueOf(globalConfig.getRunMode()) == RunMode.MONITOR ? RunMode.MONITOR
            : RunMode.valueOf(ruleConfig.getRunMode());
        return currentMode == RunMode.CONTROL;
    }

    @Override
    public RuleConfig getRuleConfig() {
        return ruleConfig;
    }

    @Override
    public Integer getRuleId() {
        return ruleId;
    }

    @Override
    public RuleCalculateContext invoke(Resource resource, String resourceKey) {
        RuleCalculateContext ruleCalculateContext = new RuleCalculateContext();
        // The base invoke only records acceptance; the over-limit flag keeps whatever value
        // RuleCalculateContext starts with.
        acceptResourceAndRule(resource, ruleCalculateContext, resourceKey);
        return ruleCalculateContext;
    }

    /**
     * 是否接入规则
     *
     * @param resource
     * @param ruleCalculateContext
     * @return
     */
    protected boolean acceptResourceAndRule(Resource resource,
                                            RuleCalculateContext ruleCalculateContext,
                                            String resourceKey) {

        //检查调用方应用是否符合配置
        boolean acceptCallerApps = acceptCallerApps();
        // Each early exit also sets accept to false on the context, so the return value and the
        // context always agree.
        if (!acceptCallerApps) {
            ruleCalculateContext.setAccept(false);
            return false;
        }

        //检查资源是否和规则的资源列表相匹配
        ResourceConfig resourceConfig = acceptResources(resource, getRuleConfig()
            .getResourceConfigs(), resourceKey);
        if (null == resourceConfig) {
            ruleCalculateContext.setAccept(false);
            return false;
        }

        //检查参数是否符合该ResourceConfig下的参数配置
        boolean isAccept = acceptRule(resource, resourceConfig);
        ruleCalculateContext.setAccept(isAccept);

        return isAccept;
    }

    /**
     * 检查callerApp
     */
    private boolean acceptCallerApps() {
        return CompareUtil.acceptCallerApps(ruleConfig.getCallerApps(), ruleConfig
            .getCallerAppsCompare());
    }

    /**
     * 返回第一个匹配当前资源的资源配置，没有则返回null
     */
    public ResourceConfig acceptResources(Resource resource, List<ResourceConfig> resourceConfigs,
                                          String resourceKey) {
        if (null == resourceConfigs || resourceConfigs.isEmpty()) {
            return null;
        }

        // List order matters: a later config for the same key with other parameters is never
        // reached.
        for (ResourceConfig resourceConfig : resourceConfigs) {
            //只有方法资源和Url资源匹配上才返回正确
            if (acceptResource(resource, resourceConfig, resourceKey)) {
                return resourceConfig;
            }

        }
        return null;
    }

    public void setRuleConfig(RuleConfig ruleConfig) {
        this.ruleConfig = ruleConfig;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * 返回是否接入规则
     *
     * @param resource
     * @return
     */
    protected abstract boolean acceptRule(Resource resource, ResourceConfig resourceConfig);

    /**
     * 只有方法资源和Url资源匹配上才返回正确
     *
     * @param resource
     * @param resourceConfig
     * @param resourceKey    资源的key
     * @return
     */
    public boolean acceptResource(Resource resource, ResourceConfig resourceConfig,
                                  String resourceKey) {
        String resourceType = resourceConfig.getResourceType();
        // Compares the enum constant name, so the config must hold the exact name, such as METHOD
        // or WEB.
        if (!resource.getResourceType().name().equals(resourceType)) {
            return false;
        }

        // The key must equal the config name up to its '(', or the whole name when there is none.
        // For config com.x.FooService.query(java.lang.String), the key must be
        // com.x.FooService.query.
        if (null == resourceKey
            || !resourceKey.equals(StringUtils.substringBefore(resourceConfig.getBaseName(), "("))) {
            return false;
        }

        // URL 只比较URL
        if (resource instanceof MethodResource) {
            //如果规则中写了参数列表，则以此为准
            String baseName = resourceConfig.getBaseName();
            // A parameter list in the config must match the end of the resource's
            // baseNameWithParam. So com.x.FooService.query(java.lang.String) accepts only the
            // overload whose full name ends with (java.lang.String).
            if (baseName.contains("(")) {
                String param = "(" + StringUtils.substringAfter(baseName, "(");
                if (!resource.getBaseNameWithParam().endsWith(param)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 当前流量类型（压测或正常）是否符合配置
     */
    protected boolean acceptTrafficType(String trafficTypeConfig) {
        // Load-test mode counts the current call as SHADOW, otherwise NORMAL. A blank config or
        // the value of ALL accepts both, and all comparisons ignore case.
        boolean isMark = LoadTestUtil.isLoadTestMode();
        TrafficType currentTrafficType = isMark ? TrafficType.SHADOW : TrafficType.NORMAL;
        return StringUtils.isBlank(trafficTypeConfig)
               || TrafficType.ALL.getValue().equalsIgnoreCase(trafficTypeConfig)
               || currentTrafficType.getValue().equalsIgnoreCase(trafficTypeConfig);
    }

}
