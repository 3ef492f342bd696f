/*
 * Lists the log destinations of the client, each paired with a default file name and a logger name
 * derived from the constant name, so general output and each kind of statistics can be fetched as
 * separate loggers and written to separate files.
 */
package com.alipay.guardian.client.util.log;

/**
 * 日志enum，用于区分不同日志文件。<br>
 * 一般logger将非统计的日志输出到一般日志文件中，而统计日志则表示各计算指标<br>
 * 的具体数值，需要将对应的统计日志文件单独输出，以便于分析。
 * 
 */
public enum LogEnum {
    DEFAULT("guardian-default.log"), LIMIT_STAT("guardian-limit-stat.log"), FUSE_STAT(
                                                                                      "guardian-fuse-stat.log"),

    SLAGUARD_DEFAULT("slaguard-default.log"), SLAGUARD_DAL("slaguard-dal.log"), SLAGUARD_SAL(
                                                                                             "slaguard-sal.log"), SLAGUARD_SRV(
                                                                                                                               "slaguard-srv.log");

    private String fileName;

    private LogEnum(String fileName) {
        this.fileName = fileName;

    }

    /**
     * 获取loggerName，以便和sofa中相关信息关联
     */
    public String loggerName() {
        // For example FUSE_STAT yields GUARDIAN_DYNAMIC_LOGGER_FUSE_STAT; LogUtil uses this string
        // both as its cache key and as the logger name requested from the log space.
        return "GUARDIAN_DYNAMIC_LOGGER_" + name();
    }

    /**
     * 返回默认的文件名，区别一般日志文件和统计日志文件
     */
    public String fileName() {
        return fileName;
    }

}
