package com.google.android.gms.d;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors for listeners: a runs on the main thread (listeners added with an Activity), b runs
 * on the calling thread.
 */
public final class g {
   public static final Executor a = new Executor() {
      private final Handler handler = new Handler(Looper.getMainLooper());

      public void execute(Runnable runnable) {
         handler.post(runnable);
      }
   };

   public static final Executor b = new Executor() {
      public void execute(Runnable runnable) {
         runnable.run();
      }
   };
}
