/*
 * Parses and prints a pipe-separated value of the form mode|white list|black list, where each list
 * is comma-separated. parse fills the three fields from the columns, and toString writes them back
 * in the same layout.
 */
package com.alipay.guardian.client.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplitHolder {
    private String       mode      = "";

    private List<String> whiteList = new ArrayList<String>();

    private List<String> blackList = new ArrayList<String>();

    public String getMode() {
        return mode;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public List<String> getBlackList() {
        return blackList;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(mode);
        // With an empty white list but a non-empty black list, an extra | keeps the black list in
        // the third column; e.g. mode monitor with black list [x, y] prints monitor||x,y, which
        // parses back the same.
        if (whiteList.isEmpty()) {
            if (!blackList.isEmpty()) {
                builder.append("|");
            }
        } else {
            builder.append("|");
            for (int i = 0; i < whiteList.size(); i++) {
                builder.append(whiteList.get(i));
                if (i < whiteList.size() - 1) {
                    builder.append(",");
                }
            }
        }

        if (!blackList.isEmpty()) {
            builder.append("|");
            for (int i = 0; i < blackList.size(); i++) {
                builder.append(blackList.get(i));
                if (i < blackList.size() - 1) {
                    builder.append(",");
                }

            }
        }

        return builder.toString();

    }

    public static SplitHolder parse(String drmValue) {
        if (isBlank(drmValue)) {
            throw new IllegalArgumentException("参数为空");
        }
        // split drops trailing empty columns, so monitor|| parses like monitor and leaves both
        // lists empty.
        String[] column = drmValue.split("\\|");

        SplitHolder splitHolder = new SplitHolder();
        splitHolder.mode = column[0];

        if (column.length > 1 && isNotBlank(column[1])) {
            // Arrays.asList gives fixed-size lists, and entries are neither trimmed nor
            // deduplicated, so "a, b" yields a second entry with a leading space.
            splitHolder.whiteList = Arrays.asList(column[1].split(","));
        }
        if (column.length > 2 && isNotBlank(column[2])) {
            splitHolder.blackList = Arrays.asList(column[2].split(","));
        }
        return splitHolder;
    }

    /**
     * Same rule as the commons-lang isBlank: null, empty or all whitespace.
     */
    private static boolean isBlank(String str) {
        if (str == null)
            return true;
        int length;
        if ((length = str.length()) == 0)
            return true;
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
