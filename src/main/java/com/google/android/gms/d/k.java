package com.google.android.gms.d;

import java.util.concurrent.Executor;

final class k<TResult> implements o<TResult> {
   final Object a = new Object();
   private final Executor c;
   b b;

   public k(Executor executor, b listener) {
      this.c = executor;
      this.b = listener;
   }

   public final void a() {
      synchronized(this.a) {
         this.b = null;
      }
   }

   public final void a(e<TResult> task) {
      if(!task.b()) {
         // Because of this null check under the lock, no j is scheduled once a() has cleared b.
         // The execution itself runs outside the lock.
         synchronized(this.a) {
            if(this.b == null) {
               return;
            }
         }
         this.c.execute(new j(this, task));
      }
   }
}
