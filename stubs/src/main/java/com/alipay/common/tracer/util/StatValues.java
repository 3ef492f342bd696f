/*
 * Stand-in for the tracing middleware's statistics counters (not served by any registry): a thread
 * safe array of counters that are added to, read as a copy and lowered by what was printed.
 */
package com.alipay.common.tracer.util;

public class StatValues {

    private final long[] values;

    public StatValues(long[] values) {
        this.values = values.clone();
    }

    public synchronized void update(long[] delta) {
        for (int i = 0; i < values.length && i < delta.length; i++) {
            values[i] += delta[i];
        }
    }

    public synchronized long[] getCurrentValue() {
        return values.clone();
    }

    public synchronized void clear(long[] printed) {
        for (int i = 0; i < values.length && i < printed.length; i++) {
            values[i] -= printed[i];
        }
    }
}
