/*
 * Keeps per-thread state: a map from resource id to the ActionResult produced for it, and a set of
 * Method objects marked on the current thread. Both are created lazily on first write and stay
 * bound to the thread until cleared, so each set or put needs a matching clear or remove on the
 * same thread.
 */
package com.alipay.guardian.client.util;

import com.alipay.guardian.client.spi.ActionResult;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GuardianContextHolder {
    private static ThreadLocal<Map<String, ActionResult>> resourceResultContext = new ThreadLocal<Map<String, ActionResult>>();
    private static ThreadLocal<Set<Method>>               invokedMethods         = new ThreadLocal<Set<Method>>();

    public static ActionResult getActionResult(String resourceId) {
        Map<String, ActionResult> map = resourceResultContext.get();
        if (map == null) {
            return null;
        }
        return map.get(resourceId);
    }

    /**
     * Overwrites any earlier result for the same resourceId on this thread.
     */
    public static void setActionResult(String resourceId, ActionResult result) {
        Map<String, ActionResult> map = resourceResultContext.get();
        if (map == null) {
            map = new HashMap<String, ActionResult>(3);
            resourceResultContext.set(map);
        }
        map.put(resourceId, result);
    }

    /**
     * Removes only the entry; the emptied map stays bound to the thread.
     */
    public static void clearActionResult(String resourceId) {
        Map<String, ActionResult> map = resourceResultContext.get();
        if (map != null) {
            map.remove(resourceId);
        }
    }

    public static boolean isInvokedMethod(Method method) {
        Set<Method> set = invokedMethods.get();
        return set != null && set.contains(method);
    }

    public static void putInvokedMethod(Method method) {
        Set<Method> set = invokedMethods.get();
        if (set == null) {
            set = new HashSet<Method>();
            invokedMethods.set(set);
        }
        set.add(method);
    }

    public static void removeInvokedMethod(Method method) {
        Set<Method> set = invokedMethods.get();
        if (set == null) {
            return;
        }
        set.remove(method);

        // Unbinding the set once it is empty sends isInvokedMethod down its null path and makes
        // the next put start a fresh set.
        if (set.isEmpty()) {
            invokedMethods.set(null);
        }
    }
}
