package com.alipay.guardian.client.type;

/**
 * @ClassName: InvocationType 
 * @Description: 调用类型
 */
public enum InvocationType {

    /**
     * 服务
     */
    METHOD,

    /**
     * 页面
     */
    MVC,

    /**
     * sofa rpc filter
     */
    SOFA_RPC_FILTER;
}
