package com.alipay.guardian.client.sofalite.limit;

/**
 * The guarded service of the engine tests.
 */
public interface DemoService {

    String greet(String name);

    String greet(String name, int times);

    String other(String name);
}
