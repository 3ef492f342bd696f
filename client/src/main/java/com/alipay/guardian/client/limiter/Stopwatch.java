/*
 * Measures time since creation from System.nanoTime, which suits intervals only, not wall-clock
 * time.
 */
package com.alipay.guardian.client.limiter;

import java.util.concurrent.TimeUnit;

/**
 * 基于System.nanoTime的计时器，只用于计算相对时间
 */
public final class Stopwatch {

    private final long startNanos;

    private Stopwatch() {
        this.startNanos = System.nanoTime();
    }

    public static Stopwatch createStarted() {
        return new Stopwatch();
    }

    public long elapsed(TimeUnit unit) {
        // Subtracting first keeps the difference right across nanoTime wraparound; convert
        // truncates toward zero.
        return unit.convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
    }
}
