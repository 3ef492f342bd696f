/*
 * Extends the base rule with two pairs of lists: parameter entries with their composers, and range
 * entries with their composers.
 */
package com.alipay.guardian.client.engine.fuse;

import com.alipay.guardian.client.config.ParamConfig;
import com.alipay.guardian.client.config.RuleConfig;

import java.util.List;

/**
 * FuseRuleConfig
 *
 */
public class FuseRuleConfig extends RuleConfig {

    //弹性围栏参数配置
    private List<String>         paramConfigs;
    /**
     * Composer names that go with paramConfigs; both lists hold plain strings.
     */
    private List<String>         paramComposers;
    //弹性围栏返回值配置
    private List<ParamConfig>   rangeConfigs;
    /**
     * Composer names for rangeConfigs, which, unlike paramConfigs, holds ParamConfig objects
     * rather than strings.
     */
    private List<String>        rangeConfigComposers;

    public List<String> getParamConfigs() {
        return paramConfigs;
    }

    public void setParamConfigs(List<String> paramConfigs) {
        this.paramConfigs = paramConfigs;
    }

    public List<String> getParamComposers() {
        return paramComposers;
    }

    public void setParamComposers(List<String> paramComposers) {
        this.paramComposers = paramComposers;
    }

    /**
     * ParamConfig is imported only for this list.
     */
    public List<ParamConfig> getRangeConfigs() {
        return rangeConfigs;
    }

    public void setRangeConfigs(List<ParamConfig> rangeConfigs) {
        this.rangeConfigs = rangeConfigs;
    }

    public List<String> getRangeConfigComposers() {
        return rangeConfigComposers;
    }

    public void setRangeConfigComposers(List<String> rangeConfigComposers) {
        this.rangeConfigComposers = rangeConfigComposers;
    }

}
