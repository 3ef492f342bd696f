/*
 * Adds a nullable Integer id to configuration types that need one.
 */
package com.alipay.guardian.client.config.base;

/**
 * 带id的配置基类
 */
public abstract class IdBaseConfig extends BaseConfig {

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
