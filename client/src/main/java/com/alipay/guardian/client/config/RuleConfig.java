/*
 * Holds the settings shared by the fuse, inject and limit rule types, which extend it with their
 * own fields. It ties a business rule id, run mode and resource type to a list of resource
 * configs, a nested action config, an optional Groovy script with string attributes and a list of
 * caller apps. Only validate carries logic, and it adds a single check on top of the parent's.
 */
package com.alipay.guardian.client.config;

import com.alipay.guardian.client.config.base.IdBaseConfig;

import java.util.List;
import java.util.Map;

/**
 * RuleConfig
 *
 */
public class RuleConfig extends IdBaseConfig {

    /**
     * Primitive, so a rule reads as disabled unless something sets it to true.
     */
    private boolean             enable;

    private String              ruleBizId;

    private String              desc;

    private String              runMode;

    private String              resourceType;

    //拦截动作
    @Deprecated private Integer           actionId;

    private List<ResourceConfig> resourceConfigs;

    /**
     * Nested action settings, kept beside the deprecated numeric actionId above.
     */
    private ActionConfig      actionConfig;

    private String              groovyScript;

    @Deprecated private String            trafficType;

    /**
     * Stored by reference as given to the setter, like the other collections in this class.
     */
    private Map<String, String> groovyAttributes;

    private List<String>        callerApps;

    /**
     * Defaults to "IN" when the config does not set it; no other values are checked here.
     */
    private String              callerAppsCompare = "IN";

    private String appName;




    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * A rule passes only if the inherited checks pass and ruleBizId is present; the parent result
     * is evaluated first, so a failing parent check skips the null test.
     */
    @Override
    public boolean validate() {
        return super.validate() && ruleBizId != null;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getRuleBizId() {
        return ruleBizId;
    }

    public void setRuleBizId(String ruleBizId) {
        this.ruleBizId = ruleBizId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRunMode() {
        return runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Boxed and deprecated, so it is null unless set explicitly.
     */
    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public List<ResourceConfig> getResourceConfigs() {
        return resourceConfigs;
    }

    public void setResourceConfigs(List<ResourceConfig> resourceConfigs) {
        this.resourceConfigs = resourceConfigs;
    }

    public ActionConfig getActionConfig() {
        return actionConfig;
    }

    public void setActionConfig(ActionConfig actionConfig) {
        this.actionConfig = actionConfig;
    }

    public String getGroovyScript() {
        return groovyScript;
    }

    public void setGroovyScript(String groovyScript) {
        this.groovyScript = groovyScript;
    }

    public String getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(String trafficType) {
        this.trafficType = trafficType;
    }

    public Map<String, String> getGroovyAttributes() {
        return groovyAttributes;
    }

    public void setGroovyAttributes(Map<String, String> groovyAttributes) {
        this.groovyAttributes = groovyAttributes;
    }

    public List<String> getCallerApps() {
        return callerApps;
    }

    public void setCallerApps(List<String> callerApps) {
        this.callerApps = callerApps;
    }

    public String getCallerAppsCompare() {
        return callerAppsCompare;
    }

    public void setCallerAppsCompare(String callerAppsCompare) {
        this.callerAppsCompare = callerAppsCompare;
    }
}
