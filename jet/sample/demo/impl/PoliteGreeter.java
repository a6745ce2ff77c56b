/*
 * Greets by wrapping the name: greet("jet") returns "Hello, jet!".
 */
package demo.impl;

import demo.api.Greeter;
import xyz.norbenex.jet.Component;

@Component(Greeter.class)
public class PoliteGreeter implements Greeter {
    @Override public String greet(String name) {
        return "Hello, " + name + "!";
    }
}
