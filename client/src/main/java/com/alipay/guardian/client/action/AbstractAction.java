/*
 * Base for actions applied to a resource: execute and monitor both check the resource's type
 * against the subclass's accepted types, then hand off to doExecute or doMonitor. A resource of an
 * unaccepted type is logged with the configured action's id and gets the default success result
 * instead. The action configuration is injected through setActionConfig and read by subclasses
 * through getActionConfig, so it has to be set before either entry point runs.
 */
package com.alipay.guardian.client.action;

import com.alipay.guardian.client.config.ActionConfig;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.Action;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.type.ResourceType;
import com.alipay.guardian.client.util.ActionResultUtil;
import com.alipay.guardian.client.util.log.LogUtil;

/**
 * Action<br>
 * 这一层做参数校验，acceptRule的资源类型对不对等
 */
public abstract class AbstractAction implements Action {

	/**
	 * Per-action settings such as messages, URLs and headers; null until setActionConfig is
	 * called.
	 */
	private ActionConfig actionConfig;


	/**
	 * @see com.alipay.guardian.client.spi.Action#execute(com.alipay.guardian.client.spi.InterceptContext,
	 *      com.alipay.guardian.client.resource.Resource)
	 */
	@Override
	public ActionResult execute(InterceptContext context, Resource resource) {
        if (accept(resource)) {
            return doExecute(context, resource);
        } else {
            // A type mismatch counts as a configuration error: it is logged and the call goes on
            // as if the action passed, rather than running doExecute on a resource it cannot
            // handle.
            LogUtil.DEFAULT.warn(" config error, actionConfig ["+ getActionConfig().getId()
							+ "] can't acceptRule resourceType " + resource.getResourceType());
            return ActionResultUtil.getDefaultSuccessResult();
        }
	}

	/**
	 * @see com.alipay.guardian.client.spi.Action#monitor(com.alipay.guardian.client.spi.InterceptContext,
	 *      com.alipay.guardian.client.resource.Resource)
	 */
	@Override
	public ActionResult monitor(InterceptContext context, Resource resource) {
        if (accept(resource)) {
            return doMonitor(context, resource);
        } else {
            // Same gate as execute, so monitor-mode handling is also skipped for unaccepted types.
            LogUtil.DEFAULT.warn(" config error, actionConfig ["+ getActionConfig().getId()
							+ "] can't acceptRule resourceType " + resource.getResourceType());
            return ActionResultUtil.getDefaultSuccessResult();
        }

	}


	/**
	 * 实际按行动制定，delay或fast fail
	 * 
	 * @param resource
	 */
	protected abstract ActionResult doExecute(InterceptContext context, Resource resource);

	/**
	 * 观察模式处理
	 * 
	 * @param resource
	 */
	protected abstract ActionResult doMonitor(InterceptContext context, Resource resource);

	/**
	 * 可接受的type
	 * 
	 * @return
	 */
	protected abstract ResourceType[] getAcceptResourceType();


	/**
	 * ACTION是否能接受，对应的RESOURCE类型
	 * 
	 * @param resource
	 */
	public boolean accept(Resource resource) {
		// Only a match returns early. An empty accept-type array therefore accepts no resource.
		for (ResourceType acceptResourceType : getAcceptResourceType()) {
			// Each accepted type is compared with equals and the first match wins, so duplicates
			// in the array change nothing.
			if (resource.getResourceType().equals(acceptResourceType)) {
				return true;
			}
		}
		return false;
	}


	public ActionConfig getActionConfig() {
		return actionConfig;
	}


	public void setActionConfig(ActionConfig actionConfig) {
		this.actionConfig = actionConfig;
	}

}
