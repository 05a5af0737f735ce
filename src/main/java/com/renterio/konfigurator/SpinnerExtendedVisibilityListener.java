/*
 * Shows and hides five views by the selected spinner row id, and sets an image on a view for each
 * selection after the first. The ids are looked up in the activity on every callback, so all five
 * views must exist there.
 */
package com.renterio.konfigurator;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

public class SpinnerExtendedVisibilityListener implements AdapterView.OnItemSelectedListener {

    private Activity activity;
    private boolean enabled = true;
    private int firstViewId = 0;
    private int secondViewId = 0;
    private int thirdViewId = 0;
    private int fourthViewId = 0;
    private int fifthViewId = 0;

    boolean initialized = false;
    int viewId;
    int imageResource;

    /**
     * Argument order is first, second, fourth, fifth, then third view id; the fields keep their
     * own names.
     */
    public SpinnerExtendedVisibilityListener(Activity activity, int firstViewId, int secondViewId,
                                             int fourthViewId, int fifthViewId, int thirdViewId,
                                             int viewId, int imageResource) {
        this.activity = activity;
        this.firstViewId = firstViewId;
        this.secondViewId = secondViewId;
        this.thirdViewId = thirdViewId;
        this.fourthViewId = fourthViewId;
        this.fifthViewId = fifthViewId;
        this.viewId = viewId;
        this.imageResource = imageResource;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final View firstView = activity.findViewById(firstViewId);
        final View secondView = activity.findViewById(secondViewId);
        final View fourthView = activity.findViewById(fourthViewId);
        final View fifthView = activity.findViewById(fifthViewId);
        final View thirdView = activity.findViewById(thirdViewId);

        // Row id to visible views: 0 none, 1 third, 2 second and third, 3 first and third, 4
        // fourth and fifth. Any other id leaves all five as they were. The id is the adapter's row
        // id, not the position, though with an ArrayAdapter they match.
        if (id == 0) {
            firstView.setVisibility(View.GONE);
            secondView.setVisibility(View.GONE);
            thirdView.setVisibility(View.GONE);
            fourthView.setVisibility(View.GONE);
            fifthView.setVisibility(View.GONE);
        } else if (id == 1) {
            firstView.setVisibility(View.GONE);
            secondView.setVisibility(View.GONE);
            thirdView.setVisibility(View.VISIBLE);
            fourthView.setVisibility(View.GONE);
            fifthView.setVisibility(View.GONE);
        } else if (id == 2) {
            firstView.setVisibility(View.GONE);
            secondView.setVisibility(View.VISIBLE);
            thirdView.setVisibility(View.VISIBLE);
            fourthView.setVisibility(View.GONE);
            fifthView.setVisibility(View.GONE);
        } else if (id == 3) {
            firstView.setVisibility(View.VISIBLE);
            secondView.setVisibility(View.GONE);
            thirdView.setVisibility(View.VISIBLE);
            fourthView.setVisibility(View.GONE);
            fifthView.setVisibility(View.GONE);
        } else if (id == 4) {
            firstView.setVisibility(View.GONE);
            secondView.setVisibility(View.GONE);
            thirdView.setVisibility(View.GONE);
            fourthView.setVisibility(View.VISIBLE);
            fifthView.setVisibility(View.VISIBLE);
        }

        // The first callback, often fired by the spinner itself as it sets its initial selection,
        // skips the image, so only later selections set it.
        if (initialized) {
            ViewUtils.setViewImage(activity, viewId, imageResource);
        }

        initialized = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
