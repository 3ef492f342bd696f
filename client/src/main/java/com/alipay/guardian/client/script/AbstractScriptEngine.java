/*
 * Base for engines that build a script instance of type T from text and fetch instances by name.
 */
package com.alipay.guardian.client.script;

public abstract class AbstractScriptEngine<T> {

    /**
     * 生成脚本实例
     */
    protected abstract T generateScriptInstance(String scriptName,String scriptDatas);

    /**
     * 获取脚本
     */
    protected abstract T getScriptInstance(String scriptName);
}
