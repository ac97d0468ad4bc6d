/*
 * Runnable that OnFailureCompletionListener posts to its executor, so the failure callback runs on
 * the thread that executor picks, for example the calling thread with TaskExecutors.IMMEDIATE.
 */
package com.google.android.gms.tasks;

final class OnFailureRunnable implements Runnable {
   private OnFailureCompletionListener completionListener;
   private Task task;

   OnFailureRunnable(OnFailureCompletionListener source, Task task) {
      this.completionListener = source;
      this.task = task;
   }

   public final void run() {
      // Reads and calls the listener only while holding its lock, and skips the call when it is
      // null.
      synchronized(this.completionListener.lock) {
         if(this.completionListener.listener != null) {
            this.completionListener.listener.onFailure();
         }
      }
   }
}
