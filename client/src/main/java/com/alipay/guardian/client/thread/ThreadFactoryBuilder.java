/*
 * Builds a thread factory that takes threads from Executors.defaultThreadFactory and renames each
 * one with nameFormat and a counter.
 */
package com.alipay.guardian.client.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 构造带名称格式的线程工厂，名称格式中的%d为线程序号(从0开始)
 */
public class ThreadFactoryBuilder {

    private String nameFormat;

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactory build() {
        // Read once here, so later setNameFormat calls do not change a factory already built.
        final String format = nameFormat;
        // Each built factory counts from 0 on its own: format "worker-%d" gives worker-0, then
        // worker-1.
        final AtomicLong count = new AtomicLong(0);
        final ThreadFactory backing = Executors.defaultThreadFactory();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = backing.newThread(runnable);
                if (null != format) {
                    thread.setName(String.format(format, count.getAndIncrement()));
                }
                return thread;
            }
        };
    }
}
