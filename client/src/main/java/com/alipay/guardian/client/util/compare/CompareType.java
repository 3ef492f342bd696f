package com.alipay.guardian.client.util.compare;

/**
 * 数值比较方式
 */
public enum CompareType {
    /**
     * 大于
     */
    GT,

    /**
     * 小于
     */
    LT;
}
