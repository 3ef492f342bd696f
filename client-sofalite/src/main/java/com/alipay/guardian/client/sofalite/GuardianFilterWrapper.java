package com.alipay.guardian.client.sofalite;

import com.alipay.guardian.client.aop.AbstractInvocation;
import com.alipay.guardian.client.aop.GuardianMethodInterceptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * wrapper for sofa-rpc's filter and web's filter
 */
public class GuardianFilterWrapper {

    /**
     * Keyed by application name. Registering again under the same name replaces the earlier
     * interceptor. Synchronized, since filters read it while interceptors register; unlike a
     * ConcurrentHashMap it takes a null name.
     */
    private static Map<String, GuardianMethodInterceptor> currentMethodInterceptorMap = Collections.synchronizedMap(new HashMap<String, GuardianMethodInterceptor>());

    public static Object invoke(AbstractInvocation invocation,
                                String appName) throws Throwable {
        GuardianMethodInterceptor currentMethodInterceptor = currentMethodInterceptorMap
            .get(appName);
        // With no interceptor for the app, or one without rules, the call proceeds directly and no
        // Guardian check runs.
        if (null == currentMethodInterceptor || !currentMethodInterceptor.hasRules()) {
            return invocation.proceed();
        }
        return currentMethodInterceptor.invoke(invocation);
    }

    /**
     * Returns null when nothing is registered for appName.
     */
    public static GuardianMethodInterceptor getCurrentMethodInterceptor(String appName) {
        return currentMethodInterceptorMap.get(appName);
    }

    public static void setCurrentMethodInterceptor(GuardianMethodInterceptor currentMethodInterceptor,
                                                   String appName) {
        GuardianFilterWrapper.currentMethodInterceptorMap.put(appName, currentMethodInterceptor);
    }
}
