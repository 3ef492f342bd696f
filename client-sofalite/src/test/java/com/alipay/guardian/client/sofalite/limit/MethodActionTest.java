/*
 * Checks two actions a rule takes on a call over its limit. Guard.OVER makes every call over, so
 * the action always fires. NULL_PROCESS returns null in place of the method. FUSE_EXCEPTION throws
 * and is counted in the fuse-stat log, which is read back through LogLines.
 */
package com.alipay.guardian.client.sofalite.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alipay.common.tracer.StatKey;
import com.alipay.guardian.client.api.GuardianBizException;
import com.alipay.guardian.client.util.log.LogEnum;
import com.alipay.guardian.client.util.log.LogUtil;

import java.util.Collections;

import org.junit.jupiter.api.Test;

public class MethodActionTest {

    @Test
    public void nullProcessReturnsNullWithoutRunningTheMethod() {
        DemoService.Demo target = new DemoService.Demo();
        DemoService service = new Guard().load(
            Guard.rule(1, Guard.method("greet"), Guard.OVER, "{actionType:'NULL_PROCESS'}")).proxy(
            target);

        assertNull(service.greet("a"));
        // No call reached the target, so the method never ran.
        assertEquals(0, target.calls.get());
    }

    @Test
    public void fuseExceptionThrowsItsMessageAndIsCountedInTheFuseStatistics() throws Exception {
        LogLines fuseStat = LogLines.attach(LogEnum.FUSE_STAT);
        DemoService service = new Guard().load(
            Guard.rule(1, Guard.method("greet"), Guard.OVER,
                "{actionType:'FUSE_EXCEPTION',exceptionMessage:'fused'}")).proxy(
            new DemoService.Demo());

        GuardianBizException e = assertThrows(GuardianBizException.class, () -> service.greet("a"));
        // The message is the rule's exceptionMessage behind a fixed prefix.
        assertEquals("[GUARDIAN_BIZ_EXP]fused", e.getMessage());

        // the printer runs every 10 seconds
        String key = "CONTROL,FUSE_EXCEPTION," + DemoService.class.getName()
                     + ".greet(java.lang.String),";
        // The key is run mode, action and the method's signature, and the line adds the count 1,
        // the message and end.
        assertEquals(Collections.singletonList(key + "1,fused,end"), fuseStat.await(key, 1));

        // Prints straight through the fuse-stat logger under a key of its own to show the layout:
        // the key, then each count, then result and end, as in two,2,3,r,end.
        StatKey twoCounts = new StatKey();
        twoCounts.setKey("two");
        twoCounts.setResult("r");
        twoCounts.setEnd("end");
        LogUtil.FUSE_STAT.print(twoCounts, new long[] { 2, 3 });
        assertEquals(Collections.singletonList("two,2,3,r,end"), fuseStat.await("two,", 1));
    }
}
