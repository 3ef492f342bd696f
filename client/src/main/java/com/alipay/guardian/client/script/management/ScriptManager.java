/*
 * Contract for a name-keyed script store that callers fill, empty and query for state.
 */
package com.alipay.guardian.client.script.management;

public interface ScriptManager {

    /**
     * 注册一条脚本
     */
    public void registerScript(String scriptName,String scriptData);

    /**
     * 移除一条脚本
     */
    public void deRegisterScript(String scriptName);

    /**
     * 移除所有脚本
     */
    public void removeAllScript();

    /**
     * 获取所有的脚本的状态
     */
    public String getScriptState();

    /**
     * 是否有脚本内容
     */
    public boolean isEmpty();
}
