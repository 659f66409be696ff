package com.google.firebase.p;

import android.content.Context;

/**
 * A component factory that asks a version provider for the version and wraps it in an f_2.
 */
final class g_2 implements com.google.firebase.components.h_2 {
  private final String a;
  private final h_2.a_2 b;

  private g_2(
      String name, h_2.a_2 versionProvider) {
    a = name;
    b = versionProvider;
  }

  public static com.google.firebase.components.h_2 b(
      String name, h_2.a_2 versionProvider) {
    return new g_2(name, versionProvider);
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    // Gets the Context from the container on every call, passes it to the provider, and pairs the
    // result with the name.
    return f_2.a(
        a, b.a(container.a(Context.class)));
  }
}
