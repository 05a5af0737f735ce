package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;

import java.text.DecimalFormat;

public class EkranProgramMacR6EON extends ProgrammingActivity 
	             implements CoordinateListener, ProgramListener {

	AlertDialog alertDialog;
	protected SpinnerSkipFirstListener spinnerListener;
	protected DecimalFormat decimalFormat;
	protected final String firstLabel;
	protected final String secondLabel;
	protected CharSequence[] dialogItems;
	protected boolean[] dialogCheckedItems;
	
	public class OkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Selected hours are shown only on the positive button; every button dismisses the
            // dialog.
            if(which == DialogInterface.BUTTON_POSITIVE){
            	showSelectedReportHours();  
            }
            dialog.dismiss();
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
		    showDialog(0);
		}
	}
	
	
	public void showFlowmeterDialog() {
			try {
				// A missing "Flowmeter On/Off" entry is shown as 0. Any exception, not just
				// ProtocolException, is caught and only printed, so the dialog may simply not
				// appear.
				DialogHelper.showFlowmeterDialog(getString(R.string.opcja_obsluga_przeplywomierzy_tytul), 
					(ParamStore.params.get("Flowmeter On/Off") != null) ? 
						ParamStore.params.get("Flowmeter On/Off").getByte() : (byte) 0, this, this);
			} catch(Exception exc) {
				exc.printStackTrace();	
			}
	}

	public void showLimitOcDialog() {
		try {
			// A missing "Limit OC" entry is shown as 0.0.
			DialogHelper.showLimitOcDialog(getString(R.string.opcja_limit_oc), 
					(ParamStore.params.get("Limit OC") != null) ? 
							ParamStore.params.get("Limit OC").getFloat() : 0.0f, this, this);
		} catch(ProtocolException exc) {
			exc.printStackTrace();
		}	
	}
	
	@Override
	protected void sendCommand(byte command) {
		
	}

	/**
	 * Fields other than 0x02 and 0x03 are ignored.
	 */
	protected void setSpinnerSelection(byte field, byte num) {
		switch(field) {
			case 0x02: // dzien tygodnia
				// Day-of-week 0 is mapped to spinner position 7, so a day coded 0 selects the last
				// entry; values 1..6 are used as positions directly.
				if(num == 0) {
					num = 7;
				}
				((Spinner)findViewById(R.id.spinDniTygodniaMacR6EON)).setSelection(num);
				break;
			case 0x03: // numer dnia	
				((Spinner)findViewById(R.id.spinDniMiesiacaMacR6EON)).setSelection(num);
				break;
		}
	}
	
	@Override
	protected void programWithParams(byte command, String nrLicznika,
			String nrSeryjny, String fizycznyAdresModuluGSM, String PIN) {
		
	}
	
	@Override
	protected void setFlag(byte flag, boolean enable) {
		// Demo users never modify options or start a programming run.
		if (userType.equals("demo")) 
			return;
		
		try {
			setOption(flag, enable);

			// A run is started only when the store holds parameters; otherwise a no-buttons
			// message tells the user there is nothing to send.
			if(ParamStore.params.count() != 0) {
				ProgrammingThread programmingThread = new ProgrammingThread();
				programmingThread.start();
			}
			else {
				DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onCoordinates(double latitude, double longitude) {
		String latitudeStr = String.valueOf(latitude);
		String longitudeStr = String.valueOf(longitude);
		// The fields are overwritten only when at least one non-zero coordinate differs from its
		// text field. A 0.0 reading counts as "no fix", so it alone never triggers an update, but
		// when the other axis does, the 0.0 value is written too.
		if(!((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getText().toString().equals(longitudeStr)
				&& longitude != 0.0
				|| !((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).getText().toString().equals(latitudeStr)
				&& latitude != 0.0) {
			setLongitudeText(longitudeStr);
			setLatitudeText(latitudeStr);
		}
	}

	
	@Override
	public void setVersion(float version) throws ProtocolException {
		// The screen is reloaded before the parameter is stored and flagged, so the reload cannot
		// undo the entry added below.
		reloadScreen();
		
		// Only devices whose install keys include "Limit OC" get the parameter and its enabled
		// flag.
		if(hasInstallKey("Limit OC")) {
			final float ver = version;
			// The value under "Limit OC" is the firmware version passed in, not a limit read from
			// the device; the -1 argument is passed the same way for every parameter put here.
			ParamStore.params.put("Limit OC", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return ver;	
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Limit OC", true);
		}
	}
	
	protected void setImpulseWeightText(long weight) {
		// The device reports the weight in thousandths, so a raw weight of 1000 gives 1.0 and 500
		// gives 0.5 before formatting.
		float val = (float)weight / 1000.0f;
		
		String valStr = Parameter.formatFloat(val) + " " +
    		getString(R.string.m3_na_imp);

		// W wersji polskiej tekst wagi moze sie roznic od pozycji
		// na liscie spinnera o spacje.
		if(val == 1000.0f) {
			Spinner sp = ((Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON));
			String tmp = sp.getItemAtPosition(1).toString();
			byte[] tmp1 = valStr.getBytes();
			byte[] tmp2 = tmp.getBytes();
			// Compares the second byte of each string in the platform default charset to spot a
			// one-space difference; if the item at spinner position 1 differs there, its exact
			// text is used so the selection below can match it.
			if(tmp1[1] != tmp2[1]) {
				valStr = tmp;
			}	
		}
		
		ViewUtils.selectSpinnerItem((Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON), valStr);	
	}
	
	
	@Override
	protected void setDeviceTime(String text) {
		((TextView)findViewById( R.id.txtVDataMacR6EON)).setText(text);
	}
	
	
	protected void saveLeakageSettings(final String leakageThreshold,
								   final String qMin, final String qMax,
								   final String pwMin, final String pwMax,
								   final String pawMin, final String pawMax,
								   final int alarmCfg) throws ProtocolException {
		// Reloading first keeps the puts and flag changes below from being overwritten by the
		// reload.
		reloadScreen();
		
		// Each null argument clears the enabled flag for its key instead of storing a value. The
		// store entry itself is not removed, only disabled.
		if(leakageThreshold != null) {
			ParamStore.params.put("Leakage Threshold", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return leakageThreshold;	
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Leakage Threshold", true);	
		}
		else
			EkranPowitStart.paramFlags.setEnabled("Leakage Threshold", false);

		if(qMin != null) {
			ParamStore.params.put("Q Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return qMin;	
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Q Min", true);	
		}
		else
			EkranPowitStart.paramFlags.setEnabled("Q Min", false);
		
		if(qMax != null) {
			ParamStore.params.put("Q Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return qMax;	
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Q Max", true);	
		}
		else
			EkranPowitStart.paramFlags.setEnabled("Q Max", false);
		
		if(pwMin != null) {
			ParamStore.params.put("Pw Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pwMin;
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Pw Min", true);	
		}
		else
			EkranPowitStart.paramFlags.setEnabled("Pw Min", false);
		
		if(pwMax != null) {
			ParamStore.params.put("Pw Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pwMax;	
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Pw Max", true);	
		}
		else
			EkranPowitStart.paramFlags.setEnabled("Pw Max", false);
		
		if(pawMin != null) {
			ParamStore.params.put("Paw Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pawMin;	
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Paw Min", true);	
		}
		else
			EkranPowitStart.paramFlags.setEnabled("Paw Min", false);
		
		if(pawMax != null) {
			ParamStore.params.put("Paw Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pawMax;	
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Paw Max", true);	
		}
		else
			EkranPowitStart.paramFlags.setEnabled("Paw Max", false);
		
		// A negative alarmCfg means "not set" and disables the flag; 0 counts as a real value.
		if(alarmCfg >= 0) {
			ParamStore.params.put("Alarm Cfg", -1, new ValueSource() {
				@Override
				public Object getValue() {
					// FLAG_DEFAULT is ORed in each time the value is read, so it is always set in
					// what gets programmed.
					return (alarmCfg | DialogHelper.FLAG_DEFAULT);	
				}
			});
			EkranPowitStart.paramFlags.setEnabled("Alarm Cfg", true);	
		}
		else
			EkranPowitStart.paramFlags.setEnabled("Alarm Cfg", false);	
	}
	
	
	@Override
	public void programAlarmSettings(final String leakThreshold, final String qMin,
				  final String qMax, final String pwMin,
				  final String pwMax, final String pawMin,
				  final String pawMax, final int alarmCfg,
				  final String modem1Pw, final String modem1Status,
				  final String modem2Pw, final String modem2Status,
				  final String installUpTime, final String installDownTime,
				  final String deactUpTime, final String deactDownTime,
				  final String leakTime, final String lcGasDir,
				  final String temperature, final String tamper,
				  final String leakStart) {
		
		// Demo users return before anything is stored, so no leakage settings change.
		if(userType.equals("demo")) 
			return;
		
		try {
			saveLeakageSettings(leakThreshold, qMin, qMax, pwMin, pwMax,
								pawMin, pawMax, alarmCfg);
			
			// Unlike setFlag and syncParams, this run is silent.
			if(ParamStore.params.count() != 0) {
				ProgrammingThread programmingThread = new ProgrammingThread();
				programmingThread.setSilent(true);
				programmingThread.start();
			}
			else {
				DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	public void showReportRepeatCycleDialog() {
		try {
			// A missing "Report Repeat Cycle" entry is shown as 0.
			DialogHelper.showLimitOcByteDialog(getString(R.string.opcja_report_repeat_cycle), 
					(ParamStore.params.get("Report Repeat Cycle") != null) ? 
							ParamStore.params.get("Report Repeat Cycle").getByte() : (byte) 0, this, this);
		} catch(ProtocolException exc) {
			exc.printStackTrace();
		}	
	}
	
	
	public void showReportRepeatNumberDialog() {
		try {
			// A missing "Report Repeat Number" entry is shown as 0.
			DialogHelper.showLimitOcLfDialog(getString(R.string.opcja_report_repeat_number), 
					(ParamStore.params.get("Report Repeat Number") != null) ? 
							ParamStore.params.get("Report Repeat Number").getByte() : (byte) 0, this, this);
		} catch(ProtocolException exc) {
			exc.printStackTrace();
		}	
	}


public void syncParams() throws ProtocolException {
	if(userType.equals("demo")) return;
	
	// The clock is written before the count check, so it is queued even if the store was empty up
	// to now.
	writeClock();
	
	if(ParamStore.params.count() != 0) {
		ProgrammingThread programmingThread = new ProgrammingThread();
		programmingThread.start();
	}
	else {
		DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
	}
}


/**
 * Restores the default icons and clears the tags of the fields below. Rows tied to install keys or
 * to the gas connection extra are reset only when present, so their icons stay as they are
 * otherwise.
 */
public void resetIconsAndTags() {
	((ImageView)findViewById(R.id.imgVLiczbGazomMacR6EON)).
			setImageResource(R.drawable.licznik_gazomierza_caly_button);
	((ImageView)findViewById(R.id.imgVLiczbGazomMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).
			setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
	((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
	
	((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).
			setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
	((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");

	if(hasInstallKey("Watermeter S/N")) {
		((ImageView)findViewById(R.id.imgVNrSerWodMacR6EON)).
				setImageResource(R.drawable.parametry_wod_caly_button);
		((ImageView)findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");		
	}

	if(hasInstallKey("Watermeter Overlay S/N")) {
		((ImageView)findViewById(R.id.imgVNrSerNaklMacR6EON)).
				setImageResource(R.drawable.parametry_wod_caly_button);
		((ImageView)findViewById(R.id.imgVNrSerNaklMacR6EON)).setTag("");
	}


	((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6EON)).
					setImageResource(R.drawable.waga_impulsu_gazomierza);
	((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6EON)).setTag("");
	
	
	// Without the DEVICE_INFO_GAS_CONN extra, neither the connection type icon nor the gas serial
	// icon is reset. The connection type icon is reset only for "EM".
	String sktInfo = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

	if(sktInfo != null) {
	
		if(sktInfo.equals("EM")) {
			((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6EON)).
					setImageResource(R.drawable.parametry_wod_caly_button);
			((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6EON)).setTag("");
		}
		
		((ImageView)findViewById(R.id.imgVNrSerGazMacR6EON)).
				setImageResource(R.drawable.parametry_wod_caly_button);
		((ImageView)findViewById(R.id.imgVNrSerGazMacR6EON)).setTag("");	
	} 

	
	((ImageView)findViewById(R.id.imgVEditPINMacR6EON)).
			setImageResource(R.drawable.pin_caly_button);
	((ImageView)findViewById(R.id.imgVEditPINMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditAPNMacR6EON)).
			setImageResource(R.drawable.adres_apn);
	((ImageView)findViewById(R.id.imgVEditAPNMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditHSMacR6EON)).
			setImageResource(R.drawable.cieplo_spalania);
	((ImageView)findViewById(R.id.imgVEditHSMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6EON)).
			setImageResource(R.drawable.adres_ntp);
	((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).
			setImageResource(R.drawable.adres_serwera_danych);
	((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6EON)).
			setImageResource(R.drawable.harmonogram_wysylki_danych);
	((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditDzienTygMacR6EON)).
			setImageResource(R.drawable.harmonogram_wysylki_danych);
	((ImageView)findViewById(R.id.imgVEditDzienTygMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6EON)).
			setImageResource(R.drawable.harmonogram_wysylki_danych);
	((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6EON)).setTag("");

	((ImageView)findViewById(R.id.imgVEditReportHourMacR6EON)).
			setImageResource(R.drawable.godzina_telefon);
	((ImageView)findViewById(R.id.imgVEditReportHourMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6EON)).
			setImageResource(R.drawable.godzina_telefon);
	((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditGodzinaMacR6EON)).
			setImageResource(R.drawable.godzina_telefon);
	((ImageView)findViewById(R.id.imgVEditGodzinaMacR6EON)).setTag("");
	
	((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).
			setImageResource(R.drawable.opcja_synchronizacji);
	((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setTag("");

	if(hasInstallKey("GM Address")) {
		((ImageView)findViewById(R.id.imgVAdresGM_MacR6EON)).
				setImageResource(R.drawable.parametry_wod_caly_button);
		((ImageView)findViewById(R.id.imgVAdresGM_MacR6EON)).setTag("");
	}
	
	((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6EON)).
			setImageResource(R.drawable.godzina_telefon);
	((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setTag("");
	
	((EditText)findViewById(R.id.etxtLicznikMacR6EON)).setTag("");	
	((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
	((EditText)findViewById(R.id.etxtNrSerWodMacR6EON)).setTag("");
	((EditText)findViewById(R.id.etxtNrSerNaklMacR6EON)).setTag("");
	((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
	((EditText)findViewById(R.id.etxtHSMacR6EON)).setTag("");
	((EditText)findViewById(R.id.etxtAPNMacR6EON)).setTag("");
	((EditText)findViewById(R.id.etxtSerwerNTPMacR6EON)).setTag("");
	((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setTag("");
	((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setTag("");
	((EditText)findViewById(R.id.etxtNrSerGazMacR6EON)).setTag("");
	((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setTag("");
}
}
