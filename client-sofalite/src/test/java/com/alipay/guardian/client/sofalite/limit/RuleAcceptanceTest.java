/*
 * Checks which calls a rule accepts. It covers parameter conditions on method arguments and on web
 * requests, a baseName with parameter types, caller apps, and the load-test mark. The caller app
 * and load-test mark come from the tracer context. Every rule uses Guard.OVER with NULL_PROCESS,
 * so an accepted method call returns null and an accepted web call is stopped; a call the rule
 * does not accept runs as usual. callFrom sets the tracer context, and it is cleared after each
 * test.
 */
package com.alipay.guardian.client.sofalite.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.fastjson.JSON;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Which calls a rule accepts. Every accepted call is over the limit and gets null.
 */
public class RuleAcceptanceTest {

    static final String NULL = "{actionType:'NULL_PROCESS'}";

    /**
     * Shared by the proxies of a test. The tests judge acceptance by the return value, not by this
     * target's count.
     */
    final DemoService.Demo target = new DemoService.Demo();

    @AfterEach
    public void clearTracerContext() {
        // Without this, a caller app or load-test mark set by callFrom would still be in the
        // context for a later test.
        AbstractLogContext.clear();
    }

    /**
     * Builds a METHOD rule on visit with the given paramConfigs and paramRelation. The relation
     * joins several conditions and is left empty when there is one.
     */
    DemoService visitRule(String paramConfigs, String relation) {
        String resource = "{resourceType:'METHOD',baseName:'" + DemoService.class.getName()
                          + ".visit',paramRelation:'" + relation + "',paramConfigs:" + paramConfigs
                          + "}";
        return new Guard().load(Guard.rule(1, resource, Guard.OVER, NULL)).proxy(target);
    }

    static boolean accepted(DemoService service, String name) {
        // visit itself never returns null, so a null result means the rule accepted the call.
        return null == service.visit(new DemoService.Person(name));
    }

    @Test
    public void parameterConditionsOnMethodArguments() {
        // The key [0].name reads the name property of the first argument and compares it with
        // value.
        DemoService equals = visitRule("[{key:'[0].name',value:'vip',compare:'equals'}]", "");
        assertTrue(accepted(equals, "vip"));
        assertFalse(accepted(equals, "bob"));

        DemoService notEquals = visitRule("[{key:'[0].name',value:'vip',compare:'notEquals'}]", "");
        assertTrue(accepted(notEquals, "bob"));
        assertFalse(accepted(notEquals, "vip"));

        // value is a comma-separated list, and "b" matches though a space comes before it in "a,
        // b".
        DemoService in = visitRule("[{key:'[0].name',value:'a, b',compare:'IN'}]", "");
        assertTrue(accepted(in, "b"));
        assertFalse(accepted(in, "c"));

        DemoService notIn = visitRule("[{key:'[0].name',value:'a, b',compare:'NOT_IN'}]", "");
        assertTrue(accepted(notIn, "c"));
        assertFalse(accepted(notIn, "b"));

        // BYKEY accepts whenever the key yields a value, whatever that value is; a null name is
        // not accepted.
        DemoService byKey = visitRule(
            "[{key:'[0].name',value:'any',compare:'equals',checkMode:'BYKEY'}]", "");
        assertTrue(accepted(byKey, "whoever"));
        assertFalse(accepted(byKey, null));

        // The second key calls length() on the name, so a key can be an expression. For "a" both
        // conditions hold.
        String aAndB = "[{key:'[0].name',value:'a',compare:'equals'},"
                       + "{key:'[0].name.length()',value:'1',compare:'equals'}]";
        // AND needs both, so "b" fails the first condition. OR needs either: "b" is one character,
        // while "bb" is neither "a" nor one character.
        DemoService and = visitRule(aAndB, "AND");
        assertTrue(accepted(and, "a"));
        assertFalse(accepted(and, "b"));
        DemoService or = visitRule(aAndB, "OR");
        assertTrue(accepted(or, "b"));
        assertFalse(accepted(or, "bb"));

        // only the argument's own index is an argument: not one into its value or in a literal
        DemoService nested = visitRule(
            "[{key:'[0].name.split(\",\")[1] + \"[\"',value:'b[',compare:'equals'}]", "");
        assertTrue(accepted(nested, "a,b"));
        assertFalse(accepted(nested, "a,c"));
    }

    @Test
    public void aWebConditionReadsTheRequestParameterElseTheHeader() throws Exception {
        // A WEB condition on level. A request this rule accepts is stopped, so Guard.request
        // returns false.
        String resource = "{resourceType:'WEB',baseName:'/vip.htm',paramConfigs:"
                          + "[{key:'level',value:'gold',compare:'equals'}]}";
        Guard guard = new Guard().load(Guard.rule(1, resource, Guard.OVER,
            "{actionType:'LIMIT_JSONMESSAGE'}"));

        MockHttpServletRequest byParameter = new MockHttpServletRequest("GET", "/vip.htm");
        byParameter.setParameter("level", "gold");
        byParameter.addHeader("level", "silver");
        // The parameter gold is used over the header silver, so the parameter is read first.
        assertFalse(guard.request(byParameter, new MockHttpServletResponse()));

        MockHttpServletRequest byHeader = new MockHttpServletRequest("GET", "/vip.htm");
        byHeader.addHeader("level", "gold");
        // Without the parameter, the header supplies gold.
        assertFalse(guard.request(byHeader, new MockHttpServletResponse()));

        MockHttpServletRequest other = new MockHttpServletRequest("GET", "/vip.htm");
        other.addHeader("level", "silver");
        // silver fails the condition, so the request goes on down the chain.
        assertTrue(guard.request(other, new MockHttpServletResponse()));
    }

    @Test
    public void aBaseNameWithParametersMatchesOnlyThatOverload() {
        // A baseName with parameter types matches only greet(String,int), so greet(String) runs as
        // usual.
        DemoService service = new Guard().load(
            Guard.rule(1, Guard.method("greet(java.lang.String,int)"), Guard.OVER, NULL)).proxy(
            target);

        assertNull(service.greet("a", 2));
        assertEquals("hi a", service.greet("a"));
    }

    @Test
    public void callerAppsAreMatchedInOrNotInAgainstTheTracerContext() {
        // callerApps is compared with the caller app name in the tracer context, by IN unless
        // callerAppsCompare says otherwise.
        LimitRuleConfig rule = Guard.rule(1, Guard.method("greet"), Guard.OVER, NULL);
        rule.setCallerApps(Arrays.asList("shop", "cart"));
        DemoService in = new Guard().load(rule).proxy(target);

        // No context is set, so there is no caller app and the IN rule does not accept the call.
        assertEquals("hi a", in.greet("a"));
        callFrom("cart", false);
        assertNull(in.greet("a"));
        callFrom("pay", false);
        // pay is not on the list, so the call runs.
        assertEquals("hi a", in.greet("a"));

        rule.setCallerAppsCompare("NOT_IN");
        DemoService notIn = new Guard().load(rule).proxy(target);
        // The context still says pay, which is not on the list, so NOT_IN accepts the call; shop
        // is on the list, so the next call runs.
        assertNull(notIn.greet("a"));
        callFrom("shop", false);
        assertEquals("hi a", notIn.greet("a"));
    }

    @Test
    public void theCalculationsTrafficTypeIsMatchedAgainstTheLoadTestMark() {
        // NORMAL accepts a call without the load-test mark; once callFrom sets the mark, the call
        // runs.
        DemoService normal = trafficRule("NORMAL");
        assertNull(normal.greet("a"));
        callFrom("shop", true);
        assertEquals("hi a", normal.greet("a"));

        DemoService shadow = trafficRule("SHADOW");
        // The mark set for the NORMAL check is still in the context, so SHADOW accepts this call.
        // After clearing, the unmarked call runs.
        assertNull(shadow.greet("a"));
        AbstractLogContext.clear();
        assertEquals("hi a", shadow.greet("a"));

        DemoService all = trafficRule("ALL");
        // ALL accepts the unmarked call here and the marked one after callFrom.
        assertNull(all.greet("a"));
        callFrom("shop", true);
        assertNull(all.greet("a"));
    }

    /**
     * trafficType belongs to the calculation, not the resource. maxAllow 0 makes every matching
     * call over the limit.
     */
    DemoService trafficRule(String trafficType) {
        return new Guard().load(
            Guard.rule(1, Guard.method("greet"), "{calculationType:'THREADCOUNT',maxAllow:0,"
                                                 + "trafficType:'" + trafficType + "'}", NULL))
            .proxy(target);
    }

    @Test
    public void aDisabledRuleOrGlobalConfigGuardsNothing() {
        LimitRuleConfig rule = Guard.rule(1, Guard.method("greet"), Guard.OVER, NULL);
        rule.setEnable(false);
        // A disabled rule lets the call run.
        assertEquals("hi a", new Guard().load(rule).proxy(target).greet("a"));

        rule.setEnable(true);
        // An enabled rule under a disabled global config also lets the call run. With both
        // enabled, the rule accepts the call and it returns null.
        assertEquals("hi a", new Guard().load(Guard.global(false, "CONTROL"), rule).proxy(target)
            .greet("a"));
        assertNull(new Guard().load(Guard.global(true, "CONTROL"), rule).proxy(target).greet("a"));
    }

    static void callFrom(String callerApp, boolean loadTest) {
        // The context is built from JSON to set callerAppName, marked as load test or not, and set
        // as the current context the rules are matched against.
        AbstractLogContext context = JSON.parseObject("{callerAppName:'" + callerApp + "'}",
            AbstractLogContext.class);
        context.setLoadTest(loadTest);
        AbstractLogContext.set(context);
    }
}
