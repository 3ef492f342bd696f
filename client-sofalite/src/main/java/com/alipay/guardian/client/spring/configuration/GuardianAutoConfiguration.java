package com.alipay.guardian.client.spring.configuration;

import com.alipay.guardian.client.impl.GuardianInterceptor;
import com.alipay.guardian.client.rule.GuardianFactory;
import com.alipay.guardian.client.sofalite.GuardianExtendInterceptor;
import com.alipay.guardian.client.sofalite.drm.GuardianDrm;
import com.alipay.guardian.client.sofalite.limit.LimitGuardianFactory;
import com.alipay.guardian.client.sofalite.limit.LimitInterceptEngine;

import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Wires the limit engine: the factory that GuardianDrm rebuilds from the config center's rules,
 * the engine and interceptor that evaluate them, and guardianExtendInterceptor, which an
 * application names in a proxy creator and which the RPC and MVC filters look up.
 */
@Configuration
public class GuardianAutoConfiguration {

	@Bean
	public LimitGuardianFactory limitGuardianFactory() {
		return new LimitGuardianFactory();
	}

	@Bean
	public LimitInterceptEngine limitInterceptEngine(LimitGuardianFactory limitGuardianFactory) {
		LimitInterceptEngine limitInterceptEngine = new LimitInterceptEngine();
		limitInterceptEngine.setLimitGuardianFactory(limitGuardianFactory);
		return limitInterceptEngine;
	}

	@Bean
	public GuardianInterceptor guardianInterceptor(LimitInterceptEngine limitInterceptEngine) {
		GuardianInterceptor guardianInterceptor = new GuardianInterceptor();
		guardianInterceptor.getInterceptEngineList().add(limitInterceptEngine);
		return guardianInterceptor;
	}

	@Bean
	public GuardianExtendInterceptor guardianExtendInterceptor(GuardianInterceptor guardianInterceptor) {
		GuardianExtendInterceptor guardianExtendInterceptor = new GuardianExtendInterceptor();
		guardianExtendInterceptor.setGuardianInterceptor(guardianInterceptor);
		return guardianExtendInterceptor;
	}

	@Bean(initMethod = "init")
	public GuardianDrm guardianDrm(LimitGuardianFactory limitGuardianFactory) {
		GuardianDrm guardianDrm = new GuardianDrm();
		guardianDrm.setRuleFactories(Collections.<GuardianFactory> singletonList(limitGuardianFactory));
		return guardianDrm;
	}
}
