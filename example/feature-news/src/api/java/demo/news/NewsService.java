/*
 * Declares a single method, headline(), that returns a String to callers.
 */
package demo.news;

public interface NewsService {
    String headline();
}
