package com.google.android.gms.d;

import java.util.concurrent.Executor;

final class m<TResult> implements o<TResult> {
   final Object a = new Object();
   private final Executor c;
   c<? super TResult> b;

   public m(Executor executor, c<? super TResult> listener) {
      this.c = executor;
      this.b = listener;
   }

   public final void a() {
      synchronized(this.a) {
         this.b = null;
      }
   }

   /**
    * Same pattern as k, except it reacts only when task.b() is true.
    */
   public final void a(e<TResult> task) {
      if(task.b()) {
         synchronized(this.a) {
            if(this.b == null) {
               return;
            }
         }
         // Dispatch happens outside the lock, on executor c.
         this.c.execute(new n(this, task));
      }
   }
}
