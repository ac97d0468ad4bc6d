// Stand-in for the last-location request of Google Play services (a device, see
// FusedLocationProviderClient); nothing reads it.
package com.google.android.gms.location;

/**
 * Empty here, whereas the Play services class carries options such as a maximum location age and
 * is made through its Builder.
 */
public final class LastLocationRequest {
}
