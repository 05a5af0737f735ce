/*
 * On each text change, moves the cursor of the view with viewId to its end, and sets the image on
 * that same id.
 */
package com.renterio.konfigurator;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

public class TextChangeWatcher implements TextWatcher {

    Activity activity;
    int viewId;
    int imageResource;

    public TextChangeWatcher(Activity activity, int viewId, int imageResource) {
        this.activity = activity;
        this.viewId = viewId;
        this.imageResource = imageResource;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Acts only when viewId is an EditText, and setViewImage below only when it is an
        // ImageView, since each helper ignores other view types.
        ViewUtils.moveCursorToEnd(activity, viewId);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ViewUtils.setViewImage(activity, viewId, imageResource);
    }
}
