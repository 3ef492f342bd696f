package com.alipay.guardian.client.engine.inject;

import com.alipay.guardian.client.impl.AbstractEngineConfig;

/**
 * InjectEngineConfig
 *
 */
public class InjectEngineConfig extends AbstractEngineConfig {

}
