package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

/**
 * Programming screen for this device model; finishProgress() turns the icons of modified,
 * non-empty fields into their "saved" state and then clears the markers on the text fields.
 */
public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, ProgramListener {

	/**
	 * The callback body is empty, so checking or unchecking an item in a multi-choice dialog only
	 * changes the dialog's own state.
	 */
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}

}
