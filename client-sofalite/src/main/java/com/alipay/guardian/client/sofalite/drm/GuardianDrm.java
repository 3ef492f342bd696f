/*
 * Holds guardian configuration pushed from the DRM configuration center and rebuilds the rule
 * factories' runtime rules when it changes. init registers the bean with DRMClient under the
 * application name. Later updates to guardianConfig arrive through the AfterUpdate callback. They
 * are throttled, parsed from JSON into a GuardianConfig under fastjson auto-type checks, and
 * handed engine by engine to the matching GuardianFactory. Changing checkAutoType replays the
 * stored guardianConfig under the new checks, and every rebuild attempt ends by refreshing
 * MethodMatchedCache.
 */
package com.alipay.guardian.client.sofalite.drm;

import com.alipay.drm.client.DRMClient;
import com.alipay.drm.client.api.annotation.AfterUpdate;
import com.alipay.drm.client.api.annotation.BeforeUpdate;
import com.alipay.drm.client.api.annotation.DAttribute;
import com.alipay.drm.client.api.annotation.DResource;
import com.alipay.drm.client.policy.constants.DrmPolicyEnum;
import com.alipay.guardian.client.check.GuardianAutoTypeCheckHandler;
import com.alipay.guardian.client.drm.GuardianConfig;
import com.alipay.guardian.client.impl.AbstractEngineConfig;
import com.alipay.guardian.client.limiter.RateLimiterFactory;
import com.alipay.guardian.client.limiter.ScaledRateLimiter;
import com.alipay.guardian.client.rule.GuardianFactory;
import com.alipay.guardian.client.type.InterceptType;
import com.alipay.guardian.client.util.MethodMatchedCache;
import com.alipay.guardian.client.util.MvelCheckKeywordsHolder;
import com.alipay.guardian.client.util.SplitHolder;
import com.alipay.guardian.client.util.log.LogUtil;
import com.alipay.guardian.fastjson.JSON;
import com.alipay.guardian.fastjson.parser.ParserConfig;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * guardian全局/应用配置，存放于DRM,即配置中心
 */
@DResource(id = "com.alipay.guardian.client.sofa.drm.GuardianDrm", description = "Guardian 资源管控配置")
public class GuardianDrm implements EnvironmentAware {

    /**
     * Empty by default; setEnvironment replaces it with a non-empty spring.application.name.
     */
    @Value("${spring.application.name:}")
    private String             appName;

    /**
     * Injected through setRuleFactories; rebuildRules iterates it, so it must be non-null before
     * any config update arrives.
     */
    private List<GuardianFactory>
                               ruleFactories;

    /**
     * Raw JSON text of the GuardianConfig as pushed by DRM; reInitResource replays it.
     */
    @DAttribute(description = "配置")
    private String             guardianConfig;

    /**
     * Starts at zero, so the first update is never delayed.
     */
    private long               lastUpdateTime            = 0L;

    /**
     * Minimum spacing between rebuilds. An update arriving 1000 ms after the previous one sleeps
     * the full 3000 ms, not the remaining 2000.
     */
    private static long        UPDATE_INTERVAL_MS        = 3000;
    /**
     * fastjson checkAutoType
     */
    @DAttribute(globalScope = "guardian_client", policy = DrmPolicyEnum.ROUTE_CLIENT)
    private String             checkAutoType             = "control|java.util.HashMap,com.alipay.guardian.client.engine.limit.LimitEngineConfig,com.alipay.guardian.client.engine.limit.LimitActionConfig,com.alipay.guardian.client.engine.limit.LimitRuleConfig,com.alipay.guardian.client.engine.fuse.FuseEngineConfig,com.alipay.guardian.client.engine.fuse.FuseRuleConfig,com.alipay.guardian.client.engine.fuse.FuseActionConfig";

    /**
     * Kept for logging only; the parsed form lives in the static
     * MvelCheckKeywordsHolder.keywordsHolder, which the getter reads.
     */
    @DAttribute(globalScope = "guardian_client", policy = DrmPolicyEnum.ROUTE_CLIENT)
    private String             checkMvelBlackKeyWords;

    /**
     * Relies on checkAutoType being declared above it, since field initializers run in order.
     * rebuildRuntimeData reads only this parsed form.
     */
    private SplitHolder        checkAutoTypeHolder       = SplitHolder.parse(checkAutoType);

    @Override
    public void setEnvironment(Environment environment) {
        String appName = environment.getProperty("spring.application.name");
        if (null != appName && !appName.isEmpty()) {
            this.appName = appName;
        }
    }

    /**
     * 注册资源
     */
    public void init() {
        try {
            DRMClient.getInstance().register(this, appName);
            LogUtil.DEFAULT.info("register GuardianDrm success, appName=" + appName);
            // Selects the ScaledRateLimiter implementation by its simple class name, only once
            // registration succeeds; a failed register skips this and is just logged.
            RateLimiterFactory.updateCurrentLimiter(ScaledRateLimiter.class.getSimpleName());
        } catch (Throwable t) {
            LogUtil.DEFAULT.error("register GuardianDrm failed, appName=" + appName, t);
        }
    }

    @BeforeUpdate
    public void logReceiveMessage(String key, Object value) {
        LogUtil.DEFAULT.warn("receive message with key=[" + key + "] and value=[" + value + "]");
    }

    @AfterUpdate
    public void updateResource(String key, Object value) {
        LogUtil.DEFAULT.warn("after update with key=[" + key + "]");
        // Only guardianConfig triggers a rebuild here; the global attributes take effect through
        // their setters.
        if (key.equals("guardianConfig")) {
            updateGuardianConfig(value);
        }

    }

    public void reInitResource() {
        // Nothing to replay until a config has arrived.
        if (null != guardianConfig && !guardianConfig.isEmpty()) {
            LogUtil.DEFAULT.warn("reInit guardian resource");
            updateGuardianConfig(guardianConfig);
        }
    }

    private void updateGuardianConfig(Object value) {
        try {
            long current = System.currentTimeMillis();
            if ((current - lastUpdateTime) < UPDATE_INTERVAL_MS) {
                Thread.sleep(UPDATE_INTERVAL_MS);
            }

            // Stores the time taken before any sleep, so the next gap is measured from when this
            // update arrived.
            lastUpdateTime = current;
            rebuildRuntimeData(value);
        } catch (Exception e) {
            // Parse errors, a non-String value, interruption of the sleep and factory failures are
            // all only logged here.
            LogUtil.DEFAULT.error("Error rebuilding factory", e);
        } finally {
            // Runs even when the rebuild failed, so the method-match cache is refreshed after
            // every attempt.
            MethodMatchedCache.refreshMethodMatchedMap();
            LogUtil.DEFAULT
                .warn("After rebuildRules, refresh guardianMethodInterceptor.methodMathedMap!");
        }
    }

    private void rebuildRuntimeData(Object value) {

        ParserConfig parserConfig = new ParserConfig();
        GuardianConfig guardianConfig = null;
        // Any mode except "false" (case ignored) installs the whitelist check handler; "false"
        // instead accepts the com.alipay.guardian package prefix.
        if (!"false".equalsIgnoreCase(checkAutoTypeHolder.getMode())) {
            parserConfig.addAutoTypeCheckHandler(new GuardianAutoTypeCheckHandler(
                checkAutoTypeHolder));
            //开启基于白名单的强制检查
            guardianConfig = JSON.parseObject((String) value, GuardianConfig.class, parserConfig);
        } else {
            //通过 addAccept 增加白名单 package 前缀
            parserConfig.addAccept("com.alipay.guardian");
            guardianConfig = JSON.parseObject((String) value, GuardianConfig.class, parserConfig);
        }
        rebuildRules(guardianConfig.getEngineConfigs());
    }

    private void rebuildRules(Map<InterceptType, AbstractEngineConfig> engineConfigMap) {
        // A config with no engine map leaves every factory as it is.
        if (engineConfigMap == null) {
            return;
        }
        for (GuardianFactory guardianFactory : this.ruleFactories) {
            InterceptType type = guardianFactory.getEngineType();
            AbstractEngineConfig engineConfig = engineConfigMap.get(type);
            // A factory whose engine type has no config, or whose config lacks a global section,
            // keeps its current rules; the others are cleared, given the new config and rebuilt
            // for this app, in that order.
            if (engineConfig == null || engineConfig.getGlobalConfig() == null) {
                continue;
            }
            guardianFactory.clear(appName);
            guardianFactory.setEngineConfig(engineConfig);
            guardianFactory.rebuild(appName);
        }
    }

    public List<GuardianFactory> getRuleFactories() {
        return ruleFactories;
    }

    public void setRuleFactories(List<GuardianFactory> ruleFactories) {
        this.ruleFactories = ruleFactories;
    }

    public String getGuardianConfig() {
        return guardianConfig;
    }

    public void setGuardianConfig(String guardianConfig) {
        this.guardianConfig = guardianConfig;
    }

    public String getCheckAutoType() {
        return checkAutoTypeHolder.toString();
    }

    /**
     * The holder is parsed first, so a bad value throws before the raw string changes and both
     * keep the old setting. A good value then triggers reInitResource to re-parse the stored
     * config under the new checks.
     */
    public void setCheckAutoType(String checkAutoType) {
        try {
            this.checkAutoTypeHolder = SplitHolder.parse(checkAutoType);
            this.checkAutoType = checkAutoType;
            reInitResource();
        } catch (Throwable t) {
            LogUtil.DEFAULT.error("register GuardianGlobalDrm setCheckAutoType failed.", t);
        }
    }

    public SplitHolder getCheckAutoTypeHolder() {
        return this.checkAutoTypeHolder;
    }

    public String getCheckMvelBlackKeyWords() {

        // Reads the shared static holder rather than this bean's field, so it shows the last value
        // set through any GuardianDrm.
        return MvelCheckKeywordsHolder.keywordsHolder.toString();
    }

    public void setCheckMvelBlackKeyWords(String checkMvelBlackKeyWords) {
        try {
            // The holder is replaced as a whole, and the raw string is stored only after parsing
            // succeeds.
            MvelCheckKeywordsHolder.keywordsHolder = SplitHolder.parse(checkMvelBlackKeyWords);
            this.checkMvelBlackKeyWords = checkMvelBlackKeyWords;
            LogUtil.DEFAULT
                .info("GuardianGlobalDrm setCheckMvelBlackKeyWords success, checkMvelBlackKeyWords="
                      + this.checkMvelBlackKeyWords);
        } catch (Throwable t) {
            LogUtil.DEFAULT.error("GuardianGlobalDrm setCheckMvelBlackKeyWords failed.", t);
        }
    }
}
