// Stand-in for Google Analytics (an analytics service, not served): gives the app's tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
   /**
    * A new instance on each call here, whereas GoogleAnalytics.getInstance returns one shared
    * instance.
    */
   public static GoogleAnalytics getInstance(Context context) {
      return new GoogleAnalytics();
   }

   public Tracker newTracker() {
      return new Tracker();
   }
}
