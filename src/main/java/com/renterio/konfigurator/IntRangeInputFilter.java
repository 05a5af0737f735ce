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

    /**
     * True when digits typed after a positive value can still bring it into range.
     */
    protected boolean canGrowIntoRange(long input) {
        long low = Math.min(minValue, maxValue), high = Math.max(minValue, maxValue);
        for (long scale = 10; input > 0 && input * scale <= high; scale *= 10)
            if ((input + 1) * scale > low)
                return true;
        return false;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // Text typed that does not parse, or goes beyond int range, is rejected (a delete goes
            // through whatever this returns). A value under the range is kept while more digits can
            // still bring it into range, so that with a minimum above 9 the first digit can be typed.
            int input = Integer.parseInt(dest.toString().substring(0, dstart) +
                    source.toString() + dest.toString().substring(dend));
            if (isInRange(minValue, maxValue, input) || canGrowIntoRange(input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
