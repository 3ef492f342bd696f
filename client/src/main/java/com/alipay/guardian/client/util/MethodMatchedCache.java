/*
 * Caches, per Method, whether it matched, with separate flags for Spring proxy invocations and for
 * other MethodInvocations. put stores one entry per Method through putIfAbsent and sets the flag
 * for its kind. isMatched returns null when the Method, or that kind of invocation, has not been
 * recorded. refreshMethodMatchedMap drops all entries by swapping in a new map.
 */
package com.alipay.guardian.client.util;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.ProxyMethodInvocation;

public class MethodMatchedCache {

    /**
     * Each flag stays null until put records it for its invocation kind.
     */
    public static class MatchItem {
        Boolean notAopMatch;
        Boolean aopMatch;
    }

    private static ConcurrentHashMap<Method, MatchItem> methodMatchedMap = new ConcurrentHashMap<Method, MatchItem>(
                                                                             512);

    public static void refreshMethodMatchedMap() {
        methodMatchedMap = new ConcurrentHashMap<Method, MatchItem>(512);
    }

    public static void put(MethodInvocation methodInvocation, boolean accept) {
        MatchItem matchItem = methodMatchedMap.get(methodInvocation.getMethod());
        if (null == matchItem) {
            matchItem = new MatchItem();
            // When another thread stored an entry first, that entry is used, so both writes land
            // on the same item.
            MatchItem exist = methodMatchedMap.putIfAbsent(methodInvocation.getMethod(), matchItem);
            if (null != exist) {
                matchItem = exist;
            }
        }
        if (methodInvocation instanceof ProxyMethodInvocation) {
            matchItem.aopMatch = accept;
        } else {
            matchItem.notAopMatch = accept;
        }
    }

    public static Boolean isMatched(MethodInvocation methodInvocation) {
        MatchItem matchItem = methodMatchedMap.get(methodInvocation.getMethod());
        if (null == matchItem) {
            return null;
        }
        return methodInvocation instanceof ProxyMethodInvocation ? matchItem.aopMatch
            : matchItem.notAopMatch;
    }

}
