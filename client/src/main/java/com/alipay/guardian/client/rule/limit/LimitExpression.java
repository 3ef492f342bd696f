/*
 * Splits a threshold text at its first colon into a trimmed key and value.
 */
package com.alipay.guardian.client.rule.limit;

import org.apache.commons.lang.StringUtils;

/**
 * 阈值表达式 "key:value"，如类目限流中的 "a:10"
 */
public class LimitExpression {

    private final String key;

    private final String value;

    public LimitExpression(String expression) {
        // For "a:10" key is "a" and value "10"; with no colon the whole text is the key and value
        // is null, so isValid is false.
        this.key = StringUtils.trimToNull(StringUtils.substringBefore(expression, ":"));
        this.value = StringUtils.trimToNull(StringUtils.substringAfter(expression, ":"));
    }

    /**
     * Valid when both sides of the colon hold text.
     */
    public boolean isValid() {
        return null != key && null != value;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
