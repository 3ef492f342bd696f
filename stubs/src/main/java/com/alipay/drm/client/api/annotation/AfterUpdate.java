/*
 * Stand-in for the config center's client (not served by any registry): the method called with
 * (attribute name, value) after a pushed value is set.
 */
package com.alipay.drm.client.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterUpdate {
}
