/*
 * Sets an image on a view each time the spinner selection changes, except on the first callback,
 * which the spinner fires for its initial selection.
 */
package com.renterio.konfigurator;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

public class SpinnerSkipFirstListener implements AdapterView.OnItemSelectedListener {

    boolean primed = false;

    Activity activity;
    int viewId;
    int imageResource;

    public SpinnerSkipFirstListener(Activity activity, int viewId, int imageResource) {
        this.activity = activity;
        this.viewId = viewId;
        this.imageResource = imageResource;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // primed turns true after the first call, so that call alone is skipped.
        if (primed) {
            ViewUtils.setViewImage(activity, viewId, imageResource);
        }
        primed = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


}
