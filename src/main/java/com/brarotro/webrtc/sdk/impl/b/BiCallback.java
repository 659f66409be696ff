/*
 * Callback that takes two values and returns nothing, usable as a lambda target.
 */
package com.brarotro.webrtc.sdk.impl.b;

@FunctionalInterface
public interface BiCallback<T1, T2> {
    void accept(T1 t1, T2 t2);
}
