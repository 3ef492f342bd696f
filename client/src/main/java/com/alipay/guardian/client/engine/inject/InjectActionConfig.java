/*
 * Extends the action settings with two string lists, one for injected parameters and one for an
 * injected return value; the setters keep the given lists by reference.
 */
package com.alipay.guardian.client.engine.inject;

import com.alipay.guardian.client.config.ActionConfig;

import java.util.List;

/**
 * InjectActionConfig
 */
public class InjectActionConfig extends ActionConfig {
    private List<String> injectParamConfigs;
    /**
     * A list despite the singular name, like injectParamConfigs.
     */
    private List<String> injectReturnValueConfig;

    public List<String> getInjectParamConfigs() {
        return injectParamConfigs;
    }

    public void setInjectParamConfigs(List<String> injectParamConfigs) {
        this.injectParamConfigs = injectParamConfigs;
    }

    public List<String> getInjectReturnValueConfig() {
        return injectReturnValueConfig;
    }

    public void setInjectReturnValueConfig(List<String> injectReturnValueConfig) {
        this.injectReturnValueConfig = injectReturnValueConfig;
    }
}
