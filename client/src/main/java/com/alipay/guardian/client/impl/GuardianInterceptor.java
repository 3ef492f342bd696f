/*
 * Runs a request through an ordered chain of InterceptEngine instances, first in a pre-process
 * pass and later in a post-process pass that reads the ActionResult stored on the shared
 * InterceptContext. Each engine's result decides whether the later engines still run.
 */
package com.alipay.guardian.client.impl;

import com.alipay.guardian.client.api.GuardianBizException;
import com.alipay.guardian.client.exception.GuardianInnerException;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.spi.InterceptEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理拦截
 */
@SuppressWarnings("all")
public class GuardianInterceptor {

    private List<InterceptEngine> interceptEngineList = new ArrayList<InterceptEngine>();

    public ActionResult doPreProcess(InterceptContext interceptContext, Resource resource) {
        ActionResult result = null;
        interceptContext.setAccepted(false);//置初值，表示当前引擎不接受该资源
        // Engines run in list order; with an empty list the method returns null.
        for (InterceptEngine engine : interceptEngineList) {
            try {
                result = engine.preProcess(interceptContext, resource);
            } catch (GuardianBizException e) {//业务异常不包装
                throw e;
            } catch (Throwable throwable) {
                throw new GuardianInnerException(throwable);
            }
            // An engine that stops the chain has its result returned at once; otherwise the last
            // engine's result is returned.
            if (!result.isContinueEnginePreProcess()) {
                return result;
            }
        }
        return result;
    }

    public void doPostProcess(InterceptContext interceptContext, Resource resource) {
        // Read once before the loop, so the stop checks use the context's result as it stood
        // before any postProcess ran; when it is null, only the first engine's postProcess runs.
        ActionResult result = interceptContext.getActionResult();
        for (InterceptEngine engine : interceptEngineList) {
            engine.postProcess(interceptContext, resource);
            if (result == null) {
                return;
            }
            if (!result.isContinueEnginePostProcess()) {
                return;
            }
        }
    }

    public List<InterceptEngine> getInterceptEngineList() {
        return interceptEngineList;
    }

    public void setInterceptEngineList(List<InterceptEngine> interceptEngineList) {
        this.interceptEngineList = interceptEngineList;
    }

}
