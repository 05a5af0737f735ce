/*
 * Supplies the listeners for a device programming screen: text fields restore a remembered value
 * or a dash placeholder when left empty, a click opens dialog 0, and that multi-choice dialog's
 * confirm button refreshes the report text.
 */
package com.renterio.konfiguratorRejestratory;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener {
	public static final byte[] CONNECTION_MODES={2,3};
	public static final long[] CHANGE_INTERVALS_MS={1000,100,10};
	protected boolean[] checkedItems;
	protected boolean active = true;
	protected CharSequence[] choiceItems;
	AlertDialog alertDialog;
	RefreshDataTask asyncTask;
	
	/**
	 * The tag holds the fallback value. It must be non-null before any focus change, because both
	 * branches call getTag().toString().
	 */
	public class EditTextFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus) {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					if (editText.getText().toString().equals("")) {
						editText.setText(editText.getTag().toString());
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					// The text is captured only while the tag is empty, so the first value seen on
					// focus stays the fallback: with "5" captured, typing "7" later and then
					// clearing the field restores "5".
					if (editText.getTag().toString().equals("")) {
						editText.setTag(editText.getText().toString());
					}
				}
			}
		}
	}

	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					if (editText.getText().toString().equals("-----")) {
						editText.setText("");
					}
				}
			} else {
				// This branch casts without a type check, so attach this listener only to EditText
				// views.
				EditText editText = (EditText) v;
				if (editText.getText().toString().equals("")) {
					editText.setText("-----");
				}
			}
		}
	}
	public class ShowDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDialog(0);
		}
	}

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {}
	}
	public class ConfirmClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which){
			switch( which ) {
				case DialogInterface.BUTTON_POSITIVE:
					updateMultiReportText();
					break;
			}
			// Every button dismisses the dialog, but only the positive one updates the report
			// text.
			dialog.dismiss();
		}
	}
}
