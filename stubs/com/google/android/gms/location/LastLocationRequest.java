// Stand-in for the last-location request of Google Play services (not served); nothing reads it.
package com.google.android.gms.location;

public final class LastLocationRequest {
}
