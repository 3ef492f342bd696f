package com.alipay.guardian.client.script.api;

/**
 * The caller's expected type decides T, so a mismatch fails only on assignment.
 */
public interface InvokeContext {

    /**
     * 根据参数名，获取调用参数
     * @param parameterName 参数名称
     */
    public <T> T get(String parameterName);
}
