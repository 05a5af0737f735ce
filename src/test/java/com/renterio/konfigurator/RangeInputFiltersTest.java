/*
 * Checks, under Robolectric, that the integer and float range filters accept a partial entry below
 * the minimum when later keys can still bring it into range, and drop keys that cannot.
 */
package com.renterio.konfigurator;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeInputFiltersTest {

    private static String type(InputFilter filter, String... keys) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{filter});
        // Appending each key separately makes the filter judge every partial text, as typing
        // would.
        for (String key : keys)
            field.append(key);
        return field.getText().toString();
    }

    @Test
    public void aRangeAboveTheFirstDigitCanBeTypedDigitByDigit() {
        assertEquals("15", type(new IntRangeInputFilter(10, 20), "1", "5"));
        assertEquals("", type(new IntRangeInputFilter(10, 20), "3"));
        assertEquals("10.5", type(new FloatRangeInputFilter(10.5f, 20f), "1", "0", ".", "5"));
        // 10.4 is below 10.5, so the 4 is dropped.
        assertEquals("10.", type(new FloatRangeInputFilter(10.5f, 20f), "1", "0", ".", "4"));
        assertEquals("", type(new FloatRangeInputFilter(1f, 65534f), "0"));
    }
}
