/*
 * Hands out loggers for each LogEnum destination from one shared logging space, plus a statistics
 * logger for fuse data that a background appender flushes periodically. Static field
 * initialisation calls getLogger, and the first cache miss runs initLogSpaceAndTimedAppender once:
 * it fills in encoding and level system properties, chooses a log directory under the user's home
 * (nested by application name when getAppName finds one), and initialises the space. The static
 * block then wraps the FUSE_STAT logger in a StatLogger and registers it with the default
 * TimedAppender. generateLogInfo formats a comma-separated summary of one limiting period.
 */
package com.alipay.guardian.client.util.log;

import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.type.CalculationType;
import com.alipay.guardian.client.util.log.stat.StatLogger;
import com.alipay.guardian.client.util.log.stat.TimedAppender;
import com.alipay.sofa.common.log.MultiAppLoggerSpaceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;

/**
 * 用于打印Guardian中各种统计的日志
 * 
 */
public class LogUtil {
    public static final String                 GUARDIAN_LOG_SPACE         = "com.alipay.guardian.client";

    public static final String                 LOG_ENCODING_PROP_KEY      = "file.encoding";

    public static final String                 UTF8_STR                   = "UTF-8";

    /**
     * Resolved once at class load from the user.home property, giving the logs folder inside the
     * user's home directory.
     */
    public static final String                 LOGGING_PATH_DEFAULT       = System
                                                                               .getProperty("user.home")
                                                                                  + File.separator
                                                                                  + "logs";

    /**
     * Expands to logging.level.com.alipay.guardian.client; GUARDIAN_LOG_PATH below is built the
     * same way and is the key under which the chosen directory is passed to the space.
     */
    public static final String                 LOGGING_LEVEL_PROP_KEY     = "logging.level."
                                                                                  + GUARDIAN_LOG_SPACE;

    public static final String                 LOGGING_LEVEL_DEFAULT      = "INFO";

    public static final String                 GUARDIAN_LOG_PATH          = "logging.path."
                                                                                  + GUARDIAN_LOG_SPACE;

    /**
     * Constructing it starts a daemon thread that prints registered statistics every 10 seconds.
     */
    private static final TimedAppender         defaultTimedAppender       = new TimedAppender();
    /**
     * The appender, cache and INIT must stay declared above the logger fields, because static
     * initialisers run in textual order and getLogger needs the cache and flag already assigned
     * when DEFAULT is built.
     */
    private static Map<String, Logger>         LOGGER_CACHE               = new ConcurrentHashMap<String, Logger>();

    private static final AtomicBoolean         INIT                       = new AtomicBoolean(false);

    public final static Logger                 DEFAULT                    = getLogger(LogEnum.DEFAULT);

    public final static Logger                 LIMIT_STAT                 = getLogger(LogEnum.LIMIT_STAT);

    // 熔断统计日志
    public final static StatLogger             FUSE_STAT;

    public final static Logger                 SLAGUARD_DEFAULT           = getLogger(LogEnum.SLAGUARD_DEFAULT);
    public final static Logger                 SLAGUARD_DAL               = getLogger(LogEnum.SLAGUARD_DAL);
    public final static Logger                 SLAGUARD_SAL               = getLogger(LogEnum.SLAGUARD_SAL);
    public final static Logger                 SLAGUARD_SRV               = getLogger(LogEnum.SLAGUARD_SRV);

    static {
        Logger logger = getLogger(LogEnum.FUSE_STAT);
        FUSE_STAT = new StatLogger(logger, LogEnum.FUSE_STAT);
        defaultTimedAppender.addStatLogger(LogEnum.FUSE_STAT.loggerName(), FUSE_STAT);
    }

    private static void initLogSpaceAndTimedAppender() {
        String logPath;

        // compareAndSet lets only the first caller run the setup; every later call skips the whole
        // body.
        if (INIT.compareAndSet(false, true)) {
            String appName = getAppName();

            Map<String, String> properties = new HashMap<String, String>();

            // Properties are only filled in when absent, so values given with -D on the command
            // line take precedence.
            if (System.getProperty(LOG_ENCODING_PROP_KEY) == null) {
                System.setProperty(LOG_ENCODING_PROP_KEY, UTF8_STR);
            }

            if (System.getProperty(LOGGING_LEVEL_PROP_KEY) == null) {
                System.setProperty(LOGGING_LEVEL_PROP_KEY, LOGGING_LEVEL_DEFAULT);
            }

            // The path starts as the default logs folder; a non-empty application name replaces it
            // with a subfolder, e.g. name demo gives logs/demo, while a null or empty name keeps
            // the default.
            logPath = LOGGING_PATH_DEFAULT;
            properties.put(GUARDIAN_LOG_PATH, logPath);
            if (null != appName && (!appName.isEmpty())) {
                logPath = LOGGING_PATH_DEFAULT + File.separator + appName;
                properties.put(GUARDIAN_LOG_PATH, logPath);
            }

            // The space is initialised only if nothing has initialised it yet, so properties built
            // here are ignored when another component got there first.
            if (!MultiAppLoggerSpaceManager.isSpaceInitialized(GUARDIAN_LOG_SPACE)) {
                MultiAppLoggerSpaceManager.init(GUARDIAN_LOG_SPACE, properties);
            }

        }
    }

    /**
     * Returns the cached logger when present; otherwise it triggers the one-time setup, asks the
     * space for the logger named by the enum and stores it under the same name.
     */
    private static Logger getLogger(LogEnum logEnum) {
        Logger logger = LOGGER_CACHE.get(logEnum.loggerName());
        if (logger == null) {
            if (!INIT.get()) {
                initLogSpaceAndTimedAppender();
            }

            logger = MultiAppLoggerSpaceManager.getLoggerBySpace(logEnum.loggerName(),
                GUARDIAN_LOG_SPACE);
            LOGGER_CACHE.put(logEnum.loggerName(), logger);
        }
        return logger;
    }

    /**
     * 获取应用名，用于拼接日志路径，获取失败时返回null。
     */
    private static String getAppName() {
        // Tries three sources in order: the guardian_log_app_name system property, a
        // getBusinessName method on the class loader, then a static getAppName on
        // Slite2Configuration; any failure prints the default path to stdout and yields null.
        String appName;

        // 支持用-D的方式指定应用名，加上了Guardian自身的标识，防止和其它插件冲突
        appName = System.getProperty("guardian_log_app_name");
        if (null != appName) {
            return appName;
        }
        /**
         * 当应用使用卡门,则用卡门的getBusinessName去获取appName
         */
        try {

            ClassLoader loader = LogUtil.class.getClassLoader();
            // getDeclaredMethod looks only at the loader's own class, so a loader without this
            // method lands in the NoSuchMethodException branch and the fallback is tried.
            Method method = loader.getClass().getDeclaredMethod("getBusinessName");
            appName = (String) method.invoke(loader);
        } catch (NoSuchMethodException ex) {
            try {
                /**
                 * 如果无法准确获知应用使用卡门,则用反射去加载sofa slite中获取应用名的方法
                 */
                Class<?> slite2ConfigurationClass = LogUtil.class.getClassLoader().loadClass(
                    "com.alipay.boot.sofarpc.configuration.Slite2Configuration");
                Method getAppNameMethod = slite2ConfigurationClass.getMethod("getAppName");
                // The class object is passed as the target, which invoke ignores when getAppName
                // is static; any reflection failure falls into the Throwable catch and the result
                // is null.
                appName = (String) getAppNameMethod.invoke(slite2ConfigurationClass);
            } catch (Throwable ex2) {
                System.out
                    .println("Guardian LogUtil get appName failed! Guardian logPath="
                             + LOGGING_PATH_DEFAULT);
                appName = null;
            }
        } catch (Throwable ex) {
            System.out.println("Guardian LogUtil get appName failed! Guardian logPath="
                               + LOGGING_PATH_DEFAULT);
            appName = null;
        }
        return appName;
    }

    /**
     * 生成描述信息字符串
     */
    public static String generateLogInfo(String runMode, LimitRuleConfig ruleConfig,
                                          CalculationConfig calculationConfig, long invokeCount,
                                          long blockCount) {
        if (calculationConfig == null) {
            throw new IllegalArgumentException("限流统计日志参数不能为空！");
        }
        // Output fields in order: mode, rule id, biz id joined to traffic type by an underscore,
        // period, period start, period end, calculation type, limit, invoke count, allowed count,
        // blocked count.
        StringBuffer buffer = new StringBuffer(300);
        buffer.append(runMode).append(", ");// 模式
        buffer.append(ruleConfig.getId()).append(",");// id
        buffer.append(ruleConfig.getRuleBizId() + "_" + calculationConfig.getTrafficType()).append(
            ",");// biz_localApp_remoteId
        buffer.append(calculationConfig.getPeriod()).append(",");// 限流周期
        // The period is subtracted from the current time in milliseconds, so a period of 1000 puts
        // the start one second before the end timestamp appended next.
        long beforeTime = System.currentTimeMillis() - calculationConfig.getPeriod();
        buffer.append(DateFormatUtils.ISO_DATETIME_FORMAT.format(beforeTime)).append(",");// 周期开始 

        buffer.append(DateFormatUtils.ISO_DATETIME_FORMAT.format(System.currentTimeMillis()))
            .append(",");// 周期结束 

        String calculationType = calculationConfig.getCalculationType();
        buffer.append(calculationType).append(",");// 统计指标

        // Time-category rules log their compare key in braces instead of a numeric maximum, since
        // they have no single limit to report.
        if (calculationType.equals(CalculationType.INVOKE_BY_TIME_CATEGORY.getCode())) {
            buffer.append("{").append(calculationConfig.getTairCompareKey()).append("}");
        } else {
            buffer.append(calculationConfig.getMaxAllow());// 最大允许数
        }
        buffer.append(",");

        buffer.append(invokeCount).append(",");// 调用数
        // Allowed calls are derived rather than passed in: 120 invoked with 20 blocked ends the
        // line with 120,100,20.
        buffer.append(invokeCount - blockCount).append(",");// 允许调用数
        buffer.append(blockCount);// 限流调用数

        return buffer.toString();
    }
}
