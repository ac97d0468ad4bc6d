/*
 * Callback type for addOnCompleteListener, which Task declares only with throwing bodies.
 */
package com.google.android.gms.tasks;

/**
 * Complete listener, the type that Task's complete-listener methods take.
 */
public interface OnCompleteListener<TResult> {
   void onComplete(Task<TResult> task);
}
