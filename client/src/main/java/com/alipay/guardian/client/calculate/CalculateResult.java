/*
 * Counts checks and blocks for one calculator. AtomicLong keeps concurrent increments from being
 * lost.
 */
package com.alipay.guardian.client.calculate;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 记录规则调用的计数信息
 *
 */
public class CalculateResult {
    // 记录调用次数
    private AtomicLong invokerCount;
    // 记录拦截次数
    private AtomicLong blockCount;

    public CalculateResult(){
        this.invokerCount = new AtomicLong(0);
        this.blockCount   = new AtomicLong(0);
    }

    /**
     * The two resets are separate steps, so a reader in between can see a zero block count next to
     * the old invoke count.
     */
    public void clearInvokeAndBlock(){
        blockCount.set(0);
        invokerCount.set(0);
    }

    public Long increaseInvoke(){
        return invokerCount.incrementAndGet();
    }

    public Long increaseBlockInvoke(){
        return blockCount.incrementAndGet();
    }

    public Long getInvokerCount(){ return invokerCount.get(); }

    public Long getBlockCount(){ return blockCount.get(); }
}
