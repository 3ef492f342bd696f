/*
 * Starts the whole example application with MockMvc and checks the limits set up from
 * drm.properties at three entry points: the /hello request, the injected GreetingService bean, and
 * an RPC filter loaded by its extension name. It also pushes altered configuration and settings
 * into GuardianDrm and checks how the factory's rule map responds. The loops do not fix which call
 * trips a limit, only that one within the loop does.
 */
package com.alipay.guardian.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alipay.drm.client.DRMClient;
import com.alipay.guardian.client.rule.AbstractLimitRule;
import com.alipay.guardian.client.rule.AbstractRule;
import com.alipay.guardian.client.sofalite.drm.GuardianDrm;
import com.alipay.guardian.client.sofalite.limit.LimitGuardianFactory;
import com.alipay.guardian.client.util.MvelCheckKeywordsHolder;
import com.alipay.sofa.rpc.core.request.SofaRequest;
import com.alipay.sofa.rpc.core.response.SofaResponse;
import com.alipay.sofa.rpc.filter.Filter;
import com.alipay.sofa.rpc.filter.FilterInvoker;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The example as its auto-configurations build it, with the rules of its drm.properties.
 */
@SpringBootTest
@AutoConfigureMockMvc
public class GuardedExampleTest {

    /**
     * The key under which getClassifiedRuleMap files the greet method's rule, for example
     * "com.alipay.guardian.example.GreetingService.greet".
     */
    static final String   GREET = GreetingService.class.getName() + ".greet";

    @Autowired
    MockMvc               mockMvc;

    @Autowired
    GreetingService       greetingService;

    @Autowired
    GuardianDrm           guardianDrm;

    @Autowired
    LimitGuardianFactory  limitGuardianFactory;

    /**
     * The invoker in the RPC test carries this name, so the filter treats its calls as this
     * application's.
     */
    @Value("${spring.application.name}")
    String                appName;

    @Test
    public void pastTheLimitTheFilterWritesTheJsonMessageAndTheControllerDoesNotRun()
                                                                                      throws Exception {
        // The first response that is not the greeting must carry the limit's JSON body and script
        // content type. It may not be the very first request (i >= 1), so at least one request
        // passes before the limit.
        for (int i = 0; i < 10; i++) {
            MockHttpServletResponse response = mockMvc.perform(get("/hello").param("name", "bob"))
                .andReturn().getResponse();
            if (!"Hello, bob".equals(response.getContentAsString())) {
                assertEquals("{success:false,error:\"MAX_VISIT_LIMIT\"}", response.getContentAsString());
                assertTrue(response.getContentType().startsWith("text/javascript;charset="));
                assertTrue(i >= 1, "limited after " + i + " requests");
                return;
            }
        }
        throw new AssertionError("never limited");
    }

    @Test
    public void pastTheLimitTheGuardedBeanRefusesGuestsOnly() {
        // Five calls for "bob" all pass, so the limit applies only to the name "guest".
        for (int i = 0; i < 5; i++) {
            assertEquals("Hello, bob", greetingService.greet("bob"));
        }
        RejectedExecutionException e = assertThrows(RejectedExecutionException.class, () -> {
            for (int i = 0; i < 10; i++) {
                greetingService.greet("guest");
            }
        });
        // The rule's text arrives with a [GUARDIAN_BIZ_EXP] prefix.
        assertEquals("[GUARDIAN_BIZ_EXP]guests may greet twice in 10 seconds", e.getMessage());
    }

    @Test
    public void pushedConfigBecomesTheRulesUnlessItsTypeIsOffTheWhiteList() throws Exception {
        // The map is keyed by method or request path. At start it holds two keys, GREET and
        // "/hello".
        Map<String, List<AbstractLimitRule>> rules = limitGuardianFactory.getClassifiedRuleMap();
        assertEquals(2, rules.size());
        AbstractRule greetRule = rules.get(GREET).get(0);
        assertEquals("guest-greeting", greetRule.getRuleConfig().getRuleBizId());
        assertTrue(rules.containsKey("/hello"));

        String startConfig = guardianDrm.getGuardianConfig();
        // Renames the path rule to /bye and adds a field whose @type is java.util.TreeMap. That
        // type is not on the default auto-type list, so the pushed configuration is refused: the
        // old rule object stays and /bye does not appear.
        String offList = startConfig.replace("/hello", "/bye").replace(
            "\"actionType\":\"LIMIT_JSONMESSAGE\"", "\"actionType\":\"LIMIT_JSONMESSAGE\",\"x\":"
                                                 + "{\"@type\":\"java.util.TreeMap\"}");
        // Goes through DRMClient so the @BeforeUpdate and @AfterUpdate hooks run as on a real
        // push.
        DRMClient.getInstance().push(guardianDrm, "guardianConfig", offList);
        assertSame(greetRule, rules.get(GREET).get(0));
        assertFalse(rules.containsKey("/bye"));

        String defaultTypes = guardianDrm.getCheckAutoType();
        try {
            // Only the list changes here, yet /bye then appears. This shows the refused
            // configuration was kept and is applied again once its type is allowed.
            guardianDrm.setCheckAutoType(defaultTypes + ",java.util.TreeMap");
            assertEquals(defaultTypes + ",java.util.TreeMap", guardianDrm.getCheckAutoType());
            // rules is the same instance read at the start, so the factory updates that map in
            // place.
            assertTrue(rules.containsKey("/bye"));
        } finally {
            // Restoring in finally keeps the drm.properties rules for the other tests even when an
            // assertion fails. The check after it shows /hello is back.
            guardianDrm.setGuardianConfig(startConfig);
            guardianDrm.setCheckAutoType(defaultTypes);
        }
        assertTrue(rules.containsKey("/hello"));

        String keywords = guardianDrm.getCheckMvelBlackKeyWords();
        // A keyword list containing "control" turns on the holder's control flag.
        guardianDrm.setCheckMvelBlackKeyWords("control|exec");
        try {
            assertTrue(MvelCheckKeywordsHolder.isControl());
            assertEquals("control|exec", guardianDrm.getCheckMvelBlackKeyWords());
        } finally {
            guardianDrm.setCheckMvelBlackKeyWords(keywords);
        }
    }

    @Test
    public void theRpcFilterIsLimitedByTheMethodRuleAndPassesForAnAppWithoutInterceptor()
                                                                                      throws Exception {
        Filter filter = loadRpcFilter("guardianRpc");
        // The proxy is unwrapped so that only the filter, not the guarded bean, can refuse the
        // guest calls.
        GreetingService target = AopTestUtils.getUltimateTargetObject(greetingService);
        SofaRequest request = new SofaRequest(GreetingService.class.getMethod("greet",
            String.class), new Object[] { "guest" });

        // With another application's name, five guest calls pass unlimited.
        FilterInvoker otherApp = new FilterInvoker(target, "no-guard-app");
        for (int i = 0; i < 5; i++) {
            assertEquals("Hello, guest", filter.invoke(otherApp, request).getAppResponse());
        }
        FilterInvoker thisApp = new FilterInvoker(target, appName);
        RejectedExecutionException e = assertThrows(RejectedExecutionException.class, () -> {
            for (int i = 0; i < 10; i++) {
                SofaResponse response = filter.invoke(thisApp, request);
                assertEquals("Hello, guest", response.getAppResponse());
            }
        });
        // Only the rule's text is checked, since the message's prefix on this path is not
        // asserted.
        assertTrue(e.getMessage().endsWith("guests may greet twice in 10 seconds"));
    }

    /** loads an @Extension filter by name, as the RPC framework does */
    static Filter loadRpcFilter(String name) throws Exception {
        // Reads the name-to-class list that the RPC framework uses and builds the named class with
        // its no-argument constructor. A missing file or name ends in an exception rather than a
        // null filter.
        Properties extensions = new Properties();
        try (InputStream in = GuardedExampleTest.class.getClassLoader().getResourceAsStream(
            "META-INF/services/sofa-rpc/" + Filter.class.getName())) {
            extensions.load(in);
        }
        return (Filter) Class.forName(extensions.getProperty(name)).getDeclaredConstructor()
            .newInstance();
    }
}
