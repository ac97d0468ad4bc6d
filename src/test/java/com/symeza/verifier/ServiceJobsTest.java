/*
 * End-to-end tests of the screens that call the verification service, run against
 * ScanServiceServer, which answers from products.txt and writes into the outbox file the tests
 * read mail from. Before each test the server starts, its URL goes into the verifier.endpoint
 * system property, and the app's registry is replaced and reset. After each test the server stops
 * and the property is cleared. Scans reach VerifyActivity as the answer to the scanner it started,
 * and Screens.waitFor lets background calls end before assertions.
 */
package com.symeza.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.symeza.verifier.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scanservice.ScanServiceServer;

/** The jobs that ask the verification service, against the stand-in service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private final Verify app = (Verify) RuntimeEnvironment.getApplication();
    private ScanServiceServer service;
    private File outbox;

    @Before
    public void startService() throws Exception {
        // A new temporary outbox for each test, so a test only finds its own mail in it.
        outbox = File.createTempFile("outbox", ".txt");
        service = ScanServiceServer.start(new File("stubs/scanservice/products.txt"), outbox);
        // The URL goes into the property before any screen is started.
        System.setProperty("verifier.endpoint", service.url());
        app.registry = new Registration();
        app.reset();
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("verifier.endpoint");
    }

    /** VerifyActivity gets the scanner's answer, as Android hands it back. */
    private VerifyActivity scanned(String gtin, String batch, String serial) {
        VerifyActivity verify = Robolectric.setupActivity(VerifyActivity.class);
        ScanInfo info = new ScanInfo();
        info.setValue("GTIN", gtin);
        info.setValue("BatchNo", batch);
        info.setValue("SerialNo", serial);
        // VerifyActivity starts the scanner for a result as it sets up. Answering that recorded
        // request with RESULT_OK and a ScanInfo under VERIFYINFO is the hand-off the scanner
        // makes.
        shadowOf(verify).receiveResult(shadowOf(verify).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("VERIFYINFO", info));
        return verify;
    }

    private ResultActivity result(String gtin, String batch, String serial) throws Exception {
        // The verify screen starts ResultActivity only after the service answers, so this waits
        // for that start and then builds the screen from its intent.
        Intent shown = Screens.waitForStart(scanned(gtin, batch, serial), ResultActivity.class);
        return Robolectric.buildActivity(ResultActivity.class, shown).setup().get();
    }

    private static TextView text(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    @Test
    public void scansShowGreenThenOrangeAndUnknownCodesRed() throws Exception {
        // A first scan of a known code shows a green message starting "Info:", the verified mark
        // and the product fields, and hides the importer rows.
        ResultActivity first = result("09501234000039", "X0009", "S1");
        assertEquals(Color.rgb(51, 153, 0), text(first, R.id.scanmsg).getCurrentTextColor());
        assertTrue(text(first, R.id.scanmsg).getText().toString().startsWith("Info:"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.isverified).getVisibility());
        assertEquals("Product Name:\tVitamin D3 1000 IU Softgels", text(first, R.id.productname).getText().toString());
        // The expected date goes through formatDate, so the check holds in any locale and time
        // zone.
        assertEquals("Exp. Dt:\t" + ValidationUtils.formatDate("2027-02-09"), text(first, R.id.expdt).getText().toString());
        assertEquals("Batch No:\tX0009", text(first, R.id.batchno).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.ImporterRow).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ImporterContact).getVisibility());

        // Scan again clears the app's scanInfo, shown here by an empty GTIN.
        first.findViewById(R.id.scanagain).performClick();
        assertEquals("", app.scanInfo.getValue("GTIN"));
        ResultActivity again = result("09501234000039", "X0009", "S1");
        // The same code scanned a second time turns orange and loses the verified mark, while its
        // scan date matches the first screen's.
        assertEquals(Color.rgb(255, 153, 0), text(again, R.id.scanmsg).getCurrentTextColor());
        assertEquals(View.GONE, again.findViewById(R.id.isverified).getVisibility());
        assertEquals(text(first, R.id.scandt).getText(), text(again, R.id.scandt).getText());

        // Reset before the unknown batch "NOPE": its answer is red and hides the product and batch
        // sections.
        app.reset();
        ResultActivity unknown = result("09501234000039", "NOPE", "S1");
        assertEquals(Color.RED, text(unknown, R.id.scanmsg).getCurrentTextColor());
        assertEquals(View.GONE, unknown.findViewById(R.id.productinfo).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.BatchInfo).getVisibility());
    }

    @Test
    public void serviceDownShowsTheErrorAndScansAgain() throws Exception {
        // With the server stopped, the call fails. The test expects a toast with the error and a
        // new start of CaptureActivity, so the user can scan again.
        service.stop();
        VerifyActivity verify = scanned("09501234000039", "X0009", "S1");
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error in getting results: Remote Service Down.", ShadowToast.getTextOfLatestToast());
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(verify).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A running server again, so stopService stops a running one as in the other tests.
        service = ScanServiceServer.start(new File("stubs/scanservice/products.txt"), outbox);
    }

    /**
     * The registry file holds Base64 of the registration XML. It is decoded and parsed into a new
     * Registration and returned as "ID/Status/Role", for example "12/0/W".
     */
    private static String stored(File registry) throws Exception {
        Registration saved = new Registration();
        saved.parseXml(Base64Utils.decodeBase64(new String(Files.readAllBytes(registry.toPath()), "UTF-8")));
        return saved.getValueByTag("ID") + "/" + saved.getValueByTag("Status") + "/" + saved.getValueByTag("Role");
    }

    @Test
    public void registerThenVerifyTheMailedPassword() throws Exception {
        // With registration pending, VerifyActivity opens on the registration form, as the next
        // assertion checks.
        app.registrationPending = true;
        VerifyActivity verify = Robolectric.setupActivity(VerifyActivity.class);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.one_time_registration).getVisibility());
        ((EditText) verify.findViewById(R.id.registration_email)).setText("asha@example.com");
        ((EditText) verify.findViewById(R.id.registration_contact)).setText("+919876543210");
        ((Spinner) verify.findViewById(R.id.role)).setSelection(2);
        // The test expects registration to switch the form to verification, give Role "W" for
        // spinner position 2, and save a new nonzero ID with Status 0.
        verify.findViewById(R.id.registration_button).performClick();
        Screens.waitFor(() -> verify.findViewById(R.id.one_time_verification).getVisibility() == View.VISIBLE);
        File registry = new File(app.getFilesDir(), app.registryFileName);
        assertEquals("W", app.registry.getValueByTag("Role"));
        assertEquals(app.registry.getValueByTag("ID") + "/0/W", stored(registry));
        assertFalse(app.registry.getValueByTag("ID").equals("0"));
        // [\s\S]* crosses line breaks, so the password is taken from the mail addressed to this
        // email however many lines lie between.
        Matcher mailed = Pattern.compile("To: asha@example.com[\\s\\S]*Password: (\\S+)")
                .matcher(new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
        assertTrue(mailed.find());

        EditText password = (EditText) verify.findViewById(R.id.verify_password);
        // The mailed password with an extra "x" must be refused, leaving Status 0 both in memory
        // and in the saved file.
        password.setText(mailed.group(1) + "x");
        verify.findViewById(R.id.verify_button).performClick();
        Screens.waitFor(() -> "Invalid Password, Try Again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", app.registry.getValueByTag("Status"));
        assertEquals(app.registry.getValueByTag("ID") + "/0/W", stored(registry));

        password.setText(mailed.group(1));
        verify.findViewById(R.id.verify_button).performClick();
        // After the right password, Status 1 is saved and VerifyActivity starts an activity for a
        // result; waiting on that start means the save is done.
        Screens.waitFor(() -> shadowOf(verify).getNextStartedActivityForResult() != null);
        assertEquals(app.registry.getValueByTag("ID") + "/1/W", stored(registry));
    }

    @Test
    public void contactUsChecksTheEmailThenSendsAndCloses() throws Exception {
        // ContactUs fills its email field from the registry, so an invalid address shows up there
        // and blocks sending with a toast while the screen stays open.
        app.registry.setValueByTag("EmailID", "not-an-email");
        ContactUs contact = Robolectric.setupActivity(ContactUs.class);
        EditText email = (EditText) contact.findViewById(R.id.send_email);
        assertEquals("not-an-email", email.getText().toString());
        ((EditText) contact.findViewById(R.id.message)).setText("The seal was broken on arrival.");
        contact.findViewById(R.id.sendbutton).performClick();
        assertEquals("Email ID is not valid.", ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());

        email.setText("ravi@example.com");
        contact.findViewById(R.id.sendbutton).performClick();
        // With a valid address the message is sent, a toast confirms it and the screen finishes.
        // The outbox must then hold both the address and the text.
        Screens.waitFor(contact::isFinishing);
        assertEquals("Sent the message, will respond", ShadowToast.getTextOfLatestToast());
        String mail = new String(Files.readAllBytes(outbox.toPath()), "UTF-8");
        assertTrue(mail, mail.contains("ravi@example.com") && mail.contains("The seal was broken on arrival."));
    }
}
