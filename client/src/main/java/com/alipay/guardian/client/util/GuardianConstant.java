/*
 * Holds shared constants: exception class names and a marker used to spot business exceptions,
 * engine order values, a log separator, canned error bodies and a retry-count key.
 */
package com.alipay.guardian.client.util;

public class GuardianConstant {

    /**
     * GuardianExpUtil compares these against the exception's class name as a string, so neither
     * class has to be loadable.
     */
    public static final String HSF_EXP            = "com.taobao.hsf.exception.HSFException";
    public static final String SOFA_RPC_EXP       = "com.alipay.sofa.rpc.core.exception.SofaRpcException";

    public static final String GUARDIAN_BIZ_EXP   = "[GUARDIAN_BIZ_EXP]";                                      //业务异常标识

    public static final String APP_NAME           = "guardian_client";

    public static final int    LIMIT_ENGINE_ORDER = 30;
    public static final int    FUSE_ENGINE_ORDER  = 50;
    public static final int    INJECT_ENGINE_ORDER    = 70;

    public static final String LOG_SEPARATOR      = ",";

    /**
     * Unlike the constants above, the two error bodies and the retry key are non-final and can be
     * reassigned at runtime.
     */
    public static String       ERROR_XML_DATA     = "<?xml version=\"1.0\" encoding=\"GBK\" ?>\n"
                                                    + "<alipay>"
                                                    + "<is_success>F</is_success>"
                                                    + "<error>MAX_VISIT_LIMIT</error>" + "</alipay>";
    public static String       ERROR_JSON_DATA    = "{success:false,error:\"MAX_VISIT_LIMIT\"}";

    public static String       ALREADY_RETRY_TIMES = "alreadyRetryTimes";

    /** 默认叠加地板阈值常量值 1.0 */
    public static final double DEFAULT_MAX_BURST_RATIO = 1.0;
}
