package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.FloatRangeInputFilter;
import com.renterio.konfigurator.IntRangeInputFilter;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.ProtocolException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Configuration screen for a MacR6LF device: fills the schedule and option spinners, then on
 * programming decides which parameters are sent and binds their values to the fields of this
 * screen.
 */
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
				if (focusView.getText().toString().equals(""))
					((EditText)v).setText("-----");
			}
		}
	}

	/**
	 * Keeps the first text seen on focus in the view's tag and puts it back if the field is left
	 * empty, so a cleared field returns to its earlier value. The tag must be non-null, since
	 * toString is called on it.
	 */
	public class EditTextFocusListener implements View.OnFocusChangeListener
	{
		@Override
		public void onFocusChange (View v, boolean hasFocus)
		{
			EditText focusView;
			if (!hasFocus)
			{
				if (v instanceof EditText)
				{
					focusView = (EditText)v;
					if (focusView.getText().toString().equals(""))
						((EditText)v).setText(focusView.getTag().toString());
				}
			} else
			{
				if (v instanceof EditText)
				{
					focusView = (EditText)v;
					if (focusView.getTag().toString().equals(""))
						focusView.setTag(focusView.getText().toString());
				}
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
			// The multi-report text is refreshed only on the positive button; the dialog is
			// dismissed for every button.
			if (which == DialogInterface.BUTTON_POSITIVE) 
			{
				updateMultiReportText();
			} 
			dialog.dismiss();
		}
	}

	
	/**
	 * Builds the spinners and input filters once the title is set; any failure is shown in an
	 * error dialog instead of ending the screen.
	 */
	@Override
	protected void setTitleFromIntent()
	{
		try
		{
			super.setTitleFromIntent();
			decimalFormat6 = new DecimalFormat();
			// The decimal separator comes from the default locale, and toLocalDecimal uses it to
			// rewrite the pulse-weight entries in the local format.
			decimalFormat6.setDecimalFormatSymbols(new DecimalFormatSymbols());
			decimalSeparator = decimalFormat6.getDecimalFormatSymbols().getDecimalSeparator();
			String[] spinWagiImp = getResources().getStringArray(R.array.SspinWagiImpGazom);
			for (int i=0; i<spinWagiImp.length; i++)
				spinWagiImp[i] = toLocalDecimal(spinWagiImp[i]);
			ArrayAdapter<String> aaSpinWagiImp;
			aaSpinWagiImp = new ArrayAdapter<String>(this, R.layout.spinner_przycisk, R.id.tvSpinner, spinWagiImp);
			aaSpinWagiImp.setDropDownViewResource(R.layout.spinner_wiersz);
			((Spinner)findViewById(R.id.spinWagaImpGazomMacR6LF)).setAdapter(aaSpinWagiImp);
			((Spinner)findViewById(R.id.spinWagaImpGazomMacR6LF)).setSelection(2);
			((Spinner)findViewById(R.id.spinWagaImpGazomMacR6LF)).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			String intentStr = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
			// Connection types are replaced only when the extra equals "EM"; otherwise the list
			// from the layout stays.
			if(intentStr!=null && intentStr.equals("EM"))
			{
				String[] spinTypPolaczeniaMacR6 = getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms);
				ArrayAdapter<String> aaSpinTypPolaczeniaMacR6 = new ArrayAdapter<String>(this, R.layout.spinner_przycisk, R.id.tvSpinner, spinTypPolaczeniaMacR6);
				aaSpinTypPolaczeniaMacR6.setDropDownViewResource(R.layout.spinner_wiersz);
				((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6LF)).setAdapter(aaSpinTypPolaczeniaMacR6);
				((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6LF)).setSelection(1);
				((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6LF)).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
			//Harmonogram **************************************************************
			ArrayAdapter<String> aaSpinHarmonogram = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, getResources().getStringArray(R.array.SspinHarmonogram));
			aaSpinHarmonogram.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinHarmonogram = (Spinner)findViewById(R.id.spinHarmonogramMacR6LF);
			spinHarmonogram.setAdapter(aaSpinHarmonogram);
			spinHarmonogram.setSelection(1);
			ArrayAdapter<String> aaSpinOpcjaCzas = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, getResources().getStringArray(R.array.SspinOpcjaCzasMacR6LF));
			aaSpinOpcjaCzas.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinOpcjaCzas = (Spinner)findViewById(R.id.spinOpcjaCzasMacR6LF);
			spinOpcjaCzas.setAdapter(aaSpinOpcjaCzas);
			spinOpcjaCzas.setSelection(0);
			// The listener shows and hides the day, weekday, hour, interval and time rows
			// according to the chosen schedule and marks the schedule icon as changed.
			configStore = new SpinnerExtendedVisibilityListener(this, R.id.tabRowDzienMiesMacR6LF, R.id.tabRowDzienTygMacR6LF, R.id.tabRowReportHourMacR6LF, R.id.tabRowReportIntervalMacR6LF, R.id.tabRowGodzinaMacR6LF, R.id.imgVEditHarmonogramMacR6LF, R.drawable.harmonogram_wysylki_danych_mod);
			spinHarmonogram.setOnItemSelectedListener(configStore);
			ArrayAdapter<String> aaSpinDniTygodnia = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, getResources().getStringArray(R.array.SspinDniTygodnia));
			aaSpinDniTygodnia.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinDniTygodnia = (Spinner)findViewById(R.id.spinDniTygodniaMacR6LF);
			spinDniTygodnia.setAdapter(aaSpinDniTygodnia);
			// Index 0 is an empty entry, so position i is day i of the month (1 to 31) and
			// position 0 means no day chosen.
			String[] dayNums = new String[32];
			dayNums[0] = "";
			for(int i=1;i<dayNums.length;i++)
				dayNums[i] = String.valueOf(i);
			ArrayAdapter<String> aaSpinDniMiesiaca = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, dayNums);
			aaSpinDniMiesiaca.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinDniMiesiaca = (Spinner)findViewById(R.id.spinDniMiesiacaMacR6LF);
			spinDniMiesiaca.setAdapter(aaSpinDniMiesiaca);
			String[] hoursHour = new String[24]; 
			for(int i=0;i<hoursHour.length;i++)
				hoursHour[i] = String.valueOf(i);
			ArrayAdapter<String> aaSpinReportHour = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, hoursHour);
			aaSpinReportHour.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinReportHour = (Spinner)findViewById(R.id.spinReportHourMacR6LF);
			spinReportHour.setAdapter(aaSpinReportHour);
			((EditText)findViewById(R.id.etxtReportIntervalMacR6LF)).setFilters(new InputFilter[]{new IntRangeInputFilter(1,23)});
			((EditText)findViewById(R.id.etxtGodzinaMacR6LF)).setFilters(new InputFilter[]{new IntRangeInputFilter(0,23)});
            ((EditText)findViewById(R.id.etxtHSMacR6LF)).setFilters(new InputFilter[]{new FloatRangeInputFilter(0.0f,100.0f)});

			zwinRozwReszteParamImg(findViewById(R.id.imBtnRozwResztParamMacR6LF));
		} catch(Exception e)
		{
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	@Override
	protected void programParameters()
		throws ProtocolException
	{
		autoStart = true;
		//Schedule Type, Report Day, Report Hour
		if(((Spinner)findViewById(R.id.spinHarmonogramMacR6LF)).getSelectedItemPosition() == BluetoothConnectActivity.deviceSession.getParameter("Schedule Type").getDeviceValue())
			EkranPowitStart.parametersToSend.setEnabled("Schedule Type", false);
		else
			EkranPowitStart.parametersToSend.setEnabled("Schedule Type", true);
		// The spinner position is compared directly with the device's "Schedule Type" value, so
		// the order of SspinHarmonogram entries must match the device's schedule codes.
		final byte selected = (byte)((Spinner)findViewById(R.id.spinHarmonogramMacR6LF)).getSelectedItemPosition();
		switch(selected)
		{
			case 1:
			case 0:
				break;
			case 2:
				// An edit icon carrying the "_mod" drawable as its tag marks a field the user
				// changed; a change then forces "Schedule Type" and the day to be sent even when
				// the schedule type itself did not change.
				if(((ImageView)findViewById(R.id.imgVEditDzienTygMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod)))
				{
					EkranPowitStart.parametersToSend.setEnabled("Schedule Type", true);
					EkranPowitStart.parametersToSend.setEnabled("Report Day", true);
				}
				break;
			case 3:
				if(((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod)))
				{
					EkranPowitStart.parametersToSend.setEnabled("Schedule Type", true);
					EkranPowitStart.parametersToSend.setEnabled("Report Day", true);
				}
				break;
			case 4:
				if(((ImageView)findViewById(R.id.imgVEditReportHourMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)))
				{
					EkranPowitStart.parametersToSend.setEnabled("Schedule Type", true);
					EkranPowitStart.parametersToSend.setEnabled("Report Hour", true);
				}
				// The report interval is sent as "Report Day", so it enables "Report Day" rather
				// than a separate parameter, and only when the field is not empty.
				if(((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)))
					if(!ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6LF)).equals(""))
					{
						EkranPowitStart.parametersToSend.setEnabled("Schedule Type", true);
						EkranPowitStart.parametersToSend.setEnabled("Report Day", true);
					}
				break;	
		}
		// The hour and day are sent only together with the schedule type; when "Schedule Type" is
		// not enabled both are switched off so no lone day or hour reaches the device.
		if(!BluetoothConnectActivity.deviceSession.isEnabled("Schedule Type"))
		{
			BluetoothConnectActivity.deviceSession.setEnabled("Report Hour", false);
			BluetoothConnectActivity.deviceSession.setEnabled("Report Day", false);
		}
		else
		{
            BluetoothConnectActivity.deviceSession.setEnabled("Report Hour", true);
			switch(ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6LF, this))	
			{
				case 1:
					// Schedule position 1 has no day choice, so "Report Day" is fixed at 0x01 and
					// bound to no view (-1).
					BluetoothConnectActivity.deviceSession.bindValue("Report Day", -1, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return 0x01;
                        }
                    });
                    BluetoothConnectActivity.deviceSession.bindValue("Report Hour", R.id.etxtGodzinaMacR6LF, new ValueSource()
					{
						@Override
						public Object getValue()
						{
							return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6LF));
						}
					});
					break;
				case 2:
					//dzień tygodnia musi być wybrany
					AbsSpinner daysPicker = ViewUtils.findSpinner(R.id.spinDniTygodniaMacR6LF, this);
					// When isFilled returns true the weekday is treated as missing: the field gets
					// focus, its icon switches to the error drawable, autoStart is cleared and
					// programming stops with an exception before anything is bound or sent.
					if(ViewUtils.isFilled(daysPicker, this))
					{
						daysPicker.requestFocus();
						((ImageView)findViewById(R.id.imgVEditDzienTygMacR6LF)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
						autoStart = false;
						throw new ProtocolException(getString(R.string.dzien_tyg_niepusty));
					}
                    BluetoothConnectActivity.deviceSession.bindValue("Report Day", R.id.spinDniTygodniaMacR6LF, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return ViewUtils.getSpinnerPosition(R.id.spinDniTygodniaMacR6LF, EkranProgramMacR6LF.this);
                        }
                    });
					BluetoothConnectActivity.deviceSession.bindValue("Report Hour", R.id.etxtGodzinaMacR6LF, new ValueSource()
					{
						@Override
						public Object getValue()
						{
							return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6LF));
						}
					});
					break;
				case 3:
					AbsSpinner spinDniMiesiaca = ViewUtils.findSpinner(R.id.spinDniMiesiacaMacR6LF, this);
					// Same check as for the weekday, for the day of month; the error stops
					// programParameters before sendParameters runs.
					if(ViewUtils.isFilled(spinDniMiesiaca, this))
					{
						spinDniMiesiaca.requestFocus();
						((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6LF)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
						autoStart = false;
						throw new ProtocolException(getString(R.string.dzien_mies_niepusty));
					}
                    BluetoothConnectActivity.deviceSession.bindValue("Report Day", R.id.spinDniMiesiacaMacR6LF, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return ViewUtils.getSpinnerPosition(R.id.spinDniMiesiacaMacR6LF, EkranProgramMacR6LF.this);
                        }
                    });
					BluetoothConnectActivity.deviceSession.bindValue("Report Hour", R.id.etxtGodzinaMacR6LF, new ValueSource()
					{
						@Override
						public Object getValue()
						{
							return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6LF));
						}
					});
					break;
				case 4:
                    // In interval mode the interval text is bound as "Report Day" and the hour
                    // spinner position as "Report Hour"; the spinner holds 0 to 23, so its
                    // position equals the hour.
                    BluetoothConnectActivity.deviceSession.bindValue("Report Day", R.id.etxtReportIntervalMacR6LF, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6LF));
                        }
                    });
                    BluetoothConnectActivity.deviceSession.bindValue("Report Hour", R.id.spinReportHourMacR6LF, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return ViewUtils.getSpinnerPosition(R.id.spinReportHourMacR6LF, EkranProgramMacR6LF.this);
                        }
                    });
					break;
			}
		}
		// Parameters not edited on this screen are always disabled, so a previous screen's choices
		// are not sent again.
		EkranPowitStart.parametersToSend.setEnabled("Tel Num", false);
		EkranPowitStart.parametersToSend.setEnabled("Work Mode", false);
		EkranPowitStart.parametersToSend.setEnabled("Serv Menu", false);
		EkranPowitStart.parametersToSend.setEnabled("Leakage Threshold", false);
		EkranPowitStart.parametersToSend.setEnabled("Q Min", false);
		EkranPowitStart.parametersToSend.setEnabled("Q Max", false);
		EkranPowitStart.parametersToSend.setEnabled("Pw Min", false);
		EkranPowitStart.parametersToSend.setEnabled("Pw Max", false);
		// If the device reports no "Alarm Cfg", it is never sent.
		if(BluetoothConnectActivity.deviceSession.getParameter("Alarm Cfg") != null)
		{
	    	int ctrlValue = BluetoothConnectActivity.deviceSession.getParameter("Alarm Cfg").getIntValue();
			//ustawienie brakującej flagi alarmu
			if((ctrlValue & DialogHelper.FLAG_DEFAULT) != DialogHelper.FLAG_DEFAULT)
			{
				ctrlValue |= DialogHelper.FLAG_DEFAULT;
				// The changed value is copied to a final local because the anonymous ValueSource
				// can only capture final variables.
				final int cv = ctrlValue;
				BluetoothConnectActivity.deviceSession.setValue("Alarm Cfg", -1, new ValueSource() {
                    @Override
                    public Object getValue() {
                        return cv;
                    }
                });
				EkranPowitStart.parametersToSend.setEnabled("Alarm Cfg", true);
			} else
				EkranPowitStart.parametersToSend.setEnabled("Alarm Cfg", false);
		} else
			EkranPowitStart.parametersToSend.setEnabled("Alarm Cfg", false);
		EkranPowitStart.parametersToSend.setEnabled("Update APN", false);
		// The password parameter is sent only when the new-password field is not empty.
		if(!ViewUtils.findEditText(R.id.etxtZmHasloMacR6LF, this).getText().toString().equals(""))
			EkranPowitStart.parametersToSend.setEnabled("GM Pass", true);
		else
			EkranPowitStart.parametersToSend.setEnabled("GM Pass", false);
		// Must stay last: every enable flag and binding above has to be set before the parameters
		// are sent.
		sendParameters();
	}


    protected String getPassword() {
        return ((EditText)findViewById(R.id.etxtZmHasloMacR6LF)).getText().toString();
    }

	/**
	 * Saves the new password to preferences and to the session, then clears the message and shows
	 * the saved icon.
	 */
	protected void savePassword()
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("haslomacr6lf", getPassword());
		editor.commit();
        setPassword(getPassword());
		showMessage("");
		((ImageView)findViewById(R.id.imgVEditZmHasloMacR6LF)).setImageResource(R.drawable.haslo_caly_button_zapis);
	}
	
	
	/**
	 * Returns 1 when the automatic-send checkbox is ticked, otherwise 0.
	 */
	protected byte getAutoSendValue()
	{
		if(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked())
			return (byte)1;
		return (byte)0;
	}
}
