/*
 * Writes the limit message as JavaScript: the configured response content, or the constant error
 * JSON, optionally wrapped as a JSONP call. Monitor mode does nothing and returns success.
 */
package com.alipay.guardian.client.action.limit;

import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.util.ActionResultUtil;
import com.alipay.guardian.client.util.GuardianConstant;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * web请求时，向响应写出json格式的错误信息
 * 
 */
public class JsonMessageAction extends AbstractMessageAction {

    // 只接受由标识符组成的回调名，避免脚本注入
    private static final Pattern CALLBACK_PATTERN = Pattern.compile("[\\w$.]+");

	@Override
	protected String getDefaultContentType() {
		return "text/javascript";
	}

	@Override
	protected String getDefaultContent(HttpServletRequest request) {
        // Blank configured content falls back to the constant, because hasText rejects empty and
        // whitespace-only strings.
        String responseContent = GuardianConstant.ERROR_JSON_DATA;
        if (getActionConfig() != null) {
            if (StringUtils.hasText(getActionConfig().getResponseContent())) {
                responseContent = getActionConfig().getResponseContent();
            }
        }
		// A callback is used only if it is non-blank and matches CALLBACK_PATTERN; otherwise the
		// bare content is returned.
		String callbackParam = request.getParameter("_callback");
        if (StringUtils.hasText(callbackParam) && CALLBACK_PATTERN.matcher(callbackParam).matches()) {
			// Example: _callback=cb with content X gives cb(X).
			StringBuilder sb = new StringBuilder(callbackParam);
			sb.append("(");
			sb.append(responseContent);
			sb.append(")");
            return sb.toString();
		}

		return responseContent;
	}

    @Override
    protected ActionResult doMonitor(InterceptContext context, Resource resource) {
        return ActionResultUtil.getDefaultSuccessResult();
    }

}
