/*
 * Startup screen that prepares the registration shared through the Verify application object and
 * then hands over to VerifyActivity. onCreate checks the network, loads the saved registration
 * from an internal file, assigns a device id, and on API 23 and above asks for location and camera
 * permissions. It then requests the last known location, and ProgressTask animates the bar in the
 * background. The location callback either reuses the address cached in shared preferences or
 * starts GeocodeTask to fill the address tags. When the bar reaches 100, onLoadFinished polls
 * again while Country is still empty, then caches the position and opens VerifyActivity.
 */
package com.symeza.verifier;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpenActivity extends AppCompatActivity
                          implements ActivityCompat.OnRequestPermissionsResultCallback, CompletionListener
{

    /**
     * The activity itself, kept so the anonymous location listener can build GeocodeTask and the
     * VerifyActivity intent without qualifying this.
     */
    Context context = this;
    ProgressBar progressBar;
    TextView statusText;
    ProgressTask progressTask;
    Handler handler;
    /**
     * Assigned in onCreate before any call to requestLocation, which needs it to be non-null.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Device id cache: null until onCreate reads it from shared preferences or generates it.
     */
    private   String uniqueId = null;
    /**
     * Checked only on API 23 and above; the array order is the order in which missing permissions
     * are listed and requested.
     */
    private static String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    public OpenActivity() {
        handler = new Handler();

    }
    /**
     * Reports whether a file of this name exists in the app's internal files directory; any
     * exception is swallowed and reported as false.
     */
    private Boolean fileExists(String fileName)
    {
        Boolean exists = false;
        try
        {
            File file = new File(getFilesDir(), fileName);
            exists = file.exists();
        }
        catch (Exception e)
        {
            String er = "Can check for file: " + e.toString();

        }
        return exists;
    }

    /**
     * Returns true only when every permission in the array is already granted. Otherwise it asks
     * for the missing ones and returns false, and startup continues in onRequestPermissionsResult.
     * If any missing permission needs a rationale, a dialog offers Grant or Exit first; if none
     * does, the system request is made at once.
     */
    private boolean requestMissingPermissions(String[] reqdPermissions) {
        String[] missingPerm;
        boolean granted = true;
        ArrayList<String> listPermissionsNeeded;
        listPermissionsNeeded = new ArrayList<String>();
        boolean ask = false;
        for (String p : reqdPermissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
                //Ask only if Rationale is required
                if (!ask && ActivityCompat.shouldShowRequestPermissionRationale(OpenActivity.this, p))
                    ask = true;
            }
        }
        // The list keeps the order of the input array, so the dialog and the request follow
        // requiredPermissions.
        missingPerm = listPermissionsNeeded.toArray(new String[]{});
        if (missingPerm.length > 0) {
            granted = false;
            if (ask) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog, null);
                TextView text = (TextView) dialogView.findViewById(R.id.dialogtext);
                String dialogText = "<br/>Following permissons are needed:<br />";
                // Numbers only the names containing LOCATION or CAMERA. With both missing the text
                // reads "1) LOCATION ... 2) CAMERA ..."; with only the camera missing it reads "1)
                // CAMERA ...".
                int count = 0;
                for (String n : missingPerm) {
                    if (n.contains("LOCATION")) {
                        count++;
                        dialogText += String.valueOf(count) + ") LOCATION to verify code <br />";
                    }
                    if (n.contains("CAMERA")) {
                        count++;
                        dialogText += String.valueOf(count) + ") CAMERA to SCAN code <br />";
                    }
                }
                dialogText += "<br/>Otherwise, need to Exit the app";
                text.setText(Html.fromHtml(dialogText));
                text.setTextSize(16);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OpenActivity.this);
                alertDialogBuilder.setTitle("Permissions");
                // Not cancelable, so Back cannot dismiss the dialog and leave startup waiting with
                // no request made; the user must choose Grant or Exit.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setIcon(R.drawable.pramansmalllogo);
                alertDialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Request code 12 is the code that onRequestPermissionsResult handles;
                        // with any other code the result would go to the superclass and startup
                        // would stop.
                        ActivityCompat.requestPermissions(OpenActivity.this, missingPerm, 12);

                    }
                });


                alertDialogBuilder.create().show();
            } else {
                // if Rationale not required
                ActivityCompat.requestPermissions(OpenActivity.this, missingPerm, 12);
            }
        }
        return granted;
    }
    /**
     * Reads an internal file line by line and joins the lines with no separator, so "ab\ncd"
     * becomes "abcd". It returns "" when the file is missing or cannot be read.
     */
    private String readFile(String fileName){
        String ret = "";

        try {
            FileInputStream fis = openFileInput(fileName);
            if ( fis != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                fis.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            String er = "File not found: " + e.toString();
        } catch (IOException e) {
            String er = "Can not read file: " + e.toString();
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object holds the state shared with the other activities. A fresh
        // Registration is installed and reset is called, so each startup begins from empty tags
        // before the file is loaded.
        Verify verifyApp = ((Verify) getApplicationContext());
        verifyApp.registry = new Registration();
        verifyApp.reset();
        // Window features must be requested before setContentView, or Android throws, so this call
        // stays above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.openingpage);
        progressBar = (ProgressBar) findViewById(R.id.openprogress);
        statusText = (TextView) findViewById(R.id.openstatus);
        // On a 0 to 100 scale each startup step below adds 10, and ProgressTask fills the rest
        // until 100 triggers onLoadFinished.
        progressBar.setMax(100);
        // Created now but executed only after permissions are settled. An AsyncTask instance runs
        // once, which is why onLoadFinished builds a new one to poll again.
        progressTask = new ProgressTask(this, progressBar);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Check Internet Connectivity
        statusText.setText("Checking Internet Connectivity...");
        boolean hasConnectivity = false;
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager or no active network both leave hasConnectivity false.
        NetworkInfo activeNetwork = null;
        if (cm != null)
            activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null)
        {
            hasConnectivity = (activeNetwork.isConnected() &&
                    activeNetwork.isAvailable());
        }
        // Offline: the dialog's only button finishes the activity, and none of the later steps
        // run.
        if (!hasConnectivity)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog, null);
            TextView text = (TextView) dialogView.findViewById(R.id.dialogtext);
            String dialogText = "<br/>Internet not available, Check your connectivity and try again.";
            text.setText(Html.fromHtml(dialogText));
            text.setTextSize(16);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OpenActivity.this);
            alertDialogBuilder.setTitle("Alert");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setIcon(R.drawable.pramansmalllogo);
            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });

            alertDialogBuilder.create().show();
        }
        else {
            progressBar.setProgress(progressBar.getProgress() + 10);
            // Load the stored registration from file
            if (fileExists(verifyApp.registryFileName)) {
                try {
                    String temp = readFile(verifyApp.registryFileName);
                    temp = Base64Utils.decodeBase64(temp);
                    if (!temp.equals("")) {
                        verifyApp.registry.parseXml(temp);
                        verifyApp.userId = Integer.parseInt(verifyApp.registry.getValueByTag("ID"));
                    }
                } catch (Exception e) {
                }
            }
            progressBar.setProgress(progressBar.getProgress() + 10);
            if (verifyApp.registry.getValueByTag("DeviceID") == "") {
                statusText.setText("Getting the Device Information...");
                if (uniqueId == null) {
                    // Stored under PREF_UNIQUE_ID so the same id survives later launches; only the
                    // first run asks Firebase for an instance id. The same value then fills both
                    // DeviceID and WifiMac.
                    SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(
                            "PREF_SHARED", Context.MODE_PRIVATE);
                    uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
                    if (uniqueId == null) {
                        uniqueId = FirebaseInstanceId.getInstance().getId();
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("PREF_UNIQUE_ID", uniqueId);
                        editor.apply();
                    }
                }
                verifyApp.registry.setValueByTag("DeviceID", uniqueId);
                verifyApp.registry.setValueByTag("WifiMac", uniqueId);
            }
            progressBar.setProgress(progressBar.getProgress() + 10);
            statusText.setText("Checking for the required permissions...");
            // Below API 23, permissions are granted at install, so location and polling start
            // without a runtime request.
            if(Build.VERSION.SDK_INT < 23) {
                statusText.setText("Getting Location Information...");
                requestLocation();
                progressBar.setProgress(progressBar.getProgress() + 10);
                progressTask.execute();
            } else  {
                // When this returns false, onCreate stops here, and onRequestPermissionsResult
                // performs the same three steps once everything is granted.
                if (requestMissingPermissions(requiredPermissions)) {
                    statusText.setText("Getting Location Information...");
                    requestLocation();
                    progressBar.setProgress(progressBar.getProgress() + 10);
                    progressTask.execute();
                }
            }
        }

    }
    /**
     * Does nothing without fine-location permission. In that case no location or address is set,
     * and onLoadFinished falls back to polling again and then to the cached values.
     */
    private void requestLocation() {
        final Verify verifyApp = ((Verify) getApplicationContext());
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asynchronous. Bound to this activity, the success listener runs on the main thread
            // and is dropped when the activity stops, so a late fix after leaving the screen is
            // not applied.
            locationClient.getLastLocation(new LastLocationRequest()).addOnSuccessListener(this, new OnSuccessListener() {

                @Override
                public void onSuccess(final Object data) {
                    Location location = null;
                    location = (Location) data;
                    // A null result, meaning no fix is available, leaves the registry's location
                    // untouched and starts no geocoding.
                    if (location != null) {
                        verifyApp.registry.setLocation(location);
                        boolean getAddress = false;
                        SharedPreferences storedPref = getApplicationContext().getSharedPreferences(
                                "PREF_SHARED", Context.MODE_PRIVATE);
                        // Look up the address only when the position differs from the stored one
                        if ((location != null) &&
                                ((Math.round(location.getLatitude() * 10000) != Math.round(storedPref.getFloat("Latitude", 0) * 10000)) ||
                                        (Math.round(location.getLongitude() * 10000) != Math.round(storedPref.getFloat("Longitude", 0) * 10000)))) {
                            // Positions are compared after scaling by 10000 and rounding, about
                            // four decimal places. A stored 12.34567 and a new 12.34571 both give
                            // 123457, so the cached address is reused. Nothing stored reads as 0.
                            // locationChanged tells onLoadFinished to save the new position.
                            getAddress = true;
                            verifyApp.locationChanged = true;
                        } else {

                            if (location == null) {
                                location = new Location("Default");
                                location.setLatitude(storedPref.getFloat("Latitude", 0));
                                location.setLongitude(storedPref.getFloat("Longitude", 0));

                            }
                            // Unchanged position: the address tags are copied from the preference
                            // cache instead of asking the Geocoder.
                            verifyApp.registry.setLocation(location);
                            verifyApp.registry.setValueByTag("Locality", storedPref.getString("Locality", ""));
                            verifyApp.registry.setValueByTag("State", storedPref.getString("State", ""));
                            verifyApp.registry.setValueByTag("City", storedPref.getString("City", ""));
                            verifyApp.registry.setValueByTag("Country", storedPref.getString("Country", ""));
                            verifyApp.registry.setValueByTag("PostalCode", storedPref.getString("PostalCode", ""));
                            statusText.setText("Finished, Starting Scanning...");
                        }
                        if (getAddress) {
                            // Without a Geocoder backend no lookup is made, and Country stays
                            // empty unless it was already set, which leads onLoadFinished into its
                            // polling and cache fallback.
                            if (Geocoder.isPresent()) {
                                (new GeocodeTask(context, verifyApp)).execute(location);

                            }

                        }
                    }
                }
            });
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> listPermissionsNeeded;
        listPermissionsNeeded = new ArrayList<String>();
        // Only code 12, used by requestMissingPermissions, is handled here; any other code goes to
        // the superclass.
        switch (requestCode) {
            case 12:

                // Denied permissions are asked for again, with the rationale dialog and its Exit
                // choice.
                for (int i = 0; i < permissions.length; i++) {
                    // grantResults is parallel to permissions, so index i gives the outcome for
                    // permissions[i].
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(permissions[i]);

                    }
                }
                if (listPermissionsNeeded.size() != 0) {
                    // A denial with no rationale to show is final ("don't ask again"): asked again, it
                    // is denied at once, so the app exits, as the rationale dialog's Exit does.
                    for (String p : listPermissionsNeeded) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                            finish();
                            return;
                        }
                    }
                    // Every denied permission still shows a rationale, so the rationale dialog and
                    // its Exit choice are offered again.
                    requestMissingPermissions(
                            listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]));

                } else {
                    // Everything was granted: the same steps onCreate runs when no permission is
                    // missing.
                    statusText.setText("Getting Location Information...");
                    requestLocation();
                    progressBar.setProgress(progressBar.getProgress() + 10);
                    progressTask.execute();
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Background poll that raises the bar by 5 every 100 ms until it reads 100 or more, then
     * reports true to the listener on the main thread. The bar is held only through a
     * WeakReference.
     */
    private static final class ProgressTask extends AsyncTask<Void, Integer, Boolean>
    {
        private WeakReference<ProgressBar> progressBarRef = null;
        private CompletionListener listener = null;

        private ProgressTask(final CompletionListener listener,
                             final ProgressBar progressBar)
        {
            this.listener = listener;
            progressBarRef = new WeakReference<>(progressBar);
        }

        /**
         * Runs on the worker thread. Each pass posts current progress + 5 to onProgressUpdate on
         * the main thread. Starting from 40, about 12 passes, roughly 1.2 s, bring it to 100;
         * ProgressBar clamps values above its max.
         */
        private Boolean pollProgress() {
            while (progressBarRef.get().getProgress() < 100) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    //do nothing
                }
                // Built from the bar's current reading, so jumps made elsewhere, such as the +10
                // steps or the reset to 70, are picked up by the next pass.
                publishProgress(progressBarRef.get().getProgress() + 5);
            }
            return true;
        }
        @Override
        protected Boolean doInBackground(final Void... params)
        {
            return pollProgress();
        }

        @Override
        protected void onPostExecute(final Boolean result)
        {
            // Runs on the main thread. AsyncTask does not call it for a cancelled task, so a
            // cancelled poll never reaches onLoadFinished.
            this.listener.onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            progressBarRef.get().setProgress(progress[0]);

        }

    }

    /**
     * Reverse-geocodes a position on a worker thread and writes the first address's fields into
     * the registry tags. It runs alongside ProgressTask, so the tags may appear before or after a
     * poll ends.
     */
    private static final class GeocodeTask extends AsyncTask<Location,Void,String> {
        private WeakReference<Context> contextRef;
        private WeakReference<Verify> verifyRef;
        private GeocodeTask(final Context context, final Verify verifyApp) {
            this.contextRef = new WeakReference<>(context);
            this.verifyRef = new WeakReference<>(verifyApp);

        }
        private String reverseGeocode(Location... pos) {
            //Geocoding has to be done in the background!
            Geocoder geocoder = new Geocoder(contextRef.get(), Locale.getDefault());

            List<Address> addresses = null;
            Location location = pos[0];
            try {
                // Asks for at most one address. An IOException (network or service) or an
                // IllegalArgumentException (latitude or longitude out of range) returns a message
                // and leaves the tags unchanged.
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1);
            } catch (IOException ioException) {
                //Catch network or other I/O problems
                String errorMessage = "IO Exception trying to get address";
                ioException.printStackTrace();
                return errorMessage;
            } catch (IllegalArgumentException illegalArgumentException) {
                //Catch invalid latitude or longitude values
                String errorMessage = "Illegal arguments " +
                        Double.toString(location.getLatitude()) +
                        " , " +
                        Double.toString(location.getLongitude()) +
                        " passed to address service";
                illegalArgumentException.printStackTrace();
                return errorMessage;
            }
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                String addressText = String.format(
                        "%s\n",
                        address.getSubLocality());

                // Setting Country here, once the address has one, is what ends the polling loop in
                // onLoadFinished.
                verifyRef.get().registry.setValueByTag("Locality", address.getSubLocality());
                verifyRef.get().registry.setValueByTag("State", address.getAdminArea());
                verifyRef.get().registry.setValueByTag("City", address.getLocality());
                // Country is stored as name and code joined by a dash, e.g. "India-IN".
                verifyRef.get().registry.setValueByTag("Country", address.getCountryName() + "-" + address.getCountryCode());
                verifyRef.get().registry.setValueByTag("PostalCode", address.getPostalCode());

                return addressText;
            } else {
                return "No address found";
            }
        }


        protected String doInBackground(Location... pos) {
            return reverseGeocode(pos);
        }
    }
    /**
     * Called when polling reaches 100. While Country is empty and retryCount is 0, 1 or 2, it
     * resets the bar to 70 and polls again, giving geocoding at most three extra rounds of about
     * 0.6 s each. After that, or once Country is set, it saves changed data, applies the cache if
     * retries ran out, and opens VerifyActivity.
     */
    @Override
    public void onLoadFinished(Boolean result)
    {

        Verify verifyApp = ((Verify) getApplicationContext());

        if (result)
        {
            if (verifyApp.registry.getValueByTag("Country").equals("") && (verifyApp.retryCount <= 2))
            {
                verifyApp.retryCount += 1;
                // From 70, six steps of 5 reach 100, so each extra round waits about 600 ms.
                progressBar.setProgress(70);
                progressTask.cancel(true);
                // A finished AsyncTask cannot be executed again, so each extra round needs a new
                // instance.
                progressTask = new ProgressTask(this, progressBar);
                progressTask.execute();
            }
            else {
                statusText.setText("Finished, Starting Scanning...");
                SharedPreferences storedPref = getApplicationContext().getSharedPreferences(
                        "PREF_SHARED", Context.MODE_PRIVATE);
                if (verifyApp.locationChanged) {
                    SharedPreferences.Editor editor = storedPref.edit();
                    // Saved as floats, the same type read back in requestLocation, so the next
                    // launch's four-decimal comparison works on the stored values.
                    editor.putFloat("Latitude", Float.parseFloat(verifyApp.registry.getValueByTag("Latitude")));
                    editor.putFloat("Longitude", Float.parseFloat(verifyApp.registry.getValueByTag("Longitude")));
                    editor.putString("Locality", verifyApp.registry.getValueByTag("Locality"));
                    editor.putString("State", verifyApp.registry.getValueByTag("State"));
                    editor.putString("City", verifyApp.registry.getValueByTag("City"));
                    editor.putString("Country", verifyApp.registry.getValueByTag("Country"));
                    editor.putString("PostalCode", verifyApp.registry.getValueByTag("PostalCode"));
                    editor.apply();
                }
                // Retries ran out without an address, so the cached address is used. A Latitude
                // tag of "0.0" is taken as no fix, and the cached coordinates are substituted.
                if (verifyApp.retryCount > 2) {
                    if (verifyApp.registry.getValueByTag("Latitude").equals("0.0")) {
                        Location location = new Location("Default");
                        location.setLatitude(storedPref.getFloat("Latitude", 0));
                        location.setLongitude(storedPref.getFloat("Longitude", 0));
                        verifyApp.registry.setLocation(location);
                    }
                    verifyApp.registry.setValueByTag("Locality", storedPref.getString("Locality", ""));
                    verifyApp.registry.setValueByTag("State", storedPref.getString("State", ""));
                    verifyApp.registry.setValueByTag("City", storedPref.getString("City", ""));
                    verifyApp.registry.setValueByTag("Country", storedPref.getString("Country", ""));
                    verifyApp.registry.setValueByTag("PostalCode", storedPref.getString("PostalCode", ""));
                }
                // Cleared so the next startup gets its full set of extra rounds.
                verifyApp.retryCount = 0;
                Intent i = new Intent(context, VerifyActivity.class);
                startActivity(i);
                finish();
            }
        }
        else
        {
            recreate();
        }
    }
    /**
     * Sends a screen-view hit named "Initial Page" whenever the screen resumes, if the application
     * provides a tracker.
     */
    @Override
    public void onResume() {
        super.onResume();
        Verify verifyApp = ((Verify) getApplicationContext());

        Tracker tracker = verifyApp.getTracker();

        if (tracker != null) {
            tracker.set("&cd", "Initial Page");

            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
