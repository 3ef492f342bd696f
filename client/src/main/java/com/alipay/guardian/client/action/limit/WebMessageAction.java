/*
 * Writes the limit message as XML: the configured response content or the constant error XML. The
 * first XML declaration is rewritten to name the request's character encoding. Monitor mode
 * returns success.
 */
package com.alipay.guardian.client.action.limit;

import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.type.ResourceType;
import com.alipay.guardian.client.util.ActionResultUtil;
import com.alipay.guardian.client.util.GuardianConstant;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * web请求时，向响应写出xml格式的错误信息
 * 
 */
public class WebMessageAction extends AbstractMessageAction {

    /**
     * Matches a declaration from <?xml version= up to the nearest ?>, non-greedily, so only the
     * declaration itself is replaced.
     */
    private final Pattern errorXmlEncodingPattern = Pattern
        .compile("<\\?xml\\s+version=.*?\\?>");

    @Override
    protected String processContent(String pageContent,
                                           HttpServletRequest request) {
        String encoding = request.getCharacterEncoding();
        if (encoding != null) {
            // Example: a body starting with <?xml version="1.0" encoding="GBK"?> on a UTF-8
            // request becomes <?xml version="1.0" encoding="UTF-8" ?>. A body with no declaration
            // is left unchanged.
            return errorXmlEncodingPattern.matcher(pageContent).replaceFirst(
                "<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>");
        }
        // Without a request encoding the body keeps its own declaration, while the content type
        // falls back to GBK.
        return pageContent;
    }

    @Override
    protected String getDefaultContentType() {
        return "text/xml";
    }

    @Override
    protected String getDefaultContent(HttpServletRequest request) {
        String responseContent = GuardianConstant.ERROR_XML_DATA;
        if (getActionConfig() != null
            && StringUtils.hasText(getActionConfig().getResponseContent())) {
            responseContent = getActionConfig().getResponseContent();
        }
        return responseContent;
    }

    @Override
    protected ResourceType[] getAcceptResourceType() {
        return new ResourceType[] { ResourceType.WEB };
    }

    @Override
    protected ActionResult doMonitor(InterceptContext context,
                                           Resource resource) {
        return ActionResultUtil.getDefaultSuccessResult();
    }

}
