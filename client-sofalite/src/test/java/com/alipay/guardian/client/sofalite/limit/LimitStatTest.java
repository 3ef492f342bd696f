/*
 * Loads rules on greet through Guard, makes calls, and reads the limit-stat lines back through a
 * LogLines appender. counts sums the invoked, allowed and blocked fields over as many lines as the
 * printer has written so far. Lines are told apart by a prefix of run mode, rule id, biz id and
 * period.
 */
package com.alipay.guardian.client.sofalite.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.util.log.LogEnum;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The limit-stat log: one line a period for each calculator that was invoked in it, and the
 * counts start again after each line.
 */
public class LimitStatTest {

    /**
     * One static appender collects lines for both tests, so each test matches only the prefix
     * carrying its own rule id.
     */
    static final LogLines LIMIT_STAT = LogLines.attach(LogEnum.LIMIT_STAT);

    static LimitRuleConfig rule(int id, String runMode, String calculation) {
        LimitRuleConfig rule = Guard.rule(id, Guard.method("greet"), calculation,
            "{actionType:'LIMIT_EXCEPTION',responseContent:'busy'}");
        rule.setRunMode(runMode);
        rule.setLimitStrategy("QpsLimiter");
        return rule;
    }

    /** invoked, allowed and blocked, summed over the lines, once they count all the calls */
    static long[] counts(String prefix, int calls) throws InterruptedException {
        long[] sums = new long[3];
        // The calls may be split across periods, so each round waits for one more line until the
        // invoked sum reaches calls, looking at no more than calls lines. For example, 3 calls
        // over two periods give lines with 2 and 1 invoked, which are summed when lines is 2.
        for (int lines = 1; lines <= calls && sums[0] < calls; lines++) {
            sums = new long[3];
            for (String line : LIMIT_STAT.await(prefix, lines)) {
                String[] fields = line.split(",");
                for (int i = 0; i < 3; i++) {
                    // Fields 8, 9 and 10 are invoked, allowed and blocked. They follow the four
                    // prefix fields, the period's start and end, the calculation type and
                    // maxAllow, as the pattern below checks.
                    sums[i] += Long.parseLong(fields[8 + i]);
                }
            }
        }
        return sums;
    }

    @Test
    public void eachInvokedPeriodWritesOneLineAndTheCountsStartAgain() throws Exception {
        DemoService service = new Guard().load(
            rule(81, "CONTROL", "{calculationType:'INVOKE_BY_TIME',maxAllow:2,period:1000}"),
            rule(82, "CONTROL", "{calculationType:'INVOKE_BY_TIME_CATEGORY',period:1000,"
                                + "calculationKey:'{[0]}',tairCompareKey:'a:5,b:6'}")).proxy(
            new DemoService.Demo());
        // Each call is counted by both rules. Rule 81 allows two, so the third call is blocked and
        // throws, while rule 82 allows up to 5 for "a".
        Guard.passes(3, () -> service.greet("a"));

        String rate = "CONTROL, 81,biz81_null,1000,";
        assertEquals("3,2,1", join(counts(rate, 3)));
        String line = LIMIT_STAT.await(rate, 1).get(0);
        assertTrue(line.matches(rate + "[-0-9T:]{19},[-0-9T:]{19},INVOKE_BY_TIME,2,\\d,\\d,\\d"), line);
        List<String> category = LIMIT_STAT.await("CONTROL, 82,biz82_null,1000,", 1);
        // Where the rate rule writes maxAllow, the category rule writes tairCompareKey as
        // {a:5,b:6}, with the space dropped.
        assertTrue(category.get(0).contains(",INVOKE_BY_TIME_CATEGORY,{a:5,b:6},"), category.get(0));

        // The new call must add a line with invoked 1, which shows the counts started again after
        // the earlier lines rather than carrying on.
        int before = LIMIT_STAT.await(rate, 1).size();
        service.greet("b");
        List<String> after = LIMIT_STAT.await(rate, before + 1);
        assertEquals("1", after.get(before).split(",")[8], after.get(before));
    }

    @Test
    public void inMonitorModeCallsPastTheLimitRunAndTheBlocksAreCounted() throws Exception {
        // One target sits behind both proxies, so its call count at the end covers all six calls.
        DemoService.Demo target = new DemoService.Demo();
        DemoService byRule = new Guard().load(
            rule(71, "MONITOR", "{calculationType:'INVOKE_BY_TIME',maxAllow:1,period:1000}"))
            .proxy(target);
        // Rule 71 is in MONITOR mode: all three calls run, though only one is allowed, and the log
        // still counts two blocks.
        assertEquals(3, Guard.passes(3, () -> byRule.greet("a")));
        assertEquals("3,1,2", join(counts("MONITOR, 71,", 3)));

        // This rule says CONTROL but the global config says MONITOR. The calls still all run, and
        // the lines carry MONITOR as their run mode.
        DemoService byGlobal = new Guard().load(Guard.global(true, "MONITOR"),
            rule(72, "CONTROL", "{calculationType:'INVOKE_BY_TIME',maxAllow:1,period:1000}"))
            .proxy(target);
        assertEquals(3, Guard.passes(3, () -> byGlobal.greet("a")));
        assertEquals("3,1,2", join(counts("MONITOR, 72,", 3)));
        assertEquals(6, target.calls.get());
    }

    /**
     * Formats the three sums the way the asserts write them, for example 3,2,1.
     */
    static String join(long[] values) {
        return values[0] + "," + values[1] + "," + values[2];
    }
}
