package com.google.android.gms.d;

import android.app.Activity;

import java.util.concurrent.Executor;

public abstract class e<TResult> {
   public abstract e<TResult> a(Activity activity, c<? super TResult> listener);

   public abstract e<TResult> a(Executor executor, b listener);

   public abstract e<TResult> a(Executor executor, c<? super TResult> listener);

   public abstract boolean a();

   public abstract boolean b();

   public abstract TResult c();

   public abstract Exception d();

   /**
    * Subclasses that do not override this or the executor variant below throw
    * UnsupportedOperationException when this kind of listener is added.
    */
   public e<TResult> a(a<TResult> listener) {
      throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
   }

   public e<TResult> a(Executor executor, a<TResult> listener) {
      throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
   }
}
