package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.Parameter;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.CoordinateListener;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

// Screen that programs the MacR6LF device.
public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, RegistrationListener {

	public static final long[] DECIMAL_SCALES = {1000L, 100L, 10L};
	public static final byte[] MODE_CODES = {2, 3};
	protected DecimalFormat decimalFormat6;

    protected SpinnerExtendedVisibilityListener configStore;
    RefreshDataTask asyncTask;
    AlertDialog alertDialog;
    protected boolean active = true;
    
    protected final String defaultUser;
    protected final String apnLabel;
    protected static final String WORK_MODE_LABEL = "Work Mode";

	protected CharSequence[] choiceItems;
	protected boolean[] checkedItems;

	public EkranProgramMacR6LF() {
		defaultUser = "USER-000";
		apnLabel = "----------------------------------------";
		// These choices are the 24 hours, 0 through 23. checkedItems is sized to match, so both
		// arrays must change together.
		choiceItems = new CharSequence[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", 
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
		checkedItems = new boolean[choiceItems.length];
	}

	private void fillDefaultApn() {
		// The saved APN is loaded when the field counts as filled or still shows the dash
		// placeholder in apnLabel.
		if (ViewUtils.isFilledById(R.id.etxtAPNMacR6LF, this) || ViewUtils.findEditText(R.id.etxtAPNMacR6LF, this).getText().toString().equals(apnLabel)) {
			setApn(preferences.getString("apnmacr6LF", ""));
			setIconForView(R.id.imgVEditAPNMacR6LF, R.drawable.adres_apn_mod);
		}			
	}

	@Override
	protected void clearDevice() {
		ViewUtils.clearView(R.id.etxtLicznikMacR6LF, this);
		ViewUtils.clearView(R.id.etxtDlugoscGeograficzna, this);
		ViewUtils.clearView(R.id.etxtSzerokoscGeograficzna, this);
		ViewUtils.clearView(R.id.spinWagaImpGazomMacR6LF, this);
		ViewUtils.clearView(R.id.etxtNrSerWodMacR6LF, this);
		ViewUtils.clearView(R.id.etxtNrSerNaklMacR6LF, this);
		ViewUtils.clearView(R.id.etxtPINMacR6LF, this);
		ViewUtils.clearView(R.id.etxtHSMacR6LF, this);
		ViewUtils.clearView(R.id.etxtAPNMacR6LF, this);
		ViewUtils.clearView(R.id.etxtSerwerNTPMacR6LF, this);
		ViewUtils.clearView(R.id.etxtAdresSerwDMacR6LF, this);
		ViewUtils.clearView(R.id.spinHarmonogramMacR6LF, this);
		ViewUtils.clearView(R.id.spinDniMiesiacaMacR6LF, this);
		ViewUtils.clearView(R.id.spinDniTygodniaMacR6LF, this);
		ViewUtils.clearView(R.id.spinReportHourMacR6LF, this);
		ViewUtils.clearView(R.id.etxtReportIntervalMacR6LF, this);
		ViewUtils.clearView(R.id.etxtGodzinaMacR6LF, this);
		ViewUtils.clearView(R.id.spinOpcjaCzasMacR6LF, this);
		ViewUtils.clearView(R.id.etxtZmHasloMacR6LF, this);
		// The gas serial field is cleared only when the intent carries DEVICE_INFO_GAS_CONN. The
		// connection-type spinner is also cleared only when that value is "EM", which matches the
		// views set up in readAll.
		String extraStringGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if (extraStringGasConn != null) {
			if (extraStringGasConn.equals("EM")) {
				ViewUtils.clearView(R.id.spinTypPolaczeniaMacR6LF, this);
			}
			ViewUtils.clearView(R.id.etxtNrSerGazMacR6LF, this);
		}
		// The GM address field is touched only when the "GM Address" install key is present, as in
		// readAll.
		if (hasInstallKey("GM Address")) {
			ViewUtils.clearView(R.id.etxtAdresGM_MacR6LF, this);
		}
		ViewUtils.clearView(R.id.tvMultiReportHourMacR6LF, this);
	}

	protected void setServerAddress(String serverAddress) {
		// An empty address is ignored. A value equal to the current text is not set again, so the
		// cursor is left where it is.
		if (!serverAddress.equals("") && 
				!((TextView) findViewById(R.id.etxtAdresSerwDMacR6LF)).getText().toString().equals(serverAddress)) {
			 ((TextView) findViewById(R.id.etxtAdresSerwDMacR6LF)).setText(serverAddress);				
			((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setSelection(((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).getText().length());			
		}
	}
	
	@Override
	protected void readAll() {
		((EditText) findViewById(R.id.etxtLicznikMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).setOnLongClickListener(this);		
		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtPINMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtHSMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtAPNMacR6LF)).setOnLongClickListener(this);		
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setOnLongClickListener(this);
		((Spinner) findViewById(R.id.spinHarmonogramMacR6LF)).setOnLongClickListener(this);
		((Spinner) findViewById(R.id.spinDniMiesiacaMacR6LF)).setOnLongClickListener(this);
		((Spinner) findViewById(R.id.spinDniTygodniaMacR6LF)).setOnLongClickListener(this);		
		((Spinner) findViewById(R.id.spinReportHourMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtReportIntervalMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setOnLongClickListener(this);
		((Spinner) findViewById(R.id.spinOpcjaCzasMacR6LF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtZmHasloMacR6LF)).setOnLongClickListener(this);

		if (hasInstallKey("GM Address")) {
			((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).setOnLongClickListener(this);
		}

		// The gas connection extra may be absent. In that case the gas serial field and the
		// connection-type spinner get no listeners and no context menus.
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		if (gasConn != null) {
			if (gasConn.equals("EM")) {
				((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6LF)).setOnLongClickListener(this);
			}
			((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setOnLongClickListener(this);
		}
		
		((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setOnLongClickListener(this);

		// Context menus are registered for the same conditional views that got long-click
		// listeners above.
		EditText etxtLicznik = (EditText) findViewById(R.id.etxtLicznikMacR6LF);		
		registerForContextMenu(etxtLicznik);
		EditText etxtDlugoscGeograficzna = (EditText) findViewById(R.id.etxtDlugoscGeograficzna);
		registerForContextMenu(etxtDlugoscGeograficzna);
		EditText etxtSzerokoscGeograficzna = (EditText) findViewById(R.id.etxtSzerokoscGeograficzna);
		registerForContextMenu(etxtSzerokoscGeograficzna);
		EditText etxtNrSerWod = (EditText) findViewById(R.id.etxtNrSerWodMacR6LF);
		registerForContextMenu(etxtNrSerWod);
		EditText etxtNrSerNakl = (EditText) findViewById(R.id.etxtNrSerNaklMacR6LF);
		registerForContextMenu(etxtNrSerNakl);
		EditText etxtPIN = (EditText) findViewById(R.id.etxtPINMacR6LF);
		registerForContextMenu(etxtPIN);
		EditText etxtHS = (EditText) findViewById(R.id.etxtHSMacR6LF);
		registerForContextMenu(etxtHS);
		EditText etxtAPN = (EditText) findViewById(R.id.etxtAPNMacR6LF);
		registerForContextMenu(etxtAPN);
		EditText etxtSerwerNTP = (EditText) findViewById(R.id.etxtSerwerNTPMacR6LF);
		registerForContextMenu(etxtSerwerNTP);
		EditText etxtAdresSerwD = (EditText) findViewById(R.id.etxtAdresSerwDMacR6LF);
		registerForContextMenu(etxtAdresSerwD);		
		Spinner spinWaga = (Spinner) findViewById(R.id.spinWagaImpGazomMacR6LF);
		registerForContextMenu(spinWaga);					
		Spinner spinHarmonogram = (Spinner) findViewById(R.id.spinHarmonogramMacR6LF);
		registerForContextMenu(spinHarmonogram);
		Spinner spinDniMiesiaca = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6LF);
		registerForContextMenu(spinDniMiesiaca);
		Spinner spinDniTygodnia = (Spinner) findViewById(R.id.spinDniTygodniaMacR6LF);
		registerForContextMenu(spinDniTygodnia);
		Spinner spinOpcjaCzas = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6LF);
		registerForContextMenu(spinOpcjaCzas);				
		TextView tvMultiReportHour = (TextView) findViewById(R.id.tvMultiReportHourMacR6LF);
		registerForContextMenu(tvMultiReportHour);

		if (gasConn != null) {
			if (gasConn.equals("EM")) {
				Spinner spinConnMode = (Spinner) findViewById(R.id.spinTypPolaczeniaMacR6LF);
				registerForContextMenu(spinConnMode);
			}	
			EditText etxtNrSerGaz = (EditText) findViewById(R.id.etxtNrSerGazMacR6LF);
			registerForContextMenu(etxtNrSerGaz);
		}
		if (hasInstallKey("GM Address")) {
			EditText etxtAdresGM = (EditText) findViewById(R.id.etxtAdresGM_MacR6LF);
			registerForContextMenu(etxtAdresGM);
		}

	}

	protected void setHourDisplay(String hour) {
		((TextView) findViewById(R.id.etxtGodzinaMacR6LF)).setText(hour);		
	}


	// Swaps the "-----" placeholder for an empty field on focus and back when left empty.
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			EditText editText;
			if (hasFocus) {
				if (view instanceof EditText) {
					editText = (EditText) view;
				} else {
					return;
				}
				String content = editText.getText().toString();
				if (!content.equals("-----")) {
					return;
				}
				editText.setText("");
			} else {
				editText = (EditText) view;
				String content = editText.getText().toString();
				if (!content.equals("")) {
					return;
				}
				editText.setText("-----");
			}
		}
	}
	
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}
	
	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The text is refreshed only on the positive button. Every button dismisses the
			// dialog.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				updateMultiReportText();
			}
			dialog.dismiss();			
		}
	}


	public class ShowDialogClickListener implements View.OnClickListener {
	    @Override
		public void onClick(View view) {
	    	showDialog(0);
	    }
	}

	@Override
	protected void writeClock() throws com.renterio.nfcreader.ProtocolException {
		// Values are reloaded first so the queued write uses the current settings rather than the
		// settings from before this call.
		reloadValues();
		EkranPowitStart.paramWriter.addTask(WORK_MODE_LABEL, R.id.txtVDataMacR6LF, null, new ResultTask() {	
			
			@Override
			public Object getResult() {
				return null;
			}
			
			@Override
			public void execute() throws com.renterio.nfcreader.ProtocolException {
				TimeZone timeZone;			
				Parameter par;
				par = DialogHelper.gm2Connection.getParameter("Time Auto Change");
				byte summerWinterDiff;			
				Calendar calendar = Calendar.getInstance();					
				if (par != null) {
					summerWinterDiff = par.getByte();
					timeZone = calendar.getTimeZone();
					// The "Time Auto Change" byte picks the clock correction: 1 takes an hour off
					// while daylight time is in force, 2 adds an hour while it is not, and any
					// other value sends local time unchanged. When the parameter is missing, no
					// correction is made.
					switch (summerWinterDiff) {
					case 1: // Remove difference Summer to Winter Time
						if (timeZone.inDaylightTime(calendar.getTime())) {
							// Calendar.add carries across midnight and month ends, so at 00:30 in
							// daylight time with mode 1 the date goes back to the day before at
							// 23:30.
							calendar.add(Calendar.HOUR_OF_DAY, -1);
						}						
						break;
					case 2: // Add difference Winter to Summer Time
						if (timeZone.inDaylightTime(calendar.getTime()) == false) {
							calendar.add(Calendar.HOUR_OF_DAY, 1);
						}
						break;
					default:
						break;
					}								
				}
				int day = calendar.get(Calendar.DATE);
				// Calendar months start at 0, so January becomes 1 before it is sent.
				int month = calendar.get(Calendar.MONTH) + 1;
				int year = calendar.get(Calendar.YEAR);							
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				// Each field is cut to a byte. Minute, hour, day and month fit, and only the year
				// goes through as a full int. The first argument is always 0.
				DialogHelper.gm2Connection.setDateTime((byte) 0,
				(byte) minute, (byte) hour, 
				(byte) day, (byte) month, year, defaultUser, getProgramData());
			}
		});
		// The task is queued under WORK_MODE_LABEL and then selected under the same label, so the
		// two strings must stay equal.
		EkranPowitStart.paramWriter.setSelected(WORK_MODE_LABEL, true);
	}


	protected void setHourField(String hour) {
		// The text is replaced only when the new hour is non-empty and different. The cursor
		// always moves to the end.
		if (!hour.equals("") && 
			!((TextView) findViewById(R.id.etxtGodzinaMacR6LF)).getText().toString().equals(hour)) {
			((TextView) findViewById(R.id.etxtGodzinaMacR6LF)).setText(hour);											
		}		
		((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setSelection(((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).getText().length());			
	}


	@Override
	protected void programPhoneNumber() throws com.renterio.nfcreader.ProtocolException {
		reloadValues();
		ParamStore.params.addParam("Tel Num", -1, new ValueSource() {
			
			@Override
			public Object getValue() {
				// The stored number gets a leading "+". An empty preference still sends "+".
				return "+" + preferences.getString("numtelmacr6LF", "");
			}
		});
		EkranPowitStart.paramWriter.setSelected("Tel Num", true);
	}


	public void connectDevice(String activationCode) {
		// In demo mode nothing is saved and no programming thread is started.
		if (!mode.equals("demo")) {
			try {
				saveApnSettings(activationCode);
				
				// The programming thread starts only when at least one parameter is queued.
				// Otherwise a message with no buttons is shown.
				if (ParamStore.params.count() != 0) {
		    		new ProgrammingThread().start();
				} else {
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), EkranProgramMacR6LF.this);				
				}								
			} catch (com.renterio.nfcreader.ProtocolException e) {				
				e.printStackTrace();
			}
		}	
	}
	
}
