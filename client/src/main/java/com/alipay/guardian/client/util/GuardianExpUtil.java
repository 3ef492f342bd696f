/*
 * Classifies a throwable as a business exception when it, or one of its first three causes, is a
 * GuardianBizException, or is a RejectedExecutionException or one of the two named RPC exceptions
 * whose toString contains the business marker.
 */
package com.alipay.guardian.client.util;

import com.alipay.guardian.client.api.GuardianBizException;

import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang.StringUtils;

public class GuardianExpUtil {

    public static boolean isGuardianBizExp(Throwable e) {
        return isGuardianBizExp(e, 0);
    }

    private static boolean isGuardianBizExp(Throwable e, int depth) {
        if (e instanceof GuardianBizException) {
            return true;
        }
        //通过异常文本中的标识判断是否是业务异常
        if ((e instanceof RejectedExecutionException)
            || GuardianConstant.HSF_EXP.equals(e.getClass().getName())
            || GuardianConstant.SOFA_RPC_EXP.equals(e.getClass().getName())) {
            //from remote, but must use toString()!
            if (StringUtils.contains(e.toString(), GuardianConstant.GUARDIAN_BIZ_EXP)) {
                return true;
            }
        }

        // Depth stops at 3, so e and at most three causes are examined; e must be non-null.
        if (null != e.getCause() && depth < 3) {
            return isGuardianBizExp(e.getCause(), depth + 1);
        }
        return false;
    }

}
