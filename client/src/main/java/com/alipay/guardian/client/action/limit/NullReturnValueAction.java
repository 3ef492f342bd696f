/*
 * Limit action that, in control mode, returns the default fail result for method or web resources
 * without touching the resource or writing anything. In monitor mode it returns the default
 * success result.
 */
package com.alipay.guardian.client.action.limit;

import com.alipay.guardian.client.action.AbstractAction;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.type.ResourceType;
import com.alipay.guardian.client.util.ActionResultUtil;

/**
 * 
 * 如果资源accept规则,返回失败结果
 *
 */
public class NullReturnValueAction extends AbstractAction {

	@Override
	protected ActionResult doExecute(InterceptContext context, Resource resource) {
        // Needs no cast and no config, which is why it can accept both resource types.
        return ActionResultUtil.getDefaultFailResult();
	}

	@Override
	protected ActionResult doMonitor(InterceptContext context, Resource resource) {
        return ActionResultUtil.getDefaultSuccessResult();
	}

	@Override
	protected ResourceType[] getAcceptResourceType() {
		return new ResourceType[] { ResourceType.WEB, ResourceType.METHOD };
	}

}
