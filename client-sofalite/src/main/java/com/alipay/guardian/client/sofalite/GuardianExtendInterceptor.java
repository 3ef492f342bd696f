/*
 * Adapts the guardian method interceptor for sofa-lite: once Spring has set its properties it
 * registers itself with GuardianFilterWrapper under the application name, so the RPC and web
 * filters send calls through it. A rule rejection is rethrown as a RejectedExecutionException.
 */
package com.alipay.guardian.client.sofalite;

import com.alipay.guardian.client.aop.GuardianMethodInterceptor;
import com.alipay.guardian.client.api.GuardianBizException;

import java.util.concurrent.RejectedExecutionException;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * guardian 中的切面的拓展实现
 * @see GuardianMethodInterceptor
 */
public class GuardianExtendInterceptor extends GuardianMethodInterceptor
                                                                        implements
                                                                        InitializingBean,
                                                                        EnvironmentAware {

    @Value("${spring.application.name:}")
    private String appName;

    public void setEnvironment(Environment environment) {
        String appName = environment.getProperty("spring.application.name");
        if (null != appName && !appName.isEmpty()) {
            this.appName = appName;
        }
    }

    @Override
    protected Object dispatchException(GuardianBizException e, MethodInvocation methodInvocation) {
        // Only the message is carried over; the GuardianBizException is not attached as the cause.
        throw new RejectedExecutionException(e.getMessage());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registering replaces any interceptor already held under the same name; the name may be
        // empty when the property is unset.
        GuardianFilterWrapper.setCurrentMethodInterceptor(this, appName);
    }

}
