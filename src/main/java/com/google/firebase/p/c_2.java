package com.google.firebase.p;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

/**
 * Reports the given library versions followed by the versions registered in the registry.
 */
public class c_2 implements i {

  private final String a;
  private final d_2 b;

  c_2(
      Set<f_2> extraVersions,
      d_2 registry) {
    // The given versions are formatted once here, but the registry is read again on every a()
    // call.
    a = d(extraVersions);
    b = registry;
  }

  /** Gets the component for this service to be registered for dependency injection. */
  public static com.google.firebase.components.d_2<i> b() {
    com.google.firebase.components.d_2.b_2 builder =
        com.google.firebase.components.d_2.a(i.class);
    builder.b(q.j(f_2.class));
    builder.f(container -> new c_2(container.b(f_2.class), d_2.a()));
    return builder.d();
  }

  /**
   * Returns a string of name/version pairs separated by spaces.
   *
   * @param versionInfos a set of version info representing libraries.
   * @return a string showing libraries.
   */
  private static String d(Set<f_2> versionInfos) {
    StringBuilder result = new StringBuilder();
    Iterator<f_2> iterator = versionInfos.iterator();
    while (iterator.hasNext()) {
      f_2 info = iterator.next();
      // Two entries give "x/1 y/2", with a space only between pairs and none at the end.
      result.append(info.b()).append('/').append(info.c());
      if (iterator.hasNext()) {
        result.append(' ');
      }
    }
    return result.toString();
  }

  @Override
  public String a() {
    // An empty registry returns a unchanged, so no trailing space is added.
    if (b.b().isEmpty()) {
      return a;
    } else {
      return a + ' ' + d(b.b());
    }
  }
}
