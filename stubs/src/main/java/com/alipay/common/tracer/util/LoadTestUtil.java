/*
 * Stand-in for the tracing middleware's load-test helper (not served by any registry): a call is
 * load-test (shadow) traffic when the current thread's context carries the mark.
 */
package com.alipay.common.tracer.util;

import com.alipay.common.tracer.context.AbstractLogContext;

public class LoadTestUtil {

    public static boolean isLoadTestMode() {
        AbstractLogContext context = AbstractLogContext.get();
        return null != context && context.isLoadTest();
    }
}
