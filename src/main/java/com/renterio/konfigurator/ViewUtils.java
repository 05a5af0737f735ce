/*
 * Collects static helpers for views: reading and clearing values, spinner selection, cursor and
 * image setting, and sampled bitmap decoding. It also holds the broadcast action and extra keys
 * the date-time services use.
 */
package com.renterio.konfigurator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class ViewUtils {

    public Context context;

    /**
     * The action and extra keys a receiver must match to get the services' broadcasts.
     */
    public static final String ACTION = "asystent";
    public static final String EXTRA_TYPE = "typinformacji";
    public static final String TYPE_STATUS = "statusasystenta";
    public static final String TYPE_DATA_TIME = "dataiczasurzadzenia";
    public static final String EXTRA_VALUE = "wartosc";

    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay above the request.
     * For example, 2000 wide by 1000 high with 500 by 250 requested gives halves of 1000 and 500.
     * 1000 > 500 and 500 > 250 give 2, then 500/2 is not above 250, so 2 is returned and the
     * decode is 1000 by 500, still at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {

        // sprawdz wymiar
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, with no pixel memory, so the sample size can be
        // chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // oblicz skale
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // utworz bitmape
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns trimmed text for text views, the selected item for spinners, year.month.day for date
     * pickers, and null for any other view or for null. The spinner item is cast to String, so
     * adapters must hold strings. The month comes from DatePicker, which counts from zero, and
     * nothing is zero-padded.
     */
    public static String getViewText(final View view) {
        if (view instanceof EditText) {
            return ((EditText) view).getText().toString().trim();
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        } else if (view instanceof AbsSpinner) {
            return (String) ((AbsSpinner) view).getSelectedItem();
        } else if (view instanceof DatePicker) {
            DatePicker datePicker = (DatePicker) view;
            String dateTime = "" + datePicker.getYear() + "." + datePicker.getMonth() +
                    "." + datePicker.getDayOfMonth();
            return dateTime;
        }
        return null;
    }

    public static void moveCursorToEnd(final Activity activity, int viewId) {
        final View view = activity.findViewById(viewId);
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            final int length = editText.getText().length();
            editText.setSelection(length);
        }
    }

    /**
     * The resource id is also stored as the view's tag, so it can be read back from the view.
     */
    public static void setViewImage(final Activity activity, int viewId, final int imageResource) {
        final View view = activity.findViewById(viewId);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(imageResource);
            imageView.setTag(imageResource);
        } else if (view instanceof ImageButton) {
            ImageButton imageView = (ImageButton) view;
            imageView.setImageResource(imageResource);
            imageView.setTag(imageResource);
        }
    }

    /**
     * Selects the first row whose toString equals item; with no match the selection stays. item
     * must not be null.
     */
    public static void selectSpinnerItem(Spinner spinner, String item) {
        for (int k = 0; k < spinner.getCount(); k++) {
            String comp = spinner.getItemAtPosition(k).toString();
            if (item.equals(comp)) {
                spinner.setSelection(k);
                break;
            }
        }
    }

    public static boolean isEmptyById(int viewId, Activity activity) {
        return isEmpty(activity.findViewById(viewId), activity);
    }

    /**
     * The activity argument is not used; a view whose text is null or empty counts as empty.
     */
    public static boolean isEmpty(View view, Activity activity) {
        final String text = getViewText(view);
        return isNullOrEmpty(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || "".equals(text);
    }

    /**
     * These finders cast without checking, so a view of another type throws ClassCastException and
     * a missing id gives null.
     */
    public static TextView findTextView(int viewId, Activity activity) {
        return (TextView) activity.findViewById(viewId);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static EditText findEditText(int viewId, Activity activity) {
        return (EditText) activity.findViewById(viewId);
    }

    public static AbsSpinner findSpinner(int viewId, Activity activity) {
        return (AbsSpinner) activity.findViewById(viewId);
    }

    public static int getSpinnerPosition(int viewId, Activity activity) {
        return findSpinner(viewId, activity).getSelectedItemPosition();
    }

    /**
     * An EditText is also a TextView, so its text is cleared by both checks; spinners go back to
     * position 0.
     */
    public static void clearView(int viewId, Activity activity) {
        final View view = activity.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText("");
        }
        if (view instanceof EditText) {
            ((TextView) view).setText("");
        }
        if (view instanceof AbsSpinner) {
            ((AbsSpinner) view).setSelection(0);
        }
    }

}
