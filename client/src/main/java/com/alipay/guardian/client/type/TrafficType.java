/*
 * Traffic classes a rule may apply to, each with a lookup value and a description.
 */
package com.alipay.guardian.client.type;

/**
 * 流量类型
 *
 */
public enum TrafficType {
    /**
     * 正常流量
     */
    NORMAL("NORMAL", "正常流量"),
    /**
     * 影子流量
     */
    SHADOW("SHADOW", "影子流量"),
    /**
     * 全部流量
     */
    ALL("ALL", "所有流量");
    private String value;
    private String desc;

    TrafficType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * 根据值获取枚举类型
     */
    public static TrafficType getTrafficTypeByValue(String value) {
        // Case-insensitive match, so "shadow" yields SHADOW; unknown or null input yields null.
        for (TrafficType trafficType : TrafficType.values()) {
            if (trafficType.getValue().equalsIgnoreCase(value)) {
                return trafficType;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    /**
     * The constants are shared, so a change here is seen everywhere and changes lookup by value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
