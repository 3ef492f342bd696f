/*
 * Wraps a call with guard checks. It builds a resource, which is a URL resource for MVC
 * invocations and a method resource otherwise. It then takes a cached action result from
 * GuardianContextHolder or gets one from the injected GuardianInterceptor's pre-processing, and
 * either returns the skip result or proceeds to the target. The holder keys action results by the
 * resource's base name with parameters, and it marks methods under guard so that the same method
 * called during the check passes straight through. Post-processing always runs once a resource
 * exists. Its accepted flag is cached per method so later calls of unaccepted methods bypass the
 * guard.
 */
package com.alipay.guardian.client.aop;

import com.alipay.guardian.client.api.GuardianBizException;
import com.alipay.guardian.client.exception.GuardianInnerException;
import com.alipay.guardian.client.impl.GuardianInterceptor;
import com.alipay.guardian.client.resource.MethodResource;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.resource.UrlResource;
import com.alipay.guardian.client.spi.ActionResult;
import com.alipay.guardian.client.spi.InterceptContext;
import com.alipay.guardian.client.spi.InterceptEngine;
import com.alipay.guardian.client.type.InvocationType;
import com.alipay.guardian.client.util.ActionResultUtil;
import com.alipay.guardian.client.util.GuardianContextHolder;
import com.alipay.guardian.client.util.MethodMatchedCache;
import com.alipay.guardian.client.util.log.LogUtil;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class GuardianMethodInterceptor implements MethodInterceptor {

    private GuardianInterceptor guardianInterceptor;

    /**
     * Returns true as soon as one engine has a factory that is globally enabled and holds at least
     * one classified rule. With no such engine, pre-processing is skipped and the call proceeds
     * unchecked.
     */
    public boolean hasRules() {
        for (InterceptEngine engine : guardianInterceptor.getInterceptEngineList()) {
            if (null != engine.getGuardianFactory() && engine.getGuardianFactory().globalEnable()
                && !engine.getGuardianFactory().getClassifiedRuleMap().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public Object invoke(MethodInvocation invocation) throws Throwable {
        boolean marked = false;
        boolean proceeded = false;
        try {
            // This default survives only if reading the holder at the inner try throws, and
            // post-processing then sees a fail result.
            ActionResult actionResult = ActionResultUtil.getDefaultFailResult();
            Resource resource = null;
            if (isWebInvocation(invocation)) {
                resource = new UrlResource(invocation);
            } else {
                // FALSE means an earlier post-processing did not accept this method. Null (not yet
                // known) and TRUE both go on to the guard.
                Boolean matched = MethodMatchedCache.isMatched(invocation);
                if (Boolean.FALSE.equals(matched)) {
                    return invocation.proceed();
                } else if (isInvokedMethod(invocation)) {
                    //防止重复调用守护
                    return invocation.proceed();
                } else {
                    // The mark is set before pre-processing, so a call of the same method made
                    // while rules are evaluated takes the early return above.
                    putInvokedMethod(invocation);
                    marked = true;
                    resource = new MethodResource(invocation);
                }
            }

            InterceptContext interceptContext = new InterceptContext();
            try {
                // A result already stored under the same key is reused instead of being computed
                // again. If none is stored and no engine has rules, the result stays null and the
                // call proceeds.
                actionResult = GuardianContextHolder.getActionResult(resource.getBaseNameWithParam());
                if (null == actionResult && hasRules()) {
                    actionResult = guardianInterceptor.doPreProcess(interceptContext, resource);
                    GuardianContextHolder.setActionResult(resource.getBaseNameWithParam(), actionResult);
                }

                // A null result counts as continue.
                if (null != actionResult && !actionResult.isContinueProcess()) {
                    return skipProcess(actionResult, invocation);
                }

                // The mark covers only the check. Calls of the same method made by the target
                // itself are therefore guarded again.
                removeInvokedMethod(invocation);
                proceeded = true;
                return invocation.proceed();
            } catch (GuardianInnerException innerException){
                // One thrown by the target itself is not the guard's and goes to the caller.
                if (proceeded) {
                    throw innerException;
                }
                // 记录内部异常日志，否则放行请求
                LogUtil.DEFAULT.error("Guardian Inner Exception. Allow request pass.", innerException);
                //防止重复记录GuardianInnerException
                actionResult = ActionResultUtil.getDefaultSuccessResult();
                // Storing a success result under the key makes any nested lookup with the same key
                // reuse it instead of running pre-processing again.
                GuardianContextHolder.setActionResult(resource.getBaseNameWithParam(), actionResult);
                return invocation.proceed();
            } finally {
                // Runs on every path past resource creation: a skip, a normal return, and an
                // exception from the target or from pre-processing.
                interceptContext.setActionResult(actionResult);
                guardianInterceptor.doPostProcess(interceptContext, resource);

                //Method的匹配情况缓存(web invocation匹配的是URL，不能用这个缓存)
                if (!isWebInvocation(invocation) && null != interceptContext.getAccepted()) {
                    // Only a non-null accepted value is cached, so an undecided method is checked
                    // again next time.
                    MethodMatchedCache.put(invocation, interceptContext.getAccepted());
                }

                // The stored result lives for one guarded call only. A later call with the same
                // key starts from an empty holder.
                GuardianContextHolder.clearActionResult(resource.getBaseNameWithParam());
            }
        } catch (GuardianBizException e) {
            // By default this rethrows. Subclasses may turn the rejection into a return value.
            return dispatchException(e, invocation);
        } finally {
            // Second removal covers early returns and exceptions that skip the removal before
            // proceed. Only the call that marked the method removes it, so a nested call that
            // took the early return leaves the outer call's mark.
            if (marked) {
                removeInvokedMethod(invocation);
            }
        }
    }

    /**
     * Web invocations are never marked, so they are never treated as nested.
     */
    private boolean isInvokedMethod(MethodInvocation invocation) {
        if (isWebInvocation(invocation)) {
            return false;
        }
        return GuardianContextHolder.isInvokedMethod(invocation.getMethod());
    }

    private void putInvokedMethod(MethodInvocation invocation) {
        if (!isWebInvocation(invocation)) {
            GuardianContextHolder.putInvokedMethod(invocation.getMethod());
        }
    }

    private void removeInvokedMethod(MethodInvocation invocation) {
        if (!isWebInvocation(invocation)) {
            GuardianContextHolder.removeInvokedMethod(invocation.getMethod());
        }
    }

    private boolean isWebInvocation(MethodInvocation invocation) {
        return (invocation instanceof AbstractInvocation)
               && InvocationType.MVC.equals(((AbstractInvocation) invocation).getInvocationType());
    }

    /**
     * Hook for guard rejections. Overrides decide whether the caller gets an exception or a value.
     */
    protected Object dispatchException(GuardianBizException e, MethodInvocation invocation) {
        throw e;
    }

    /**
     * Hook for a blocked call. The default returns the rule's configured result in place of
     * calling the target.
     */
    protected Object skipProcess(ActionResult result, MethodInvocation invocation) {
        return result.getResult();
    }

    public GuardianInterceptor getGuardianInterceptor() {
        return guardianInterceptor;
    }

    /**
     * Must be set before invoke or hasRules is called, because both dereference it.
     */
    public void setGuardianInterceptor(GuardianInterceptor guardianInterceptor) {
        this.guardianInterceptor = guardianInterceptor;
    }

}
