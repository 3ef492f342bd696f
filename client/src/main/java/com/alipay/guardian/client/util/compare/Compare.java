package com.alipay.guardian.client.util.compare;

/**
 * 比较器接口
 * 
 */
public interface Compare {
    /**
     * 比较规则
     */
    public <T> boolean compare(T one, T another);
}
