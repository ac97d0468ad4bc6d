/*
 * Starts HelpActivity, checks that the help_contents text holds both form headings, and clicks
 * helpok, which must make the activity finish.
 */
package com.symeza.verifier;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Test
    public void showsTheHelpTextAndOkClosesIt() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        String text = ((TextView) help.findViewById(R.id.help_contents)).getText().toString();
        // The text is the assertion message, so a failure shows what was actually displayed.
        assertTrue(text, text.contains("Registration Form:") && text.contains("Verification Form:"));
        help.findViewById(R.id.helpok).performClick();
        assertTrue(help.isFinishing());
    }
}
