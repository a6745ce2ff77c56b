package xyz.norbenex.jet;

/**
 * Implemented by every generated Iface_Factory; create() returns a new implementation instance.
 */
public interface ComponentFactory<T> {
    T create();
}
