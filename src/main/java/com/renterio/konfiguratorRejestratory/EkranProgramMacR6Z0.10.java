package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

/**
 * Programming screen for this recorder model. After a write it marks each field the user changed
 * as saved. The CoordinateListener and ProgramListener callbacks tie it to location input and to
 * the programming run.
 */
public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, ProgramListener {

	/**
	 * Listener for multi-choice dialogs that ignores item toggles. Choices are presumably read
	 * from the dialog when it is confirmed, not as each item changes.
	 */
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which,boolean isChecked) {
			// no action on item toggle
		}	
	}


}
