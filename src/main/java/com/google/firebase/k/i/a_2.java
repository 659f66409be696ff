package com.google.firebase.k.i;

/** Encoder used when no encoder is registered for the class of the passed instance. */
final class a_2 implements com.google.firebase.k.d_2 {
  /**
   * Holds no state, so one shared instance serves every caller; b() always returns it.
   */
  private static final a_2 a = new a_2();

  private a_2() {}

  public static com.google.firebase.k.d_2 b() {
    return a;
  }

  /**
   * Always fails, naming the class of the object that could not be encoded.
   */
  @Override
  public void a(Object obj, Object context) {
    // A null obj throws NullPointerException here rather than this exception.
    throw new com.google.firebase.k.b_2(
        "Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
