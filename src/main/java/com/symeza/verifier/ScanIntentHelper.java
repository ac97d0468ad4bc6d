/*
 * Holds the activity that will launch a scan and a map of extra settings, and copies those
 * settings into an Intent. Each setting goes in through the typed putExtra overload that matches
 * its value. The caller builds the Intent, calls applyExtras, and then starts it through the held
 * activity.
 */
package com.symeza.verifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ScanIntentHelper {

  final Activity activity;
  private String scanPrompt;
  private String scanTitle;
  private String beepEnabled;
  private String orientationLocked;

  /**
   * launchScanner joins these entries with commas into the SCAN_FORMATS extra.
   */
  public static final Collection<String> SCAN_FORMATS = Collections.singleton("DATA_MATRIX"); // applies only to DataMatrix
  private final Map<String, Object> extras; // Extra configuration information

  public ScanIntentHelper(Activity activity) {
    extras = new HashMap<String, Object>(3);
    this.activity = activity;
	this.scanPrompt = "";
	this.scanTitle = "";
	this.beepEnabled = "YES";
	this.orientationLocked = "NO";
  }

  /**
   * Each entry keeps its own key. Integer, Long, Boolean, Double, Float and Bundle values stay
   * typed, so the receiver can read them back with the matching getters.
   */
  final void applyExtras(Intent intent) {
    for (Map.Entry<String, Object> entry : extras.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof Integer) {
        intent.putExtra(key, (Integer) value);
      } else if (value instanceof Long) {
        intent.putExtra(key, (Long) value);
      } else if (value instanceof Boolean) {
        intent.putExtra(key, (Boolean) value);
      } else if (value instanceof Double) {
        intent.putExtra(key, (Double) value);
      } else if (value instanceof Float) {
        intent.putExtra(key, (Float) value);
      } else if (value instanceof Bundle) {
        intent.putExtra(key, (Bundle) value); 
      } else {
        // Any other type, String included, is stored as its toString text, so values must not be
        // null.
        intent.putExtra(key, value.toString());
      }
    }
  }

}
