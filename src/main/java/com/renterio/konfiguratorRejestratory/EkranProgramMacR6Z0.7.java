/*
 * Holds the view listeners for this screen. Edit fields get focus listeners that refill them when
 * they are left empty, either from a value remembered on first entry or with a dash placeholder. A
 * click opens managed dialog 0, and the dialog's positive button refreshes the report-hour text.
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
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.nfcreader.ProtocolException;

// Programming screen of the MacR6 Z0 registrar: fills its views from the parameters
// read out of the device and sends single commands to it.
public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, RegistrationListener {

	/**
	 * Only the positive button refreshes the report-hour text, but any button closes the dialog.
	 */
	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == AlertDialog.BUTTON_POSITIVE) 
				updateReportHourText();
			
            dialog.dismiss();
        }
    }

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        }
    }
	
	/**
	 * Remembers the field's first value in its tag so that an emptied field reverts to it. For
	 * example, entering a field that shows "12" with tag "" stores "12", and clearing it then
	 * leaving restores "12". Each view it serves needs a non-null tag, because getTag() is
	 * dereferenced.
	 */
	public class TagSyncFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus) {		// wychodzi z pola edycyjnego...
				if(v instanceof EditText) {
					EditText txtView = (EditText)v;
					if(txtView.getText().toString().equals("")) {
						txtView.setText(txtView.getTag().toString());
					}
				}
			}
			else {			// wchodzi w pole edycyjne...
				if(v instanceof EditText) {
					EditText txtView = (EditText)v;
					// Only an empty tag is overwritten, so later edits never replace the first
					// remembered value.
					if(txtView.getTag().toString().equals("")) {
						txtView.setTag(txtView.getText().toString());
					}
				}
			}
		}
	}

	/**
	 * Leaving casts without a type check, so this listener must only be attached to EditText
	 * views.
	 */
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus == false) {		// wychodzi z pola edycyjnego...
				EditText txtView = (EditText)v;
				if(txtView.getText().toString().equals(""))
					txtView.setText("-----");
			}
			else {			// wchodzi w pole edycyjne...
				if(v instanceof EditText) {
					EditText txtView = (EditText)v;
					// Clearing the placeholder on entry keeps "-----" from being edited as text.
					if(txtView.getText().toString().equals("-----"))
						txtView.setText("");
				}
			}
		}
	}

	AlertDialog alertDialog;
	protected boolean enabled = true;


	public class ShowDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the activity's managed dialog with id 0.
			showDialog(0);
		}
	}


}
