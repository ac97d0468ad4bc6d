/*
 * Helpers over Task. getResult turns a finished task into its value or an ExecutionException.
 * addListener registers one Listener for both outcomes on the IMMEDIATE executor. AwaitListener
 * pairs with addListener so a thread can block on its latch until the task has completed either
 * way.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public final class Tasks {
   /**
    * Returns getResult() only when isSuccessful() is true; otherwise getException() is wrapped in
    * an ExecutionException.
    */
   public static <TResult> TResult getResult(Task<TResult> task) throws ExecutionException {
      // On a task not yet complete isSuccessful is false, so this throws, with a null cause.
      if(task.isSuccessful()) {
         return task.getResult();
      } else {
         throw new ExecutionException(task.getException());
      }
   }

   /**
    * With IMMEDIATE, an already completed task calls the listener before addListener returns; only
    * one of the two registrations fires, since each tests isSuccessful the opposite way.
    */
   public static void addListener(Task<?> task, Tasks.Listener listener) {
      task.addOnSuccessListener(TaskExecutors.IMMEDIATE, listener);
      task.addOnFailureListener(TaskExecutors.IMMEDIATE, listener);
   }

   public interface Listener extends OnFailureListener, OnSuccessListener<Object> {
   }

   public static final class AwaitListener implements Tasks.Listener {
      /**
       * The count of one means the first callback releases waiters, and later calls change
       * nothing.
       */
      public final CountDownLatch latch;

      private AwaitListener() {
         this.latch = new CountDownLatch(1);
      }

      /**
       * The public way to construct one; the byte value is not read.
       */
      public AwaitListener(byte ignored) {
         this();
      }

      public final void onFailure() {
         this.latch.countDown();
      }

      public final void onSuccess(Object result) {
         this.latch.countDown();
      }
   }
}
