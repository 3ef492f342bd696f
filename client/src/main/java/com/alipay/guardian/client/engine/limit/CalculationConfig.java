/*
 * Holds one counting setup for limit rules: a calculation type, a period, an allowed maximum, two
 * key strings and a traffic type, with its own compact toString.
 */
package com.alipay.guardian.client.engine.limit;

import com.alipay.guardian.client.config.base.IdBaseConfig;

/**
 * CalculationConfig
 */
public class CalculationConfig extends IdBaseConfig {

    private String calculationType;

    /**
     * Starts at 0 rather than null, so an unset period still prints and unboxes as 0.
     */
    private Long  period = 0L;

    /**
     * No default, so it stays null until configured.
     */
    private Long  maxAllow;

    private String tairCompareKey;

    private String calculationKey;

    private String trafficType;

    public String getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(String calculationType) {
        this.calculationType = calculationType;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public Long getMaxAllow() {
        return maxAllow;
    }

    public void setMaxAllow(Long maxAllow) {
        this.maxAllow = maxAllow;
    }

    public String getTairCompareKey() {
        return tairCompareKey;
    }

    public void setTairCompareKey(String tairCompareKey) {
        this.tairCompareKey = tairCompareKey;
    }

    public String getCalculationKey() {
        return calculationKey;
    }

    public void setCalculationKey(String calculationKey) {
        this.calculationKey = calculationKey;
    }

    public String getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(String trafficType) {
        this.trafficType = trafficType;
    }

    @Override
    public String toString() {
        // Lists only id, calculationType, period, maxAllow and trafficType, leaving out both key
        // fields; unset fields print as null, e.g. "id=3, calculationType=null, period=0,
        // maxAllow=null, trafficType=null" for an object with only id 3 set.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("id=").append(getId())
                .append(", calculationType=").append(calculationType)
                .append(", period=").append(period)
                .append(", maxAllow=").append(maxAllow)
                .append(", trafficType=").append(trafficType);
        return stringBuffer.toString();
    }
}
