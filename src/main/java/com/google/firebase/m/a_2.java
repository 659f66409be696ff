package com.google.firebase.m;

import android.content.Context;

/** A provider that obtains the g_2 instance for a given Context. */
final class a_2 implements com.google.firebase.n.b_2 {

  private final Context a;

  private a_2(Context context) {
    a = context;
  }

  public static com.google.firebase.n.b_2 a(Context context) {
    return new a_2(context);
  }

  @Override
  public Object get() {
    // Calls g_2.a on every get(); nothing is cached here.
    return g_2.a(a);
  }
}
