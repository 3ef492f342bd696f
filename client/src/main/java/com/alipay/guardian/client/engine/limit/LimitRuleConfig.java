/*
 * Extends the base rule with limit settings: a limit type, a strategy, a burst ratio and a list of
 * calculation configs, plus four deprecated fields for parameter lists and how they relate.
 */
package com.alipay.guardian.client.engine.limit;

import com.alipay.guardian.client.config.ParamConfig;
import com.alipay.guardian.client.config.RuleConfig;

import java.util.List;

/**
 * LimitRuleConfig
 *
 */
public class LimitRuleConfig extends RuleConfig {

    /**
     * Defaults to "GENERIC_LIMIT" when the config gives no type.
     */
    private String                         limitType       = "GENERIC_LIMIT";

    /**
     * Free-form string; allowed values are not checked here.
     */
    private String                         limitStrategy;

    /**
     * Primitive double, so it reads as 0.0 when unset.
     */
    private double                         maxBurstRatio;

    /**
     * This field and the three after it are deprecated; calculationConfigs below is the
     * non-deprecated list.
     */
    @Deprecated
    private List<ParamConfig>              paramConfigs;

    @Deprecated
    private String                         paramRelation;

    @Deprecated
    private List<LimitExtParamConfig>      extParamConfigs;

    @Deprecated
    private String                         extParamRelation;

    /**
     * Null until set; each entry carries its own id, period and maximum, as listed by
     * CalculationConfig.toString.
     */
    private List<CalculationConfig> calculationConfigs;

    public String getLimitType() {
        return limitType;
    }

    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    public String getLimitStrategy() {
        return limitStrategy;
    }

    public void setLimitStrategy(String limitStrategy) {
        this.limitStrategy = limitStrategy;
    }

    public double getMaxBurstRatio() {
        return maxBurstRatio;
    }

    public void setMaxBurstRatio(double maxBurstRatio) {
        this.maxBurstRatio = maxBurstRatio;
    }

    public List<ParamConfig> getParamConfigs() {
        return paramConfigs;
    }

    public void setParamConfigs(List<ParamConfig> paramConfigs) {
        this.paramConfigs = paramConfigs;
    }

    public String getParamRelation() {
        return paramRelation;
    }

    public void setParamRelation(String paramRelation) {
        this.paramRelation = paramRelation;
    }

    public List<LimitExtParamConfig> getExtParamConfigs() {
        return extParamConfigs;
    }

    public void setExtParamConfigs(List<LimitExtParamConfig> extParamConfigs) {
        this.extParamConfigs = extParamConfigs;
    }

    public String getExtParamRelation() {
        return extParamRelation;
    }

    public void setExtParamRelation(String extParamRelation) {
        this.extParamRelation = extParamRelation;
    }

    /**
     * Returns the stored list itself, so callers that change it also change this rule.
     */
    public List<CalculationConfig> getCalculationConfigs() {
        return calculationConfigs;
    }

    public void setCalculationConfigs(List<CalculationConfig> calculationConfigs) {
        this.calculationConfigs = calculationConfigs;
    }
}
