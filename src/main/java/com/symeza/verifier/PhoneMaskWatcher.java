package com.symeza.verifier;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.ParseException;

public final class PhoneMaskWatcher implements TextWatcher {
    private String lastText = "";
    private String phoneMask;
    private EditText editText;

    public PhoneMaskWatcher(final String phoneMask, final EditText editText) {
        this.phoneMask = phoneMask;
        this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        String string = editable.toString();
        if (!string.equals(this.lastText)) {
            try {
                final MaskFormatter maskFormatter = new MaskFormatter(this.phoneMask);
                maskFormatter.strict = false;
                maskFormatter.placeholder = '\u0001';
                if (string == null) {
                    string = "";
                } else {
                    string = string.toString();
                }
                final StringBuilder sb = new StringBuilder();
                final String fallbackText = maskFormatter.fallbackText;
                MaskFormatter.format(sb, string, new int[] { 0 }, fallbackText, maskFormatter.tokens);
                final String formatted = sb.toString();
                String substring;
                try {
                    substring = formatted.substring(0, formatted.indexOf('\u0001'));
                    if (substring.charAt(substring.length() - 1) == this.phoneMask.charAt(substring.length() - 1)) {
                        substring = substring.substring(0, substring.length() - 1);
                    }
                }
                catch (Exception ex) {
                    substring = formatted;
                }
                this.lastText = substring;
                editable.replace(0, editable.length(), substring);
            }
            catch (ParseException parseException) {
                final int errorOffset = parseException.getErrorOffset();
                final StringBuffer buffer = new StringBuffer(string.length() - 1);
                buffer.append(string.substring(0, errorOffset)).append(string.substring(errorOffset + 1));
                editable.replace(0, editable.length(), buffer.toString());
            }
            if (editText.getText().toString().length() != this.phoneMask.length()) {
                editText.setError("Enter the full phone");
            } else {
                editText.setError(null);
            }
        }
    }
}
