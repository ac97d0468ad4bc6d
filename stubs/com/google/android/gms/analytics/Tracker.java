// Stand-in for the Google Analytics tracker (an analytics service, not served): keeps the values
// set on it and every hit sent, with the values kept at the time, instead of sending them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
   private final Map<String, String> values = new HashMap<String, String>();
   public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

   public void set(String key, String value) {
      values.put(key, value);
   }

   public void send(Map<String, String> hit) {
      Map<String, String> kept = new HashMap<String, String>(values);
      kept.putAll(hit);
      hits.add(kept);
   }
}
