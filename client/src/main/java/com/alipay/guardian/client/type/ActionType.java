/*
 * Kinds of response an action takes when a rule intercepts a call.
 */
package com.alipay.guardian.client.type;

public enum ActionType {

    /**
     * 按照规则类别定义动作类型
     */
    FUSE_EXCEPTION,
    NULL_PROCESS,
    LIMIT_EXCEPTION,
    JUMP_SPECPAGE,
    LIMIT_JSONMESSAGE,
    LIMIT_WEBMESSAGE,
}
