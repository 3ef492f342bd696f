/*
 * Checks INVOKE_BY_TIME_CATEGORY rules. calculationKey picks a value from the call, and
 * tairCompareKey gives each listed value its own allowance per period. Each rule is built by
 * categoryRule through Guard and evaluated twice: once on a proxied DemoService method and once on
 * a web request through the MVC filter.
 */
package com.alipay.guardian.client.sofalite.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.guardian.client.engine.limit.LimitRuleConfig;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CategoryLimitTest {

    /**
     * The 60-second period keeps every call of a test inside one period, and QpsLimiter is the
     * strategy under which the tests expect exact counts.
     */
    static LimitRuleConfig categoryRule(String resource, String key, String action) {
        LimitRuleConfig rule = Guard.rule(1, resource, "{calculationType:'INVOKE_BY_TIME_CATEGORY',"
                                                       + "period:60000,calculationKey:'" + key
                                                       + "',tairCompareKey:'a:1, b:3'}", action);
        rule.setLimitStrategy("QpsLimiter");
        return rule;
    }

    @Test
    public void eachCategoryOfTheArgumentHasItsOwnLimit() {
        DemoService service = new Guard().load(
            categoryRule(Guard.method("greet"), "{[0]}", RateLimitTest.EXCEPTION)).proxy(
            new DemoService.Demo());

        // With a:1, only the first of four calls on "a" passes, and "b" gets 3 of 5. "c" is not
        // listed in tairCompareKey, so all 5 of its calls pass.
        assertEquals(1, Guard.passes(4, () -> service.greet("a")));
        assertEquals(3, Guard.passes(5, () -> service.greet("b")));
        assertEquals(5, Guard.passes(5, () -> service.greet("c")));
    }

    @Test
    public void aWebCallIsCategorisedByTheRequestParameter() throws Exception {
        // Here calculationKey names the request parameter type rather than an argument index.
        // LIMIT_JSONMESSAGE stops the chain, which Guard.request reports as false.
        Guard guard = new Guard().load(categoryRule(Guard.web("/cat.htm"), "{type}",
            "{actionType:'LIMIT_JSONMESSAGE'}"));

        assertTrue(guard.request(request("a"), new MockHttpServletResponse()));
        // The second "a" request is over a's allowance of 1. "z" is not listed, so both of its
        // requests go on.
        assertFalse(guard.request(request("a"), new MockHttpServletResponse()));
        assertTrue(guard.request(request("z"), new MockHttpServletResponse()));
        assertTrue(guard.request(request("z"), new MockHttpServletResponse()));
    }

    static MockHttpServletRequest request(String type) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/cat.htm");
        request.setParameter("type", type);
        return request;
    }
}
