/*
 * Checks method-rule conditions. acceptMethodParams runs each boolean MVEL expression over the
 * arguments, joins the results with the configured composers into text such as true&&false||true,
 * and evaluates that text. acceptMethodRangeConfigs instead folds IN/NOT_IN range checks left to
 * right. Both accept when there is nothing to check, and both reuse the inherited evaluate,
 * prefixArguments, hasAssignment, acceptRangeValue and combineResult.
 */
package com.alipay.guardian.client.util;

import com.alipay.guardian.client.config.ParamConfig;
import com.alipay.guardian.client.util.log.LogUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mvel2.MVEL;
import org.mvel2.integration.VariableResolverFactory;
import org.mvel2.integration.impl.MapVariableResolverFactory;
import org.springframework.util.CollectionUtils;

public class CompareUtilForFuse extends CompareUtil {

    /**
     * composerList[i] joins expression i to the one before it, so composerList[0] is never used
     * and a missing entry defaults to &&; e.g. [a, b, c] with composers [x, ||, &&] builds
     * true||false&&true when a and c hold. Any expression that is rejected, fails or is not
     * Boolean returns false for the whole rule.
     */
    public static boolean acceptMethodParams(List<String> expressionList,
                                             List<String> composerList, Object[] arguments,
                                             Integer ruleId) {
        if (CollectionUtils.isEmpty(expressionList)) {
            return true;
        }
        if (arguments == null) {
            arguments = new Object[0];
        }
        Map<String, Object> context = new HashMap<String, Object>(1);
        context.put(ARGUMENT_KEY, arguments);
        // One resolver factory over the shared context serves every expression in the list.
        VariableResolverFactory factory = new MapVariableResolverFactory(context);

        Serializable compiledExpression;
        if (composerList == null) {
            composerList = Collections.emptyList();
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < expressionList.size(); i++) {
            String expression = expressionList.get(i);
            // An empty expression accepts the whole rule at once, even when earlier expressions
            // were false.
            if (StringUtils.isEmpty(expression)) {
                LogUtil.DEFAULT.debug("Expression is empty, ruleId=" + ruleId);
                return true;
            }
            //表达式中不允许含有赋值操作
            if (hasAssignment(expression)) {
                LogUtil.DEFAULT.info("Error: Expression has assignment, ruleId=" + ruleId
                                     + ", expression=" + expression);
                // 出错的情况，不放行
                return false;
            }
            // The check looks at the raw text, so && or || inside a quoted literal also rejects
            // the rule.
            if (expression.contains(CompareUtil.AND) || expression.contains(CompareUtil.OR)) {
                LogUtil.DEFAULT.info("composer not supported. ruleId=" + ruleId + ", expression="
                                     + expression);
                // 出错的情况，不放行
                return false;
            }

            Boolean expressionResult;
            try {
                // Unlike evaluate, nothing is cached, so each call compiles again. A non-Boolean
                // result throws ClassCastException, which is caught and rejects the rule.
                expression = prefixArguments(expression);
                compiledExpression = MVEL.compileExpression(expression);
                expressionResult = (Boolean) MVEL.executeExpression(compiledExpression, factory);
            } catch (Exception e) {
                LogUtil.DEFAULT.error("Error Evaluating expression=" + expression + ", ruleId="
                                      + ruleId, e);
                //出错的情况，不放行
                return false;
            }
            String composer = AND;
            if (i < composerList.size()) {
                composer = composerList.get(i);
            }

            if (i != 0) {
                builder.append(composer);
            }
            builder.append(expressionResult);
        }
        try {
            // Interpreted, since compiled MVEL joins && and || strictly left to right.
            return (Boolean) MVEL.eval(builder.toString());
        } catch (Exception e) {
            LogUtil.DEFAULT.error(
                "Error building boolean expression:[" + builder.toString() + "]", e);
            return false;
        }

    }

    /**
     * Here composerList[i] folds result i into the running result, so composerList[0] combines the
     * first result with itself and has no effect. Every config is evaluated, with no early exit.
     * An unknown composer keeps the running result; e.g. [true, false] with [&&, OR] gives true.
     */
    public static boolean acceptMethodRangeConfigs(List<ParamConfig> rangeConfigList,
                                                   List<String> composerList, Object[] arguments,
                                                   Integer ruleId) {
        if (CollectionUtils.isEmpty(rangeConfigList)) {
            return true;
        }
        if (composerList == null) {
            composerList = Collections.emptyList();
        }
        Boolean finalResult = null;
        for (int i = 0; i < rangeConfigList.size(); i++) {
            ParamConfig paramConfig = rangeConfigList.get(i);
            Object realValue = evaluate(paramConfig.getKey(), arguments, ruleId);
            boolean isContained = acceptRangeValue(paramConfig, realValue);

            if (finalResult == null) {
                finalResult = isContained;
            }
            String composer = AND;
            if (i < composerList.size()) {
                composer = composerList.get(i);
            }
            finalResult = combineResult(finalResult, isContained, composer);
        }
        if (null == finalResult) {
            return true;
        }
        return finalResult;
    }
}
