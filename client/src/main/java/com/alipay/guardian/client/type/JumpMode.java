package com.alipay.guardian.client.type;

/**
 * @ClassName: JumpMode
 * @Description: 页面跳转方式
 */
public enum JumpMode {

    /**
     * 跳转到指定页面
     */
    SPECPAGE,

    /**
     * 跳转到等待页面，之后重试
     */
    RETRY;
}
