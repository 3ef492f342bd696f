/*
 * Serves GET /hello with a greeting from the injected GreetingService, using "world" when no name
 * parameter is given. A RejectedExecutionException from the service becomes a 429 response; other
 * exceptions propagate unchanged.
 */
package com.alipay.guardian.example;

import java.util.concurrent.RejectedExecutionException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GreetingController {

    private final GreetingService greetingService;

    public GreetingController(GreetingService greetingService) {
        this.greetingService = greetingService;
    }

    @GetMapping("/hello")
    public ResponseEntity<String> hello(@RequestParam(defaultValue = "world") String name) {
        try {
            // The exception's message becomes the response body, so the caller sees the text the
            // guard put into it.
            return ResponseEntity.ok(greetingService.greet(name));
        } catch (RejectedExecutionException e) {
            // the guard refused the service call
            return ResponseEntity.status(HttpStatus.TOO_MANY_REQUESTS).body(e.getMessage());
        }
    }
}
