/*
 * Single-method test used by CollectionUtils to select list items.
 */
package com.brarotro.webrtc.sdk.impl.b;

@FunctionalInterface
public interface Predicate<T> {
  boolean test(T t);
}
