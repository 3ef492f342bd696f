package com.alipay.guardian.client.sofalite.limit;

import com.alipay.guardian.client.aop.GuardianMethodInterceptor;
import com.alipay.guardian.client.config.GlobalConfig;
import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.LimitEngineConfig;
import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.impl.GuardianInterceptor;
import com.alipay.guardian.client.spi.InterceptEngine;
import com.alipay.guardian.client.util.MethodMatchedCache;
import com.alipay.guardian.fastjson.JSON;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.aop.framework.ProxyFactory;

/**
 * Joins the engine as the program does: GuardianMethodInterceptor, GuardianInterceptor,
 * LimitInterceptEngine and LimitGuardianFactory, rebuilt from a LimitEngineConfig as
 * GuardianDrm.rebuildRules does. Rules are written as fastjson's lenient JSON.
 */
public class Guard {

    public static final String              APP         = "guard-test";

    public final LimitGuardianFactory        factory     = new LimitGuardianFactory();

    public final GuardianMethodInterceptor   interceptor = new GuardianMethodInterceptor();

    public Guard() {
        LimitInterceptEngine engine = new LimitInterceptEngine();
        engine.setLimitGuardianFactory(factory);
        GuardianInterceptor guardianInterceptor = new GuardianInterceptor();
        guardianInterceptor.setInterceptEngineList(Collections.<InterceptEngine> singletonList(engine));
        interceptor.setGuardianInterceptor(guardianInterceptor);
    }

    /** a rule in control mode, enabled, with the given resource, calculation and action */
    public static LimitRuleConfig rule(int id, String resource, String calculation, String action) {
        return JSON.parseObject("{id:" + id + ",ruleBizId:'biz" + id
                                + "',enable:true,runMode:'CONTROL',resourceConfigs:[" + resource
                                + "],calculationConfigs:[" + calculation + "],actionConfig:"
                                + action + "}", LimitRuleConfig.class);
    }

    public static GlobalConfig global(boolean enable, String runMode) {
        GlobalConfig globalConfig = new GlobalConfig();
        globalConfig.setEnable(enable);
        globalConfig.setRunMode(runMode);
        return globalConfig;
    }

    public Guard load(LimitRuleConfig... rules) {
        return load(global(true, "CONTROL"), rules);
    }

    public Guard load(GlobalConfig globalConfig, LimitRuleConfig... rules) {
        LimitEngineConfig engineConfig = new LimitEngineConfig();
        engineConfig.setGlobalConfig(globalConfig);
        Map<Integer, RuleConfig> ruleConfigMap = new HashMap<Integer, RuleConfig>();
        for (LimitRuleConfig rule : rules) {
            ruleConfigMap.put(rule.getId(), rule);
        }
        engineConfig.setRuleConfigMap(ruleConfigMap);
        factory.clear(APP);
        factory.setEngineConfig(engineConfig);
        factory.rebuild(APP);
        MethodMatchedCache.refreshMethodMatchedMap();
        return this;
    }

    /** a Spring AOP proxy of target, advised by the interceptor */
    @SuppressWarnings("unchecked")
    public <T> T proxy(T target) {
        ProxyFactory proxyFactory = new ProxyFactory(target);
        proxyFactory.addAdvice(interceptor);
        return (T) proxyFactory.getProxy();
    }
}
