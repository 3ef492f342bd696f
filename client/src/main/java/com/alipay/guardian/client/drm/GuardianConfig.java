/*
 * Top-level holder mapping each intercept type to its engine config, plus a fixed format version.
 */
package com.alipay.guardian.client.drm;

import com.alipay.guardian.client.impl.AbstractEngineConfig;
import com.alipay.guardian.client.type.InterceptType;

import java.util.Map;

/**
 * GuardianConfig
 *
 */
public class GuardianConfig {
    /**
     * Static and final, so getVersion exposes it as a read-only property equal to 1 on every
     * instance.
     */
    public static final int                     version =1;
    private Map<InterceptType, AbstractEngineConfig> engineConfigs;

    public int getVersion() {
        return version;
    }

    public Map<InterceptType, AbstractEngineConfig> getEngineConfigs() {
        return engineConfigs;
    }

    public void setEngineConfigs(Map<InterceptType, AbstractEngineConfig> engineConfigs) {
        this.engineConfigs = engineConfigs;
    }

}
