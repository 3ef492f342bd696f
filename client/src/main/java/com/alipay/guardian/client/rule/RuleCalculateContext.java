/*
 * Carries one rule check's outcome: accept says whether the rule applied, overLimit whether it was
 * then over its limit; both start false.
 */
package com.alipay.guardian.client.rule;

/**
 * 一次规则计算的结果：是否命中规则，命中后是否超限
 */
public class RuleCalculateContext {

    private boolean accept;

    private boolean overLimit;

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public boolean isOverLimit() {
        return overLimit;
    }

    public void setOverLimit(boolean overLimit) {
        this.overLimit = overLimit;
    }
}
