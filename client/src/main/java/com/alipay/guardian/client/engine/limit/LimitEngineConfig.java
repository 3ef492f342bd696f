package com.alipay.guardian.client.engine.limit;

import com.alipay.guardian.client.impl.AbstractEngineConfig;

/**
 * <p> LimitEngineConfig
 *
*/


public class LimitEngineConfig extends AbstractEngineConfig {

}
