/*
 * Runs one daemon scheduled thread that, every cycle, walks the registered StatLoggers and prints
 * the counters each has collected. The registry is static, so loggers added through any instance
 * are printed by the task of every instance. Each run asks a logger whether this cycle should
 * print, swaps its buffers, logs the entries whose first value is positive, resets each value, and
 * drops the drained map entirely once it holds more than the key threshold.
 */
package com.alipay.guardian.client.util.log.stat;

import com.alipay.common.tracer.StatKey;
import com.alipay.common.tracer.util.StatValues;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述：
 * 定时器，定时将StatTracer中的统计数据打印到日志当中
 */
public final class TimedAppender {

    private static final long                      DEFAULT_CYCLE_SECONDS = 10;

    // For assigning thread IDs to threadFactory
    final static AtomicInteger                     threadNumber          = new AtomicInteger(0);

    /**
     * Static, so all TimedAppender instances share one registry keyed by name.
     */
    private static Map<String, StatLogger>         statTracers           = new ConcurrentHashMap<String, StatLogger>();

    private long                                   cycleTime;

    private ScheduledExecutorService               executor;

    // 为防止不可控的log无限输出占用磁盘，单个周期内key数量超过该值时清空缓存
    public final static int                        CLEAR_STAT_KEY_THRESHOLD = 5000;

    public TimedAppender() {
        this(DEFAULT_CYCLE_SECONDS);
    }

    /**
     * @param cycleTime 单位秒
     */
    public TimedAppender(final long cycleTime) {
        this.cycleTime = cycleTime;
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Names look like Guardian-TimedAppender-1-10 for the first thread with a
                // 10-second cycle.
                Thread thread = new Thread(r, "Guardian-TimedAppender-"
                                     + TimedAppender.threadNumber.incrementAndGet() + "-"
                                     + cycleTime);
                // A daemon, so that it does not keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
        start();
    }

    private void start() {
        // The first run has no delay and may find no loggers registered yet, in which case it does
        // nothing.
        executor.scheduleAtFixedRate(new StatLoggerPrinter(), 0, cycleTime, TimeUnit.SECONDS);
    }

    /**
     * 由ScheduledExecutorService周期执行的统计日志打印任务。
     */
    class StatLoggerPrinter implements Runnable {

        /**
         * 遍历所有可用的统计器，并打印需要输出的统计数据
         */
        @Override
        public void run() {

            StatLogger st = null;
            try {
                for (StatLogger statLogger : statTracers.values()) {
                    if (statLogger.shouldPrintNow()) {
                        // Remembered so a failure message can name the logger being processed when
                        // the exception occurred.
                        st = statLogger;

                        Map<StatKey, StatValues> statDatas = statLogger.shiftCurrentIndex();
                        for (Map.Entry<StatKey, StatValues> e : statDatas.entrySet()) {
                            StatKey statKeys = e.getKey();
                            StatValues values = e.getValue();
                            long[] tobePrint = values.getCurrentValue();

                            // 不为0才打印，否则认为没有数据
                            if (tobePrint[0] > 0) {
                                statLogger.print(statKeys, tobePrint);
                            }

                            // The snapshot just read is cleared whether or not it was printed, so
                            // each key restarts for the next cycle.
                            values.clear(tobePrint);
                        }

                        // Keys stay in the map after their values are cleared, so the key set only
                        // grows; once it exceeds 5000, e.g. 5001 keys, the whole drained map is
                        // emptied.
                        if (statDatas.size() > CLEAR_STAT_KEY_THRESHOLD) {
                            statDatas.clear();
                        }
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable keeps the periodic task scheduled, because an exception
                // escaping run would stop later executions; an error raised before any logger was
                // selected is dropped silently, and loggers not yet reached are skipped until the
                // next cycle.
                if (null == st || null == st.getLogEnum()) {
                    return;
                }

                StatLogger.report("Guardian 熔断统计日志<" + st.getLogEnum().loggerName() + ">打印失败",
                                  t);
            }
        }

    }

    public StatLogger getStatLogger(String name) {
        return statTracers.get(name);
    }

    public void addStatLogger(String name, StatLogger logger) {
        // A second registration under the same name replaces the first logger.
        statTracers.put(name, logger);
    }

}
