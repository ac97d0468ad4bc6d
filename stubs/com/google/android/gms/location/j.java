// Stand-in for the location request of Google Play services (not served); nothing reads it.
package com.google.android.gms.location;

public final class j {
}
