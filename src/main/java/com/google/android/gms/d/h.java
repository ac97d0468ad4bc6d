package com.google.android.gms.d;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public final class h {
   /**
    * Returns c() only when b() is true; otherwise d() is wrapped in an ExecutionException.
    */
   public static <TResult> TResult a(e<TResult> task) throws ExecutionException {
      if(task.b()) {
         return task.c();
      } else {
         throw new ExecutionException(task.d());
      }
   }

   public static void a(e<?> task, h.b listener) {
      task.a(g.b, (c)listener);
      task.a(g.b, (com.google.android.gms.d.b)listener);
   }

   public interface b extends com.google.android.gms.d.b, c<Object> {
   }

   public static final class a implements h.b {
      /**
       * The count of one means the first callback releases waiters, and later calls change
       * nothing.
       */
      public final CountDownLatch a;

      private a() {
         this.a = new CountDownLatch(1);
      }

      public a(byte ignored) {
         this();
      }

      public final void a() {
         this.a.countDown();
      }

      public final void a(Object result) {
         this.a.countDown();
      }
   }
}
