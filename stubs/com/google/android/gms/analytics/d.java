// Stand-in for Google Analytics (an analytics service, not served): gives the app's tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public final class d {
   public static d a(Context context) {
      return new d();
   }

   public h b() {
      return new h();
   }
}
