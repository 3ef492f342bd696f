/*
 * Checks a rate rule end to end. Through Guard, a proxied DemoService gets an INVOKE_BY_TIME rule
 * on greet that allows two calls a period and throws with the rule's responseContent past that.
 */
package com.alipay.guardian.client.sofalite.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.guardian.client.api.GuardianBizException;

import org.junit.jupiter.api.Test;

public class LimitGuardTest {

    static final String GREET = "{resourceType:'METHOD',baseName:'" + DemoService.class.getName()
                                + ".greet'}";

    @Test
    public void rateRuleLetsTwoCallsThroughAndThrowsOnTheThird() {
        DemoService service = new Guard().load(
            Guard.rule(1, GREET, "{calculationType:'INVOKE_BY_TIME',maxAllow:2,period:1000}",
                "{actionType:'LIMIT_EXCEPTION',responseContent:'too busy'}")).proxy(new DemoService.Demo());

        assertEquals("hi a", service.greet("a"));
        assertEquals("hi b", service.greet("b"));
        // The third call in the same 1000 ms period is over maxAllow 2.
        GuardianBizException e = assertThrows(GuardianBizException.class, () -> service.greet("c"));
        assertTrue(e.getMessage().endsWith("too busy"), e.getMessage());
        // The rule's resource does not name other, so this call runs whatever greet's count is.
        assertEquals("other d", service.other("d"));
    }
}
