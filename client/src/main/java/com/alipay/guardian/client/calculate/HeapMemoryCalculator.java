/*
 * Blocks when used heap, in megabytes, exceeds the limit value.
 */
package com.alipay.guardian.client.calculate;

import com.alipay.guardian.client.type.CalculationType;

import java.lang.management.ManagementFactory;

/**
 * 基于堆内存使用情况的资源计算统计器
 *
 */
public class HeapMemoryCalculator extends AbstractCalculator {

    @Override
    public CalculationType getCalculationType() {
        return CalculationType.HEAP_MEMORY;
    }

    @Override
    public boolean isLimitType() {
        return true;
    }

    @Override
    protected double getUsingResource(){
        // Converts bytes to megabytes. For example, 536870912 bytes gives 512.0, which is then
        // compared with the limit value.
        return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed() / 1024.0 / 1024.0;
    }
}
