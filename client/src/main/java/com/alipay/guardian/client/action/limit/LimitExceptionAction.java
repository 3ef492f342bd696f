/*
 * Limit action for method and web resources. In control mode it throws a business exception built
 * from the configured response content; monitor mode only returns the default success result.
 */
package com.alipay.guardian.client.action.limit;

import com.alipay.guardian.client.action.AbstractAction;
import com.alipay.guardian.client.exception.GuardianBizExceptionFactory;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.type.ResourceType;
import com.alipay.guardian.client.util.ActionResultUtil;

/**
 * 
 * 如果资源accept规则,抛出异常
 *
 */
public class LimitExceptionAction extends AbstractAction {

	@Override
	protected ActionResult doExecute(InterceptContext context, Resource resource) {
		// Reads responseContent, not exceptionMessage as the fuse action does, so limit rules set
		// their message in that field.
		String exceptionMessage = getActionConfig().getResponseContent();
		throw GuardianBizExceptionFactory.newInstance(exceptionMessage);
	}

	@Override
	protected ActionResult doMonitor(InterceptContext context, Resource resource) {
        return ActionResultUtil.getDefaultSuccessResult();
	}

	@Override
	protected ResourceType[] getAcceptResourceType() {
		return new ResourceType[] { ResourceType.METHOD, ResourceType.WEB };
	}

}
