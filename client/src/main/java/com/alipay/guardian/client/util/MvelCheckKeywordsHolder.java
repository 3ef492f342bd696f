/*
 * Screens MVEL expression text against keyword lists parsed by SplitHolder and reports the mode,
 * which decides whether a hit is checked, only logged, or rejected. isKeywords is true when the
 * text contains any white-list entry and no black-list entry.
 */
package com.alipay.guardian.client.util;

/**
 * 黑白名单模式下的检查引擎
 *
 * 1. 当前支持黑名单，白名单，白名单+黑名单模式 2. mode指定模式 (monitor/control/false)
 * monitor模式下，黑名单仅仅做出日志错误提示  control模式为拦截模式 
 * false模式下，不会对表达式是否命中黑名单进行检验
 *
 */
public class MvelCheckKeywordsHolder {

    /**
     * Parsed as mode|white list|black list: mode monitor, five white-list words and an empty black
     * list, so any of those words flags an expression.
     */
    private static final String checkMvelBlackKeyWords = "monitor|ProcessBuilder,Runtime,invoke,eval,exec";
    /**
     * Public and non-final, so the rules can be replaced at runtime with another parsed value.
     */
    public static SplitHolder   keywordsHolder         = SplitHolder.parse(checkMvelBlackKeyWords);

    public static boolean isCheckKeywords() {
        return !"false".equalsIgnoreCase(keywordsHolder.getMode());
    }

    public static boolean isControl() {
        return "control".equalsIgnoreCase(keywordsHolder.getMode());
    }

    /**
     * 单词匹配方法
     * @param express
     * @return
     */
    public static boolean isKeywords(String express) {
        if (null == express || express.trim().isEmpty()) {
            return false;
        }

        boolean flag = inWhiteList(express);
        // 检查是否为黑名单关键字
        if (flag) {
            flag = !inBlackList(express);
        }

        return flag;

    }

    /**
     * 是否为白名单关键字
     * @param express
     * @return
     */
    private static boolean inWhiteList(String express) {
        for (String key : keywordsHolder.getWhiteList()) {
            // Matching is by substring, so ARGS[0].evaluate() hits eval.
            if (express.contains(key)) {
                return true;
            }
        }

        return false;

    }

    /**
     * 是否为黑名单关键字
     * @param express
     * @return
     */
    private static boolean inBlackList(String express) {
        for (String key : keywordsHolder.getBlackList()) {
            if (express.contains(key)) {
                return true;
            }
        }

        return false;

    }

}
