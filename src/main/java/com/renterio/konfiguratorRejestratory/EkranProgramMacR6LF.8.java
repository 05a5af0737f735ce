package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

/**
 * Programming screen for the MacR6LF device. After a write, finishProgress() turns each edited
 * field's "_mod" icon into its "_zapis" icon and clears the stored tags.
 */
public class EkranProgramMacR6LF extends ProgrammingActivity
		implements CoordinateListener, ProgramListener {

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}

	}


}
