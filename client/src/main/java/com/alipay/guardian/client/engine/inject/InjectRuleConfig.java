/*
 * Extends the base rule with two string lists for return values, the parameter entries and the
 * composers that go with them, stored and returned as given.
 */
package com.alipay.guardian.client.engine.inject;

import com.alipay.guardian.client.config.RuleConfig;

import java.util.List;

/**
 * InjectRuleConfig
 */
public class InjectRuleConfig extends RuleConfig {

    private List<String>    returnValueParams;
    /**
     * Null until set; no default list is created.
     */
    private List<String>    returnValueComposers;

    public List<String> getReturnValueParams() {
        return returnValueParams;
    }

    public void setReturnValueParams(List<String> returnValueParams) {
        this.returnValueParams = returnValueParams;
    }

    public List<String> getReturnValueComposers() {
        return returnValueComposers;
    }

    public void setReturnValueComposers(List<String> returnValueComposers) {
        this.returnValueComposers = returnValueComposers;
    }

}
