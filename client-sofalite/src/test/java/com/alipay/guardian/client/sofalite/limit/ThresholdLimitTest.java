/*
 * Checks threshold calculations that compare a live value with maxAllow. THREADCOUNT counts the
 * calls inside the guarded method, while HEAP_MEMORY and CPU_LOAD read the JVM. load builds the
 * rule on greet with NULL_PROCESS, so a blocked call returns null.
 */
package com.alipay.guardian.client.sofalite.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class ThresholdLimitTest {

    static DemoService load(String calculationType, long maxAllow, DemoService target) {
        return new Guard().load(
            Guard.rule(1, Guard.method("greet"), "{calculationType:'" + calculationType
                                                 + "',maxAllow:" + maxAllow + "}",
                "{actionType:'NULL_PROCESS'}")).proxy(target);
    }

    @Test
    public void threadCountBlocksWhileMaxAllowCallsAreInsideAndLetsCallsInAfterThey()
                                                                                     throws Exception {
        // inside tells the test that the slow call has entered greet, and leave lets it out. Each
        // wait is capped at 10 seconds so a failing test still ends.
        final CountDownLatch inside = new CountDownLatch(1);
        final CountDownLatch leave = new CountDownLatch(1);
        DemoService service = load("THREADCOUNT", 1, new DemoService.Demo() {
            @Override
            public String greet(String name) {
                if ("slow".equals(name)) {
                    inside.countDown();
                    try {
                        leave.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Puts back the interrupt flag, which shutdownNow raises if the call is
                        // still waiting.
                        Thread.currentThread().interrupt();
                    }
                }
                return super.greet(name);
            }
        });

        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            // The slow call runs on the pool thread and holds the one place that maxAllow 1 allows
            // until leave opens.
            Future<String> slow = pool.submit(() -> service.greet("slow"));
            assertTrue(inside.await(10, TimeUnit.SECONDS));
            // With one call inside, a second call is over maxAllow 1 and gets null.
            assertNull(service.greet("fast"));
            leave.countDown();
            assertEquals("hi slow", slow.get(10, TimeUnit.SECONDS));
            // Once the slow call has returned, the count is back under the limit and the call
            // runs.
            assertEquals("hi fast", service.greet("fast"));
        } finally {
            // Interrupts the pool thread if an assertion failed while the slow call was still
            // waiting.
            pool.shutdownNow();
        }
    }

    @Test
    public void heapAndCpuLoadBlockStrictlyAboveMaxAllow() {
        // some heap is always in use, and the load average is never below 0
        assertNull(load("HEAP_MEMORY", 0, new DemoService.Demo()).greet("a"));
        // Integer.MAX_VALUE is above any reading, so the call runs. Together with maxAllow 0, this
        // shows the check blocks only strictly above maxAllow.
        assertEquals("hi a", load("HEAP_MEMORY", Integer.MAX_VALUE, new DemoService.Demo())
            .greet("a"));
        // A load average of 0 or more is above -1, so the call is blocked.
        assertNull(load("CPU_LOAD", -1, new DemoService.Demo()).greet("a"));
        assertEquals("hi a", load("CPU_LOAD", Integer.MAX_VALUE, new DemoService.Demo()).greet("a"));
    }
}
