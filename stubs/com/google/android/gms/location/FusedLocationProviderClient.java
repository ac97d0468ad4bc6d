// Stand-in for the fused location client of Google Play services (a device: the served library
// asks the phone's Play services, which the host has not): answers with Android's
// LocationManager's last known location (GPS, else network) through the project's task classes,
// and fails without the location permission.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CompletableTask;
import com.google.android.gms.tasks.Task;

public final class FusedLocationProviderClient {
   private final Context context;

   FusedLocationProviderClient(Context context) {
      this.context = context;
   }

   public Task<Location> getLastLocation(LastLocationRequest request) {
      CompletableTask<Location> task = new CompletableTask<Location>();
      // Only the fine permission is checked here, whereas the Play services client also answers
      // when only coarse location is granted.
      if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
         task.setException(new SecurityException("ACCESS_FINE_LOCATION not granted"));
         return task;
      }
      LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (location == null) {
         location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
      task.setResult(location);
      return task;
   }
}
