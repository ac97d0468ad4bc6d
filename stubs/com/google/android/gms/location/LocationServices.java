// Stand-in for the location services of Google Play services (a device's location, see
// FusedLocationProviderClient): gives the location client that OpenActivity calls.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
   public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
      return new FusedLocationProviderClient(activity);
   }
}
