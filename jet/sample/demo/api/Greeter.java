/*
 * Declares greet, mapping a name string to a greeting string.
 */
package demo.api;

public interface Greeter {
    String greet(String name);
}
