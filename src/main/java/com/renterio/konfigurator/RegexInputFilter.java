/*
 * Accepts an edit only when the whole resulting text matches the pattern.
 */
package com.renterio.konfigurator;

import android.text.InputFilter;
import android.text.Spanned;

public class RegexInputFilter implements InputFilter {

    protected String pattern = null;

    public RegexInputFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // Rebuilds the text as it would read after the edit. Returning null keeps the edit, while
        // "" drops the inserted text, which for a pure delete still lets it go through.
        String result = dest.toString().substring(0, dstart) + source.toString() +
                dest.toString().substring(dend);

        if (result.matches(pattern)) {
            return null;
        } else {
            return "";
        }
    }
}
