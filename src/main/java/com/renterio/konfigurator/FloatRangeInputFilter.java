package com.renterio.konfigurator;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting text parses as a float within the bounds.
 */
public class FloatRangeInputFilter implements InputFilter {

    protected float minValue;
    protected float maxValue;

    public FloatRangeInputFilter(float minValue, float maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Bounds can be given in either order, and both ends count as in range.
     */
    public static boolean isInRange(float a, float b, float c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // Partial input such as "" or "-" fails to parse and is rejected. With a range of 10
            // to 20, typing "1" is rejected too, so values in that range cannot be typed digit by
            // digit.
            float input = Float.parseFloat(dest.toString().substring(0, dstart) +
                    source.toString() + dest.toString().substring(dend));
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
