/*
 * Unit-checks the app's input rules and data helpers: MaskFormatter matching, the phone and
 * validation watchers on EditTexts, ValidationUtils date formatting, Registration's XML and
 * delimited forms, and Base64Utils. The format helper calls MaskFormatter.format directly.
 * assertRejected expects a ParseException at a given offset. The watcher tests drive real
 * EditTexts, so each setText or append runs the listener and sets or clears the field's error. The
 * date test pins locale and time zone and restores them in finally, so later tests see the
 * defaults again.
 */
package com.symeza.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.widget.EditText;

import java.text.ParseException;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * HEAD and TAIL wrap one Registration element as toXml writes it, so each expectation only
     * spells out the fields in between.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Registrations><Registration>";
    private static final String TAIL = "</Registration></Registrations>";

    /**
     * Runs MaskFormatter.format over the input from position 0 with the mask's tokens and returns
     * the text it wrote.
     */
    private static String format(MaskFormatter mask, String input) throws ParseException {
        StringBuilder sb = new StringBuilder();
        MaskFormatter.format(sb, input, new int[] { 0 }, null, mask.tokens);
        return sb.toString();
    }

    /**
     * fail is reached only if format returns, and its message then shows the accepted output.
     * fail's AssertionError is not a ParseException, so it escapes the catch. A ParseException
     * must carry the expected offset, and the input is used as the assertion message.
     */
    private static void assertRejected(MaskFormatter mask, String input, int offset) {
        try {
            fail(format(mask, input));
        } catch (ParseException e) {
            assertEquals(input, offset, e.getErrorOffset());
        }
    }

    /**
     * An EditText needs a Context; the test application is enough.
     */
    private static EditText field() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void phoneMaskInsertsThePlusDropsWrongCharactersAndWarnsUntilFull() {
        EditText phone = field();
        // The mask is a '+' followed by 12 digit places. Typing "9" gives "+9", and the error
        // stays until all 12 are filled.
        phone.addTextChangedListener(new PhoneMaskWatcher("+############", phone));
        phone.setText("9");
        assertEquals("+9", phone.getText().toString());
        assertEquals("Enter the full phone", phone.getError().toString());
        // The 'x' is dropped and the digits are kept, so "+9" becomes "+912".
        phone.append("1x2");
        assertEquals("+912", phone.getText().toString());
        phone.setText("12a4");
        assertEquals("+124", phone.getText().toString());
        assertEquals("Enter the full phone", phone.getError().toString());
        // "+124" holds 3 digits, and 9 more make the 12 the mask needs, so the error clears.
        phone.append("567890123");
        assertEquals("+124567890123", phone.getText().toString());
        assertNull(phone.getError());
        // Empty text gets no '+' inserted but still carries the error.
        phone.setText("");
        assertEquals("", phone.getText().toString());
        assertEquals("Enter the full phone", phone.getError().toString());
    }

    @Test
    public void strictLiteralsMustBeTypedWhileNonStrictOnesAreInserted() throws ParseException {
        // Strict by default: the typed '(' matches the literal, "12" fills two '#', the third is
        // filled with the placeholder '_', and ')' is added, giving "(12_)". Input "12" is
        // rejected at offset 0 because '1' is not '('.
        MaskFormatter mask = new MaskFormatter("(###)");
        mask.placeholder = '_';
        assertEquals("(12_)", format(mask, "(12"));
        assertRejected(mask, "12", 0);
        // Non-strict inserts the literal itself, so "12" gives the same "(12_)". A typed '(' then
        // meets a '#' and is rejected at offset 0.
        mask.strict = false;
        assertEquals("(12_)", format(mask, "12"));
        assertRejected(mask, "(12", 0);
    }

    @Test
    public void quoteHexUpperAndLowerMatchers() throws ParseException {
        // The test expects this quoted mask to want a literal '#' and then one digit: "#5x" gives
        // "#5" with the 'x' left unread, and "55" fails at 0.
        MaskFormatter quoted = new MaskFormatter("'##'");
        assertEquals("#5", format(quoted, "#5x"));
        assertRejected(quoted, "55", 0);
        // Traced per place: 'f' to H gives F, '9' to H stays 9, 'g' to U gives G, 'H' to L gives
        // h. The rejections fall where a character breaks its place: 'g' is not hex at 1, '1' is
        // not a letter at 2, '2' is not a letter at 3.
        MaskFormatter mask = new MaskFormatter("HHUL");
        assertEquals("F9Gh", format(mask, "f9gH"));
        assertRejected(mask, "ag", 1);
        assertRejected(mask, "a11", 2);
        assertRejected(mask, "a1b2", 3);
    }

    @Test
    public void validationWatchersSetAndClearTheirErrors() {
        EditText email = field();
        // "user@" has no domain part, so the EMAIL rule sets its error; a full address clears it.
        email.addTextChangedListener(new ValidationWatcher("EMAIL", email));
        email.setText("user@");
        assertEquals("Enter a valid email.", email.getError().toString());
        email.setText("user@example.com");
        assertNull(email.getError());
        EditText text = field();
        // LENGTH errors below 5 characters: 4 fails and 5 passes.
        text.addTextChangedListener(new ValidationWatcher("LENGTH", text));
        text.setText("abcd");
        assertEquals("Minimum Length is 5.", text.getError().toString());
        text.setText("abcde");
        assertNull(text.getError());
        // A null address is reported invalid rather than throwing.
        assertFalse(ValidationUtils.isValidEmail(null));
    }

    @Test
    public void formatDateShowsDatesAndUtcTimestampsLocallyAndKeepsOtherText() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // US gives English month names and AM/PM. Kolkata is UTC+5:30, so 20:00 UTC on 5 March
            // shows as 01:30 AM on 6 March, which proves the timestamp is read as UTC.
            Locale.setDefault(Locale.US);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("05 Mar 2020", ValidationUtils.formatDate("2020-03-05"));
            assertEquals("06 Mar 2020 01:30 AM", ValidationUtils.formatDate("2020-03-05T20:00:00.000"));
            // Text that matches neither date form comes back unchanged.
            assertEquals("n/a", ValidationUtils.formatDate("n/a"));
            assertEquals("Today", ValidationUtils.formatDate("Today"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void toXmlEscapesTextAndLeavesOutEmptyAndZeroFields() {
        // Role shows as U without being set, and ID and Status are absent until given values. The
        // first XML therefore has only Name, Role and Latitude.
        Registration r = new Registration();
        // Each of & < > " ' must come out as its XML entity.
        r.setValueByTag("Name", "A&B <\"x\"> 'y'");
        r.setValueByTag("Latitude", "12.5");
        String name = "<Name>A&amp;B &lt;&quot;x&quot;&gt; &apos;y&apos;</Name>";
        // Fields are written in a fixed tag order (ID, Name, Longitude, Latitude, Status), not the
        // order they were set, and the emptied Role is left out.
        assertEquals(HEAD + name + "<Role>U</Role><Latitude>12.5</Latitude>" + TAIL, r.toXml());
        r.setValueByTag("ID", "42");
        r.setValueByTag("Role", "");
        r.setValueByTag("Longitude", "77.5");
        r.setValueByTag("Status", "3");
        assertEquals(HEAD + "<ID>42</ID>" + name + "<Longitude>77.5</Longitude><Latitude>12.5</Latitude><Status>3</Status>" + TAIL, r.toXml());
    }

    @Test
    public void parseXmlMergesTheFirstRegistrationByItsRulesAndKeepsItOnBrokenInput() {
        // Fields are set first so the test can see which parsed values replace them and which do
        // not.
        Registration r = new Registration();
        String[] tags = { "Name", "n", "Org", "o", "WifiMac", "w", "IPAddress", "i", "Longitude", "1.5", "Status", "2" };
        for (int i = 0; i < tags.length; i += 2) {
            r.setValueByTag(tags[i], tags[i + 1]);
        }
        // Only the first Registration is read, so the second one's Org O is ignored. Read in the
        // toDelimited order, the expected result takes ID 7, Name N, WifiMac W, Locality L and
        // Latitude 4.5 from the XML. It keeps Org o and Longitude 1.5, and Role stays U.
        r.parseXml(HEAD + "<ID>7</ID><Name>N</Name><WifiMac>W</WifiMac><IPAddress>I</IPAddress><Locality>L</Locality>"
                + "<Longitude>3.5</Longitude><Latitude>4.5</Latitude><Status>5</Status></Registration>"
                + "<Registration><Org>O</Org>" + TAIL);
        String merged = "7|N|o|||U||W|L|||||1.5|4.5";
        assertEquals(merged, r.toDelimited());
        assertEquals("i 2", r.getValueByTag("IPAddress") + " " + r.getValueByTag("Status"));
        // A second parse with ID 9 and a document cut off after Name both leave the delimited form
        // as it was.
        r.parseXml(HEAD + "<ID>9</ID>" + TAIL);
        r.parseXml(HEAD + "<Name>B</Name></Registration>");
        assertEquals(merged, r.toDelimited());
    }

    @Test
    public void toDelimitedJoinsTheFieldsInItsOrder() {
        Registration r = new Registration();
        String[] tags = { "ID", "5", "Name", "n", "Org", "o", "EmailID", "e", "Password", "p", "Contact", "c",
                "Role", "r", "DeviceID", "d", "WifiMac", "w", "IPAddress", "i", "Locality", "l", "State", "s",
                "City", "ci", "Country", "co", "PostalCode", "pc", "Longitude", "1.5", "Latitude", "2.5", "Status", "3" };
        for (int i = 0; i < tags.length; i += 2) {
            r.setValueByTag(tags[i], tags[i + 1]);
        }
        // The 15 fields run ID, Name, Org, EmailID, Contact, Role, DeviceID, WifiMac, Locality,
        // State, City, Country, PostalCode, Longitude, Latitude. Password, IPAddress and Status
        // are set but never appear.
        assertEquals("5|n|o|e|c|r|d|w|l|s|ci|co|pc|1.5|2.5", r.toDelimited());
    }

    @Test
    public void base64RoundTripsLongTextOnOneLine() throws Exception {
        // Each copy is 23 characters, so 276 bytes encode to 4 × 92 = 368 Base64 characters, well
        // past the 76-character lines that MIME encoders wrap at.
        String text = String.join("", Collections.nCopies(12, "<Name>0123456789</Name>"));
        String encoded = Base64Utils.encodeBase64(text);
        assertFalse(encoded, encoded.contains("\n"));
        assertEquals(text, Base64Utils.decodeBase64(encoded));
    }
}
