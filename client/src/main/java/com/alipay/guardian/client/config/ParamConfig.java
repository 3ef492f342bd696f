/*
 * Describes one parameter condition: key names what to read, as "[1]" for a method argument in the
 * tests, and compare says how it meets value, as IN with the list "a,b".
 */
package com.alipay.guardian.client.config;

import com.alipay.guardian.client.config.base.BaseConfig;

/**
 * 参数条件：key取值后按compare与value比较
 */
public class ParamConfig extends BaseConfig {

    private String key;

    private String value;

    private String compare;

    private String checkMode;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCompare() {
        return compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public String getCheckMode() {
        return checkMode;
    }

    public void setCheckMode(String checkMode) {
        this.checkMode = checkMode;
    }
}
