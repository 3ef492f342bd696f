/*
 * Contract for running a named script with a parameter map.
 */
package com.alipay.guardian.client.script;

import java.util.Map;

public interface ScriptEngine {

    /**
     * 执行逻辑
     */
    public <T> T invoke(String scriptName, Map<String,Object> invokeParameters);
}
