/*
 * Android programming screen that keeps a text value and a checked-items array and supplies
 * listeners for its input fields and dialog. The first focus listener saves a field's text into
 * its tag on first focus and restores it when the field is left empty. The second swaps an empty
 * unfocused field for a dash placeholder. A click listener opens dialog 0.
 */
package com.renterio.konfiguratorRejestratory;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener {
	protected String tekst;
	protected boolean[] checkedItems;


	// Restores the previous value (kept in the tag) when the field is left empty
	public class EditTextFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					if (editText.getText().toString().equals("")) {
						// The tag must be non-null here, or toString throws.
						editText.setText(editText.getTag().toString());
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					// Only an empty tag is filled, so the first value sticks: text "5" sets the
					// tag to "5", a later "7" leaves it.
					if (editText.getTag().toString().equals("")) {
						editText.setTag(editText.getText().toString());
					}
				}
			}
		}
	}
	
	// Shows "-----" in an empty field while it has no focus
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				EditText editText = (EditText) v;
				if (editText.getText().toString().equals("")) {
					editText.setText("-----");
				}
			} else {
				if (!(v instanceof EditText)) {
					return;
				}
				EditText editText = (EditText) v;
				// Only the exact placeholder is cleared, so typed "-----" also vanishes on focus.
				if (editText.getText().toString().equals("-----")) {
					editText.setText("");
				}
			}
		}
	}

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}
	
	public class ShowDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Id 0 goes to the activity's dialog creation callback.
			showDialog(0);
		}
	}

}
