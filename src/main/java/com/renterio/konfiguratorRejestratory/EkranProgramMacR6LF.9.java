/*
 * Declares an activity class whose nested listeners keep text fields from being left empty and
 * drive a multi-choice dialog. One focus listener remembers a field's first text in its tag and
 * restores it when the field loses focus empty; another swaps a dash placeholder in and out. The
 * show listener opens dialog id 0, and the confirm listener refreshes report text before closing
 * the dialog.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;

import java.text.DecimalFormat;

public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, RegistrationListener {
	public static final byte[] CONNECTION_MODES = new byte[] {2, 3};

	public static final long[] CHANGE_INTERVALS_MS = {1000, 100, 10};
	
	protected static final String WORK_MODE_LABEL = "Work Mode";

	AlertDialog alertDialog;

	protected boolean [] checkedItems;
	protected CharSequence [] choiceItems;

	public class EditTextFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					String content = et.getText().toString();
					if (content.equals("")) {
						String contentDefault = et.getTag().toString();
						et.setText(contentDefault);
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					String contentDefault = et.getTag().toString();
					// The tag is only overwritten while it is an empty string, so the first
					// remembered text is what later empty blurs restore.
					if (contentDefault.equals("")) {
						et.setTag(et.getText().toString());
					}
				}
			}

		}
	}

	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {				
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					// The placeholder is cleared on focus so typing starts from an empty field,
					// and is written back on blur if nothing was entered.
					if (et.getText().toString().equals("-----")) {
						et.setText("");
					}
				}						
			} else {
				EditText et = (EditText) v;
				if (et.getText().toString().equals("")) {
					et.setText("-----");
				}
			}
		}
	}

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button updates the report text; any other button just dismisses.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
                updateMultiReportText();
				break;
			}
			dialog.dismiss();
		}
	}

	public class ShowDialogClickListener implements View.OnClickListener {

		public void onClick(View v) {
			showDialog(0);
		}
	}

	protected DecimalFormat decimalFormat6;

	protected boolean active = true;

	protected String defaultUser;
	protected String apnLabel;
}
