package com.alipay.guardian.client.type;

/**
 * @ClassName: ResourceType
 * @Description: 资源类型
 */
public enum ResourceType {

    /**
     * 方法
     */
    METHOD,

    /**
     * web页面
     */
    WEB;
}
