/*
 * Mutable holder for one action's settings: the action type, the response body with its headers
 * and content type, a jump mode with limit and wait page URLs, a retry ceiling and an exception
 * message. Getters and setters only store and return fields, with no validation or copying.
 */
package com.alipay.guardian.client.config;

import com.alipay.guardian.client.config.base.IdBaseConfig;

import java.util.Map;

/**
 * ActionConfig
 *
 */
public class ActionConfig extends IdBaseConfig {

    /**
     * Plain string; no set of allowed values is enforced here.
     */
    private String actionType;

    private String responseContent;

    private String jumpMode;

    private String limitUrl;

    private String waitPageUrl;

    /**
     * Boxed, so it stays null when no retry limit is set, and callers must check for null before
     * unboxing.
     */
    private Long maxRetryTimes;

    private String contentType;

    /**
     * The setter keeps the caller's map itself, so later changes to that map show through the
     * getter.
     */
    private Map<String, String> responseHeader;

    /**
     * Defaults to true, unlike the other fields, which stay null until set.
     */
    private boolean limitUrlWithParams = true;

    private String exceptionMessage;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public String getJumpMode() {
        return jumpMode;
    }

    public void setJumpMode(String jumpMode) {
        this.jumpMode = jumpMode;
    }

    public String getLimitUrl() {
        return limitUrl;
    }

    public void setLimitUrl(String limitUrl) {
        this.limitUrl = limitUrl;
    }

    public String getWaitPageUrl() {
        return waitPageUrl;
    }

    public void setWaitPageUrl(String waitPageUrl) {
        this.waitPageUrl = waitPageUrl;
    }

    public Long getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public void setMaxRetryTimes(Long maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Map<String, String> getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(Map<String, String> responseHeader) {
        this.responseHeader = responseHeader;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public boolean isLimitUrlWithParams() {
        return limitUrlWithParams;
    }

    public void setLimitUrlWithParams(boolean limitUrlWithParams) {
        this.limitUrlWithParams = limitUrlWithParams;
    }
}
