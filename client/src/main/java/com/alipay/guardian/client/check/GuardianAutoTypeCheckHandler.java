/*
 * Resolves type names that fastjson finds in JSON against a white list held by the split holder.
 * Listed names are loaded with Class.forName and cached, and a name that cannot be loaded surfaces
 * as GuardianInnerException. Any other name is logged as an error and is then either rejected with
 * an exception in "control" mode or answered with null.
 */
package com.alipay.guardian.client.check;

import com.alipay.guardian.client.exception.GuardianInnerException;
import com.alipay.guardian.client.util.SplitHolder;
import com.alipay.guardian.client.util.log.LogUtil;
import com.alipay.guardian.fastjson.parser.ParserConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GuardianAutoTypeCheckHandler implements ParserConfig.AutoTypeCheckHandler {
    private final SplitHolder    splitHolder;
    /**
     * Cache of classes already loaded for listed names, so later lookups of the same name skip
     * both the log line and the class loading.
     */
    private Map<String, Class<?>> typeNameMap = new ConcurrentHashMap<String, Class<?>>();

    public GuardianAutoTypeCheckHandler(SplitHolder splitHolder) {
        this.splitHolder = splitHolder;
    }

    @Override
    public Class<?> handler(String typeName, Class<?> expectClass, int features) {
        if (splitHolder.getWhiteList().contains(typeName)) {
            try {
                Class<?> required = typeNameMap.get(typeName);
                if (null == required) {
                    LogUtil.DEFAULT.info("fastjson autotype: " + typeName);
                    required = Class.forName(typeName);
                    typeNameMap.put(typeName, required);
                }
                return required;
            } catch (ClassNotFoundException e) {
                throw new GuardianInnerException(e);
            }
        } else {
            LogUtil.DEFAULT.error("[monitor] fastjson check autotype no support type=" + typeName);
            // The mode is compared ignoring case; in any other mode an unlisted name is only
            // logged.
            if ("control".equalsIgnoreCase(splitHolder.getMode())) {
                throw new GuardianInnerException("fastjson check autotype no support type="
                                                 + typeName);
            }
        }
        return null;
    }
}
