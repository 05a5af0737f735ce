/*
 * Shows and hides three views by the selected spinner row id, and sets an image on a view for each
 * selection after the first.
 */
package com.renterio.konfigurator;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

public class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {

    private Activity activity;
    private boolean enabled = true;
    private int firstViewId = 0;
    private int secondViewId = 0;
    private int thirdViewId = 0;

    boolean initialized = false;
    int viewId;
    int imageResource;

    public SpinnerVisibilityListener(Activity activity, int firstViewId, int secondViewId, int thirdViewId, int viewId, int imageResource) {
        this.activity = activity;
        this.firstViewId = firstViewId;
        this.secondViewId = secondViewId;
        this.thirdViewId = thirdViewId;
        this.viewId = viewId;
        this.imageResource = imageResource;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // All three ids must resolve in the activity, since the results are used without a null
        // check.
        final View firstView = activity.findViewById(firstViewId);
        final View secondView = activity.findViewById(secondViewId);
        final View thirdView = activity.findViewById(thirdViewId);

        // Row id to visible views: 0 none, 1 third, 2 second and third, 3 first and third, 4 none,
        // so 0 and 4 give the same layout. Ids above 4 or below 0 leave the views unchanged.
        if (id != 0) {
            if (id == 1) {
                firstView.setVisibility(View.GONE);
                secondView.setVisibility(View.GONE);
                thirdView.setVisibility(View.VISIBLE);
            } else if (id == 2) {
                firstView.setVisibility(View.GONE);
                secondView.setVisibility(View.VISIBLE);
                thirdView.setVisibility(View.VISIBLE);
            } else if (id == 3) {
                firstView.setVisibility(View.VISIBLE);
                secondView.setVisibility(View.GONE);
                thirdView.setVisibility(View.VISIBLE);
            } else if (id == 4) {
                firstView.setVisibility(View.GONE);
                secondView.setVisibility(View.GONE);
                thirdView.setVisibility(View.GONE);
            }
        } else {
            firstView.setVisibility(View.GONE);
            secondView.setVisibility(View.GONE);
            thirdView.setVisibility(View.GONE);
        }

        // Skipped on the first callback, so the spinner's initial selection does not change the
        // image.
        if (initialized) {
            ViewUtils.setViewImage(activity, viewId, imageResource);
        }

        initialized = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
