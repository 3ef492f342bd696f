/*
 * Rate limiting per category value. initLimitStatus splits the comma-separated compare key into
 * limit expressions and creates one rate limiter per expression key. invokeOverLimit reads the
 * category value from the call's arguments or URL, looks up that value's limiter and blocks when
 * no permit is available. Categories with no limiter are never blocked. calculatorMap is a plain
 * HashMap filled by initLimitStatus and only read by invokeOverLimit, so init must finish before
 * checks start.
 */
package com.alipay.guardian.client.calculate;

import com.alipay.guardian.client.config.RuleConfig;
import com.alipay.guardian.client.engine.limit.CalculationConfig;
import com.alipay.guardian.client.engine.limit.LimitRuleConfig;
import com.alipay.guardian.client.exception.GuardianInnerException;
import com.alipay.guardian.client.limiter.ILimiter;
import com.alipay.guardian.client.limiter.RateLimiterFactory;
import com.alipay.guardian.client.resource.MethodResource;
import com.alipay.guardian.client.resource.Resource;
import com.alipay.guardian.client.resource.UrlResource;
import com.alipay.guardian.client.rule.limit.LimitExpression;
import com.alipay.guardian.client.spi.Rule;
import com.alipay.guardian.client.type.CalculationType;
import com.alipay.guardian.client.util.CompareUtil;
import com.alipay.guardian.client.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * description: 类目限流
 *
 */
public class CategoryRateCalculator extends AbstractCalculator {

    /**
     * 判断调用
     * @param rule
     * @param resource
     * @return
     */
    public boolean invokeOverLimit(Rule rule, Resource resource) {
        boolean isOverLimit = false;
        String realValueStr = getRealValue(rule,resource);

        // Counted before the null check, so calls with no category value still count as
        // invocations.
        calculateResult.increaseInvoke();

        // Null comes back only when the calculation key is blank or the resource type is unknown.
        // A null argument value arrives as the string "null" instead, via String.valueOf.
        if(null == realValueStr) return false;

        // The lookup matches the call's category value against the key part of each configured
        // expression.
        ILimiter rateLimiter = calculatorMap.get(realValueStr);

        //如果调用范围没有限定在阈值范围内，是没有创建calculator的，不用限制调用
        if(rateLimiter != null) {
            //调用速率限制
            boolean canPass = rateLimiter.tryAcquire();
            if(!canPass){
                calculateResult.increaseBlockInvoke();
                isOverLimit = true;
            }
        }

        return isOverLimit;
    }

    @Override
    public CalculationType getCalculationType() {
        return CalculationType.INVOKE_BY_TIME_CATEGORY;
    }

    @Override
    public boolean isLimitType() {
        return true;
    }

    @Override
    public void initLimitStatus(RuleConfig ruleConfig, CalculationConfig calculationConfig) {
        super.initLimitStatus(ruleConfig, calculationConfig);
        // The config was already stored by super. The map stays empty, so every category passes.
        if (calculationConfig == null) {
            LogUtil.DEFAULT.warn("limit初始化时找不到配置!");
            return;
        }

        // A blank compare key also leaves the map empty.
        if(!StringUtils.hasText(calculationConfig.getTairCompareKey())){
            LogUtil.DEFAULT.error("initLimitStatus@CategoryRateCalculator, init category limit express error. the params key must not be null.");
            return;
        }


        // Each comma-separated piece becomes one limit expression.
        String[] categoryLimits = calculationConfig.getTairCompareKey().split(",");

        //多个阈值分别初始化一个速度限制计算器
        if(categoryLimits!= null && categoryLimits.length > 0) {
            LimitExpression expression;
            for(String catelimit:categoryLimits){
                expression = new LimitExpression(catelimit);

                // Invalid pieces are skipped without a log entry.
                if(expression.isValid()) {
                    // Long.valueOf throws NumberFormatException if the value is not a whole
                    // number.
                    long threshold = Long.valueOf(expression.value());
                    long period    = calculationConfig.getPeriod();

                    // The period is shared by every expression. A bad period therefore throws at
                    // the first valid expression, before any limiter is added.
                    if(period <= 0){
                        throw new IllegalArgumentException("period of calculator must be positive.");
                    }

                    // Only a LimitRuleConfig gives a strategy and burst ratio. Any other config
                    // leaves the map empty.
                    if (ruleConfig instanceof LimitRuleConfig) {
                        LimitRuleConfig limitRuleConfig = (LimitRuleConfig) ruleConfig;
                        ILimiter rateLimiter = RateLimiterFactory.create(threshold, period, limitRuleConfig.getLimitStrategy(), limitRuleConfig.getMaxBurstRatio());
                        // Two expressions with the same key keep only the later limiter.
                        calculatorMap.put(expression.key(), rateLimiter);
                    }


                }
            }
        } else {
            // Reached only when the key is nothing but commas, such as ",,". split drops trailing
            // empty strings and returns an empty array in that case.
            LogUtil.DEFAULT.error("The threshold of categoryLimit should not be null. Please check the category calculator config of "+ruleConfig.getRuleBizId());
            throw new GuardianInnerException("The threshold of categoryLimit should not be null. Please check the category calculator config of " + ruleConfig.getRuleBizId());
        }
    }

    /**
     * 从rule中转化key
     * @param rule
     * @param resource
     * @return
     */
    public String getRealValue(Rule rule, Resource resource){
        String calculationkey  = calculationConfig.getCalculationKey();

        if(!StringUtils.hasText(calculationkey)){
            LogUtil.DEFAULT.error("getRealValue@CategoryRateCalculator, calculationKey is null in Category limiter.");
            return null;
        }
        //key 解析 eg: {args.skuNo} 要解析成 args.skuNo
        if(calculationkey.startsWith("{")){
            // Text after the closing brace is dropped. For example, "{args.skuNo}x" becomes
            // "args.skuNo".
            calculationkey = calculationkey.substring(calculationkey.indexOf("{")+1);
            calculationkey = calculationkey.substring(0,calculationkey.indexOf("}"));
        }

        String value = null;
        // Resources that are neither method nor URL leave value null, so invokeOverLimit passes
        // them.
        if(resource instanceof MethodResource) {
            MethodResource methodResource = (MethodResource)resource;
            Object[] arguments = methodResource.getMethodInvocation().getArguments();

            // The key is evaluated as a path into the argument array, with the rule id passed
            // along.
            final Object realValue = CompareUtil.evaluate(calculationkey, arguments, rule.getRuleId());
            value = String.valueOf(realValue);
        } else if(resource instanceof UrlResource) {
            UrlResource urlResource = (UrlResource) resource;
            value = urlResource.getValue(calculationkey);
        }

        return value;
    }

    /**
     * Keyed by the expression key and matched against the category value string.
     */
    private Map<String, ILimiter> calculatorMap = new HashMap<String, ILimiter>();
}
