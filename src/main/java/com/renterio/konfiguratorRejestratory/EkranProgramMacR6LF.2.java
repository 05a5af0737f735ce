/*
 * Wires the event listeners of a configuration screen. A focus listener shows "-----" in an empty
 * edit field while it is unfocused and clears it again on focus. A click listener opens dialog 0.
 * When the positive button of a dialog is pressed, the confirm listener refreshes the
 * multi-selection report text, and every button press closes the dialog.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.text.DecimalFormat;

public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener
{
	protected DecimalFormat decimalFormat6;
	
	protected SpinnerExtendedVisibilityListener configStore;
	
	protected CharSequence[] choiceItems;
	
	//pokazuje "-----" w pustym polu, gdy nie ma ono fokusu
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener
	{
		@Override
		public void onFocusChange (View v, boolean hasFocus)
		{
			EditText focusView;
			// On gaining focus, only the exact text "-----" is cleared, so any text the user typed
			// stays in the field.
			if (hasFocus)
			{
				if (v instanceof EditText)
				{
					focusView = (EditText)v;
					if (focusView.getText().toString().equals("-----"))
						((EditText)v).setText("");
				}
			} else
			{
				focusView = (EditText)v;
				// An empty field gets the placeholder back on blur, so "" and "-----" swap each
				// time focus moves.
				if (focusView.getText().toString().equals(""))
					((EditText)v).setText("-----");
			}
		}
	}

	
	
	public class ShowDialogClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			showDialog(0);
		}
	}
    
    
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked)
		{
			
		}
	}
    
    
	public class ConfirmClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Only the positive button updates the report text, so negative or neutral presses
			// discard nothing and change nothing.
			if (which == DialogInterface.BUTTON_POSITIVE) 
			{
				updateMultiReportText();
			} 
			// Dismissal runs after any button, so the dialog always closes after a press.
			dialog.dismiss();
		}
	}

}
