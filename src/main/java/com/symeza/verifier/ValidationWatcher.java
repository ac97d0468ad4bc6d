/*
 * Re-validates its EditText after every edit and shows or clears an error on that field according
 * to the rule name given at construction. "EMAIL" checks the address through ValidationUtils,
 * "LENGTH" requires at least five characters, and any other rule name does nothing.
 */
package com.symeza.verifier;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ValidationWatcher implements TextWatcher {
    private String ruleType;
    private EditText editText;

    public ValidationWatcher(final String ruleType, final EditText editText) {
        this.editText = editText;
        this.ruleType = ruleType;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        final String ruleType = this.ruleType;
        switch (ruleType) {
            default:
                break;
            case "EMAIL":
                // The text is read from the bound EditText, not from the Editable argument; the
                // two agree only when the watcher is attached to that field.
                if (!ValidationUtils.isValidEmail(editText.getText().toString())) {
                    editText.setError("Enter a valid email.");
                    break;
                } else {
                    editText.setError(null);
                    break;
                }
            case "LENGTH":
                // Counts chars, so four characters show the error and five clear it.
                if (editText.getText().toString().length() < 5) {
                    editText.setError("Minimum Length is 5.");
                    break;
                } else {
                    editText.setError(null);
                    break;
                }
        }
    }
}
