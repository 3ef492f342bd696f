/*
 * Skeleton for rate-limiting engines. Before the call, it finds the rule-map keys matching the
 * resource and runs each limit rule configured under them. Rules that accept the call are recorded
 * in the context. An over-limit rule either returns its action's result or only reports to the
 * action. After the call, every recorded limit rule is released. Subclasses supply the factory
 * holding the classified rules.
 */
package com.alipay.guardian.client.rule;

import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.Action;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.util.ActionResultUtil;
import com.alipay.guardian.client.util.GuardianConstant;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 限流拦截引擎，作为限流拦截引擎的骨架
 *
 */
public abstract class AbsLimitInterceptEngine extends AbstractInterceptEngine {

    @Override
    public abstract GuardianFactory getGuardianFactory();

    /**
     * 执行顺序
     *
     * @return
     */
    @Override
    public int getOrder() {
        return GuardianConstant.LIMIT_ENGINE_ORDER;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ActionResult preProcess(InterceptContext context, Resource resource) {
        GuardianFactory<AbstractRule> guardianFactory = getGuardianFactory();
        Set<String> resourceKeySet = getResourceKey(context, resource);
        Map<String,Collection<AbstractRule>> resourceKeyMap = new HashMap<String,Collection<AbstractRule>>();
        for(String resourceKey:resourceKeySet){
            // Null keys are skipped, and the cast requires the rule map's values to be Lists.
            Collection<AbstractRule> rules = resourceKey==null?null:(List<AbstractRule>)guardianFactory.getClassifiedRuleMap().get(resourceKey);
            if(null!=rules&&!rules.isEmpty()){
                resourceKeyMap.put(resourceKey, rules);
            }
        }

        // HashMap iteration order is unspecified, so when several keys carry rules, which rule
        // runs first is not fixed.
        for(Map.Entry<String,Collection<AbstractRule>> entry:resourceKeyMap.entrySet()){
            context.setAccepted(true);//只要对应资源配置了相应的规则，context就设置成true
            // A fresh set per key means a rule listed twice under one key runs once, but a rule
            // listed under two keys runs once per key.
            Set<AbstractRule> matchedRules = new HashSet<AbstractRule>();
            for(AbstractRule rule : entry.getValue()){
                if(matchedRules.contains(rule)){
                    continue;
                }
                matchedRules.add(rule);
                // Every rule from this engine's factory must be an AbstractLimitRule, or this cast
                // throws.
                AbstractLimitRule limitRule = (AbstractLimitRule)rule;
                RuleCalculateContext ruleCalculateContext = limitRule.invoke(resource,entry.getKey());
                if(ruleCalculateContext.isAccept()){
                    // Recorded before the over-limit check, so the rule that triggers a block is
                    // also released in postProcess.
                    context.getAcceptedRules().add(limitRule);//只要命中规则了，就加入到接入的规则集中
                    if (ruleCalculateContext.isOverLimit()) {//拦截标记
                        Action action = rule.getAction();
                        if (rule.isControlMode()) {
                            // Control mode returns at once and skips the remaining rules and keys;
                            // monitor mode only reports and continues.
                            return action.execute(context, resource);
                        } else {
                            action.monitor(context, resource);
                        }
                    }
                }
            }
        }
        return ActionResultUtil.getDefaultSuccessResult();
    }

    @Override
    public void postProcess(InterceptContext interceptContext, Resource resource) {
        for (AbstractRule acceptedRule : interceptContext.getAcceptedRules()) {
            if (acceptedRule instanceof AbstractLimitRule) {
                AbstractLimitRule acceptedLimitRule = (AbstractLimitRule) acceptedRule;
                acceptedLimitRule.releaseLimit();
            }
        }
    }

}
