/*
 * Stand-in for the tracing middleware's context helper (not served by any registry): reads the
 * current thread's AbstractLogContext.
 */
package com.alipay.common.tracer.util;

import com.alipay.common.tracer.context.AbstractLogContext;

public class TracerContextUtil {

    public static String getCallerAppName() {
        AbstractLogContext context = AbstractLogContext.get();
        return null == context ? null : context.getCallerAppName();
    }

    public static String getTraceId() {
        AbstractLogContext context = AbstractLogContext.get();
        return null == context ? null : context.getTraceId();
    }
}
