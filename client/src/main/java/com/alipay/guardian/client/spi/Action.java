package com.alipay.guardian.client.spi;

import com.alipay.guardian.client.resource.Resource;

/**
 * 拦截动作
 */
public interface Action {

    /**
     * 执行动作
     */
    public ActionResult execute(InterceptContext context, Resource resource);

    /**
     * 监控执行情况
     */
    public ActionResult monitor(InterceptContext context, Resource resource);
}
