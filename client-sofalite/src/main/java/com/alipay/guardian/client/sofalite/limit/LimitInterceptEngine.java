/*
 * Exposes the injected LimitGuardianFactory to the inherited interception logic through
 * getGuardianFactory.
 */
package com.alipay.guardian.client.sofalite.limit;

import com.alipay.guardian.client.rule.AbsLimitInterceptEngine;
import com.alipay.guardian.client.rule.GuardianFactory;

public class LimitInterceptEngine extends AbsLimitInterceptEngine {

    private LimitGuardianFactory limitGuardianFactory;

    @Override
    public GuardianFactory getGuardianFactory() {
        return limitGuardianFactory;
    }

    /**
     * Until this setter is called, getGuardianFactory returns null.
     */
    public void setLimitGuardianFactory(LimitGuardianFactory limitGuardianFactory) {
        this.limitGuardianFactory = limitGuardianFactory;
    }

}
