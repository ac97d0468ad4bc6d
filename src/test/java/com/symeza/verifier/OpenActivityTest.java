/*
 * Drives the launcher activity OpenActivity through its start-up cases under Robolectric: granted
 * permissions with a known GPS position, no position with stored preferences, no network,
 * permissions asked after a rationale, and a permission refused. The PhoneGeocoder shadow answers
 * every lookup with one fixed address, and givePosition puts a last known GPS location into the
 * shadow LocationManager. Each case builds the activity from the manifest's launch intent and
 * checks the app's registry, the PREF_SHARED preferences, the dialog shown or whether the activity
 * finishes. The successful cases pass VerifyActivity to Screens.waitForStart.
 */
package com.symeza.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenActivityTest.PhoneGeocoder.class)
public class OpenActivityTest {
    /**
     * Location first, then camera; the tests grant both, and the denial test answers them in this
     * order with location refused.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    /** The phone's geocoder: one address for any position. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The country name and code here are what the start test expects joined as "India-IN"
            // in the registry and preferences.
            Address address = new Address(Locale.UK);
            address.setSubLocality("Indiranagar");
            address.setAdminArea("Karnataka");
            address.setLocality("Bengaluru");
            address.setCountryName("India");
            address.setCountryCode("IN");
            address.setPostalCode("560038");
            return Collections.singletonList(address);
        }
    }

    /**
     * The test manifest's application class is Verify; the tests read its registry and tracker
     * directly.
     */
    private final Verify app = (Verify) RuntimeEnvironment.getApplication();

    private OpenActivity launch() {
        // Uses the manifest's launcher intent, so the activity gets the same intent as at a real
        // start.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (OpenActivity) Robolectric.buildActivity(OpenActivity.class, intent).setup().get();
    }

    private void givePosition() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // The first test expects Latitude as the text "12.9716" in the registry and Longitude as
        // the float 77.5946 in the preferences.
        location.setLatitude(12.9716);
        location.setLongitude(77.5946);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void startEndsInTheScannerWithDeviceIdPositionAndCountry() throws Exception {
        // Granted before launch so no permission request is needed.
        shadowOf(app).grantPermissions(PERMISSIONS);
        givePosition();
        Screens.waitForStart(launch(), VerifyActivity.class);
        SharedPreferences prefs = app.getSharedPreferences("PREF_SHARED", Context.MODE_PRIVATE);
        // DeviceID must equal the PREF_UNIQUE_ID stored in PREF_SHARED, whatever value was
        // generated.
        assertEquals(prefs.getString("PREF_UNIQUE_ID", null), app.registry.getValueByTag("DeviceID"));
        assertEquals("12.9716", app.registry.getValueByTag("Latitude"));
        assertEquals("India-IN", app.registry.getValueByTag("Country"));
        assertEquals("India-IN", prefs.getString("Country", ""));
        // Compared with a 0.0001 tolerance because the value is stored as a float.
        assertEquals(77.5946f, prefs.getFloat("Longitude", 0), 0.0001f);
        // The first tracker hit carries the screen name under the "&cd" key.
        assertEquals("Initial Page", app.getTracker().hits.get(0).get("&cd"));
    }

    @Test
    public void withoutAnAddressAfterThreeRetriesTheStoredPositionAndAddressStandIn() throws Exception {
        // No position is given here, so the registry is expected to take the stored Latitude 12.5,
        // City and Country; commit writes them before the activity starts.
        app.getSharedPreferences("PREF_SHARED", Context.MODE_PRIVATE).edit().putFloat("Latitude", 12.5f)
                .putFloat("Longitude", 77.5f).putString("City", "Bengaluru").putString("Country", "India-IN").commit();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Screens.waitForStart(launch(), VerifyActivity.class);
        assertEquals("India-IN", app.registry.getValueByTag("Country"));
        assertEquals("Bengaluru", app.registry.getValueByTag("City"));
        assertEquals("12.5", app.registry.getValueByTag("Latitude"));
    }

    @Test
    public void offlineShowsTheDialogAndOkCloses() {
        // A null active network is how the no-Internet case is produced.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OpenActivity open = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialogtext)).getText().toString();
        assertTrue(text, text.contains("Internet not available"));
        // The negative button closes; idling the looper lets work the click posted run before
        // isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(open.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedWithCode12AndGrantingGoesOn() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Nothing is granted and a rationale is due for CAMERA, so launching shows the explanation
        // dialog listing both permissions.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        givePosition();
        OpenActivity open = launch();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) rationale.findViewById(R.id.dialogtext)).getText().toString();
        assertTrue(text, text.contains("1) LOCATION") && text.contains("2) CAMERA"));
        // The positive button goes on to the real request.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(open).getLastRequestedPermission();
        // Code 12 is also the one onRequestPermissionsResult is called with below.
        assertEquals(12, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // Granted in the shadow as well as in the results array, so any later check of the
        // permissions finds them.
        shadowOf(app).grantPermissions(PERMISSIONS);
        open.onRequestPermissionsResult(12, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screens.waitForStart(open, VerifyActivity.class);
        assertEquals("India-IN", app.registry.getValueByTag("Country"));
    }

    @Test
    public void aPermissionDeniedForGoodClosesTheApp() {
        OpenActivity open = launch();
        // With nothing granted and no rationale set, launching requests the permissions straight
        // away with code 12.
        assertEquals(12, shadowOf(open).getLastRequestedPermission().requestCode);
        // Location denied, camera granted: the one denial is enough for the activity to finish.
        open.onRequestPermissionsResult(12, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(open.isFinishing());
    }
}
