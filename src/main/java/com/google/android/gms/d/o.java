package com.google.android.gms.d;

/**
 * A listener registration of a task: a(task) is called once the task completes, a() cancels it.
 */
interface o<TResult> {
   void a(e<TResult> task);

   void a();
}
