package com.alipay.guardian.client.engine.limit;

import com.alipay.guardian.client.config.ParamConfig;

/**
 * LimitExtParamConfig
 *
 */
@Deprecated
public class LimitExtParamConfig extends ParamConfig {
}
