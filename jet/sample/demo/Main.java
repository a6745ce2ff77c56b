package demo;

import demo.api.Counter;
import demo.api.Counter_Factory;
import demo.api.Greeter;
import demo.api.Greeter_Factory;

/** Gets each implementation through the factory that the processor generated for its interface. */
public class Main {
    public static void main(String[] args) {
        Greeter greeter = new Greeter_Factory().create();
        System.out.println(greeter.getClass().getName() + ": " + greeter.greet("jet"));
        Counter counter = new Counter_Factory().create();
        counter.next();
        System.out.println(counter.getClass().getName() + ": " + counter.next());
    }
}
