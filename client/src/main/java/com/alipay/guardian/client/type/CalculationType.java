/*
 * Metrics a threshold can be computed on; each carries a code string and a readable description.
 */
package com.alipay.guardian.client.type;

/**
 * @ClassName: CalculationType 
 * @Description: 阈值类型
 */
public enum CalculationType {

    /**
     * CPU负载
     */
    CPU_LOAD("CPU_LOAD", "CPU负载"),

    /**
     * 堆内存使用量
     */
    HEAP_MEMORY("HEAP_MEMORY", "堆内存使用量"),

    /**
     * 单位时间内服务访问次数或web页面访问次数
     */
    INVOKE_BY_TIME("INVOKE_BY_TIME", "单位时间内服务访问次数或web页面访问次数"),

    /**
     * 线程使用数量
     */
    THREADCOUNT("THREADCOUNT", "线程使用数量"),

    /***
     * 分类单位时间内服务访问次数或web页面访问次数
     */
    INVOKE_BY_TIME_CATEGORY("INVOKE_BY_TIME_CATEGORY", "分类单位时间内服务访问次数或web页面访问次数"),
    ;

    CalculationType(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    private final String code;

    private final String msg;

    /**
     * For every constant here the code equals name(), so either can serve as the stored key.
     */
    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

}
