/*
 * Stand-in for the maker's multi-application logging library: it records which log spaces were
 * initialized and hands every logger on to slf4j, so the application's own logging setup decides
 * where the lines go.
 */
package com.alipay.sofa.common.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiAppLoggerSpaceManager {

    private static final Map<String, Map<String, String>> SPACES = new ConcurrentHashMap<String, Map<String, String>>();

    public static boolean isSpaceInitialized(String space) {
        return SPACES.containsKey(space);
    }

    public static void init(String space, Map<String, String> properties) {
        SPACES.put(space, properties);
    }

    public static Logger getLoggerBySpace(String loggerName, String space) {
        return LoggerFactory.getLogger(loggerName);
    }
}
