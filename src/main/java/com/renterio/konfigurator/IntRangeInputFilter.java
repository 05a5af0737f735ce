package com.renterio.konfigurator;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Integer version of FloatRangeInputFilter with the same rules.
 */
public class IntRangeInputFilter implements InputFilter {

    protected int minValue;
    protected int maxValue;

    public IntRangeInputFilter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Bounds can be given in either order, and both ends count as in range.
     */
    protected boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // Text that does not parse, including an empty field after a delete and values beyond
            // int range, is rejected. With a minimum above 9, the first digit cannot be entered.
            int input = Integer.parseInt(dest.toString().substring(0, dstart) +
                    source.toString() + dest.toString().substring(dend));
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
