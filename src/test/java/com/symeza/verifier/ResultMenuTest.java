/*
 * Checks that ResultActivity's options menu follows the app's registration and that choosing
 * Register opens VerifyActivity on the registration form. Before an ID only Register shows; once
 * an ID is set, Verify and Re-register show; once Status is 1, only Re-register shows. Between
 * calls to shown the test changes values on the shared app registry, and shown rebuilds the menu
 * each time. Screen names are read from the hits the app's tracker recorded.
 */
package com.symeza.verifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ResultMenuTest {
    private final Verify app = (Verify) RuntimeEnvironment.getApplication();

    /**
     * Builds a new RoboMenu and runs both create and prepare on it, so visibility reflects the
     * registry at that moment. Visible titles are joined in a fixed order, each ending in ';'.
     * With only Help and Contact us visible it gives "Help;Contact us;", so one string comparison
     * checks both what shows and what hides.
     */
    private static String shown(ResultActivity result) {
        Menu menu = new RoboMenu(result);
        result.onCreateOptionsMenu(menu);
        result.onPrepareOptionsMenu(menu);
        String items = "";
        for (int id : new int[] {R.id.menu_register, R.id.menu_verify, R.id.menu_reregister, R.id.menu_help, R.id.menu_contactus}) {
            items += menu.findItem(id).isVisible() ? menu.findItem(id).getTitle() + ";" : "";
        }
        return items;
    }

    @Test
    public void menuFollowsTheRegistrationAndRegisterOpensTheForm() {
        app.registry = new Registration();
        app.reset();
        app.scanInfo.parseData("<ScanResult><ScanMesg>Genuine product.</ScanMesg><ScanStatus>0</ScanStatus></ScanResult>");
        ResultActivity result = Robolectric.setupActivity(ResultActivity.class);
        // Index 0 is the screen view sent when the activity started; the screen name is kept under
        // "&cd".
        assertEquals("Results Screen", app.getTracker().hits.get(0).get("&cd"));
        assertEquals("Register;Help;Contact us;", shown(result));
        app.registry.setValueByTag("ID", "7");
        assertEquals("Verify;Re-register;Help;Contact us;", shown(result));
        app.registry.setValueByTag("Status", "1");
        assertEquals("Re-register;Help;Contact us;", shown(result));

        // ID is back to "0", so the form that opens is expected to show registration and hide
        // verification, and its screen view becomes the second recorded hit.
        app.registry.setValueByTag("ID", "0");
        shadowOf(result).clickMenuItem(R.id.menu_register);
        // Robolectric only records the start, so the recorded intent is used to build and set up
        // the VerifyActivity by hand.
        VerifyActivity form = Robolectric.buildActivity(VerifyActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.one_time_registration).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.one_time_verification).getVisibility());
        assertEquals("Registration Screen", app.getTracker().hits.get(1).get("&cd"));
    }
}
