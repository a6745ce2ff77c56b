/*
 * Declares next(), returning an int; StepCounter is marked @Component for it.
 */
package demo.api;

public interface Counter {
    int next();
}
