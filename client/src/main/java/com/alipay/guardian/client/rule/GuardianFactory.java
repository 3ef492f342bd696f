/*
 * Turns the engine configuration into rules, each with its action, and indexes them by resource
 * key for lookup. rebuild walks every rule config and skips invalid or disabled ones. It has the
 * subclass create each rule through createRule, then attaches the config, the global config and an
 * action built from the action type. Finally it files the rule under each resource it names.
 * engineConfig must be set before rebuild; getCalculate and createAction make new instances on
 * each call.
 */
package com.alipay.guardian.client.rule;

import com.alipay.guardian.client.action.AbstractAction;
import com.alipay.guardian.client.action.fuse.FuseExceptionAction;
import com.alipay.guardian.client.action.limit.JsonMessageAction;
import com.alipay.guardian.client.action.limit.LimitExceptionAction;
import com.alipay.guardian.client.action.limit.NullReturnValueAction;
import com.alipay.guardian.client.action.limit.WebMessageAction;
import com.alipay.guardian.client.action.limit.WebPageAction;
import com.alipay.guardian.client.calculate.Calculator;
import com.alipay.guardian.client.calculate.CategoryRateCalculator;
import com.alipay.guardian.client.calculate.CpuLoadCalculator;
import com.alipay.guardian.client.calculate.HeapMemoryCalculator;
import com.alipay.guardian.client.calculate.RateCalculator;
import com.alipay.guardian.client.calculate.ThreadCountCalculator;
import com.alipay.guardian.client.config.ActionConfig;
import com.alipay.guardian.client.config.GlobalConfig;
import com.alipay.guardian.client.config.ResourceConfig;
import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.impl.AbstractEngineConfig;
import com.alipay.guardian.client.type.ActionType;
import com.alipay.guardian.client.type.CalculationType;
import com.alipay.guardian.client.type.InterceptType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 规则工厂：按引擎配置构建规则，并按资源key归类
 */
public abstract class GuardianFactory<T extends AbstractRule> {

    /**
     * Set through setEngineConfig; globalEnable tolerates null but rebuild does not.
     */
    private AbstractEngineConfig      engineConfig;

    /**
     * Resource key, a ResourceConfig's baseName cut before "(", to the rules that name it.
     */
    private final Map<String, List<T>> classifiedRuleMap = new ConcurrentHashMap<String, List<T>>();

    public abstract InterceptType getEngineType();

    public abstract T createRule(RuleConfig ruleConfig);

    public AbstractEngineConfig getEngineConfig() {
        return engineConfig;
    }

    public void setEngineConfig(AbstractEngineConfig engineConfig) {
        this.engineConfig = engineConfig;
    }

    /**
     * 全局开关是否打开
     */
    public boolean globalEnable() {
        // False when no engine or global config is set, so an unconfigured factory counts as
        // switched off.
        return null != engineConfig && null != engineConfig.getGlobalConfig()
               && engineConfig.getGlobalConfig().isEnable();
    }

    public Map<String, List<T>> getClassifiedRuleMap() {
        return classifiedRuleMap;
    }

    /**
     * 按计算类型新建计算器，未知类型返回null
     */
    public Calculator getCalculate(String calculationType) {
        // Each call returns a new calculator, so rules do not share counting state through this
        // method.
        if (CalculationType.CPU_LOAD.getCode().equals(calculationType)) {
            return new CpuLoadCalculator();
        } else if (CalculationType.HEAP_MEMORY.getCode().equals(calculationType)) {
            return new HeapMemoryCalculator();
        } else if (CalculationType.INVOKE_BY_TIME.getCode().equals(calculationType)) {
            return new RateCalculator();
        } else if (CalculationType.THREADCOUNT.getCode().equals(calculationType)) {
            return new ThreadCountCalculator();
        } else if (CalculationType.INVOKE_BY_TIME_CATEGORY.getCode().equals(calculationType)) {
            return new CategoryRateCalculator();
        }
        return null;
    }

    public void clear(String appName) {
        // Empties the map for all resource keys.
        classifiedRuleMap.clear();
    }

    /**
     * 按引擎配置重建规则，只有校验通过且开启的规则会生效
     */
    public void rebuild(String appName) {
        GlobalConfig globalConfig = engineConfig.getGlobalConfig();
        // Built aside and published at the end, so callers never see a list being filled.
        Map<String, List<T>> ruleMap = new HashMap<String, List<T>>();
        for (RuleConfig ruleConfig : engineConfig.getRuleConfigMap().values()) {
            // validate() is checked before isEnable(), and a skipped config gets neither an
            // appName nor a rule.
            if (!ruleConfig.validate() || !ruleConfig.isEnable()) {
                continue;
            }
            // Set before createRule so the new rule can read the app name from its config.
            ruleConfig.setAppName(appName);
            T rule = createRule(ruleConfig);
            rule.setRuleConfig(ruleConfig);
            rule.setGlobalConfig(globalConfig);
            // Each rule gets its own action instance holding the rule's action config.
            rule.setAction(createAction(ruleConfig.getActionConfig()));

            for (ResourceConfig resourceConfig : ruleConfig.getResourceConfigs()) {
                // With no "(" the whole name is the key; a null baseName gives a null key, which
                // the ConcurrentHashMap rejects at putAll with a NullPointerException.
                String resourceKey = StringUtils.substringBefore(resourceConfig.getBaseName(), "(");
                List<T> rules = ruleMap.get(resourceKey);
                if (null == rules) {
                    rules = new ArrayList<T>();
                    ruleMap.put(resourceKey, rules);
                }
                // A rule that names one key twice, as "S.m(int)" and "S.m(String)", is filed once
                // under "S.m".
                if (!rules.contains(rule)) {
                    rules.add(rule);
                }
            }
        }
        // Lists for keys built here replace the old ones; keys not produced by this build keep
        // their earlier lists.
        classifiedRuleMap.putAll(ruleMap);
    }

    private AbstractAction createAction(ActionConfig actionConfig) {
        AbstractAction action;
        // valueOf needs the exact constant name: an unknown name throws IllegalArgumentException
        // and a null one throws NullPointerException.
        switch (ActionType.valueOf(actionConfig.getActionType())) {
            case FUSE_EXCEPTION:
                action = new FuseExceptionAction();
                break;
            case NULL_PROCESS:
                action = new NullReturnValueAction();
                break;
            case LIMIT_EXCEPTION:
                action = new LimitExceptionAction();
                break;
            case JUMP_SPECPAGE:
                action = new WebPageAction();
                break;
            case LIMIT_JSONMESSAGE:
                action = new JsonMessageAction();
                break;
            // LIMIT_WEBMESSAGE and any ActionType constant not listed above both get a
            // WebMessageAction.
            case LIMIT_WEBMESSAGE:
            default:
                action = new WebMessageAction();
                break;
        }
        action.setActionConfig(actionConfig);
        return action;
    }
}
