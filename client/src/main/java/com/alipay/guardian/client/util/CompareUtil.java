/*
 * Decides whether a call meets a rule's parameter conditions, either by running MVEL expressions
 * over the call's argument array or by comparing configured values. evaluate binds the arguments
 * under ARGS, rewrites bare index brackets through prefixArguments, and screens the text with
 * MvelCheckKeywordsHolder. It then runs a compiled form that is cached per expression text.
 * acceptLimitBaseParams and acceptUrlResourceBaseParams fetch one value per ParamConfig, send
 * IN/NOT_IN compares to acceptRangeValue and all other compares to the EQUALS or NOTEQUALS
 * Compare, and fold the results with combineResult, stopping once the AND or OR outcome is
 * settled. The compares and mappings maps are filled once at class load and only read after that.
 */
package com.alipay.guardian.client.util;

import com.alipay.common.tracer.util.TracerContextUtil;
import com.alipay.guardian.client.config.ParamConfig;
import com.alipay.guardian.client.resource.UrlResource;
import com.alipay.guardian.client.util.compare.CheckMode;
import com.alipay.guardian.client.util.compare.Compare;
import com.alipay.guardian.client.util.compare.CompareType;
import com.alipay.guardian.client.util.compare.EqualsCompare;
import com.alipay.guardian.client.util.compare.NotEqualsCompare;
import com.alipay.guardian.client.util.log.LogUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.mvel2.MVEL;

public class CompareUtil {

    /**
     * Name under which the argument array is bound in the MVEL context, so expressions read it as
     * ARGS[0], ARGS[1] and so on.
     */
    public static final String                           ARGUMENT_KEY           = "ARGS";
    /*
    允许的比较运算符：== != >= <= ~=
    先将其替换掉，剩余的 = 视为赋值
     */
    private static final String[]                        ALLOW_TOKENS           = { "==", "!=",
                                                                                     ">=", "<=",
                                                                                     "~=" };
    /**
     * Must keep the same length as ALLOW_TOKENS, because replaceEach pairs the two arrays by
     * index; e.g. "ARGS[0] >= 1" becomes "ARGS[0]  1" with no '=', while "ARGS[0] === 1" keeps one
     * '=' after "==" is removed.
     */
    private static final String[]                        REPLACE_TOKENS         = { "", "", "", "",
                                                                                     "" };
    //save Serialized mvel
    private static final Map<String, Serializable>       compiledExpressionMap  = new ConcurrentHashMap<String, Serializable>();

    public static final String                           AND                    = "&&";
    public static final String                           OR                     = "||";

    public static final String                           IN                     = "IN";
    public static final String                           NOT_IN                 = "NOT_IN";

    /**
     * Compare values that send a ParamConfig to acceptRangeValue instead of a single-value
     * Compare; matching is case-sensitive.
     */
    private static List<String>                          ranges                 = Arrays.asList(IN,
                                                                                    NOT_IN);

    private static Map<String, Compare>                  compares               = new HashMap<String, Compare>();
    /**
     * Maps an alias to a compare key; getCompare and acceptParamValue fall back to EQUALS for any
     * alias not listed, null included.
     */
    private static Map<String, String>                   mappings               = new HashMap<String, String>();

    private static final int                             CACHE_SIZE             = 64;

    /**
     * A bracket opens an argument index unless it follows a name, a closing bracket or parenthesis
     * (an index into a value), or stands in a quoted literal (the first group).
     */
    private static final Pattern                         ARGUMENT_INDEX         = Pattern
                                                                                    .compile("('[^']*'|\"[^\"]*\")|(?<![\\w\\])])\\[");

    // 最多保留 CACHE_SIZE 条的赋值检查缓存
    private static Map<String, Boolean>                  assignmentCache        = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>(
                                                                                    CACHE_SIZE) {

                                                                                        private static final long serialVersionUID = 1L;

                                                                                        @Override
                                                                                        protected boolean removeEldestEntry(
                                                                                                                            java.util.Map.Entry<String, Boolean> eldest) {
                                                                                            // The map keeps insertion order, so adding the 65th
                                                                                            // distinct expression evicts the first one cached,
                                                                                            // however recently that one was read.
                                                                                            return size() > CACHE_SIZE;
                                                                                        }

                                                                                    });
    static {
        compares.put("EQUALS", new EqualsCompare());
        compares.put("NOTEQUALS", new NotEqualsCompare());

        //>   < 不处理
        mappings.put("=", "EQUALS");
        mappings.put("equals", "EQUALS");
        mappings.put("EQUALS", "EQUALS");

        // Lookups are case-sensitive: these spellings map to NOTEQUALS, but an alias such as
        // NotEquals is absent and therefore compares as EQUALS.
        mappings.put("!=", "NOTEQUALS");
        mappings.put("notEquals", "NOTEQUALS");
        mappings.put("notequals", "NOTEQUALS");
        mappings.put("NOTEQUALS", "NOTEQUALS");

    }

    /**
     * The check is purely textual, so an '=' inside a quoted literal also counts; e.g. ARGS[0] ==
     * 'a=b' gives true.
     */
    public static boolean hasAssignment(String expression) {
        // Stored values are never null, so a null lookup means the expression is not cached yet.
        // It is read once, since another thread may evict it between two lookups.
        Boolean cached = assignmentCache.get(expression);
        if (null == cached) {
            String raw = StringUtils.replaceEach(expression, ALLOW_TOKENS, REPLACE_TOKENS);
            boolean hasAssign = raw.indexOf('=') >= 0;
            assignmentCache.put(expression, hasAssign);
            return hasAssign;
        } else {
            return cached;
        }

    }

    /**
     * Returns the MVEL result, or null when the expression is null or empty, when the keyword
     * check rejects it in control mode, or when compiling or running throws; a null arguments
     * array is treated as empty.
     */
    public static Object evaluate(String expression, Object[] arguments, int ruleId) {
        if (null == expression || expression.isEmpty()) {
            return null;
        }
        if (arguments == null) {
            arguments = new Object[0];
        }
        Map<String, Object> context = new HashMap<String, Object>(1);
        context.put(ARGUMENT_KEY, arguments);
        try {
            // Prefixing is all or nothing: if the expression already holds ARGS[ anywhere, it is
            // used as written, so a bare [1] elsewhere in it stays unprefixed.
            if (!expression.contains(ARGUMENT_KEY + "[")) {
                expression = prefixArguments(expression);
            }

            // The keyword check runs on the prefixed text; outside control mode a hit is only
            // logged and evaluation goes on.
            if (MvelCheckKeywordsHolder.isCheckKeywords()
                && MvelCheckKeywordsHolder.isKeywords(expression)) {
                if (MvelCheckKeywordsHolder.isControl()) {
                    LogUtil.DEFAULT.error("[monitor] reject expression=" + expression
                                          + " in blacklist, ruleId=" + ruleId);
                    return null;
                } else {
                    LogUtil.DEFAULT.error("[monitor] ignore expression=" + expression
                                          + " in blacklist, ruleId=" + ruleId);
                }

            }

            // Two threads may compile the same new expression at once; the two results are
            // equivalent, and the last put is the one kept.
            Serializable compiledExpression = getCompiledExpression(expression);
            return MVEL.executeExpression(compiledExpression, context);
        } catch (Exception e) {
            LogUtil.DEFAULT.error("Error Evaluating expression=" + expression + ", ruleId="
                                  + ruleId, e);
            return null;
        }
    }

    /**
     * "[0].list[1] == '['" becomes "ARGS[0].list[1] == '['".
     */
    protected static String prefixArguments(String expression) {
        // Quoted literals match the first group and are written back through $1, which consumes
        // them, so brackets inside a literal are never rewritten; e.g. size([0]) becomes
        // size(ARGS[0]), while foo()[0] is kept.
        Matcher matcher = ARGUMENT_INDEX.matcher(expression);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(result, null != matcher.group(1) ? "$1" : ARGUMENT_KEY + "[");
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Compile errors propagate to evaluate, which logs them and returns null.
     */
    private static Serializable getCompiledExpression(String expression) {
        Serializable compiledExpression = compiledExpressionMap.get(expression);
        if (compiledExpression == null) {
            compiledExpression = MVEL.compileExpression(expression);
            compiledExpressionMap.put(expression, compiledExpression);
        }
        return compiledExpression;
    }

    /**
     * 通过rangeKey 获取rangeValues的list值，然后判断rangeValue里面是否存在rangeKey的值
     * @param paramConfig
     * @param realValue
     * @return
     */
    public static boolean acceptRangeValue(ParamConfig paramConfig, Object realValue) {
        // Any compare other than the exact string IN is treated as NOT_IN. All whitespace is
        // stripped from the list and the value is matched via String.valueOf, so a null value
        // matches an entry reading null; e.g. "a, b ,c" with IN and "b" gives true, and with
        // NOT_IN gives false. A null config or empty value accepts.
        if (paramConfig != null && !StringUtils.isEmpty(paramConfig.getValue())) {
            String compare = IN.equals(paramConfig.getCompare()) ? IN : NOT_IN;
            String valuesWithoutWhitespace = paramConfig.getValue().replaceAll("\\s+", "");
            String[] rangeValues = valuesWithoutWhitespace.split(",");
            boolean isContained = false;
            for (String rangeValue : rangeValues) {
                if (rangeValue.equals(String.valueOf(realValue))) {
                    isContained = true;
                    break;
                }
            }
            if (compare.equals(NOT_IN)) {
                isContained = !isContained;
            }
            return isContained;
        }
        return true;
    }

    /**
     * 基于调用方应用名的准入
     * @param callerApps
     * @param configCompare
     * @return
     */
    public static boolean acceptCallerApps(List<String> callerApps, String configCompare) {
        if (null == callerApps || callerApps.isEmpty()) {
            return true;
        }
        // NOT_IN matches in any case; any other configCompare, null included, means IN.
        String compare = NOT_IN.equalsIgnoreCase(configCompare) ? NOT_IN : IN;
        try {
            String callApp = TracerContextUtil.getCallerAppName();
            // A caller with no app name is rejected under both IN and NOT_IN, and so is any
            // failure while reading the name.
            if (null == callApp || callApp.isEmpty()) {
                return false;
            }
            boolean isContained = callerApps.contains(callApp);
            if (NOT_IN.equals(compare)) {
                isContained = !isContained;
            }
            return isContained;
           
        } catch (Throwable e) {
            LogUtil.DEFAULT.warn("TracerContextUtil.getCallerAppName failed: " +e.getMessage());
            return false;
        }
    }

    /**
     * composer must be non-null; any value other than && or || returns previous unchanged, so
     * (true, false, "AND") gives true.
     */
    public static boolean combineResult(boolean previous, boolean now, String composer) {
        if (composer.equals(AND)) {
            return previous && now;
        } else if (composer.equals(OR)) {
            return previous || now;
        } else {
            return previous;
        }
    }

    public static boolean checkIfRange(String composer) {
        return ranges.contains(composer);
    }

    /**
     * paramConfig must be non-null; its compare alias picks the Compare, which receives realValue
     * first and the configured value second.
     */
    public static boolean checkSingleValue(ParamConfig paramConfig, String realValue) {
        String compare = paramConfig.getCompare();
        String value = paramConfig.getValue();

        return compare(compare, realValue, value);
    }

    private static boolean compare(String name, String value1, String value2) {
        return getCompare(name).compare(value1, value2);
    }

    private static Compare getCompare(String compare) {
        String key = mappings.get(compare);
        if (key == null) {
            key = "EQUALS";
        }

        return compares.get(key);
    }

    /**
     * A value1 of exactly -1 gives false before any comparison, and any compareType other than GT
     * or LT is compared as GT; a null value throws NullPointerException on unboxing.
     */
    public static boolean compareWithDouble(CompareType compareType, Double value1, Double value2) {
        if (value1 == -1d) {
            return false;
        }
        switch (compareType) {
            case GT:
                return value1 > value2;
            case LT:
                return value1 < value2;
            default:
                return value1 > value2;
        }
    }

    /**
     * 参数限流
     * @return
     */
    public static boolean acceptLimitBaseParams(List<ParamConfig> baseParamConfigs,
                                                String relation, Object[] arguments, Integer ruleId) {
        if (baseParamConfigs == null || baseParamConfigs.isEmpty()) {
            return true;
        }
        // The loop uses OR only when relation reads OR in any case; anything else, null or blank
        // included, combines with AND.
        String composer = AND;
        if (org.springframework.util.StringUtils.hasText(relation)
            && relation.equalsIgnoreCase("OR")) {
            composer = OR;
        }
        // Stays null until the first config is checked; seeding it with the first result and then
        // combining that result with itself leaves it unchanged under both composers.
        Boolean finalResult = null;
        for (ParamConfig paramConfig : baseParamConfigs) {
            if (paramConfig != null && !StringUtils.isEmpty(paramConfig.getValue())) {
                // The key is itself an MVEL expression over ARGS; when it fails, realValue is null
                // and compares as the string null.
                Object realValue = evaluate(paramConfig.getKey(), arguments, ruleId);
                boolean currentResult = checkIfRange(paramConfig.getCompare()) ? acceptRangeValue(
                    paramConfig, realValue) : acceptParamValue(paramConfig, realValue);
                if (finalResult == null) {
                    finalResult = currentResult;
                }
                finalResult = combineResult(finalResult, currentResult, composer);
                // The loop returns as soon as the outcome is fixed, at the first match under OR or
                // the first miss under AND; e.g. AND over [match, miss, match] stops at the second
                // config.
                if (OR.equals(composer) && finalResult) {
                    return true;
                }
                if (AND.equals(composer) && !finalResult) {
                    return false;
                }
            } else {
                //如果paramConfig为空，则规则匹配
                LogUtil.DEFAULT.info("paramConfig is empty, ruleId=" + ruleId);
                // The whole rule is accepted at once, whatever the later entries hold.
                return true;
            }
        }
        if (null == finalResult) {
            return true;
        }
        return finalResult;
    }

    /**
     * 参数限流
     * @return
     */
    public static boolean acceptUrlResourceBaseParams(UrlResource urlResource,
                                                      List<ParamConfig> baseParamConfigs,
                                                      String paramRelation) {
        if (baseParamConfigs == null || baseParamConfigs.isEmpty()) {
            return true;
        }
        String composer = AND;
        if (StringUtils.isNotBlank(paramRelation) && paramRelation.equalsIgnoreCase("OR")) {
            composer = OR;
        }
        Boolean finalResult = null;
        // Unlike acceptLimitBaseParams, entries with empty values are not skipped and there is no
        // BYKEY mode; every compare works on the string found for the key.
        for (ParamConfig limitParamConfig : baseParamConfigs) {
            //优先获取参数值，找不到再去找header
            String realValue = urlResource.getValue(limitParamConfig.getKey());
            // A blank parameter value, not only a missing one, falls through to the header of the
            // same name.
            if (StringUtils.isBlank(realValue)) {
                realValue = urlResource.getHeaderValue(limitParamConfig.getKey());
            }
            boolean currentResult = checkIfRange(limitParamConfig.getCompare()) ? acceptRangeValue(
                limitParamConfig, realValue)
                    : checkSingleValue(limitParamConfig, realValue);
            if (finalResult == null) {
                finalResult = currentResult;
            }
            finalResult = combineResult(finalResult, currentResult, composer);
            if (OR.equals(composer) && finalResult) {
                return finalResult;
            }
            if (AND.equals(composer) && !finalResult) {
                return false;
            }
        }
        if (null == finalResult) {
            return true;
        }
        return finalResult;
    }

    /**
    * 参数值准入
    * @return
    */
    private static boolean acceptParamValue(ParamConfig paramConfig, Object realValue) {
        String configValue = paramConfig.getValue();
        String compare = paramConfig.getCompare();
        String checkMode = paramConfig.getCheckMode();
        boolean currentResult = false;
        // BYKEY mode only tests presence: a compare that maps to EQUALS (or to nothing) accepts a
        // non-null value, NOTEQUALS accepts null, and the configured value is ignored. The other
        // modes pass the value through String.valueOf, so null compares as null.
        if (CheckMode.BYKEY.getCode().equalsIgnoreCase(checkMode)) {
            //自定义key准入模式
            String checkModeKey = mappings.get(compare);
            if (checkModeKey == null) {
                checkModeKey = "EQUALS";
            }
            currentResult = (checkModeKey.equals("EQUALS") ? realValue != null : realValue == null);
        } else {
            currentResult = compare(compare, String.valueOf(realValue), configValue);
        }
        return currentResult;
    }

}
