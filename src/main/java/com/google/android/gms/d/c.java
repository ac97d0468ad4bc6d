package com.google.android.gms.d;

/**
 * Success listener: called with the result once a task has completed successfully.
 */
public interface c<TResult> {
   void a(TResult result);
}
