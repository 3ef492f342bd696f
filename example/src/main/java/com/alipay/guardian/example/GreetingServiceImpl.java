/*
 * Greets by prefixing the name, so "bob" gives "Hello, bob".
 */
package com.alipay.guardian.example;

import org.springframework.stereotype.Service;

@Service("greetingService")
public class GreetingServiceImpl implements GreetingService {

    @Override
    public String greet(String name) {
        return "Hello, " + name;
    }
}
