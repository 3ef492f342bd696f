/*
 * Contract for an engine that checks a resource before a call and releases its condition
 * afterwards; getOrder sets its execution order.
 */
package com.alipay.guardian.client.spi;

import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.rule.GuardianFactory;

public interface InterceptEngine {

    /**
     * 得到拦截条件
     */
    public ActionResult preProcess(InterceptContext context, Resource resource);

    /**
     * 释放拦截条件
     */
    public void postProcess(InterceptContext context, Resource resource);

    /**
     * 执行顺序
     */
    public int getOrder();

    public GuardianFactory getGuardianFactory();
}
