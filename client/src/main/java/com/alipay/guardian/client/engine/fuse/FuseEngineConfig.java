package com.alipay.guardian.client.engine.fuse;

import com.alipay.guardian.client.impl.AbstractEngineConfig;

/**
 * <p> FuseEngineConfig
 */
public class FuseEngineConfig extends AbstractEngineConfig {
}
