/*
 * Keeps one scheduled thread pool per application name and runs a LimitLogTask for each calculator
 * registered under that name. start must run first for an app: it builds the pool on a
 * whole-second boundary and marks the app running. registCalculator then schedules each new
 * calculator's task at that task's period. destroy shuts the pool, empties the calculator list and
 * clears the running flag, so a later start builds a fresh pool. All state sits in static maps
 * keyed by app name.
 */
package com.alipay.guardian.client.schedule;

import com.alipay.guardian.client.calculate.Calculator;
import com.alipay.guardian.client.thread.ThreadFactoryBuilder;
import com.alipay.guardian.client.util.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 按应用管理的定时调度时间轮
 */
public class TimeWheel {

    /**
     * Core size of each app's pool; log tasks of all calculators of one app share these threads.
     */
    private static final Integer DEFAULT_WORKTHREAD_COUNT = 3;

    /**
     * 计算任务Map
     */
    private static final Map<String, List<Calculator>>   calculatorsMap           = new HashMap<String, List<Calculator>>();

    private static final Map<String, ThreadFactoryBuilder> threadFactoryBuilderMap = new HashMap<>();

    private static Map<String, ScheduledExecutorService>   schedulerMap            = new HashMap<>();

    private static Map<String, AtomicBoolean>              isRunningMap            = new HashMap<>();

    /**
     * 启动时间轮，先对齐到整秒再创建调度线程池
     */
    public static boolean start(String appName) {
        AtomicBoolean isRunning = isRunningMap.get(appName);
        if (null == isRunning) {
            isRunning = new AtomicBoolean(false);
            isRunningMap.put(appName, isRunning);
        }

        ScheduledExecutorService scheduler = schedulerMap.get(appName);

        ThreadFactoryBuilder threadFactoryBuilder = threadFactoryBuilderMap.get(appName);
        if (null == threadFactoryBuilder) {
            threadFactoryBuilder = new ThreadFactoryBuilder();
            threadFactoryBuilderMap.put(appName, threadFactoryBuilder);
        }

        // An app already marked running returns true straight away and keeps its pool. A failure
        // while building leaves the flag false, so the method returns false.
        if (!isRunning.get()) {
            try {
                //如果没有关掉 先关掉再开
                if (null != scheduler && !scheduler.isShutdown()) {
                    LogUtil.DEFAULT.warn("scheduler was not shutdown!!! shutdown now!");
                    scheduler.shutdown();
                }
                long currentTime = System.currentTimeMillis();
                // Example: at a time ending in 250 ms this gives 750, so the pool is created at
                // the next whole second. At exactly a whole second it gives 1000, which the check
                // below treats as already aligned.
                long millisToNextSecond = 1000L - currentTime % 1000L;
                if (millisToNextSecond > 0 && millisToNextSecond < 1000L) {
                    Thread.sleep(millisToNextSecond);
                }
                scheduler = Executors.newScheduledThreadPool(DEFAULT_WORKTHREAD_COUNT,
                    threadFactoryBuilder.setNameFormat("Guardian-TimeWheel-scheduler-%d").build());
                schedulerMap.put(appName, scheduler);
                isRunning.set(true);
            } catch (Throwable e) {
                LogUtil.DEFAULT.error("build ScheduledExecutorService error", e);
            }
        }
        return isRunning.get();
    }

    /**
     * 向某时间轮注册calculator任务
     */
    public static void registCalculator(Calculator calculator, String appName) {
        List<Calculator> calculators = calculatorsMap.get(appName);
        if (null == calculators) {
            calculators = new ArrayList<Calculator>();
            calculatorsMap.put(appName, calculators);
        }
        // Assumes start has run for appName; otherwise the scheduler is null and scheduling throws
        // NullPointerException.
        ScheduledExecutorService scheduler = schedulerMap.get(appName);
        // A calculator already registered keeps its one log task.
        if (!calculators.contains(calculator)) {
            calculators.add(calculator);
            LimitLogTask task = new LimitLogTask(calculator);
            // Delay 0 logs right away; later runs start period milliseconds apart.
            scheduler.scheduleAtFixedRate(task, 0l, task.period, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 销毁TimeWheel
     */
    public static boolean destroy(String appName) {
        synchronized (TimeWheel.class) {
            ScheduledExecutorService scheduler = schedulerMap.get(appName);
            if (null != scheduler) {
                // shutdown stops future periodic runs, the executor's default policy, while a task
                // already running finishes.
                scheduler.shutdown();
            }

            List<Calculator> calculators = calculatorsMap.get(appName);
            if (null != calculators) {
                calculators.clear();
            }

            AtomicBoolean isRunning = isRunningMap.get(appName);
            if (null != isRunning) {
                isRunning.set(false);
                return isRunning.get();
            }
        }
        return false;
    }

    /**
     * Returns the live list, or null if the app never registered a calculator; destroy empties
     * this same list.
     */
    public static List<Calculator> getCalculators(String appName) {
        return calculatorsMap.get(appName);
    }
}
