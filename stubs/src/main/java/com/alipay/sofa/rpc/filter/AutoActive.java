/*
 * Stand-in for the maker's RPC framework: marks a filter as active on the consumer and/or provider
 * side.
 */
package com.alipay.sofa.rpc.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoActive {

    boolean consumerSide() default false;

    boolean providerSide() default false;
}
