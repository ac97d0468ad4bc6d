// Stand-in for the Google Analytics hit builders (an analytics service, not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
   /** Builds a screen-view hit. */
   public static class ScreenViewBuilder {
      public Map<String, String> build() {
         Map<String, String> hit = new HashMap<String, String>();
         hit.put("&t", "screenview");
         return hit;
      }
   }
}
