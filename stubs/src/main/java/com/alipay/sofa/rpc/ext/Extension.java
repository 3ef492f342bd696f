/*
 * Stand-in for the maker's RPC framework: names an extension, as listed in
 * META-INF/services/sofa-rpc/<extension type>.
 */
package com.alipay.sofa.rpc.ext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Extension {

    String value();
}
