package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

/**
 * Helpers for libraries to register their name and version as components.
 */
public class h_2 {

  /**
   * Returns a component that requires no dependencies.
   *
   * @param libraryName the name of the library
   * @param version the version of the library
   */
  public static com.google.firebase.components.d_2<?> a(String libraryName, String version) {
    // Wraps a fixed name and version, so the component needs nothing from the container.
    return com.google.firebase.components.d_2.g(f_2.a(libraryName, version), f_2.class);
  }

  /**
   * Returns a component that requires the Context as a dependency.
   *
   * <p>The Context is passed to the versionProvider to get the version information.
   *
   * @param libraryName the name of the library
   * @param versionProvider provides the version based on the Context
   */
  public static com.google.firebase.components.d_2<?> b(
      String libraryName, a_2<Context> versionProvider) {
    com.google.firebase.components.d_2.b_2 builder =
        com.google.firebase.components.d_2.h(f_2.class);
    // Needs the Context because g_2 reads it from the container to call the version provider.
    builder.b(q.i(Context.class));
    builder.f(g_2.b(libraryName, versionProvider));
    return builder.d();
  }

  /**
   * Gets the version string for a library from the given object.
   */
  public interface a_2<T> {
    String a(T context);
  }
}
