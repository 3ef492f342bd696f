/*
 * A concrete, member-free subtype of AbstractLimitRule that LimitGuardianFactory creates.
 */
package com.alipay.guardian.client.sofalite.limit;

import com.alipay.guardian.client.rule.AbstractLimitRule;

public class LimitRule extends AbstractLimitRule {

   
}
