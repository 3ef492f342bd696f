/*
 * Accumulates per-key counters for one statistics log and writes them as separator-joined lines.
 * addStat writes into whichever of two maps is active; a periodic printer calls shouldPrintNow
 * and, when it returns true, shiftCurrentIndex makes the other map active and returns the previous
 * one to be drained, so new additions no longer land in the map being printed.
 */
package com.alipay.guardian.client.util.log.stat;

import com.alipay.common.tracer.StatKey;
import com.alipay.common.tracer.util.StatValues;
import com.alipay.guardian.client.util.GuardianConstant;
import com.alipay.guardian.client.util.log.LogEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

/**
 * 描述：
 * 适用于日志收集的统计日志结构
 */
public class StatLogger {

    private Logger                                logger;

    private LogEnum                               logEnum;

    /**
     * A cycle of 0 makes shouldPrintNow return true on every call.
     */
    private static final int                      DEFAULT_CYCLE     = 0;

    private int                                   printCycle;

    private long                                  countCycle        = 0;

    /**
     * The two buffers alternate roles; statDatas always refers to the one at currentIndex.
     */
    private Map<StatKey, StatValues>[]            statDatasPair     = new ConcurrentHashMap[2];

    private volatile int                          currentIndex      = 0;

    private volatile Map<StatKey, StatValues>     statDatas;

    /**
     * Static, so one lock is shared by every instance; it is taken only when a key is missing, and
     * the map is checked again under it so two threads cannot both create values for the same key.
     */
    private static final ReentrantLock            initLock          = new ReentrantLock(false);

    /**
     * 默认每个周期打印日志
     */
    public StatLogger(Logger logger, LogEnum logEnum) {
        this(logger, logEnum, DEFAULT_CYCLE);
    }

    /**
     * @param outputCycle 输出周期，x表示每x个时间周期打印一次数据。
     */
    private StatLogger(Logger logger, LogEnum logEnum, int outputCycle) {
        this.logger = logger;
        this.logEnum = logEnum;
        this.printCycle = outputCycle;
        for (int i = 0; i < 2; i++) {
            statDatasPair[i] = new ConcurrentHashMap<StatKey, StatValues>(100);
        }
        this.statDatas = statDatasPair[this.currentIndex];
    }

    /**
     * 累加需要统计的key对应的数值，首次出现的key以传入值初始化。
     */
    public void addStat(StatKey keys, long... values) {
        StatValues oldValues = statDatas.get(keys);
        if (oldValues == null) {
            initLock.lock();
            try {
                oldValues = statDatas.get(keys);
                if (null == oldValues) {
                    oldValues = new StatValues(values);
                    // A new key stores the passed values as its starting totals and returns at
                    // once, so they are not added a second time by update.
                    statDatas.put(keys, oldValues);
                    return;
                }
            } finally {
                initLock.unlock();
            }
        }

        if (oldValues != null) {
            oldValues.update(values);
        }
    }

    /**
     * Flips the index, for example from 0 to 1, and returns map 0; statDatas is reassigned
     * afterwards so addStat switches to the other map.
     */
    public Map<StatKey, StatValues> shiftCurrentIndex() {
        Map<StatKey, StatValues> last = this.statDatasPair[currentIndex];
        this.currentIndex = 1 - this.currentIndex;
        this.statDatas = this.statDatasPair[this.currentIndex];
        return last;
    }

    /**
     * 获取统计数据。
     */
    public Map<StatKey, StatValues> getStatData() {
        // A shallow copy: keys and StatValues objects are shared with the live map, only the map
        // itself is new.
        return new HashMap<StatKey, StatValues>(statDatas);
    }

    public Map<StatKey, StatValues> getOtherStatData() {
        return new HashMap<StatKey, StatValues>(statDatasPair[1 - this.currentIndex]);
    }

    /**
     * Counts calls and returns true once every printCycle plus one calls: with printCycle 2 the
     * counter goes 1, 2, then resets to 0 and returns true on the third call.
     */
    public boolean shouldPrintNow() {
        if (countCycle >= printCycle) {
            countCycle = 0;
        } else {
            countCycle++;
        }
        return 0 == countCycle;
    }

    /**
     * 按照一定格式打印统计日志。
     */
    public void print(StatKey statKey, long[] values) {
        // Line layout is key, each value, result, then end, joined by LOG_SEPARATOR; values needs
        // at least one element because the last one is appended after the loop.
        StringBuffer buffer = new StringBuffer();
        buffer.append(statKey.getKey()).append(GuardianConstant.LOG_SEPARATOR);
        int i;
        for (i = 0; i < values.length - 1; i++) {
            buffer.append(values[i]).append(GuardianConstant.LOG_SEPARATOR);
        }
        buffer.append(values[i]).append(GuardianConstant.LOG_SEPARATOR);
        buffer.append(statKey.getResult()).append(GuardianConstant.LOG_SEPARATOR);
        //追加累加字段
        buffer.append(statKey.getEnd());
        // Logging failures are written to stderr instead of being thrown, so the printing loop
        // keeps running.
        try {
            logger.info(buffer.toString());
        } catch (Throwable t) {
            report("统计日志<" + this.logEnum.loggerName() + ">输出异常", t);
        }
    }

    public static void report(String msg, Throwable t) {
        System.err.println(msg);
        System.err.println("Reported exception:");
        t.printStackTrace();
    }

    public static void report(String msg) {
        System.err.println("SLF4J: " + msg);
    }

    public LogEnum getLogEnum() {
        return logEnum;
    }
}
