package com.alipay.guardian.client.engine.limit;

import com.alipay.guardian.client.config.ActionConfig;

/**
 * LimitActionConfig
 *
 *
 */
@Deprecated
public class LimitActionConfig extends ActionConfig {
}
