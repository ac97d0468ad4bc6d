/*
 * Abstract view of an asynchronous outcome: callers register success and failure listeners and
 * read completion state, result and exception. Each add method returns the task itself so calls
 * can be chained. CompletableTask supplies every abstract method; only the complete-listener
 * methods have bodies here.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {
   public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

   public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

   public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

   public abstract boolean isComplete();

   public abstract boolean isSuccessful();

   /**
    * Returns the stored value without checking success; Tasks.getResult is the form that turns a
    * failure into an exception.
    */
   public abstract TResult getResult();

   public abstract Exception getException();

   /**
    * Subclasses that do not override this or the executor variant below throw
    * UnsupportedOperationException when this kind of listener is added.
    */
   public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
      throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
   }

   public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
      throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
   }
}
