/*
 * Supplies the listener classes for a programming screen: a view click opens managed dialog 0,
 * that dialog's positive button shows the selected report hours, and two focus listeners swap
 * placeholder or saved text in EditText fields as focus moves.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, ProgramListener {
    protected CharSequence[] cA;
    protected boolean[] cAL;
    AlertDialog aD;


    public class ShowDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View vis) {
            // Asks the Activity's managed-dialog mechanism for dialog id 0.
            showDialog(0);
        }
    }

    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        }
    }

    public class OkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The value -1 is DialogInterface.BUTTON_POSITIVE; there is no break, so after showing
            // the hours control falls through and the dialog is dismissed too, as every other
            // button is.
            switch (which) {
                case -1: showSelectedReportHours();
                default: dialog.dismiss();
            }
        }
    }

    public class PlaceholderFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean received) {
            EditText et;
            if (received) {
                if (v instanceof EditText) {
                    et = (EditText) v;
                    // On gaining focus, the "-----" placeholder is cleared so typing starts in an
                    // empty field; on losing focus, an empty field gets the placeholder back.
                    if (et.getText().toString().equals("-----"))
                        et.setText("");
                }
            } else {
                et = (EditText) v;
                if (et.getText().toString().equals(""))
                    et.setText("-----");
            }
        }
    }

    public class TagRestoreFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean received) {
            EditText et;
            // On losing focus, an empty field is refilled from the tag. On gaining focus, the
            // current text is stored in the tag only while the tag is the empty string, so the
            // first value seen is kept. The tag must already be set, or toString() throws a
            // NullPointerException.
            if (!received) {
                if (v instanceof EditText) {
                    et = (EditText) v;
                    if (et.getText().toString().equals(""))
                        et.setText(et.getTag().toString());
                }
            } else {
                if (v instanceof EditText) {
                    et = (EditText) v;
                    if (et.getTag().toString().equals(""))
                        et.setTag(et.getText().toString());
                }
            }
        }
    }
}
