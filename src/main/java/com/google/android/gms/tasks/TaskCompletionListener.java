/*
 * CompletableTask holds these in its list and calls onComplete on each exactly once.
 */
package com.google.android.gms.tasks;

/**
 * A listener registration of a task: onComplete(task) is called once the task completes, cancel()
 * cancels it.
 */
interface TaskCompletionListener<TResult> {
   void onComplete(Task<TResult> task);

   void cancel();
}
