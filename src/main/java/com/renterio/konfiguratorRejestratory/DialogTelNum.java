/*
 * Edits a single text preference in a dialog. Binding loads the saved value into the EditText, or
 * an empty string if none is saved, and only a positive close writes the field's current text back
 * under the same key.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class DialogTelNum extends DialogPreference {
	SharedPreferences prefs;
	EditText phoneField;
	
	public DialogTelNum(Context context, AttributeSet attr) {
		super(context, attr);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		phoneField = (EditText) view.findViewById(R.id.etNrTel);
		phoneField.setText(prefs.getString(getKey(), ""));
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// phoneField is assigned in onBindDialogView, so this relies on the dialog having been
			// bound first.
			prefs.edit().putString(getKey(), phoneField.getText().toString()).commit();
		}
	}
}
