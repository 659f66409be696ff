package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Reports which heartbeats are due, based on the stored state.
 */
public class d_2 implements f_2 {
  private static final ThreadFactory b =
      runnable -> new Thread(runnable, "heartbeat-information-executor");
  private com.google.firebase.n.b_2<g_2> a;

  d_2(
      final Context context,
      final Set<e_2> heartbeatSources
  ) {
    // The pool has no core thread and at most one thread, which stops after 30 seconds idle.
    this(
        new w(com.google.firebase.m.a_2.a(context)),
        heartbeatSources,
        new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            b
        )
    );
  }

  /**
   * Only the storage provider is kept; the sources and the executor are not used.
   *
   * @param storageProvider the provider for the storage
   * @param heartbeatSources the collection of heartbeat sources
   * @param executor the executor
   */
  d_2(
      com.google.firebase.n.b_2<g_2> storageProvider,
      Set<e_2> heartbeatSources,
      Executor executor
  ) {
    a = storageProvider;
  }

  /**
   * Returns the component to be registered with the component system.
   */
  public static com.google.firebase.components.d_2<f_2> b() {
    com.google.firebase.components.d_2.b_2 builder =
        com.google.firebase.components.d_2.a(f_2.class);
    builder.b(q.i(Context.class));
    builder.b(q.j(e_2.class));
    // Needs the Context and the set of all e_2 components.
    builder.f(container -> new d_2(container.a(Context.class), container.b(e_2.class)));
    return builder.d();
  }

  @Override
  public f_2.a_2 a(String heartbeatTag) {
    // One timestamp serves both checks, so they judge the same moment.
    long millis = System.currentTimeMillis();
    // Both checks always run, even when this one returns false.
    boolean shouldSendSdk = a.get().d(
        heartbeatTag,
        millis
    );
    boolean shouldSendGlobal = a.get().c(millis);

    // Both due gives COMBINED, one alone gives GLOBAL or SDK, and neither gives NONE.
    if (shouldSendSdk && shouldSendGlobal) {
      return f_2.a_2.COMBINED;
    } else if (shouldSendGlobal) {
      return f_2.a_2.GLOBAL;
    } else if (shouldSendSdk) {
      return f_2.a_2.SDK;
    }

    return f_2.a_2.NONE;
  }
}
