/*
 * Stand-in for the config center's client (not served by any registry): marks a field whose value
 * the config center pushes through its setter.
 */
package com.alipay.drm.client.api.annotation;

import com.alipay.drm.client.policy.constants.DrmPolicyEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DAttribute {

    String description() default "";

    String globalScope() default "";

    DrmPolicyEnum policy() default DrmPolicyEnum.ROUTE_CLIENT;
}
