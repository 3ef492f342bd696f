/*
 * Names one resource a rule guards, by type and baseName, with optional parameter conditions.
 */
package com.alipay.guardian.client.config;

import com.alipay.guardian.client.config.base.BaseConfig;

import java.util.List;

/**
 * 规则守护的资源：方法(接口名.方法名，可带参数列表)或URL，及其参数条件
 */
public class ResourceConfig extends BaseConfig {

    private String            resourceType;

    /**
     * GuardianFactory.rebuild indexes rules by the text before the first "(", so "Svc.call(int)"
     * and "Svc.call" share the key "Svc.call".
     */
    private String            baseName;

    private List<ParamConfig> paramConfigs;

    private String            paramRelation;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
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
}
