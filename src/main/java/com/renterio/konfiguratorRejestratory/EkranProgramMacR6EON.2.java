/*
 * Defines listeners for a programming screen. A click opens dialog 0, and that dialog's positive
 * button shows the selected report hours before it closes. Edit fields show a dash placeholder
 * whenever they are left empty.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.ProtocolException;

import java.text.DecimalFormat;

public class EkranProgramMacR6EON extends ProgrammingActivity implements
		CoordinateListener, ProgramListener{
	
	protected DecimalFormat df4f;
	
	protected CharSequence[] items;
	protected SpinnerExtendedVisibilityListener config;
	
	public class OkClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed for every button, but report hours are shown only for the
			// positive one.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				showSelectedReportHours();
			}
			dialog.dismiss();

		}

	}

	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which,
				boolean isChecked) {

		}

	}
	
	public class PlaceholderFocusListener implements
			View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean focus) {
			// Gaining focus clears the five-dash placeholder so typing starts in an empty field.
			// Losing focus with empty text puts the placeholder back, so the field never stays
			// blank.
			if (focus) {
				if (v instanceof EditText) {
					if (((EditText) v).getText().toString().equals("-----"))
						((EditText) v).setText("");
				}
			} else {
				if (((EditText) v).getText().toString().equals(""))
					((EditText) v).setText("-----");
			}
		}

	}
	
	public class ShowDialogClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			showDialog(0);
		}

	}
	
	
}
