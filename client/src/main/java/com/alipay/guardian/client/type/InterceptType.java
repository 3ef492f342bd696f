package com.alipay.guardian.client.type;

/**
 * @ClassName: InterceptType
 * @Description: 拦截方式
 */
public enum InterceptType {

    /**
     * 降级
     */
    FUSE,

    /**
     * 故障注入
     */
    INJECT,

    /**
     * 限流
     */
    LIMIT;
}
