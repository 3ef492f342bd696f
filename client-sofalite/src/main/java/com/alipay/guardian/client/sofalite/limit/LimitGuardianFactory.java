/*
 * Supplies a new LimitRule whenever the inherited factory logic calls newLimitRule for a rule
 * instance.
 */
package com.alipay.guardian.client.sofalite.limit;

import com.alipay.guardian.client.rule.AbstractLimitFactory;
import com.alipay.guardian.client.rule.AbstractLimitRule;

public class LimitGuardianFactory extends AbstractLimitFactory {

    @Override
    protected AbstractLimitRule newLimitRule() {
        return new LimitRule();
    }

}
