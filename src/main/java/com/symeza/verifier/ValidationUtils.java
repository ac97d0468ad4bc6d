/*
 * Static helpers for form input: an email check against Android's address pattern, and a
 * conversion of server date strings to display text.
 */
package com.symeza.verifier;

import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ValidationUtils {
    public static boolean isValidEmail(final String s) {
        boolean b;
        if (s == null) {
            b = false;
        } else {
            // Null is rejected up front, because the pattern's matcher needs a non-null input.
            b = Patterns.EMAIL_ADDRESS.matcher(s).matches();
        }
        return b;
    }

    /**
     * Text containing T is read as a UTC timestamp with milliseconds; the T becomes a space so
     * that one pattern covers both parts. Other text is read as a plain year-month-day date. If
     * parsing fails, the input is returned unchanged, but a null input throws at contains.
     */
    public static String formatDate(String s) {
        new Date();
        if (s.contains("T")) {
            try {
                String normalized = s.replace("T", " ");
                String isoPattern = "yyyy-MM-dd HH:mm:ss.SSS";
                Locale locale = Locale.UK;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(isoPattern, locale);
                // Only the parser is set to UTC. The display formatter keeps the default zone, so
                // the time shown is shifted into the device's zone and locale.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = simpleDateFormat.parse(normalized);
                String displayPattern = "dd MMM yyyy hh:mm a";
                Locale locale2;
                locale2 = Locale.getDefault();
                simpleDateFormat = new SimpleDateFormat(displayPattern, locale2);
                s = simpleDateFormat.format(date);

            } catch (Exception e) {
            }

        } else {
            try {
                String datePattern = "yyyy-MM-dd";
                Locale locale3;
                locale3 = Locale.UK;
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(datePattern, locale3);
                Date date2 = simpleDateFormat2.parse(s);
                String dateDisplayPattern = "dd MMM yyyy";
                Locale locale4;
                locale4 = Locale.getDefault();
                simpleDateFormat2 = new SimpleDateFormat(dateDisplayPattern, locale4);
                s = simpleDateFormat2.format(date2);
            } catch (Exception e2) {
            }
        }
        return s;
    }
}
