/*
 * Declares a single method, name(), that returns a String to callers.
 */
package demo.legacy;

public interface LegacyService {
    String name();
}
