package com.google.firebase.k.i;

import com.google.firebase.k.f_2;
import com.google.firebase.k.g_2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds data encoders that pick the encoder to use by the class of the instance to be encoded.
 * Classes without a registered encoder are handled by the fallback encoder, which fails.
 */
public final class d_2 implements com.google.firebase.k.h.b_2 {

  private static final com.google.firebase.k.d_2<Object> e = a_2.b();
  private static final f_2<String> f = (value, context) -> context.e(value);
  private static final f_2<Boolean> g = (value, context) -> context.f(value);
  private static final b_2 h = new b_2();

  /**
   * A class is in at most one of a and b, because l() and m() each remove the class from the other
   * map.
   */
  private final Map<Class<?>, com.google.firebase.k.d_2<?>> a = new HashMap<>();

  private final Map<Class<?>, f_2<?>> b = new HashMap<>();

  /**
   * Used for any class found in neither map; it starts as the failing fallback encoder.
   */
  private com.google.firebase.k.d_2<Object> c = e;

  private boolean d = false;

  /**
   * Register encoders for String, Boolean and Date
   */
  public d_2() {
    // A later l() for String, Boolean or Date replaces these value encoders with an object
    // encoder.
    m(String.class, f);
    m(Boolean.class, g);
    m(Date.class, h);
  }

  /**
   * Registers an object encoder for the given class.
   *
   * @return this registry
   */
  @Override
  public com.google.firebase.k.h.b_2 a(Class type, com.google.firebase.k.d_2 encoder) {
    l(type, encoder);
    return this;
  }

  /**
   * Build an encoder that uses the encoders registered so far
   */
  public com.google.firebase.k.a_2 f() {
    return new com.google.firebase.k.a_2() {
      @Override
      public String a(Object obj) {
        StringWriter stringWriter = new StringWriter();
        try {
          // An IOException from an encoder is dropped, and whatever was written before it is
          // returned.
          b(obj, stringWriter);
        } catch (IOException ignored) {
          // ignored.
        }
        return stringWriter.toString();
      }

      @Override
      public void b(Object obj, Writer writer) throws IOException {
        e_2 encoderContext =
            new e_2(
                writer,
                d_2.this.a,
                d_2.this.b,
                d_2.this.c,
                d_2.this.d
            );
        encoderContext.k(obj, false);
        encoderContext.t();
      }
    };
  }

  /**
   * Lets the given configurator register its encoders
   */
  public d_2 g(com.google.firebase.k.h.a_2 configurator) {
    configurator.a(this);
    return this;
  }

  /**
   * Sets the flag passed on to the encoders built by this builder.
   */
  public d_2 h(boolean flag) {
    d = flag;
    return this;
  }

  /**
   * Register an object encoder for a given class.
   */
  public <T> d_2 l(
      Class<T> clazz, com.google.firebase.k.d_2<? super T> encoder) {
    a.put(clazz, encoder);
    // Drops any value encoder for the class so the new object encoder is the only one.
    b.remove(clazz);
    return this;
  }

  /**
   * Register a value encoder for a given class.
   */
  public <T> d_2 m(
      Class<T> clazz, f_2<? super T> encoder) {
    b.put(clazz, encoder);
    // Drops any object encoder for the class so the new value encoder is the only one.
    a.remove(clazz);
    return this;
  }

  private static final class b_2 implements f_2<Date> {
    private static final DateFormat a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        Locale.US);

    static {
      // UTC makes the literal 'Z' suffix correct; for example, Date(0) formats as
      // 1970-01-01T00:00:00.000Z.
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date date, g_2 encoderContext) throws IOException {
      encoderContext.e(a.format(date));
    }
  }
}
