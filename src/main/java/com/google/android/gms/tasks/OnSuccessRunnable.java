/*
 * Runnable posted by OnSuccessCompletionListener; it reads the result from the task when it runs,
 * not when posted, and a CompletableTask's result no longer changes once set, so both give the
 * same value.
 */
package com.google.android.gms.tasks;

final class OnSuccessRunnable implements Runnable {
   private OnSuccessCompletionListener completionListener;
   private Task task;

   OnSuccessRunnable(OnSuccessCompletionListener source, Task task) {
      this.completionListener = source;
      this.task = task;
   }

   public final void run() {
      // Reads and calls the listener only while holding its lock, and skips the call when it is
      // null.
      synchronized(this.completionListener.lock) {
         if(this.completionListener.listener != null) {
            this.completionListener.listener.onSuccess(this.task.getResult());
         }
      }
   }
}
