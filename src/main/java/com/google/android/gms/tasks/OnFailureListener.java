/*
 * Takes no arguments; the failure's exception is available only from the task's getException.
 */
package com.google.android.gms.tasks;

/**
 * Failure listener: called once a task has completed without success.
 */
public interface OnFailureListener {
   void onFailure();
}
