package misuse;

import demo.api.Greeter;
import xyz.norbenex.jet.Component;

/** Misuse: the processor cannot instantiate an abstract class, so javac fails with its error. */
@Component(Greeter.class)
public abstract class AbstractGreeter implements Greeter {
}
