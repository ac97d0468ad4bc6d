package com.symeza.verifier;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Base64Utils {
    public static String encodeBase64(String text) throws UnsupportedEncodingException {
        // DEFAULT inserts line breaks into the output. Removing the separator yields a single line.
        text = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT).replaceAll(System.getProperty("line.separator"), "");
        return text;
    }

    public static String decodeBase64(String s) {
        s = new String(Base64.decode(s, Base64.DEFAULT)).replaceAll(System.getProperty("line.separator"), "");
        return s;
    }
}
