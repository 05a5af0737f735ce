/*
 * Holds an activity screen's constants, dialog state and nested listeners. One listener opens the
 * multi-choice dialog on click. Another swaps a "-----" placeholder in and out of text fields as
 * they gain or lose focus. A third refreshes the report hour text when a dialog is confirmed, then
 * dismisses it.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6Z0 extends BluetoothConnectActivity implements CoordinateListener, RegistrationListener {
    public static final byte[] CONNECTION_MODES = {2, 3};
    public static final long[] DIVISORS = {10000, 1000, 100, 10};
    protected boolean enabled = true;
    protected CharSequence[] choiceItems;
    protected boolean[] checkedItems;
    RefreshValuesTask loadTask;
    AlertDialog alertDialog;

    public class ShowDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDialog(DIALOG_MULTI_CHOICE);
        }
    }
    public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus, the field is cleared only when it still shows the placeholder, so
            // a value the user already typed stays.
            if (hasFocus) {
                if (!(v instanceof EditText)) {
                    return;
                }
                EditText text = ((EditText) v);
                if (!text.getText().toString().equals("-----")) {
                    return;
                }
                ((EditText) v).setText("");
            } else {
                // This branch casts without an instanceof check, so the listener must only be
                // attached to EditText views; a field left empty, e.g. "" on blur, becomes "-----"
                // again.
                EditText text = ((EditText) v);
                if (!text.getText().toString().equals("")) {
                    return;
                }
                ((EditText) v).setText("-----");
            }
        }
    }
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        public void onClick(DialogInterface dialogInterface, int item, boolean state) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            // Only the positive button updates the text, but every button press dismisses the
            // dialog.
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                updateReportHourText();
            }
            dialog.dismiss();
        }
    }
}
