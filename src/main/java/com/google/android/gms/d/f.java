package com.google.android.gms.d;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A task that completes once, with a result (b) or a failure (a), and then hands itself to every
 * listener added to it, also to one added after it completed.
 */
public final class f<TResult> extends e<TResult> {
   private final Object lock = new Object();
   private final List<o<TResult>> listeners = new ArrayList<o<TResult>>();
   private boolean complete;
   private TResult result;
   private Exception exception;

   public final e<TResult> a(Activity activity, c<? super TResult> listener) {
      return a(g.a, listener);
   }

   public final e<TResult> a(Executor executor, b listener) {
      return add(new k<TResult>(executor, listener));
   }

   public final e<TResult> a(Executor executor, c<? super TResult> listener) {
      return add(new m<TResult>(executor, listener));
   }

   public final boolean a() {
      synchronized(lock) {
         return complete;
      }
   }

   public final boolean b() {
      synchronized(lock) {
         return complete && exception == null;
      }
   }

   public final TResult c() {
      synchronized(lock) {
         return result;
      }
   }

   public final Exception d() {
      synchronized(lock) {
         return exception;
      }
   }

   /** Completes the task with a result. */
   public final void b(TResult value) {
      complete(value, null);
   }

   /** Completes the task with a failure. */
   public final void a(Exception failure) {
      complete(null, failure);
   }

   private void complete(TResult value, Exception failure) {
      List<o<TResult>> pending;
      synchronized(lock) {
         if(complete) {
            return;
         }
         complete = true;
         result = value;
         exception = failure;
         pending = new ArrayList<o<TResult>>(listeners);
         listeners.clear();
      }
      for(o<TResult> listener : pending) {
         listener.a(this);
      }
   }

   private e<TResult> add(o<TResult> listener) {
      boolean done;
      synchronized(lock) {
         done = complete;
         if(!done) {
            listeners.add(listener);
         }
      }
      if(done) {
         listener.a(this);
      }
      return this;
   }
}
