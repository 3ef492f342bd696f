/*
 * Abstract holder for an engine's configuration: one GlobalConfig, a list of ResourceConfig, and
 * rule and action configs keyed by Integer, each reached through a plain getter and setter.
 */
package com.alipay.guardian.client.impl;

import com.alipay.guardian.client.config.ActionConfig;
import com.alipay.guardian.client.config.GlobalConfig;
import com.alipay.guardian.client.config.ResourceConfig;
import com.alipay.guardian.client.config.RuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 规则配置
 */
@SuppressWarnings("all")
public abstract class AbstractEngineConfig {

    /**
     * Has no initial value, so getGlobalConfig returns null until setGlobalConfig is called;
     * resourceConfigList below behaves the same way.
     */
    private GlobalConfig        globalConfig;

    @Deprecated
    private List<ResourceConfig> resourceConfigList;

    /**
     * Starts as an empty map, so getRuleConfigMap returns non-null unless a setter passes null;
     * the getter hands out the live map, so changes made by callers show up here.
     */
    private Map<Integer, RuleConfig> ruleConfigMap                   = new HashMap<Integer, RuleConfig>();

    @Deprecated
    private Map<Integer, ActionConfig> actionConfigMap                 = new HashMap<Integer, ActionConfig>();

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public List<ResourceConfig> getResourceConfigList() {
        return resourceConfigList;
    }

    public void setResourceConfigList(List<ResourceConfig> resourceConfigList) {
        this.resourceConfigList = resourceConfigList;
    }

    public Map<Integer, RuleConfig> getRuleConfigMap() {
        return ruleConfigMap;
    }

    public void setRuleConfigMap(Map<Integer, RuleConfig> ruleConfigMap) {
        this.ruleConfigMap = ruleConfigMap;
    }

    public Map<Integer, ActionConfig> getActionConfigMap() {
        return actionConfigMap;
    }

    public void setActionConfigMap(Map<Integer, ActionConfig> actionConfigMap) {
        this.actionConfigMap = actionConfigMap;
    }

}
