/*
 * Finds which configured resource keys name the intercepted method. It tries up to three
 * candidates, each a class name plus '.' plus the method name, without a parameter list. The
 * candidates use the resolved interface, the proxy target's runtime class when the invocation is a
 * Spring ProxyMethodInvocation, and the method's declaring class. Only candidates present in
 * resourceKeys are returned, and the HashSet collapses candidates that coincide.
 */
package com.alipay.guardian.client.resource.matcher;

import com.alipay.guardian.client.resource.MethodResource;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.aop.ProxyMethodInvocation;

/**
 * 默认的RPC资源匹配器
 *  
 */
public class DefaultRpcResourceMatcher {
    /**
     * CGLIB标识字符串
     */
    public static final String CGLIB_FLAG = "CGLIB$$";

    /**
     * 获取匹配的资源
     *
     * @param resourceKeys
     * @param methodResource
     * @return
     */
    public static Set<String> getMatchedResource(Set<String> resourceKeys,
                                                 MethodResource methodResource) {
        Set<String> matchedResources = new HashSet<String>();
        Method method = methodResource.getMethod();
        String declaringInterfaceName = methodResource.getDeclaringInterface().getName();
        String baseName = declaringInterfaceName + "." + method.getName();
        if (resourceKeys.contains(baseName)) {
            matchedResources.add(baseName);
        }
        if (methodResource.getMethodInvocation() instanceof ProxyMethodInvocation) {
            // The runtime class of the proxy target is used unchanged; the CGLIB cut below is not
            // applied to it.
            String targetClassName = ((ProxyMethodInvocation) methodResource.getMethodInvocation())
                .getThis().getClass().getName();
            String implementBaseName = targetClassName + "." + method.getName();
            if (resourceKeys.contains(implementBaseName)) {
                matchedResources.add(implementBaseName);
            }
        }

        String declaringClassName = methodResource.getDeclaringClass().getName();
        String implementBaseName = null;
        // Names containing the CGLIB marker are cut at the first '$', so
        // com.x.FooImpl$$EnhancerBySpringCGLIB$$ab12 becomes com.x.FooImpl. A nested class name is
        // cut at its own first '$' as well.
        if (StringUtils.contains(declaringClassName, CGLIB_FLAG)) {
            implementBaseName = StringUtils.substringBefore(declaringClassName, "$") + "."
                                + method.getName();
        } else {
            implementBaseName = declaringClassName + "." + method.getName();
        }
        if (resourceKeys.contains(implementBaseName)) {
            matchedResources.add(implementBaseName);
        }
        return matchedResources;
    }
}
