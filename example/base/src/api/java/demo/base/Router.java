/*
 * Declares a single method, open, taking a route string and returning nothing.
 */
package demo.base;

public interface Router {
    void open(String route);
}
