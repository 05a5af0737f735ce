/*
 * Declares a device-programming screen whose nested listeners connect dialog buttons and
 * text-field focus to shared screen behavior. A view click opens dialog 0, the dialog's positive
 * button calls showSelectedReportHours before the dialog closes, and two focus listeners keep
 * EditText fields from being left blank.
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

import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;

import java.text.DecimalFormat;

public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, ProgramListener {
	static final protected String WORK_MODE_LABEL = "Work Mode";
	static final public long progressBarMonitorHart [] = {1000, 100, 10};

	/**
	 * Takes no action when an item is toggled.
	 */
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}
	public class OkClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button shows the selected report hours, but every button press
			// still reaches the dismiss below.
			if (which == AlertDialog.BUTTON_POSITIVE) {
				showSelectedReportHours();
			}
			dialog.dismiss();
		}

	}

	public class ShowDialogClickListener implements View.OnClickListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			showDialog(0);
		}

	}

	public class TagRestoreFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus gain the current text is saved into the tag, but only while the tag is
			// still an empty string. On focus loss an emptied field gets that saved text back:
			// "12" saved, then cleared by the user, is restored to "12".
			if (hasFocus == false) {
				if (v instanceof EditText) {
					EditText et = ((EditText)v);

					if (et.getText().toString().equals("")) {
						et.setText(et.getTag().toString());
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText et = ((EditText)v);

					if (et.getTag().toString().equals("")) {
						et.setTag(et.getText().toString());
					}
				}
			}
		}
	}

	/**
	 * Shows "-----" in a field left empty and clears it when the field regains focus, so the user
	 * types into a blank field rather than after the placeholder.
	 */
	public class PlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				EditText et = ((EditText)v);

				if (et.getText().toString().equals("")) {
					et.setText("-----");
				}
			} else {
				if (!(v instanceof EditText)) {
					return;
				}

				EditText et = ((EditText)v);

				if (et.getText().toString().equals("-----")) {
					et.setText("");
				}
			}
		}
	}
	
	AlertDialog alertDialog;

    protected boolean active = true;

    protected String deviceTypeName;

    protected String deviceInfoKey;

    protected CharSequence[] optionItems;

    protected boolean[] optionItemsChecked;

    protected DecimalFormat decimalFormat4;

    static final public byte[] modeCmd = { (byte)0x02, (byte)0x03 };

}
