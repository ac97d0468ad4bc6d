/*
 * Keeps a task's outcome under one lock and fans it out to its completion listeners. setResult or
 * setException calls complete, which records the outcome only the first time and then calls every
 * listener registered so far. add either queues a listener or, when the outcome is already there,
 * calls it at once. Each listener gets onComplete exactly once and decides from isSuccessful
 * whether to post its callback on its executor.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A task that completes once, with a result or a failure, and then hands itself to every
 * listener added to it, also to one added after it completed.
 */
public final class CompletableTask<TResult> extends Task<TResult> {
   /**
    * Guards complete, result, exception and listeners; every getter reads under it, so a thread
    * other than the completing one sees the values complete wrote.
    */
   private final Object lock = new Object();
   private final List<TaskCompletionListener<TResult>> listeners = new ArrayList<TaskCompletionListener<TResult>>();
   private boolean complete;
   private TResult result;
   private Exception exception;

   /**
    * The activity is not read: the listener always runs on the main thread through
    * TaskExecutors.MAIN_THREAD.
    */
   public final Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
      return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
   }

   public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
      return add(new OnFailureCompletionListener<TResult>(executor, listener));
   }

   public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
      return add(new OnSuccessCompletionListener<TResult>(executor, listener));
   }

   public final boolean isComplete() {
      synchronized(lock) {
         return complete;
      }
   }

   public final boolean isSuccessful() {
      synchronized(lock) {
         return complete && exception == null;
      }
   }

   public final TResult getResult() {
      synchronized(lock) {
         return result;
      }
   }

   public final Exception getException() {
      synchronized(lock) {
         return exception;
      }
   }

   /** Completes the task with a result. */
   public final void setResult(TResult value) {
      complete(value, null);
   }

   /** Completes the task with a failure. */
   public final void setException(Exception failure) {
      complete(null, failure);
   }

   private void complete(TResult value, Exception failure) {
      List<TaskCompletionListener<TResult>> pending;
      synchronized(lock) {
         // A second completion is dropped, so setResult("first") then setResult("second") keeps
         // "first"; setException(null) leaves exception null, so that task reads as successful.
         if(complete) {
            return;
         }
         complete = true;
         result = value;
         exception = failure;
         // The listeners are copied and cleared while locked and called only after the lock is
         // released, so listener code never runs while holding it.
         pending = new ArrayList<TaskCompletionListener<TResult>>(listeners);
         listeners.clear();
      }
      for(TaskCompletionListener<TResult> listener : pending) {
         listener.onComplete(this);
      }
   }

   private Task<TResult> add(TaskCompletionListener<TResult> listener) {
      boolean done;
      synchronized(lock) {
         done = complete;
         if(!done) {
            listeners.add(listener);
         }
      }
      // done was read under the lock, so each listener is either in the snapshot complete takes or
      // called here, never both and never neither.
      if(done) {
         listener.onComplete(this);
      }
      return this;
   }
}
