/*
 * Declares a callback that receives a Boolean result once loading finishes.
 */
package com.symeza.verifier;

public interface CompletionListener {
  public void onLoadFinished(Boolean result);
}
