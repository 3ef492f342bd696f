/*
 * Handles a limited web request by redirecting it to a fixed limit page or to a wait page that
 * sends the user back to retry. The retry count travels as a request parameter, and each trip
 * through the wait page increments it. Once the count reaches maxRetryTimes, or the jump mode is
 * SPECPAGE or unset, the limit page is used instead. A successful redirect returns the default
 * fail result; an IOException from sendRedirect returns success.
 */
package com.alipay.guardian.client.action.limit;

import com.alipay.guardian.client.action.AbstractAction;
import com.alipay.guardian.client.config.ActionConfig;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.resource.UrlResource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.type.JumpMode;
import com.alipay.guardian.client.type.ResourceType;
import com.alipay.guardian.client.util.ActionResultUtil;
import com.alipay.guardian.client.util.GuardianConstant;
import com.alipay.guardian.client.util.log.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;

/**
 * web界面，跳转到goingOnPage，或者重试
 *
 */
public class WebPageAction extends AbstractAction {


    @Override
    protected ActionResult doExecute(InterceptContext context,
                                           Resource resource) {

        UrlResource urlResource = (UrlResource) resource;
        HttpServletRequest request = urlResource.getRequest();
        HttpServletResponse response = urlResource.getResponse();

        try {
            response.sendRedirect(getRedirectPageUrl(getActionConfig(), request));
        } catch (IOException e) {
            // ignore
            return ActionResultUtil.getDefaultSuccessResult();
        }

        return ActionResultUtil.getDefaultFailResult();
    }

    @Override
    protected ActionResult doMonitor(InterceptContext context,
                                           Resource resource) {
        return ActionResultUtil.getDefaultSuccessResult();
    }

    @Override
    protected ResourceType[] getAcceptResourceType() {
        return new ResourceType[] { ResourceType.WEB };
    }


    private String getRedirectPageUrl(ActionConfig config,
                                             HttpServletRequest request) throws UnsupportedEncodingException {
        if (config == null) {
            return null;
        }

        int alreadyRetryTimes = getRetryTimes(request);

        String failedUrl;
        if (toSpecPage(config, alreadyRetryTimes)) {
            failedUrl = getLimitUrl(config, request);

        } else {

            failedUrl = getRedirectPageUrlForRetry(config, alreadyRetryTimes,
                request);
            // A retry URL longer than 2048 characters is replaced by the configured limit URL as
            // it stands, without the query copying that getLimitUrl does.
            if (failedUrl.length() > 2048) {
                LogUtil.DEFAULT.warn("url长度超限！url=" + failedUrl);
                failedUrl = config.getLimitUrl();
            }
        }
        return failedUrl;
    }


    private boolean toSpecPage(ActionConfig config, int alreadyRetryTimes) {
        if (null != config.getJumpMode() && !config.getJumpMode().isEmpty()) {
            // valueOf throws IllegalArgumentException for a string that names no JumpMode
            // constant.
            JumpMode jumpMode = JumpMode.valueOf(config.getJumpMode());
            // Example: maxRetryTimes 3 with 2 retries so far goes to the wait page; with 3 retries
            // it goes to the limit page.
            return (jumpMode == JumpMode.SPECPAGE || config.getMaxRetryTimes() <= alreadyRetryTimes);
        }
        // An unset or empty jump mode always means the limit page.
        return true;
    }

    private String getRedirectPageUrlForRetry(ActionConfig config,
                                                     int alreadyRetryTimes, HttpServletRequest request) throws UnsupportedEncodingException {
        StringBuilder failedUrl = new StringBuilder(config.getWaitPageUrl().trim());
        // Ensures a separator before the new parameters: a wait URL without '?' gets one, and one
        // already carrying parameters gets '&'. A URL ending in '?' or '&' is left as it is.
        if (failedUrl.indexOf("?") == -1) {
            failedUrl.append("?");
        }

        if (!failedUrl.toString().endsWith("?")
            && !failedUrl.toString().endsWith("&")) {

            failedUrl.append("&");
        }

        // The count is incremented, so 0 retries so far sends alreadyRetryTimes=1, followed by the
        // page to return to, encoded so that its own parameters stay in it.
        failedUrl.append(GuardianConstant.ALREADY_RETRY_TIMES).append("=").append(
            ++alreadyRetryTimes);
        failedUrl.append("&goto=").append(
            URLEncoder.encode(getReturnPageUrl(request), "UTF-8"));

        return failedUrl.toString();
    }

    private String getReturnPageUrl(HttpServletRequest request) {
        String queryString = request.getQueryString();
        String gotoPage = request.getRequestURL().toString();
        if (queryString != null) {
            // restore old parameter
            gotoPage += "?" + queryString;
        }

        // Everything from the retry-count parameter name onward is dropped, including any
        // parameters after it, so the return URL does not carry a stale count into the next round.
        int index = gotoPage.indexOf(GuardianConstant.ALREADY_RETRY_TIMES);
        if (index > 0) {
            // remove alreadyRetryTimes=n
            // index-1 是去掉多加的?或&
            gotoPage = gotoPage.substring(0, index - 1);
        }

        return gotoPage;
    }

    private String getLimitUrl(ActionConfig config, HttpServletRequest request) {
        String limitUrlWithParams = config.getLimitUrl().trim();

        // The query string is copied onto the limit URL only when the config asks for it, the
        // limit URL has no '?' yet, and the query is not empty.
        if (config.isLimitUrlWithParams()
            && !limitUrlWithParams.contains("?")) {

            String queryString = request.getQueryString();
            if (null != queryString && !queryString.isEmpty()) {
                limitUrlWithParams = limitUrlWithParams + "?" + queryString;
            }
        }
        return limitUrlWithParams;
    }

    private int getRetryTimes(HttpServletRequest request) {
        // NumberUtils.toInt returns 0 for a null or unparsable value, so a first visit counts as
        // zero retries.
        return NumberUtils.toInt(request
            .getParameter(GuardianConstant.ALREADY_RETRY_TIMES));
    }
}
