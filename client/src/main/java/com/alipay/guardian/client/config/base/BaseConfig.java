/*
 * The default validate accepts every config, and toString renders the object as a fastjson JSON
 * string.
 */
package com.alipay.guardian.client.config.base;

import com.alipay.guardian.fastjson.JSON;

public abstract class BaseConfig {
    public boolean validate() {
        return true;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
