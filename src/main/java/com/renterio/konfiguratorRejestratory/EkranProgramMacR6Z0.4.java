/*
 * Declares a screen built on ProgrammingActivity that can act as both a CoordinateListener and a
 * ProgramListener, with a nested handler for multi-choice dialog clicks.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements
		CoordinateListener, ProgramListener {


	/**
	 * As a non-static inner class, each listener instance is bound to an enclosing screen instance
	 * and can only be created through one.
	 */
	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}
}
