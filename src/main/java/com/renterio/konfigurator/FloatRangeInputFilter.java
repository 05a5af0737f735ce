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

    /**
     * True when digits typed after a value of zero or more can still bring it into range: after the
     * point they add less than one unit of its last place, before it they also shift it left.
     */
    protected boolean canGrowIntoRange(String text, float input) {
        float low = Math.min(minValue, maxValue), high = Math.max(minValue, maxValue);
        int point = text.indexOf('.');
        double unit = point < 0 ? 1 : Math.pow(10, point + 1 - text.length());
        for (double scale = 1; input >= 0 && input * scale <= high; scale *= 10) {
            if ((input + unit) * scale > low)
                return true;
            if (point >= 0 || input == 0)
                break;
        }
        return false;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // Typed text that fails to parse, such as "-", is rejected (a delete goes through whatever
            // this returns). A value under the range is kept while more digits can still bring it
            // into range, so that with a range of 10 to 20 the values can be typed digit by digit.
            String text = dest.toString().substring(0, dstart) +
                    source.toString() + dest.toString().substring(dend);
            float input = Float.parseFloat(text);
            if (isInRange(minValue, maxValue, input) || canGrowIntoRange(text, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
