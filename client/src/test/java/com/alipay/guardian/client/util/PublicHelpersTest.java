/*
 * Exercises shared utilities: finding the guard's business exception inside other exceptions,
 * combining parameter conditions for fuse rules, assignment detection under concurrent use, the
 * expression keyword filter, and the per-thread log context. Tests that change static state
 * restore it in finally blocks so later tests see the defaults.
 */
package com.alipay.guardian.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.guardian.client.api.GuardianBizException;
import com.alipay.guardian.client.config.ParamConfig;
import com.alipay.guardian.client.util.log.slaguard.AppLogContext;
import com.alipay.sofa.rpc.core.exception.SofaRpcException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.api.Test;

public class PublicHelpersTest {

    @Test
    public void guardianBizExceptionsAreFoundUpToThreeCausesDeep() {
        GuardianBizException biz = new GuardianBizException("busy");
        assertTrue(GuardianExpUtil.isGuardianBizExp(biz));
        // biz.getMessage() is not simply "busy": a RejectedExecutionException carrying that exact
        // text counts, one carrying "busy" does not.
        assertTrue(GuardianExpUtil.isGuardianBizExp(new RejectedExecutionException(biz.getMessage())));
        assertFalse(GuardianExpUtil.isGuardianBizExp(new RejectedExecutionException("busy")));
        // a remote failure carries only the text of the guard's exception
        assertTrue(GuardianExpUtil.isGuardianBizExp(new SofaRpcException(200,
            new RuntimeException(biz.getMessage()))));
        // The same text in an IllegalStateException does not count, so the text alone is matched
        // only on some exception types.
        assertFalse(GuardianExpUtil.isGuardianBizExp(new IllegalStateException(biz.getMessage())));

        // Here biz sits three causes down; one more wrapper puts it out of reach.
        Throwable threeDeep = new RuntimeException(new RuntimeException(new RuntimeException(biz)));
        assertTrue(GuardianExpUtil.isGuardianBizExp(threeDeep));
        assertFalse(GuardianExpUtil.isGuardianBizExp(new RuntimeException(threeDeep)));
    }

    @Test
    public void fuseParameterExpressionsCombineByComposers() {
        // Argument [0] is 5 and [1] is "a", so "[0] > 1" holds and "[1] == 'b'" does not.
        Object[] args = { 5, "a" };
        // Composers join each condition to the one before, the first composer being empty: true ||
        // false passes, and with no composers the same pair fails.
        assertTrue(CompareUtilForFuse.acceptMethodParams(Arrays.asList("[0] > 1", "[1] == 'b'"),
            Arrays.asList("", "||"), args, 1));
        assertFalse(CompareUtilForFuse.acceptMethodParams(Arrays.asList("[0] > 1", "[1] == 'b'"),
            null, args, 1));
        // && binds tighter than ||: true || (false && false)
        assertTrue(CompareUtilForFuse.acceptMethodParams(
            Arrays.asList("[0] > 1", "[1] == 'b'", "[0] > 9"), Arrays.asList("", "||", "&&"), args,
            1));
        // A single '=' makes the check fail.
        assertFalse(CompareUtilForFuse.acceptMethodParams(Collections.singletonList("[0] = 1"),
            null, args, 1));
        // An && written inside one expression fails although both halves hold for these arguments.
        assertFalse(CompareUtilForFuse.acceptMethodParams(
            Collections.singletonList("[0] > 1 && [1] == 'a'"), null, args, 1));
        // an index into an argument's value and a bracket in a literal are not arguments
        assertTrue(CompareUtilForFuse.acceptMethodParams(
            Collections.singletonList("[1].concat(',[').split(',')[1] == '['"), null, args, 1));

        // NOT_IN 5 fails for [0]=5 and IN a,b holds for [1]="a", so range configs combine like
        // expressions: || passes, no composers fails.
        ParamConfig inAB = range("[1]", "a,b", "IN");
        ParamConfig notIn5 = range("[0]", "5", "NOT_IN");
        assertTrue(CompareUtilForFuse.acceptMethodRangeConfigs(Arrays.asList(notIn5, inAB),
            Arrays.asList("", "||"), args, 1));
        assertFalse(CompareUtilForFuse.acceptMethodRangeConfigs(Arrays.asList(notIn5, inAB), null,
            args, 1));
    }

    @Test
    public void assignmentChecksHoldWhileOtherThreadsEvictTheirExpressions() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            List<Future<?>> checks = new ArrayList<Future<?>>();
            for (int t = 0; t < 4; t++) {
                final int offset = t;
                checks.add(threads.submit(() -> {
                    // 7 and 200 share no factor, so i * 7 + offset walks all 200 texts, offset 1
                    // giving 1, 8, 15 and so on, with each thread starting at a different point.
                    for (int i = 0; i < 1000000; i++) {
                        assertFalse(CompareUtil.hasAssignment("[0] == " + (i * 7 + offset) % 200));
                    }
                }));
            }
            for (Future<?> check : checks) {
                // get rethrows a failed assertion from a worker as an ExecutionException, failing
                // the test.
                check.get();
            }
        } finally {
            threads.shutdown();
        }
    }

    static ParamConfig range(String key, String value, String compare) {
        ParamConfig paramConfig = new ParamConfig();
        paramConfig.setKey(key);
        paramConfig.setValue(value);
        paramConfig.setCompare(compare);
        return paramConfig;
    }

    @Test
    public void blackKeywordsAreLoggedInMonitorModeAndRefusedInControlMode() {
        SplitHolder monitor = MvelCheckKeywordsHolder.keywordsHolder;
        try {
            assertTrue(MvelCheckKeywordsHolder.isKeywords("'x'.exec()"));
            // With the default holder, reading the eval property is allowed: "safe".length() gives
            // 4.
            assertEquals(4, CompareUtil.evaluate("[0].eval.length()", new Object[] { new Holder() }, 1));

            // The replacement list starts with control; after it the same expression evaluates to
            // null, and "evaluated", though listed, is not reported as a keyword.
            MvelCheckKeywordsHolder.keywordsHolder = SplitHolder.parse("control|eval|evaluated");
            assertNull(CompareUtil.evaluate("[0].eval.length()", new Object[] { new Holder() }, 1));
            assertFalse(MvelCheckKeywordsHolder.isKeywords("evaluated"));
        } finally {
            // The holder is static and shared, so it is put back for other tests.
            MvelCheckKeywordsHolder.keywordsHolder = monitor;
        }
    }

    public static class Holder {
        public String getEval() {
            return "safe";
        }
    }

    @Test
    public void appLogContextReadsTheTracerAndKeepsItsCodesPerThread() throws Exception {
        // With no tracer context on this thread, the RPC id reads as an empty string.
        assertEquals("", AppLogContext.getRpcId());
        AbstractLogContext context = new AbstractLogContext();
        context.setTraceId("trace-1");
        context.setRpcId("0.1.2");
        AbstractLogContext.set(context);
        try {
            assertEquals("trace-1", AppLogContext.getTraceId());
            assertEquals("0.1.2", AppLogContext.getRpcId());
        } finally {
            AbstractLogContext.clear();
        }

        AppLogContext.setBizVioCode("E01");
        AppLogContext.setSysSucc(false);
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            // Another thread sees none of the codes set above, so they are kept per thread.
            assertNull(other.submit(AppLogContext::getBizVioCode).get());
            assertFalse(other.submit(AppLogContext::isSysSuccSet).get());
        } finally {
            other.shutdown();
        }
        assertEquals("E01", AppLogContext.getBizVioCode());
        assertTrue(AppLogContext.isSysFail());
        AppLogContext.resetBizVioCode();
        AppLogContext.resetSysSucc();
        assertFalse(AppLogContext.isSysSuccSet());
    }
}
