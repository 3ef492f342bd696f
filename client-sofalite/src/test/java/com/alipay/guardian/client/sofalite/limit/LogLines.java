/*
 * A Logback appender that keeps the formatted message of each event from one guard logger, so a
 * test can wait for lines that a background printer writes. attach starts the appender and adds it
 * to the logger named by the LogEnum, and await polls the kept lines.
 */
package com.alipay.guardian.client.sofalite.limit;

import com.alipay.guardian.client.util.log.LogEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

/**
 * Collects what one of the guard's loggers writes.
 */
public class LogLines extends AppenderBase<ILoggingEvent> {

    /**
     * The logging thread adds to this list while a test reads it. A copy-on-write list lets await
     * iterate without locking.
     */
    private final List<String> lines = new CopyOnWriteArrayList<String>();

    public static LogLines attach(LogEnum logEnum) {
        LogLines appender = new LogLines();
        // The appender is started before it is added, because a Logback appender ignores events
        // until it has started.
        appender.start();
        ((Logger) LoggerFactory.getLogger(logEnum.loggerName())).addAppender(appender);
        return appender;
    }

    @Override
    protected void append(ILoggingEvent event) {
        lines.add(event.getFormattedMessage());
    }

    /** the lines that start with prefix, once there are at least count of them (20 s at most) */
    public List<String> await(String prefix, int count) throws InterruptedException {
        List<String> found = new ArrayList<String>();
        // Runs up to 200 rounds, 100 ms apart, so about 20 seconds; the first round looks without
        // sleeping. On timeout it returns the fewer lines found, and the caller's assertion fails
        // on them.
        for (int i = 0; i < 200 && found.size() < count; i++) {
            if (i > 0) {
                Thread.sleep(100);
            }
            // Each round rescans every kept line, so the result holds all matching lines so far,
            // possibly more than count.
            found.clear();
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }
}
