package com.brarotro.webrtc.sdk.impl.b;

@FunctionalInterface
public interface Transformer<R, I> {
    R apply(I t);
}
