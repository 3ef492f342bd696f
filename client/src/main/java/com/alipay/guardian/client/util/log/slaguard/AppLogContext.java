/*
 * Reads the current trace id and RPC id from the tracer context and keeps two per-thread values, a
 * system-success flag and a business violation code. Each value stays on its thread until the
 * matching reset method removes it, so a thread that handles many requests keeps the previous
 * value until it is reset.
 */
package com.alipay.guardian.client.util.log.slaguard;

import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.util.TracerContextUtil;

/**
 * ！！！不要随便进行修改！！！
 */
public class AppLogContext {

    private static ThreadLocal<Boolean> systemSuccess = new ThreadLocal<Boolean>();

    private static ThreadLocal<String>  bizVioCode    = new ThreadLocal<String>();

    public static String getTraceId() {
        return TracerContextUtil.getTraceId();
    }

    public static String getRpcId() {
        // Falls back to an empty string, never null, when the thread has no log context.
        String rpcId = "";
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        if (abstractLogContext != null) {
            rpcId = abstractLogContext.getRpcId();
        }
        return rpcId;
    }

    /**
     * 获取业务错误码
     */
    public static String getBizVioCode() {
        return bizVioCode.get();
    }

    /**
     * 业务错误码
     */
    public static void setBizVioCode(String code) {
        bizVioCode.set(code);
    }

    public static void resetBizVioCode() {
        bizVioCode.remove();
    }

    public static void setSysSucc(boolean succ) {
        systemSuccess.set(succ);
    }

    public static void resetSysSucc() {
        systemSuccess.remove();
    }

    public static boolean isSysSuccSet() {
        return systemSuccess.get() != null;
    }

    /**
     * An unset flag counts as neither success nor failure, so isSysSucc and isSysFail both return
     * false until setSysSucc is called.
     */
    public static boolean isSysSucc() {
        return isSysSuccSet() && systemSuccess.get();
    }

    public static boolean isSysFail() {
        return isSysSuccSet() && !systemSuccess.get();
    }

}
