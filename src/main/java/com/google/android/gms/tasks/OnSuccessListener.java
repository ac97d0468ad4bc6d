/*
 * Receives the task's getResult, read when the posted runnable runs.
 */
package com.google.android.gms.tasks;

/**
 * Success listener: called with the result once a task has completed successfully.
 */
public interface OnSuccessListener<TResult> {
   void onSuccess(TResult result);
}
