/*
 * Screen activity built on ProgrammingActivity that also takes coordinate and registration
 * callbacks. Its fields keep dialog, load task, spinner controller and number format state for the
 * screen and its inner listeners. A click on a view opens dialog 0, and the positive button of a
 * dialog using ConfirmClickListener refreshes the report hour text before the dialog closes.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.text.DecimalFormat;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, RegistrationListener {
	
	
	AlertDialog alertDialog;
	/**
	 * Powers of ten in descending order, from ten thousand down to ten.
	 */
	public static final long DIVISORS[] = new long[] { 10000, 1000, 100, 10 }; 
	public static final byte[] CONNECTION_MODES = new byte[] { 2, 3 };
	protected boolean enabled = true;
	protected static final String WORK_MODE_LABEL = "Work Mode";
	protected String defaultUser;
	protected String deviceNameLabel;
	protected CharSequence[] choiceItems;
	protected boolean[] checkedItems;
	RefreshValuesTask loadTask;
	protected SpinnerExtendedVisibilityListener scheduleController;
	protected DecimalFormat decimalFormat9; 
	
	

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		}
	}

	public class ShowDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// Asks the activity for its managed dialog with id 0.
			showDialog(0);
		}
	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			
			
			// Only the positive button updates the report hour text; negative and neutral buttons
			// skip the update.
			if (which == AlertDialog.BUTTON_POSITIVE) {
				updateReportHourText();
			}
			// Runs for every button, so the dialog closes whether or not the choice was confirmed.
			dialog.dismiss();
		}
	}
	
	

}
