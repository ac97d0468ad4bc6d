package com.google.android.gms.d;

/**
 * Failure listener: called once a task has completed without success.
 */
public interface b {
   void a();
}
