/*
 * Pairs an OnFailureListener with its executor as one TaskCompletionListener registration. When
 * its task completes without success it posts an OnFailureRunnable, which reads the listener again
 * under the shared lock when it runs. cancel clears the listener under that lock, so a failure
 * callback that has not run by then is dropped.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class OnFailureCompletionListener<TResult> implements TaskCompletionListener<TResult> {
   final Object lock = new Object();
   private final Executor executor;
   /**
    * Package-private and not final because OnFailureRunnable reads it and cancel sets it to null;
    * always accessed under lock.
    */
   OnFailureListener listener;

   public OnFailureCompletionListener(Executor executor, OnFailureListener listener) {
      this.executor = executor;
      this.listener = listener;
   }

   public final void cancel() {
      synchronized(this.lock) {
         this.listener = null;
      }
   }

   public final void onComplete(Task<TResult> task) {
      if(!task.isSuccessful()) {
         // Because of this null check under the lock, no OnFailureRunnable is scheduled once
         // cancel() has cleared the listener.
         // The execution itself runs outside the lock.
         synchronized(this.lock) {
            if(this.listener == null) {
               return;
            }
         }
         this.executor.execute(new OnFailureRunnable(this, task));
      }
   }
}
