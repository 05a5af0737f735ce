/*
 * Lets the user pick any set of the hours 0 to 23 and stores the choice as one integer bit mask,
 * written as a decimal string under the preference key. Binding the dialog parses the saved mask
 * and adds one checkbox per hour. Each checkbox's listener flips its own bit in selectedBits, and
 * only a positive close writes the mask back.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class DialogGodzRap extends DialogPreference {
	SharedPreferences prefs;
	Button button;
	protected CharSequence[] labels = {"0",
			"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
			"14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
	/**
	 * Bit n set means hour n is chosen: 5 (binary 101) selects hours 0 and 2, and ticking hour 3
	 * then adds 8 to give 13.
	 */
	int selectedBits = 0;
	
	public DialogGodzRap(Context context, AttributeSet attr) {
		super(context, attr);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Read back the selections from last time
		
		String flags = prefs.getString(getKey(), "0");
		selectedBits = 0;
		if (flags != null) {
			if (!flags.isEmpty()) {
				// The stored value must be a decimal integer string, or parseInt throws; an empty
				// string is treated as no hours chosen.
				selectedBits = Integer.parseInt(flags);
			}
		}
		
		// One checkbox per hour, checked when its bit is set
		LinearLayout lay = (LinearLayout) view.findViewById(R.id.lygodzrap);

		for (int index = 0; index < labels.length; index++) {
			CheckBox chk = new CheckBox(view.getContext());
			if ((selectedBits & (1 << index)) != 0) {
				chk.setChecked(true);
			}
			else {
				chk.setChecked(false);
			}
			chk.setText(labels[index]);
			// IDs run from 201500 to 201523, one per hour.
			chk.setId(201500 + index);
			chk.setOnCheckedChangeListener(new BitToggleListener(index));
			lay.addView(chk);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			prefs.edit().putString(getKey(), Integer.toString(selectedBits)).commit();
		}
	}
	
	public class BitToggleListener implements CompoundButton.OnCheckedChangeListener {
		int bit;
		
		public BitToggleListener(int bit) {
			this.bit = bit;
		}
		
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                // Only bits 0 to 23 are touched, matching the 24 labels.
                if ((this.bit >= 0) && (this.bit < 24)) {
    				if (isChecked) {
    				selectedBits |= (1 << this.bit);
    				}
    				else {
    					selectedBits &= ~(1 << this.bit);
    				}
                }
        }
	}
}
