package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.nfcreader.ProtocolException;

// Programming screen of the MacR6 Z0 registrar: fills its views from the parameters
// read out of the device and sends single commands to it.
public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, RegistrationListener {

	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The report hour text is updated only on the positive button. Any button dismisses
			// the dialog.
			if (which == AlertDialog.BUTTON_POSITIVE) 
				updateReportHourText();
			
            dialog.dismiss();
        }
    }

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        }
    }
	
	public class TagSyncFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Leaving an empty field puts back the text kept in its tag, so the field never stays
			// blank. This assumes the tag is non-null.
			if(!hasFocus) {		// wychodzi z pola edycyjnego...
				if(v instanceof EditText) {
					EditText txtView = (EditText)v;
					if(txtView.getText().toString().equals("")) {
						txtView.setText(txtView.getTag().toString());
					}
				}
			}
			else {			// wchodzi w pole edycyjne...
				if(v instanceof EditText) {
					EditText txtView = (EditText)v;
					// The text is stored only while the tag is still empty. Later visits keep the
					// first value entered, not the current one.
					if(txtView.getTag().toString().equals("")) {
						txtView.setTag(txtView.getText().toString());
					}
				}
			}
		}
	}

	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The view is cast without a type check on this path, so anything other than an
			// EditText fails here.
			if(hasFocus == false) {		// wychodzi z pola edycyjnego...
				EditText txtView = (EditText)v;
				if(txtView.getText().toString().equals(""))
					txtView.setText("-----");
			}
			else {			// wchodzi w pole edycyjne...
				if(v instanceof EditText) {
					EditText txtView = (EditText)v;
					if(txtView.getText().toString().equals("-----"))
						txtView.setText("");
				}
			}
		}
	}

	AlertDialog alertDialog;
	protected boolean enabled = true;

	protected void setDeviceType(String val) {
		((TextView)findViewById(R.id.txtVTypUrzMacR6EON)).setText(val);
	}

	// Restores the saved selections that belong to the given schedule type.
	protected void restoreSpinner(int scheduleType) {
		Spinner spinner;
		SharedPreferences preferences;
		String key;
		// Type 4 restores the report hour and interval together and returns early. Types 2 and 3
		// share the single spinner restore at the end. Any other type restores nothing.
		switch(scheduleType) {
		case 4:
			((Spinner)findViewById(R.id.spinReportHourMacR6EON)).setSelection(Integer.valueOf(sharedPreferences.getString("godzwysMacR6EON", "0")));
			((TextView)findViewById(R.id.etxtReportIntervalMacR6EON)).setText(sharedPreferences.getString("interwalrepMacR6EON", ""));
			return;
		case 2:
			spinner = (Spinner)findViewById(R.id.spinDniTygodniaMacR6EON);
			preferences = sharedPreferences;
			key = "dzientygMacR6EON";
			break;
		case 3:
			spinner = (Spinner)findViewById(R.id.spinDniMiesiacaMacR6EON);
			preferences = sharedPreferences;
			key = "dzienmiesMacR6EON";
			break;
		default:
			return;
		}
		// The stored selection is parsed as an integer, with "0" (the first item) used when the
		// key is absent. A non-numeric stored value throws here.
		spinner.setSelection(Integer.valueOf(preferences.getString(key, "0")));
	}

	protected void setAutoSendChecked(int val) {
		((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).setChecked((val != 0) ? true : false);
	}

	protected void sendReportRepeatCycle(final byte firstParam) throws ProtocolException {
		resetView();
		// Only an "EM" gas connection reads "Pulse Inputs Status", so only then is that parameter
		// deselected. A missing extra is treated as a non-EM connection.
		String iValue = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((iValue!=null) && iValue.equals("EM"))
			EkranPowitStart.mainActivity.selectParameter("Pulse Inputs Status", false);
		// The other repeat parameter is deselected so the programming run carries just the one
		// value written below.
		EkranPowitStart.mainActivity.selectParameter("Report Repeat Number", false);

		// The value is captured from the final parameter when the run reads it. The -1 is passed
		// through as given.
		BluetoothConnectActivity.deviceSession.setParameterValue("Report Repeat Cycle", -1, new ValueSource() {
			@Override
			public Object getValue() {
				return firstParam;
			}
		});
		// The parameter is selected only after its value source is set, so the run never picks it
		// up without a value.
		EkranPowitStart.mainActivity.selectParameter("Report Repeat Cycle", true);
	}

	protected void sendReportRepeatNumber(final byte firstParam) throws ProtocolException {
		resetView();
		String iValue = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((iValue!=null) && iValue.equals("EM"))
			EkranPowitStart.mainActivity.selectParameter("Pulse Inputs Status", false);
		// This mirrors sendReportRepeatCycle: the sibling repeat parameter is deselected so only
		// "Report Repeat Number" is sent.
		EkranPowitStart.mainActivity.selectParameter("Report Repeat Cycle", false);

		BluetoothConnectActivity.deviceSession.setParameterValue("Report Repeat Number", -1, new ValueSource() {
			@Override
			public Object getValue() {
				return firstParam;
			}
		});
		EkranPowitStart.mainActivity.selectParameter("Report Repeat Number", true);
	}

	public void saveGasMeterParams(byte param) {
		// In demo mode nothing is sent and no message is shown.
		if (!mode.equals("demo")) {
			try {
				// Selection is prepared first, and then the selected count decides whether a
				// programming thread starts or the no-parameters message is shown.
				sendCommand(param);
				// A count of zero means nothing was selected, so no thread is started.
				if( BluetoothConnectActivity.deviceSession.getSelectedCount() != 0 )
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch(ProtocolException e) {
				// A protocol failure is only printed. No thread starts and no message reaches the
				// user.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showNoParamsError(int error) {
		// The no-parameters message is suppressed in demo mode. The error code is not used.
		if (!mode.equals("demo")) {
			DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
		}
	}

	protected void setGmAddress(int gmAddress) {
		((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setText(Integer.toString(gmAddress));
	}

	@Override
	protected void setPassword(String password) {
		// A null or empty password leaves the field's current text unchanged.
		if(password != null && !password.equals(""))
			((EditText)findViewById(R.id.etxtHasloMacR6EON)).setText(password);
	}

	protected void sendFlowmeterToggle(final byte firstParam) throws ProtocolException {
		resetView();
		String iValue = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((iValue!=null) && iValue.equals("EM"))
			EkranPowitStart.mainActivity.selectParameter("Pulse Inputs Status", false);

		BluetoothConnectActivity.deviceSession.setParameterValue("Flowmeter On/Off", -1, new ValueSource() {
			@Override
			public Object getValue() {
				return firstParam;
			}
		});
		EkranPowitStart.mainActivity.selectParameter("Flowmeter On/Off", true);
	}

	public void saveRepeatCycleParams(byte param) {
		if (!mode.equals("demo")) {
			try {
				sendReportRepeatCycle(param);
				if( BluetoothConnectActivity.deviceSession.getSelectedCount() != 0 )
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch(ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setupListeners() {
        try {
			setDeviceType(getIntent().getStringExtra("TYP_URZ"));

			showFactoryNumber(BluetoothConnectActivity.deviceSession.getParameter("Serial Number").getText());
			setDeviceTime(BluetoothConnectActivity.deviceSession.getParameter("Date/Time").getText());
			setCounterValue(BluetoothConnectActivity.deviceSession.getParameter("V").formatValue(2));
			// The V1/V2 max rows are shown only on devices flagged versionZ0Vmax. A formatted
			// value of "0" leaves the box unchecked and the rows in their default state.
			if (versionZ0Vmax) {
				if (hasInstallKey("V1 max")) {
					if( !BluetoothConnectActivity.deviceSession.getParameter("V1 max").formatValue(2).equals("0")) {
						((CheckBox)findViewById(R.id.chkBProgV1MaxMacR6Z0)).setChecked(true);
						((TableRow)findViewById(R.id.tabRowLicznik1MaxTvMacR6Z0)).setVisibility(View.VISIBLE);
						((TableRow)findViewById(R.id.tabRowLicznik1MaxEtMacR6Z0)).setVisibility(View.VISIBLE);
					} else {
						((CheckBox)findViewById(R.id.chkBProgV1MaxMacR6Z0)).setChecked(false);
					}
					// The text is filled in even when the value is "0" and the box is unchecked.
					setCounter1MaxText(BluetoothConnectActivity.deviceSession.getParameter("V1 max").formatValue(2));
				}

				if (hasInstallKey("V2 max")) {
					if( !BluetoothConnectActivity.deviceSession.getParameter("V2 max").formatValue(2).equals("0")) {
						((CheckBox)findViewById(R.id.chkBProgV2MaxMacR6Z0)).setChecked(true);
						((TableRow)findViewById(R.id.tabRowLicznik2MaxTvMacR6Z0)).setVisibility(View.VISIBLE);
						((TableRow)findViewById(R.id.tabRowLicznik2MaxEtMacR6Z0)).setVisibility(View.VISIBLE);
					} else {
						((CheckBox)findViewById(R.id.chkBProgV2MaxMacR6Z0)).setChecked(false);
					}
					setCounter2MaxText(BluetoothConnectActivity.deviceSession.getParameter("V2 max").formatValue(2));
				}
			}

			setLongitude(BluetoothConnectActivity.deviceSession.getParameter("Longitude").getText());
			setLatitude(BluetoothConnectActivity.deviceSession.getParameter("Latitude").getText());
			if(hasInstallKey("Watermeter S/N"))
				setWaterSerialNumber(BluetoothConnectActivity.deviceSession.getParameter("Watermeter S/N").getText());
			if(hasInstallKey("Watermeter Overlay S/N"))
				setOverlaySerialNumber(BluetoothConnectActivity.deviceSession.getParameter("Watermeter Overlay S/N").getText());
			if(hasInstallKey("Hs"))
				setHs(BluetoothConnectActivity.deviceSession.getParameter("Hs").getText());

			showImpulseWeight(BluetoothConnectActivity.deviceSession.getParameter("imp LF").getLongValue());
			
			if(hasInstallKey("V2"))
				setCounterValue2(BluetoothConnectActivity.deviceSession.getParameter("V2").formatValue(2));

			if(hasInstallKey("imp LF2"))
				setImpulseWeight(BluetoothConnectActivity.deviceSession.getParameter("imp LF2").getIntValue());
			
			setConnectionType(BluetoothConnectActivity.deviceSession.getParameter("Pulse Inputs Status").getByteValue());			
			
			if(hasInstallKey("Gasmeter S/N"))
				setGasSerialNumber(BluetoothConnectActivity.deviceSession.getParameter("Gasmeter S/N").getText());
			
			// The registration period is read through mainActivity, while the other values are
			// read from deviceSession.
			selectRegistrationPeriod(EkranPowitStart.mainActivity.getParameter("Registration period").getText());
			
			setApn(BluetoothConnectActivity.deviceSession.getParameter("APN").getText());
			setServerNtpText(BluetoothConnectActivity.deviceSession.getParameter("NTP Server").getText());
			setServerAddressText(BluetoothConnectActivity.deviceSession.getParameter("Data Server Address").getText());
			
			byte hVal = BluetoothConnectActivity.deviceSession.getParameter("Schedule Type").getByteValue();
			setHarmonogram(hVal);
			// For schedule type 4, "Report Day" holds the report interval. For the other types it
			// selects a day in the spinner, and the hour is shown as text rather than as a byte.
			if(hVal==4) {
				setReportHour(BluetoothConnectActivity.deviceSession.getParameter("Report Hour").getByteValue());
				setReportInterval(BluetoothConnectActivity.deviceSession.getParameter("Report Day").getByteValue());
			} else {
				setSpinnerSelection(hVal, BluetoothConnectActivity.deviceSession.getParameter("Report Day").getByteValue());
				setHourText(BluetoothConnectActivity.deviceSession.getParameter("Report Hour").getText());
			}
				
			setTimeSyncOption(BluetoothConnectActivity.deviceSession.getParameter("Time Auto Change").getByteValue());
			// The same "Registration Report Hours" value drives both the checkbox, where any
			// non-zero value counts as checked, and the multi-hour selection.
			setAutoSendChecked(BluetoothConnectActivity.deviceSession.getParameter("Registration Report Hours").getIntValue());
			setMultiReportHours(BluetoothConnectActivity.deviceSession.getParameter("Registration Report Hours").getIntValue());
			
			if (hasInstallKey("Registration Report Hours")) {
				// This reads back the checkbox set a few lines above. The multi-report rows are
				// visible only when it is checked and the screen is enabled.
				if(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()) {
					if(enabled) {
						((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
						((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
					} else {
						((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
						((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
					}	
				} else {
					((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
					((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
				}
			}
			if (hasInstallKey("GM Address")) {
				setGmAddress(BluetoothConnectActivity.deviceSession.getParameter("GM Address").getIntValue());
			}
		} catch(Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
    }

	@Override
	protected void initViews() {
		loadImageInto(R.drawable.pasek_fioletowy_gorny, (ImageView) findViewById(R.id.imgVPasekFioletowyMacR6EON));

		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON));
		loadImageInto(R.drawable.waga_impulsu_gazomierza, (ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON));
			
		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0));
		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0));
		
		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczbGazom2MacR6));
		loadImageInto(R.drawable.waga_impulsu_gazomierza, (ImageView) findViewById(R.id.imgVWagaImpGazom2MacR6));
		
		loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVDlugoscGeograficzna));
		loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVSzerokoscGeograficzna));
		
		loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerWodMacR6EON));
		loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON));
		
		loadImageInto(R.drawable.pin_caly_button, (ImageView) findViewById(R.id.imgVEditPINMacR6EON));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6EON));
		loadImageInto(R.drawable.cieplo_spalania, (ImageView) findViewById(R.id.imgVEditHSMacR6EON));
		
		loadImageInto(R.drawable.adres_apn, (ImageView) findViewById(R.id.imgVEditAPNMacR6EON));
		loadImageInto(R.drawable.adres_ntp, (ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON));
		loadImageInto(R.drawable.adres_serwera_danych, (ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON));
		
		loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON));
		loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON));
		loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportHourMacR6EON));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON));
		
		loadImageInto(R.drawable.opcja_synchronizacji, (ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON));
		loadImageInto(R.drawable.haslo_caly_button, (ImageView) findViewById(R.id.imgVEditZmHasloMacR6EON));
		
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON));
		
		String iValue = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		// Without the gas connection extra, neither the connection-type image nor the gas serial
		// image is loaded. Only "EM" gets the connection-type image.
		if( iValue!=null) {
			if (iValue.equals("EM"))
				loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON));
			loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerGazMacR6EON));
		}

		if (hasInstallKey("GM Address")) {
			loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVAdresGM_MacR6EON));
		}
	}

	public class ShowDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens dialog id 0 through the activity's managed dialogs.
			showDialog(0);
		}
	}

	public void saveRepeatNumberParams(byte param) {
		if (!mode.equals("demo")) {
			try {
				sendReportRepeatNumber(param);
				if( BluetoothConnectActivity.deviceSession.getSelectedCount() != 0 )
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch(ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

}
