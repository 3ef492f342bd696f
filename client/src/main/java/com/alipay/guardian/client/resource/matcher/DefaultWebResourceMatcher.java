/*
 * Matches a request URI against configured keys, where one key may list several URLs separated by
 * semicolons.
 */
package com.alipay.guardian.client.resource.matcher;

import java.util.HashSet;
import java.util.Set;

/**
 * 默认的WEB资源匹配器
 *
 */
public class DefaultWebResourceMatcher {

    /**
     * 获取匹配的资源
     */
    public static Set<String> getMatchedResource(Set<String> resourceKeys, String baseName) {
        Set<String> matchedResources = new HashSet<String>();

        if (resourceKeys.contains(baseName)) {
            matchedResources.add(baseName);
        }

        //支持以分号分隔的多个URL
        for (String resourceKey : resourceKeys) {
            // The whole original key is added, not the piece, so key "/a.htm; /b.htm" with URI
            // /b.htm puts "/a.htm; /b.htm" in the result.
            String[] keyArray = resourceKey.split(";");
            for (String key : keyArray) {
                if (key.trim().equals(baseName)) {
                    matchedResources.add(resourceKey);
                }
            }
        }
        return matchedResources;
    }
}
