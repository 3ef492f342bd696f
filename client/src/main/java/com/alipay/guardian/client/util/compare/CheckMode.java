/*
 * Lists the two ways a parameter condition is checked, each code equal to its constant's name.
 */
package com.alipay.guardian.client.util.compare;

/**
 * 参数准入的检查方式
 */
public enum CheckMode {
    /**
     * 按值比较(默认)
     */
    BYVALUE("BYVALUE"),

    /**
     * 只检查key能否取到值
     */
    BYKEY("BYKEY");

    CheckMode(String code) {
        this.code = code;
    }

    private final String code;

    public String getCode() {
        return code;
    }
}
