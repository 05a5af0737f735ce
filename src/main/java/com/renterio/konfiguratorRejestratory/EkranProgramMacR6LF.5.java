/*
 * Holds the listeners for an Android programming screen's form fields and multi-choice dialog. Two
 * focus listeners keep edit fields from being left blank: one swaps a dash placeholder with empty
 * text, and the other restores a value saved in the view's tag. The dialog listeners ignore
 * individual ticks, apply the selection through updateMultiReportText only on the positive button,
 * and open dialog 0 on a click.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener
{

	protected CharSequence[] choiceItems;//do multireport
	protected boolean[] checkedItems;

	AlertDialog alertDialog;


	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			EditText editText;
			if (hasFocus && v instanceof EditText)
			{
				editText = (EditText)v;
				if (editText.getText().toString().equals("-----"))
					editText.setText("");
			}
			else if (!hasFocus)
			{
				// On focus loss the view is cast without a type check, so this listener must only
				// be attached to EditText views.
				editText = (EditText)v;
				if (editText.getText().toString().equals(""))
					editText.setText("-----");
			}
		}

	}

	public class EditTextFocusListener implements View.OnFocusChangeListener
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if(hasFocus)
			{
				if(v instanceof EditText)
				{
					EditText et=(EditText)v;
					// The tag must already be non-null; an empty tag means nothing is saved yet.
					// Example: text "12" with tag "" sets the tag to "12", and clearing the field
					// and leaving it restores "12".
					String value_in_et = v.getTag().toString();
					if(value_in_et.equals(""))
						et.setTag(et.getText().toString());
				}
			}
			else
			{
				if(v instanceof EditText)
				{
					EditText et=(EditText)v;
					String value_in_et = et.getText().toString();
					if(value_in_et.equals(""))
						et.setText(et.getTag().toString());
				}
			}
		}
	}

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
	{

		/**
		 * Single ticks need no handling; the selection takes effect only when confirmed.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked)
		{
			//do nothing
		}

	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Any other button closes the dialog without updating the text.
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				updateMultiReportText();
			}
			dialog.dismiss();
		}

	}

	public class ShowDialogClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Opens the Activity's managed dialog with id 0.
			showDialog(0);
		}
	}

}
