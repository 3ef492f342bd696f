/*
 * Base for invocations given to GuardianMethodInterceptor that are not ordinary proxy calls.
 * Request, response, target and static part all throw UnsupportedOperationException unless a
 * subclass overrides them.
 */
package com.alipay.guardian.client.aop;

import com.alipay.guardian.client.type.InvocationType;

import java.lang.reflect.AccessibleObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aopalliance.intercept.MethodInvocation;

public abstract class AbstractInvocation implements MethodInvocation {
    /**
     * GuardianMethodInterceptor treats an instance reporting InvocationType.MVC as a web call and
     * guards it by URL instead of by method.
     */
    public abstract InvocationType getInvocationType();

    /**
     * 获取request信息(只有通过web方式才能正常获取)
     * @return HttpServletRequest
     */
    public HttpServletRequest getRequest() {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取response信息(只有通过web方式才能正常获取)
     * @return HttpServletResponse
     */
    public HttpServletResponse getResponse() {
        throw new UnsupportedOperationException();
    }
    
    public Object getThis() {
        throw new UnsupportedOperationException();
    }
    
    public AccessibleObject getStaticPart() {
        throw new UnsupportedOperationException();
    }
}
