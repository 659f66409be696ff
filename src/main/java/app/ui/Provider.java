/*
 * A supplier of T, usable as a lambda and read with get().
 */
package app.ui;

@FunctionalInterface
public interface Provider<T> {

    T get();
}
