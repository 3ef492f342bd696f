package com.alipay.guardian.client.type;

/**
 * @ClassName: RunMode
 * @Description: 运行模式
 */
public enum RunMode {

    /**
     * 控制模式
     */
    CONTROL("CONTROL"),

    /**
     * 监控模式
     */
    MONITOR("MONITOR");

    RunMode(String code) {
        this.code = code;
    }

    /**
     * The same as the constant's name.
     */
    private final String code;

    public String getCode() {
        return code;
    }
}
