/*
 * When an EditText gains focus, appends its current text followed by a fixed suffix, so the
 * existing text appears twice before the suffix.
 */
package com.renterio.konfigurator;

import android.view.View;
import android.widget.EditText;

public class FocusAppendListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v instanceof EditText) {
            EditText editText = (EditText) v;
            editText.append(editText.getText() + "567");
        }
    }
}
