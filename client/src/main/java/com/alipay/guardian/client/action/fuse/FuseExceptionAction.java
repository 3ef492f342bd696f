/*
 * Fuse action for method and web resources. In control mode it records one stat and then throws a
 * business exception carrying the configured exception message. In monitor mode it records a stat
 * and lets the call go on with the default success result.
 */
package com.alipay.guardian.client.action.fuse;

import com.alipay.common.tracer.StatKey;
import com.alipay.guardian.client.action.AbstractAction;
import com.alipay.guardian.client.exception.GuardianBizExceptionFactory;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.type.ActionType;
import com.alipay.guardian.client.type.ResourceType;
import com.alipay.guardian.client.type.RunMode;
import com.alipay.guardian.client.util.ActionResultUtil;
import com.alipay.guardian.client.util.log.LogUtil;

/**
 * 
 * 如果资源accept规则,抛出异常
 *
 */
public class FuseExceptionAction extends AbstractAction {

	@Override
	protected ActionResult doExecute(InterceptContext context, Resource resource) {
        String exceptionMessage = getActionConfig().getExceptionMessage();

        StatKey statKey = new StatKey();
        // The stat key joins the run mode code, the action type name and the resource's base name
        // with parameters, separated by commas; monitor uses the same layout with its own mode
        // code, so the two modes are counted separately.
        statKey.setKey(RunMode.CONTROL.getCode() + ","
                + ActionType.FUSE_EXCEPTION.name() + ","
                + resource.getBaseNameWithParam());
        statKey.setResult(exceptionMessage);
        statKey.setEnd("end");
        statKey.setLoadTest(false);
        // Counted before the throw so that every fused call is recorded, even though this method
        // never returns normally.
        LogUtil.FUSE_STAT.addStat(statKey, 1L);

		throw GuardianBizExceptionFactory.newInstance(exceptionMessage);
	}

	@Override
	protected ActionResult doMonitor(InterceptContext context, Resource resource) {
        StatKey statKey = new StatKey();
        statKey.setKey(RunMode.MONITOR.getCode() + ","
                + ActionType.FUSE_EXCEPTION.name() + ","
                + resource.getBaseNameWithParam());
        statKey.setResult("");
        statKey.setEnd("end");
        statKey.setLoadTest(false);
        LogUtil.FUSE_STAT.addStat(statKey, 1L);

        return ActionResultUtil.getDefaultSuccessResult();
	}

	@Override
	protected ResourceType[] getAcceptResourceType() {
		return new ResourceType[] { ResourceType.METHOD  , ResourceType.WEB};
	}

}
