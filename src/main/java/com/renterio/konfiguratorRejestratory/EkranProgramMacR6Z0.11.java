/*
 * Holds the programming screen's constants and the listeners for its editable fields and dialog. A
 * click on a view opens the activity's dialog with id 0. The dialog's positive button updates the
 * report-hour text. Two focus listeners keep empty fields from staying blank: one swaps a "-----"
 * placeholder in and out, and the other restores text kept in the field's tag.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.renterio.konfigurator.CoordinateListener;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener,RegistrationListener {
		
	protected String defaultUser;
	protected String deviceNameLabel;
	/**
	 * Descending powers of ten, from 10000 down to 10.
	 */
	public static final long DIVISORS[] = { 10000, 1000, 100, 10 };
	public static final byte CONNECTION_MODES[] = { 2, 3 };
	protected static final String WORK_MODE_LABEL = "Work Mode";

	
	protected boolean enabled = true;
	AlertDialog alertDialog;
	
		
	
	public class ShowDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the dialog with id 0 through the activity's showDialog call.
			showDialog(0);
		}

	}

	// Shows "-----" in an empty field while it has no focus
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
	
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if (hasFocus) {
				if (!(v instanceof EditText)) {
					return;
				}
				EditText view = (EditText) v;
				if (!view.getText().toString().equals("-----")) {
					return;
				}					
				// Clears the placeholder so the user starts typing in an empty field instead of
				// after "-----".
				view.setText("");
			} else {
				EditText view = (EditText) v;
				if (!view.getText().toString().equals("")) {
					return;
				}					
				view.setText("-----");
			}

		}

	}

	// Keeps the field's text in its tag and restores it when the field is left empty
	public class TagSyncFocusListener implements View.OnFocusChangeListener {

		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {

			if (!hasFocus) {				
				if (view instanceof EditText) {
					EditText editText = ((EditText) view);					
					String label = editText.getText().toString();
					if (label.equals("")){
						// Restores the saved text when the user leaves the field empty. For
						// example, with a tag of "1234", clearing the field and moving away shows
						// "1234" again.
						editText.setText(editText.getTag().toString());
					}
				}
			} else {
				if (view instanceof EditText) {
					EditText editText = ((EditText) view);
					String label = editText.getTag().toString();
					// The tag is written only while it is still an empty string, so the text seen
					// at the first focus is kept and later edits don't replace it.
					if (label.equals("")){
						editText.setTag(editText.getText().toString());
					}
				}
			}
		}
	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only the positive button updates the report hour; other buttons just close the
			// dialog.
			case DialogInterface.BUTTON_POSITIVE:
				updateReportHourText();
				break;
			default:
				break;
			}
			dialog.dismiss();
		}

	}

	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int position,
				boolean isChecked) {

		}
	}

	

}
