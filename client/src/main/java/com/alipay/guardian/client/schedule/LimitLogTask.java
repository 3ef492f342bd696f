/*
 * Writes one limit-statistics log line per period for a single Calculator, then resets that
 * calculator's invoke and block counters. TimeWheel builds one of these for each registered
 * calculator. It schedules it at a fixed rate equal to the period read here from the calculation
 * config, so each log line covers one period's counts.
 */
package com.alipay.guardian.client.schedule;

import com.alipay.guardian.client.calculate.CalculateResult;
import com.alipay.guardian.client.calculate.Calculator;
import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.util.log.LogUtil;

public class LimitLogTask implements Runnable, Cloneable {

    private Calculator        calculator;
    protected Long            period;
    private CalculationConfig calculationConfig;
    private LimitRuleConfig   ruleConfig;

    public LimitLogTask() {
    }

    /**
     * Reads the configs once from the calculator. The rule config must be a LimitRuleConfig, or
     * the cast throws ClassCastException.
     */
    public LimitLogTask(Calculator calculator) {
        super();
        this.calculator = calculator;
        this.calculationConfig = calculator.getCalculationConfig();
        this.ruleConfig = (LimitRuleConfig) calculator.getRuleConfig();
        this.period = calculationConfig.getPeriod();
    }

    @Override
    public void run() {
        // The counters are cleared in finally, even after the zero-count early return or a logging
        // error, so each run starts the next period from zero. A period with no invokes logs
        // nothing.
        CalculateResult result = calculator.getCalculateResult();
        try {
            if (result.getInvokerCount() == 0) {
                return;
            }
            String logInfo = LogUtil.generateLogInfo(calculator.getRunMode(), ruleConfig, calculationConfig,
                result.getInvokerCount(), result.getBlockCount());
            LogUtil.LIMIT_STAT.info(logInfo);
        } catch (Throwable throwable) {
            LogUtil.DEFAULT.error("[" + Thread.currentThread().getName()
                    + "], LimitLogTask calculate invoke requests error.", throwable);
        } finally {
            result.clearInvokeAndBlock();
        }

    }

    @Override
    public Object clone() {
        LimitLogTask limitLogTask = null;
        try {
            limitLogTask = (LimitLogTask) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.DEFAULT.error(e.getMessage());
        }
        return limitLogTask;
    }
}
