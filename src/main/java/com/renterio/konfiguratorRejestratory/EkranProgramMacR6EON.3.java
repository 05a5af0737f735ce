/*
 * Screen class that extends ProgramScreenBase and receives coordinate and program callbacks; it
 * holds a refresh task, a dialog, an active flag, and fixed mode codes and polling delays.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6EON extends ProgramScreenBase implements CoordinateListener, ProgramListener {

	protected static final String WORK_MODE_LABEL = "Work Mode";

	RefreshValuesTask asyncTask;

	public static final byte[] MODE_CODES = new byte[] {0x02,0x03};

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}

	}

	/**
	 * Delays are in milliseconds, ordered from longest (1000) to shortest (10).
	 */
	public static final long[] POLL_DELAYS_MS =
			new long[]{1000, 100, 10};

	AlertDialog alertDialog;

	/**
	 * Starts true as soon as the screen object is created.
	 */
	protected boolean active = true;

}
