/*
 * Supplies the two executors listeners are posted on: MAIN_THREAD queues the runnable on the main
 * looper to run later, while IMMEDIATE runs it before execute returns.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors for listeners: MAIN_THREAD runs on the main thread (listeners added with an Activity),
 * IMMEDIATE runs on the calling thread.
 */
public final class TaskExecutors {
   public static final Executor MAIN_THREAD = new Executor() {
      // Bound to the main looper when the class initializes, so posts from any thread queue there
      // and run only when that looper is processed, as Start and the tests do by idling it.
      private final Handler handler = new Handler(Looper.getMainLooper());

      public void execute(Runnable runnable) {
         handler.post(runnable);
      }
   };

   public static final Executor IMMEDIATE = new Executor() {
      public void execute(Runnable runnable) {
         runnable.run();
      }
   };
}
