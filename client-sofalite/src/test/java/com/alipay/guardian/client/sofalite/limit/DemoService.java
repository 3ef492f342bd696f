/*
 * Gives the engine tests a target to guard. The interface has an overloaded greet, a method taking
 * an object argument and a method no rule names. Demo counts the calls that reach it, so a test
 * can tell a call that ran from one the engine stopped.
 */
package com.alipay.guardian.client.sofalite.limit;

/**
 * The guarded service of the engine tests.
 */
public interface DemoService {

    String greet(String name);

    /**
     * This overload lets a rule whose baseName carries parameter types match one greet and not the
     * other.
     */
    String greet(String name, int times);

    String visit(Person person);

    String other(String name);

    /**
     * Lets a rule condition read a property of an argument, as the key [0].name does.
     */
    class Person {

        private final String name;

        public Person(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** counts the calls that reached it */
    class Demo implements DemoService {

        /**
         * Shared by all four methods, so it holds the total number of calls that reached this
         * target.
         */
        public final java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();

        @Override
        public String greet(String name) {
            calls.incrementAndGet();
            return "hi " + name;
        }

        @Override
        public String greet(String name, int times) {
            calls.incrementAndGet();
            return "hi " + name + " x" + times;
        }

        @Override
        public String visit(Person person) {
            calls.incrementAndGet();
            return "visit " + person.getName();
        }

        @Override
        public String other(String name) {
            calls.incrementAndGet();
            return "other " + name;
        }
    }
}
