/*
 * Blocks when the system load average times 100 exceeds the limit value.
 */
package com.alipay.guardian.client.calculate;

import com.alipay.guardian.client.type.CalculationType;

import java.lang.management.ManagementFactory;

/**
 * 基于CPU使用情况的资源计算统计器
 *
 */
public class CpuLoadCalculator extends AbstractCalculator{

    @Override
    public CalculationType getCalculationType() {
        return CalculationType.CPU_LOAD;
    }

    @Override
    public boolean isLimitType() {
        return true;
    }

    @Override
    protected double getUsingResource(){
        // A load of 1.5 gives 150. When no average is available, getSystemLoadAverage returns a
        // negative number, and isOverLimit never blocks.
        return ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage() * 100;
    }
}
