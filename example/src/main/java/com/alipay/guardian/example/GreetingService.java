/*
 * Declares the greeting call that the controller, tests and RPC requests go through.
 */
package com.alipay.guardian.example;

public interface GreetingService {

    String greet(String name);
}
