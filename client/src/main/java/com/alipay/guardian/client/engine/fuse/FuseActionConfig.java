package com.alipay.guardian.client.engine.fuse;

import com.alipay.guardian.client.config.ActionConfig;

/**
 * FuseActionConfig
 *
 */
@Deprecated
public class FuseActionConfig extends ActionConfig {
}
