package com.symeza.verifier;

public interface CompletionListener {
  public void onResult(Boolean result);
}
