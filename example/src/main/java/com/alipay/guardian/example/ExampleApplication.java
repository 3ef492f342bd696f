/*
 * Starts a Spring Boot example app and wraps the bean named greetingService in a proxy whose calls
 * pass through the interceptor bean guardianExtendInterceptor.
 */
package com.alipay.guardian.example;

import org.springframework.aop.framework.autoproxy.BeanNameAutoProxyCreator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Puts the greetingService bean behind the guard: which beans to guard is the application's
     * choice.
     */
    @Bean
    public static BeanNameAutoProxyCreator guardianProxyCreator() {
        BeanNameAutoProxyCreator proxyCreator = new BeanNameAutoProxyCreator();
        proxyCreator.setBeanNames("greetingService");
        // The interceptor is given by name, not by reference, so a bean with this name must exist
        // in the context when the proxy is made.
        proxyCreator.setInterceptorNames("guardianExtendInterceptor");
        return proxyCreator;
    }
}
