/*
 * Stand-in for the config center's client (not served by any registry): marks a class whose
 * @DAttribute fields the config center pushes; id prefixes their keys.
 */
package com.alipay.drm.client.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DResource {

    String id();

    String description() default "";
}
