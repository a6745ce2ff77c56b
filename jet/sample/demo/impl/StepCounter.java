/*
 * Each instance counts from zero, so successive next() calls return 1, 2, 3.
 */
package demo.impl;

import demo.api.Counter;
import xyz.norbenex.jet.Component;

@Component(Counter.class)
public class StepCounter implements Counter {
    private int count;

    @Override public int next() {
        return ++count;
    }
}
