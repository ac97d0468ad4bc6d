/*
 * Pairs an OnSuccessListener with its executor for one task. On a successful completion it posts
 * an OnSuccessRunnable, which delivers the task's result; on a failure it does nothing. cancel
 * nulls the listener under lock, so a callback not yet run by then is skipped both here and in the
 * runnable.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class OnSuccessCompletionListener<TResult> implements TaskCompletionListener<TResult> {
   final Object lock = new Object();
   private final Executor executor;
   /**
    * Typed ? super TResult so a listener for a supertype, such as the OnSuccessListener<Object> of
    * Tasks.Listener, accepts any result.
    */
   OnSuccessListener<? super TResult> listener;

   public OnSuccessCompletionListener(Executor executor, OnSuccessListener<? super TResult> listener) {
      this.executor = executor;
      this.listener = listener;
   }

   public final void cancel() {
      synchronized(this.lock) {
         this.listener = null;
      }
   }

   /**
    * Same pattern as OnFailureCompletionListener, except it reacts only when task.isSuccessful()
    * is true.
    */
   public final void onComplete(Task<TResult> task) {
      if(task.isSuccessful()) {
         synchronized(this.lock) {
            if(this.listener == null) {
               return;
            }
         }
         // Dispatch happens outside the lock, on the executor.
         this.executor.execute(new OnSuccessRunnable(this, task));
      }
   }
}
