/*
 * Holds the engine's master switch and run mode; GuardianFactory.globalEnable reads the switch,
 * and rebuild passes this object to every rule it builds.
 */
package com.alipay.guardian.client.config;

import com.alipay.guardian.client.config.base.BaseConfig;

/**
 * 引擎的全局配置：总开关及运行模式
 */
public class GlobalConfig extends BaseConfig {

    private boolean enable;

    private String  runMode;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getRunMode() {
        return runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }
}
