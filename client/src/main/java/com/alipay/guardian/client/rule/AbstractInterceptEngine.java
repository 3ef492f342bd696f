/*
 * Shared helper for intercept engines that picks the resource-key matcher by resource type,
 * matching against the keys of the factory's classified rule map.
 */
package com.alipay.guardian.client.rule;

import com.alipay.guardian.client.resource.MethodResource;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.resource.UrlResource;
import com.alipay.guardian.client.resource.matcher.DefaultRpcResourceMatcher;
import com.alipay.guardian.client.resource.matcher.DefaultWebResourceMatcher;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.spi.InterceptEngine;
import com.alipay.guardian.client.type.ResourceType;

import java.util.Set;

/**
 * 拦截引擎抽象类
 * @ClassName AbstractInterceptEngine
 */
public abstract class AbstractInterceptEngine implements InterceptEngine {

    /**
     * 获取当前资源匹配的ResourceKey
     * @param context
     * @param resource
     * @return
     */
    protected Set<String> getResourceKey(InterceptContext context, Resource resource) {
        //获取资源类型
        if (ResourceType.METHOD.equals(resource.getResourceType())) {
            //如果是RPC方法
            MethodResource methodResource = (MethodResource) resource;
            // The cast assumes every resource reporting METHOD is a MethodResource; the keys built
            // there carry no parameter list.
            return DefaultRpcResourceMatcher.getMatchedResource(getGuardianFactory()
                .getClassifiedRuleMap().keySet(), methodResource);
        } else if (ResourceType.WEB.equals(resource.getResourceType())) {
            //如果是Web
            UrlResource webResource = (UrlResource) resource;
            // Uses the request URI directly, the same value UrlResource.getBaseName returns.
            return DefaultWebResourceMatcher.getMatchedResource(getGuardianFactory()
                .getClassifiedRuleMap().keySet(), webResource.getRequest().getRequestURI());
        }
        // Any other resource type yields null rather than an empty set.
        return null;
    }

}
