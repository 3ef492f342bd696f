/*
 * Registers a GuardianMvcFilter for every URL, but only in web applications, and passes it the
 * value of spring.application.name. That value is injected by @Value, which defaults to empty when
 * unset, and is read again in setEnvironment.
 */
package com.alipay.guardian.client.spring.configuration;

import com.alipay.guardian.client.spring.GuardianMvcFilter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@ConditionalOnWebApplication
public class GuardianMvcAutoConfiguration implements EnvironmentAware {

	@Value("${spring.application.name:}")
	private String appName;

	@Override
	public void setEnvironment(Environment environment) {
		String appName = environment.getProperty("spring.application.name");
		// A null or empty property leaves whatever @Value injected in place.
		if (null != appName && !appName.isEmpty()) {
			this.appName = appName;
		}
	}

	@Bean
    public FilterRegistrationBean guardianMvcFilter() {
    	FilterRegistrationBean registration = new FilterRegistrationBean();
    	GuardianMvcFilter guardianMvcFilter = new GuardianMvcFilter();
    	guardianMvcFilter.setAppName(this.appName);
        registration.setFilter(guardianMvcFilter);
        registration.addUrlPatterns("/*");
        registration.setName("guardianMvcFilter");
        // Lower order values run earlier, so this filter runs after any filter registered with an
        // order below 45001.
        registration.setOrder(45001);
        return registration;
    }
}
