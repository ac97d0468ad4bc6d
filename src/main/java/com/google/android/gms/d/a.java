package com.google.android.gms.d;

/**
 * Complete listener, the type that e's complete-listener methods take.
 */
public interface a<TResult> {
   void a(e<TResult> task);
}
