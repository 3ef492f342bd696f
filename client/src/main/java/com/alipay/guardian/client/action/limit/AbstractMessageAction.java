/*
 * Answers a limited web request by writing an error body straight into the servlet response.
 * doExecute sets the content type and resolves the body through PageContentResolver: the remote
 * page at limitUrl, or else the subclass's default content. It then passes the body through the
 * processContent hook, copies configured headers and writes it. Subclasses supply the default
 * content type and body; only WEB resources are accepted, which the cast to UrlResource relies on.
 */
package com.alipay.guardian.client.action.limit;

import com.alipay.guardian.client.action.AbstractAction;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.resource.UrlResource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.type.ResourceType;
import com.alipay.guardian.client.util.ActionResultUtil;
import com.alipay.guardian.client.util.log.LogUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * web请求时，直接向响应写出错误信息
 * 
 */
public abstract class AbstractMessageAction extends AbstractAction {
    /**
     * Charset added to the content type when the request reports no character encoding.
     */
    private static final String defaultCharacterEncoding = "GBK";

    @Override
    protected ActionResult doExecute(InterceptContext context,
                                           Resource resource) {

        UrlResource urlResource = (UrlResource) resource;
        HttpServletRequest request = urlResource.getRequest();
        HttpServletResponse response = urlResource.getResponse();

        String contentType = getContentType(request);
        // Set before getWriter is called, since the servlet writer takes its charset from the
        // content type at that moment.
        response.setContentType(contentType);
        String content = getContent(request);

        // add header
        Map<String, String> responseHeader = getResponseHeader();
        for (Map.Entry<String, String> entry : responseHeader.entrySet()) {
            response.setHeader(entry.getKey(), entry.getValue());
        }

        try {
            response.getWriter().write(content);
            response.getWriter().close();
            // 输出完就返回，不让UrlUtil调后的程序继续跑
            return ActionResultUtil.getDefaultFailResult();
        } catch (IOException e) {
            LogUtil.DEFAULT.warn("servlet response witer error", e);
            // A write failure is logged and reported as success, so the request is not blocked by
            // this action.
            return ActionResultUtil.getDefaultSuccessResult();
        }
    }

    private String getContent(HttpServletRequest request) {

        String pageContent = PageContentResolver.getPageContent(
            getActionConfig().getLimitUrl(), getDefaultContent(request));
        return processContent(pageContent, request);
    }

    /**
     * Returns the body unchanged by default; subclasses override it to rewrite the body using the
     * request.
     */
    protected String processContent(String pageContent,
                                           HttpServletRequest request) {
        return pageContent;
    }

    private String getContentType(HttpServletRequest request) {
        String encoding = request.getCharacterEncoding() == null ? defaultCharacterEncoding
            : request.getCharacterEncoding();

        String contentType = null;
        if (getActionConfig() != null) {
            contentType = getActionConfig().getContentType();
        }
        if (contentType == null || contentType.isEmpty()) {
            contentType = getDefaultContentType();
        }

        // Example: with no configured content type, a default of text/xml and a null request
        // encoding, the result is text/xml;charset=GBK.
        return contentType + ";charset=" + encoding;
    }

    protected abstract String getDefaultContentType();

    private Map<String, String> getResponseHeader() {
        if (getActionConfig() != null)
            if (getActionConfig().getResponseHeader() != null)
                return getActionConfig().getResponseHeader();

        // With no config or no configured headers this returns an empty map, so the header loop
        // does nothing.
        return Collections.emptyMap();
    }

    protected abstract String getDefaultContent(HttpServletRequest request);

    @Override
    protected ResourceType[] getAcceptResourceType() {
        return new ResourceType[] { ResourceType.WEB };
    }
}
