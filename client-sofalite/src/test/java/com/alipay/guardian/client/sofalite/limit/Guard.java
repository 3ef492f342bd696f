package com.alipay.guardian.client.sofalite.limit;

import com.alipay.guardian.client.aop.GuardianMethodInterceptor;
import com.alipay.guardian.client.api.GuardianBizException;
import com.alipay.guardian.client.config.GlobalConfig;
import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.LimitEngineConfig;
import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.impl.GuardianInterceptor;
import com.alipay.guardian.client.spi.InterceptEngine;
import com.alipay.guardian.client.sofalite.GuardianFilterWrapper;
import com.alipay.guardian.client.spring.GuardianMvcFilter;
import com.alipay.guardian.client.util.MethodMatchedCache;
import com.alipay.guardian.fastjson.JSON;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Joins the engine as the program does: GuardianMethodInterceptor, GuardianInterceptor,
 * LimitInterceptEngine and LimitGuardianFactory, rebuilt from a LimitEngineConfig as
 * GuardianDrm.rebuildRules does. Rules are written as fastjson's lenient JSON.
 */
public class Guard {

    public static final String              APP         = "guard-test";

    /** a calculation that every call is over: no call may be inside */
    public static final String              OVER        = "{calculationType:'THREADCOUNT',maxAllow:0}";

    public final LimitGuardianFactory        factory     = new LimitGuardianFactory();

    public final GuardianMethodInterceptor   interceptor = new GuardianMethodInterceptor();

    public final GuardianMvcFilter           filter      = new GuardianMvcFilter();

    public Guard() {
        LimitInterceptEngine engine = new LimitInterceptEngine();
        engine.setLimitGuardianFactory(factory);
        GuardianInterceptor guardianInterceptor = new GuardianInterceptor();
        guardianInterceptor.setInterceptEngineList(Collections.<InterceptEngine> singletonList(engine));
        interceptor.setGuardianInterceptor(guardianInterceptor);
        GuardianFilterWrapper.setCurrentMethodInterceptor(interceptor, APP);
        filter.setAppName(APP);
    }

    /** the resource config of a WEB rule on the URL */
    public static String web(String url) {
        return "{resourceType:'WEB',baseName:'" + url + "'}";
    }

    /** runs the request through the MVC filter; true when it went on down the chain */
    public boolean request(MockHttpServletRequest request, MockHttpServletResponse response)
                                                                                              throws Exception {
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return null != chain.getRequest();
    }

    /** a rule in control mode, enabled, with the given resource, calculation and action */
    public static LimitRuleConfig rule(int id, String resource, String calculation, String action) {
        return JSON.parseObject("{id:" + id + ",ruleBizId:'biz" + id
                                + "',enable:true,runMode:'CONTROL',resourceConfigs:[" + resource
                                + "],calculationConfigs:[" + calculation + "],actionConfig:"
                                + action + "}", LimitRuleConfig.class);
    }

    /** the resource config of a METHOD rule on DemoService's method (optionally with its parameters) */
    public static String method(String name) {
        return "{resourceType:'METHOD',baseName:'" + DemoService.class.getName() + "." + name + "'}";
    }

    /** how many of n calls got through, counting a GuardianBizException as a block */
    public static int passes(int n, Runnable call) {
        int passed = 0;
        for (int i = 0; i < n; i++) {
            try {
                call.run();
                passed++;
            } catch (GuardianBizException e) {
                // blocked
            }
        }
        return passed;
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
    public DemoService proxy(DemoService target) {
        ProxyFactory proxyFactory = new ProxyFactory(target);
        proxyFactory.addAdvice(interceptor);
        return (DemoService) proxyFactory.getProxy();
    }
}
