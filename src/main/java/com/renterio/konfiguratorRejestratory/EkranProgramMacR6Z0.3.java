/*
 * Screen built on ProgrammingActivity that also receives coordinate and registration callbacks,
 * and defines listeners for its text fields and dialogs. A focus listener swaps a "-----"
 * placeholder for empty text while a field is being edited, a button click opens dialog 0, and the
 * dialog's positive answer refreshes the report-hour text before the dialog closes.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements
		CoordinateListener, RegistrationListener {
	


	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (v instanceof EditText) {
					final EditText editText = (EditText) v;
					// Clearing the placeholder on focus lets the user type into an empty field.
					if (editText.getText().toString().equals("-----"))
						editText.setText("");

				}
			} else {
				final EditText editText = (EditText) v;
				// Leaving a field empty puts the placeholder back.
				if (editText.getText().toString().equals(""))
					editText.setText("-----");
			}
		}

	}


	
	public class ConfirmClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				updateReportHourText();
			}

			// Dismissal happens for every button, not just the positive one.
			dialog.dismiss();
		}
	}

	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {

		}
	}

	public class ShowDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Uses the activity's managed-dialog mechanism with id 0.
			showDialog(0);
		}


	}




}
