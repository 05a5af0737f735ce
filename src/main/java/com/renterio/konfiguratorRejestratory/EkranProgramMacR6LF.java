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
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import com.renterio.konfigurator.FloatRangeInputFilter;
import com.renterio.konfigurator.IntRangeInputFilter;
import com.renterio.nfcreader.ProtocolException;
import java.text.DecimalFormatSymbols;
import com.renterio.nfcreader.CodecUtils;
import android.app.Dialog;
import android.widget.TableRow;
import android.graphics.Typeface;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.TextChangeWatcher;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;
import com.renterio.konfigurator.AsystentPolaczenia;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

// Screen that programs the MacR6LF device.
public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener {

	/**
	 * Values written as the "imp LF" parameter. loadData indexes this array with the
	 * impulse-weight spinner position minus one: position 1 sends 1000, position 2 sends 100 and
	 * position 3 sends 10. Position 0 has no entry, so that spinner must never be left at 0 when
	 * "imp LF" is sent. showImpulseWeight goes the other way and divides a device value by 1000
	 * before choosing a spinner entry.
	 */
	public static final long[] CHANGE_INTERVALS_MS = {1000L, 100L, 10L};
	/**
	 * Values written as "Pulse Inputs Status", indexed directly by the connection-type spinner
	 * position: position 0 writes 2 and position 1 writes 3. setConnectionType maps values read
	 * from the device back to positions, so 2 selects entry 0 and 3 selects entry 1, and the two
	 * tables must change together.
	 */
	public static final byte[] CONNECTION_MODES = {2, 3};
	/**
	 * Built in setTitleFromIntent from the default locale's symbols; only its decimal separator is
	 * read, to turn the impulse-weight labels into local notation.
	 */
	protected DecimalFormat decimalFormat6;

    /**
     * Item-selected listener of the schedule spinner. It receives the ids of the five schedule
     * rows plus the schedule icon and its modified drawable, and is created once in
     * setTitleFromIntent.
     */
    protected SpinnerExtendedVisibilityListener configStore;
    /**
     * Refresh task started by odswiezWartosciParametrow; the Cancel button of the progress dialog
     * cancels whatever task this field holds at that moment.
     */
    RefreshDataTask asyncTask;
    /**
     * Progress dialog of the refresh. RefreshDataTask.onPostExecute dismisses it, which works
     * because the field is assigned in the same UI-thread call that starts the task, before
     * onPostExecute can run.
     */
    AlertDialog alertDialog;
    /**
     * True while the extra-parameter section is expanded. It starts true, but setTitleFromIntent
     * calls zwinRozwReszteParamImg once, so the screen opens collapsed with this flag false.
     * Visibility of the report-hour rows is decided from this flag in setupListeners,
     * onClickAutoWysylkaDanychLF and hideProgress.
     */
    protected boolean active = true;
    
    /**
     * User string passed with every date/time write in writeClock.
     */
    protected final String defaultUser;
    /**
     * Dashed text that fillDefaultApn treats the same as an empty APN field when deciding whether
     * to put in the stored APN.
     */
    protected final String apnLabel;
    protected static final String WORK_MODE_LABEL = "Work Mode";

	/**
	 * Labels of the multi-choice hour dialog. The index of each entry is the hour it stands for
	 * and also its bit in the "Registration Report Hours" mask, so entry 5 means hour 5 and bit 1
	 * << 5.
	 */
	protected CharSequence[] choiceItems;
	/**
	 * One flag per hour, parallel to choiceItems. The hour dialog, updateMultiReportText,
	 * setMultiReportHoursMask and the "Registration Report Hours" callback in loadData all read or
	 * write this same array, so it is the single record of which hours are chosen.
	 */
	protected boolean[] checkedItems;

	public EkranProgramMacR6LF() {
		defaultUser = "USER-000";
		apnLabel = "----------------------------------------";
		choiceItems = new CharSequence[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", 
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
		// Sized from choiceItems so that loops over either array cover the same 24 entries; the
		// mask code shifts 1 by the index, which stays within an int for these 24 bits.
		checkedItems = new boolean[choiceItems.length];
	}

	/**
	 * Called once from startSetupMode, after the change watchers are attached. An empty APN field,
	 * or one still holding the dashed label, gets the "apnmacr6LF" preference (empty text if that
	 * key is absent), and the APN icon is switched to its modified drawable so the next
	 * programming run includes the APN.
	 */
	private void fillDefaultApn() {
		if (ViewUtils.isEmptyById(R.id.etxtAPNMacR6LF, this) || ViewUtils.findEditText(R.id.etxtAPNMacR6LF, this).getText().toString().equals(apnLabel)) {
			setApn(preferences.getString("apnmacr6LF", ""));
			setIconForView(R.id.imgVEditAPNMacR6LF, R.drawable.adres_apn_mod);
		}			
	}

	@Override
	protected void clearDevice() {
		// Clears every editable field of the form; the optional fields further down are cleared
		// under the same conditions that decide whether they are set up in the rest of the class.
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
		// The connection-type spinner exists in use only when the extra equals "EM", while the gas
		// serial field is cleared for any reported connection type; a missing extra skips both.
		String extraStringGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if (extraStringGasConn != null) {
			if (extraStringGasConn.equals("EM")) {
				ViewUtils.clearView(R.id.spinTypPolaczeniaMacR6LF, this);
			}
			ViewUtils.clearView(R.id.etxtNrSerGazMacR6LF, this);
		}
		// The GM address field is cleared only when the device offers that key, matching readAll
		// and refreshScreen.
		if (hasInstallKey("GM Address")) {
			ViewUtils.clearView(R.id.etxtAdresGM_MacR6LF, this);
		}
		ViewUtils.clearView(R.id.tvMultiReportHourMacR6LF, this);
	}

	/**
	 * Writes the data server address only when it is non-empty and differs from the current text,
	 * so an unchanged value does not trigger the field's change watcher; after a write the caret
	 * is moved to the end.
	 */
	protected void setServerAddress(String serverAddress) {
		if (!serverAddress.equals("") && 
				!((TextView) findViewById(R.id.etxtAdresSerwDMacR6LF)).getText().toString().equals(serverAddress)) {
			 ((TextView) findViewById(R.id.etxtAdresSerwDMacR6LF)).setText(serverAddress);				
			((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setSelection(((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).getText().length());			
		}
	}
	
	/**
	 * Attaches this activity as long-click listener to each field and registers fields for the
	 * context menu. onLongClick opens the context menu of the pressed view and consumes the event.
	 */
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

		// The GM address, connection-type and gas serial views get listeners under the same
		// conditions used in clearDevice and refreshScreen.
		if (hasInstallKey("GM Address")) {
			((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).setOnLongClickListener(this);
		}

		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		if (gasConn != null) {
			if (gasConn.equals("EM")) {
				((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6LF)).setOnLongClickListener(this);
			}
			((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setOnLongClickListener(this);
		}
		
		((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setOnLongClickListener(this);

		// Context-menu registration covers most of the long-click views above; the report hour
		// spinner, report interval, hour field and new-password field get a long-click listener
		// but are not registered here.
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

	/**
	 * Writes the device's "Report Hour" text as it is, with none of the empty or same-value checks
	 * of setHourField.
	 */
	protected void setHourDisplay(String hour) {
		((TextView) findViewById(R.id.etxtGodzinaMacR6LF)).setText(hour);		
	}


	// Swaps the "-----" placeholder for an empty field on focus and back when left empty.
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
		/**
		 * On gaining focus the "-----" placeholder is removed so the user types into an empty
		 * field, while any real text is kept. On losing focus an empty field gets "-----" back;
		 * loadData callbacks later send that placeholder as "0". The losing-focus branch casts
		 * without a type check, so this listener belongs only on EditText views, as refreshScreen
		 * uses it.
		 */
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
	
	/**
	 * Does nothing on a tick; the dialog is built with checkedItems itself, and the chosen hours
	 * are shown only when ConfirmClickListener handles OK.
	 */
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}
	
	/**
	 * The positive button rebuilds the hours text from checkedItems; any other button only closes
	 * the dialog. onCreateDialog attaches only a positive button.
	 */
	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				updateMultiReportText();
			}
			dialog.dismiss();			
		}
	}


	/**
	 * Attached in refreshScreen to the report-hours text when the device offers "Registration
	 * Report Hours"; onCreateDialog builds the same hour dialog whatever id is passed.
	 */
	public class ShowDialogClickListener implements View.OnClickListener {
	    @Override
		public void onClick(View view) {
	    	showDialog(0);
	    }
	}

	/**
	 * Queues a clock write under WORK_MODE_LABEL. Instead of a value, the session gets a
	 * ResultTask whose execute performs the write itself when programming runs, and getResult
	 * gives null.
	 */
	@Override
	protected void writeClock() throws com.renterio.nfcreader.ProtocolException {
		reloadValues();
		EkranPowitStart.deviceSession.addParamWithCallbacks(WORK_MODE_LABEL, R.id.txtVDataMacR6LF, null, new ResultTask() {	
			
			@Override
			public Object getResult() {
				return null;
			}
			
			@Override
			public void execute() throws com.renterio.nfcreader.ProtocolException {
				TimeZone timeZone;			
				Parameter par;
				// The daylight option is read live from the device when the task runs, not taken
				// from the time-option spinner; if the read gives null the phone time is written
				// unchanged.
				par = DialogHelper.gm2Connection.readParameter("Time Auto Change");
				byte summerWinterDiff;			
				Calendar calendar = Calendar.getInstance();					
				if (par != null) {
					summerWinterDiff = par.getByte();
					timeZone = calendar.getTimeZone();
					// Option 1 subtracts an hour while the phone is in daylight time, option 2
					// adds one while it is not, and any other value leaves the time alone.
					// Example: phone time 14:30 in summer with option 1 is written as 13:30; the
					// same time in winter with option 2 becomes 15:30.
					switch (summerWinterDiff) {
					case 1: // Remove difference Summer to Winter Time
						if (timeZone.inDaylightTime(calendar.getTime())) {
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
				// Calendar.MONTH counts from 0, so one is added: March gives 2 + 1 = 3.
				int month = calendar.get(Calendar.MONTH) + 1;
				int year = calendar.get(Calendar.YEAR);							
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				// Minute, hour, day and month fit in a byte; the year is passed whole. The last
				// argument is the password read from etxtHasloMacR6LF by getProgramData.
				DialogHelper.gm2Connection.writeDateTime((byte) 0,
				(byte) minute, (byte) hour, 
				(byte) day, (byte) month, year, defaultUser, getProgramData());
			}
		});
		// programParameters disables this same label, so a later programParameters run drops a
		// clock write queued here unless writeClock is called again.
		EkranPowitStart.deviceSession.setParamEnabled(WORK_MODE_LABEL, true);
	}


	/**
	 * Ignores an empty hour and leaves matching text untouched, but always moves the caret to the
	 * end of the field.
	 */
	protected void setHourField(String hour) {
		if (!hour.equals("") && 
			!((TextView) findViewById(R.id.etxtGodzinaMacR6LF)).getText().toString().equals(hour)) {
			((TextView) findViewById(R.id.etxtGodzinaMacR6LF)).setText(hour);											
		}		
		((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setSelection(((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).getText().length());			
	}


	@Override
	protected void programPhoneNumber() throws com.renterio.nfcreader.ProtocolException {
		reloadValues();
		// The number comes from the "numtelmacr6LF" preference when the value is sent, with a "+"
		// put in front; a missing preference sends just "+".
		BluetoothConnectActivity.deviceSession.addParamWithCallback("Tel Num", -1, new ValueSource() {
			
			@Override
			public Object getValue() {
				return "+" + preferences.getString("numtelmacr6LF", "");
			}
		});
		EkranPowitStart.deviceSession.setParamEnabled("Tel Num", true);
	}

	@Override
	protected String getPhoneNumberKey() {
		return "numtelmacr6LF";
	}


	/**
	 * Queues the service APN through saveApnSettings and starts programming only if at least one
	 * parameter is enabled; otherwise it shows the "no parameters" message. A ProtocolException is
	 * only printed, and demo mode does nothing.
	 */
	public void saveServiceApn(String activationCode) {
		if (!mode.equals("demo")) {
			try {
				saveApnSettings(activationCode);
				
				if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
		    		new ProgrammingThread().start();
				} else {
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), EkranProgramMacR6LF.this);				
				}								
			} catch (com.renterio.nfcreader.ProtocolException e) {				
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Keeps each field's first-seen value in its tag. updateFieldStatuses and finishProgress
	 * compare the text with this tag, so the tag must be non-null; refreshScreen and
	 * resetFieldIcons set it to "" for that reason.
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
	
	/**
	 * Builds the adapters and input filters of the form after the base title setup. Any exception
	 * shows an error dialog and skips the rest of this setup, including collapsing the extra
	 * section.
	 */
	@Override
	protected void setTitleFromIntent()
	{
		try
		{
			super.setTitleFromIntent();
			decimalFormat6 = new DecimalFormat();
			decimalFormat6.setDecimalFormatSymbols(new DecimalFormatSymbols());
			// The separator comes from the default locale and is used by toLocalDecimal to rewrite
			// each impulse-weight label, so the spinner shows the same notation the user types.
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
			String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
			// The connection-type spinner is set up only for the "EM" connection; other types
			// leave it without an adapter.
			if(gasConn!=null && gasConn.equals("EM"))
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
			// Schedule position 1 by default; configStore reacts to schedule selections and shows
			// the rows that type needs.
			spinHarmonogram.setSelection(1);
			ArrayAdapter<String> aaSpinOpcjaCzas = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, getResources().getStringArray(R.array.SspinOpcjaCzasMacR6LF));
			aaSpinOpcjaCzas.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinOpcjaCzas = (Spinner)findViewById(R.id.spinOpcjaCzasMacR6LF);
			spinOpcjaCzas.setAdapter(aaSpinOpcjaCzas);
			spinOpcjaCzas.setSelection(0);
			configStore = new SpinnerExtendedVisibilityListener(this, R.id.tabRowDzienMiesMacR6LF, R.id.tabRowDzienTygMacR6LF, R.id.tabRowReportHourMacR6LF, R.id.tabRowReportIntervalMacR6LF, R.id.tabRowGodzinaMacR6LF, R.id.imgVEditHarmonogramMacR6LF, R.drawable.harmonogram_wysylki_danych_mod);
			spinHarmonogram.setOnItemSelectedListener(configStore);
			ArrayAdapter<String> aaSpinDniTygodnia = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, getResources().getStringArray(R.array.SspinDniTygodnia));
			aaSpinDniTygodnia.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinDniTygodnia = (Spinner)findViewById(R.id.spinDniTygodniaMacR6LF);
			spinDniTygodnia.setAdapter(aaSpinDniTygodnia);
			// Entry 0 is blank, so a spinner position equals the day of the month it shows:
			// position 15 shows "15" and is sent as 15.
			String[] dayNums = new String[32];
			dayNums[0] = "";
			for(int i=1;i<dayNums.length;i++)
				dayNums[i] = String.valueOf(i);
			ArrayAdapter<String> aaSpinDniMiesiaca = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, dayNums);
			aaSpinDniMiesiaca.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinDniMiesiaca = (Spinner)findViewById(R.id.spinDniMiesiacaMacR6LF);
			spinDniMiesiaca.setAdapter(aaSpinDniMiesiaca);
			// Entries 0 to 23, so the position of the report-hour spinner is the hour itself.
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

			// active is true at this point, so this call collapses the extra section and leaves
			// active false.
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
		// Cleared only by the two validation failures below, so callers can see that the run was
		// refused.
		autoStart = true;
		//Schedule Type, Report Day, Report Hour
		if(((Spinner)findViewById(R.id.spinHarmonogramMacR6LF)).getSelectedItemPosition() == BluetoothConnectActivity.deviceSession.getParamRecord("Schedule Type").getByte())
			EkranPowitStart.deviceSession.setParamEnabled("Schedule Type", false);
		else
			EkranPowitStart.deviceSession.setParamEnabled("Schedule Type", true);
		// Beyond the plain comparison above, schedule 2 and 3 also enable Schedule Type and Report
		// Day when the day icon is in its modified state, even if the schedule itself is
		// unchanged. Example: device type 2, spinner still at 2 but a new weekday chosen, so both
		// go out. Positions 0 and 1 add nothing here.
		final byte selected = (byte)((Spinner)findViewById(R.id.spinHarmonogramMacR6LF)).getSelectedItemPosition();
		switch(selected)
		{
			case 1:
			case 0:
				break;
			case 2:
				if(((ImageView)findViewById(R.id.imgVEditDzienTygMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod)))
				{
					EkranPowitStart.deviceSession.setParamEnabled("Schedule Type", true);
					EkranPowitStart.deviceSession.setParamEnabled("Report Day", true);
				}
				break;
			case 3:
				if(((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod)))
				{
					EkranPowitStart.deviceSession.setParamEnabled("Schedule Type", true);
					EkranPowitStart.deviceSession.setParamEnabled("Report Day", true);
				}
				break;
			// For schedule 4 a modified report-hour icon enables Report Hour, and a modified,
			// non-empty interval enables Report Day, which carries the interval for this type.
			case 4:
				if(((ImageView)findViewById(R.id.imgVEditReportHourMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)))
				{
					EkranPowitStart.deviceSession.setParamEnabled("Schedule Type", true);
					EkranPowitStart.deviceSession.setParamEnabled("Report Hour", true);
				}
				if(((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)))
					if(!ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6LF)).equals(""))
					{
						EkranPowitStart.deviceSession.setParamEnabled("Schedule Type", true);
						EkranPowitStart.deviceSession.setParamEnabled("Report Day", true);
					}
				break;	
		}
		// Without an enabled Schedule Type, neither Report Hour nor Report Day is sent, whatever
		// the per-type checks decided.
		if(!BluetoothConnectActivity.deviceSession.isParamEnabled("Schedule Type"))
		{
			BluetoothConnectActivity.deviceSession.setParamEnabled("Report Hour", false);
			BluetoothConnectActivity.deviceSession.setParamEnabled("Report Day", false);
		}
		else
		{
            // Report Hour is enabled for every schedule, then each type rebinds Report Day and
            // Report Hour to the widgets that hold its values; position 0 keeps whatever bindings
            // were registered before.
            BluetoothConnectActivity.deviceSession.setParamEnabled("Report Hour", true);
			switch(ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6LF, this))	
			{
				case 1:
					// Type 1 always sends Report Day as 1 and takes the hour from the hour text
					// field.
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day", -1, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return 0x01;
                        }
                    });
                    BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour", R.id.etxtGodzinaMacR6LF, new ValueSource()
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
					// An empty weekday stops the run: focus moves to the spinner, its icon shows
					// the error drawable, autoStart is cleared and the ProtocolException carries
					// the message to the caller.
					if(ViewUtils.isEmpty(daysPicker, this))
					{
						daysPicker.requestFocus();
						((ImageView)findViewById(R.id.imgVEditDzienTygMacR6LF)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
						autoStart = false;
						throw new ProtocolException(getString(R.string.dzien_tyg_niepusty));
					}
                    BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day", R.id.spinDniTygodniaMacR6LF, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return ViewUtils.getSpinnerPosition(R.id.spinDniTygodniaMacR6LF, EkranProgramMacR6LF.this);
                        }
                    });
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour", R.id.etxtGodzinaMacR6LF, new ValueSource()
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
					// programParameters before updateFieldStatuses runs.
					if(ViewUtils.isEmpty(spinDniMiesiaca, this))
					{
						spinDniMiesiaca.requestFocus();
						((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6LF)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
						autoStart = false;
						throw new ProtocolException(getString(R.string.dzien_mies_niepusty));
					}
                    BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day", R.id.spinDniMiesiacaMacR6LF, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return ViewUtils.getSpinnerPosition(R.id.spinDniMiesiacaMacR6LF, EkranProgramMacR6LF.this);
                        }
                    });
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour", R.id.etxtGodzinaMacR6LF, new ValueSource()
					{
						@Override
						public Object getValue()
						{
							return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6LF));
						}
					});
					break;
				case 4:
                    // Type 4 stores the repeat interval in "Report Day" and the hour spinner
                    // position in "Report Hour". Example: interval "6" and hour spinner at 3 send
                    // Report Day "6" and Report Hour 3.
                    BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day", R.id.etxtReportIntervalMacR6LF, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6LF));
                        }
                    });
                    BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour", R.id.spinReportHourMacR6LF, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return ViewUtils.getSpinnerPosition(R.id.spinReportHourMacR6LF, EkranProgramMacR6LF.this);
                        }
                    });
					break;
			}
		}
		// These parameters are queued by other actions (phone number, clock, limits); turning them
		// off here keeps a form run from resending them.
		EkranPowitStart.deviceSession.setParamEnabled("Tel Num", false);
		EkranPowitStart.deviceSession.setParamEnabled("Work Mode", false);
		EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", false);
		EkranPowitStart.deviceSession.setParamEnabled("Leakage Threshold", false);
		EkranPowitStart.deviceSession.setParamEnabled("Q Min", false);
		EkranPowitStart.deviceSession.setParamEnabled("Q Max", false);
		EkranPowitStart.deviceSession.setParamEnabled("Pw Min", false);
		EkranPowitStart.deviceSession.setParamEnabled("Pw Max", false);
		// A device whose alarm configuration lacks DialogHelper.FLAG_DEFAULT gets the value
		// rewritten with that flag added; a value that already has it, or a missing record, leaves
		// "Alarm Cfg" disabled.
		if(BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg") != null)
		{
	    	int ctrlValue = BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg").getInt();
			//ustawienie brakującej flagi alarmu
			if((ctrlValue & DialogHelper.FLAG_DEFAULT) != DialogHelper.FLAG_DEFAULT)
			{
				// The OR keeps every existing alarm bit and only adds the default flag; the final
				// copy lets the callback return it later.
				ctrlValue |= DialogHelper.FLAG_DEFAULT;
				final int cv = ctrlValue;
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {
                    @Override
                    public Object getValue() {
                        return cv;
                    }
                });
				EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", true);
			} else
				EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
		EkranPowitStart.deviceSession.setParamEnabled("Update APN", false);
		// The password-change parameter goes out only when the new-password field has text.
		if(!ViewUtils.findEditText(R.id.etxtZmHasloMacR6LF, this).getText().toString().equals(""))
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", true);
		else
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", false);
		// Runs last, and may switch Report Hour and Report Day again from the visible rows and
		// their icons.
		updateFieldStatuses();
	}


    protected String getPassword() {
        return ((EditText)findViewById(R.id.etxtZmHasloMacR6LF)).getText().toString();
    }

	/**
	 * Stores the new password in the "haslomacr6lf" preference, copies it into the password field
	 * used by getProgramData, then clears the new-password field through showMessage and shows the
	 * saved icon. getPassword is read before the field is cleared.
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
	
	
	protected byte getAutoSendValue()
	{
		// Checked auto-send box gives 1, unchecked gives 0.
		if(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked())
			return (byte)1;
		return (byte)0;
	}

    /**
     * Decides per field whether its parameter is sent. Most fields follow one pattern: the icon
     * tag must equal the string of the field's modified drawable id, the text must be non-empty,
     * and for some fields the text must also differ from the EditText tag captured at first focus;
     * otherwise the parameter is disabled.
     */
    protected void updateFieldStatuses() throws ProtocolException {

        if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {

            if (!ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6LF)).equals("")) {
                // A value typed back to what it was is treated as unchanged. Example: the meter
                // showed 123.4, the user edits it and types 123.4 again; the tag holds "123.4", so
                // "V" is disabled and the icon returns to its base image.
                if (ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6LF)).equals(((EditText) findViewById(R.id.etxtLicznikMacR6LF)).getTag().toString())) {
                    EkranPowitStart.deviceSession.setParamEnabled("V", false);

                    ((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
                } else {
                    EkranPowitStart.deviceSession.setParamEnabled("V", true);

                    // A changed meter value also enables "Serv Menu", whose fixed value is
                    // registered in loadData.
                    EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", true);
                }
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("V", false);
            }
        } else {
            EkranPowitStart.deviceSession.setParamEnabled("V", false);
        }

        if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {

            if (!ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
                if (ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals(((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getTag().toString())) {
                    EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);
                    ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
                } else
                    EkranPowitStart.deviceSession.setParamEnabled("Longitude", true);
            } else
                EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);
        } else
            EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);

        if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {

            if (!ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
                if (ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getTag().toString())) {
                    EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);

                    ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
                } else {
                    EkranPowitStart.deviceSession.setParamEnabled("Latitude", true);
                }
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);
            }

        } else {
            EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);
        }

        if (hasInstallKey("Watermeter S/N")) {
            if (((ImageView) findViewById(R.id.imgVNrSerWodMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
                if (ViewUtils.findEditText(R.id.etxtNrSerWodMacR6LF, this).getText().toString().equals("")) {
                    // An empty serial is replaced with "-----" and still sent; the loadData
                    // callback turns the placeholder into "0".
                    setWaterSerial("-----");
                }
                EkranPowitStart.deviceSession.setParamEnabled("Watermeter S/N", true);
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("Watermeter S/N", false);
            }
        }
        if (hasInstallKey("Watermeter Overlay S/N")) {
            if (((ImageView) findViewById(R.id.imgVNrSerNaklMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
                if (ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6LF, this).getText().toString().equals("")) {
                    setInvoiceSerial("-----");
                }
                EkranPowitStart.deviceSession.setParamEnabled("Watermeter Overlay S/N", true);

            } else {
                EkranPowitStart.deviceSession.setParamEnabled("Watermeter Overlay S/N", false);
            }
        }

        if (hasInstallKey("Hs")) {
            if (((ImageView) findViewById(R.id.imgVEditHSMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.cieplo_spalania_mod))) {
                if (!ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6LF)).equals("")) {
                    if (ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6LF)).equals(((EditText) findViewById(R.id.etxtHSMacR6LF)).getTag().toString())) {
                        EkranPowitStart.deviceSession.setParamEnabled("Hs", false);

                        ((ImageView) findViewById(R.id.imgVEditHSMacR6LF)).setImageResource(R.drawable.cieplo_spalania);
                    } else {
                        EkranPowitStart.deviceSession.setParamEnabled("Hs", true);
                    }
                } else {
                    EkranPowitStart.deviceSession.setParamEnabled("Hs", false);
                }
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("Hs", false);
            }
        }

        // Spinner-backed fields only need a modified icon and a non-empty selection text; there is
        // no captured value to compare.
        if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))) {
            if (!ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6LF)).equals("")) {
                EkranPowitStart.deviceSession.setParamEnabled("imp LF", true);
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("imp LF", false);
            }
        } else {
            EkranPowitStart.deviceSession.setParamEnabled("imp LF", false);
        }

        String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (gasConn != null) {
            if (gasConn.equals("EM")) {
                // The connection type is sent only when its text is neither empty nor the ten-dash
                // entry.
                if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
                    if (!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6LF)).equals("") && !ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6LF)).equals("----------")) {
                        EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", true);
                    } else {
                        EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
                    }

                } else {
                    EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
                }
            }

            // The Gasmeter S/N check sits inside the gasConn null test but outside the "EM" test,
            // so it runs for any connection type that was reported.
            if (hasInstallKey("Gasmeter S/N")) {
                if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
                    if (!ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6LF)).equals(""))
                        EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", true);
                    else
                        EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", false);
                } else {
                    EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", false);
                }
            }
        }

        if (((ImageView) findViewById(R.id.imgVEditPINMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.pin_caly_button_mod))) {
            if (!ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6LF)).equals("")) {
                EkranPowitStart.deviceSession.setParamEnabled("PIN", true);
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("PIN", false);
            }
        } else {
            EkranPowitStart.deviceSession.setParamEnabled("PIN", false);
        }

        // A modified APN also adds "Update APN", bound to the same field, and enables it next to
        // "APN".
        if (((ImageView) findViewById(R.id.imgVEditAPNMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.adres_apn_mod))) {
            if (ViewUtils.findEditText(R.id.etxtAPNMacR6LF, this).getText().toString().equals("")) {
                setApn("-----");
            }

            EkranPowitStart.deviceSession.setParamEnabled("APN", true);
            BluetoothConnectActivity.deviceSession.addParamQuiet("Update APN", R.id.etxtAPNMacR6LF);
            EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);

        } else {
            EkranPowitStart.deviceSession.setParamEnabled("APN", false);
        }

        if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.adres_ntp_mod))) {
            if (ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6LF, this).getText().toString().equals("")) {
                setNtpServer("-----");
            }
            EkranPowitStart.deviceSession.setParamEnabled("NTP Server", true);
        } else {
            EkranPowitStart.deviceSession.setParamEnabled("NTP Server", false);
        }

        if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.adres_serwera_danych_mod))) {
            if (!ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6LF)).equals("")) {
                EkranPowitStart.deviceSession.setParamEnabled("Data Server Address", true);
            } else
                EkranPowitStart.deviceSession.setParamEnabled("Data Server Address", false);
        } else {
            EkranPowitStart.deviceSession.setParamEnabled("Data Server Address", false);
        }

        // Report Hour and Report Day are rechecked only when their rows are visible, so the
        // schedule spinner's row visibility decides whether these overrides apply.
        if (findViewById(R.id.tabRowGodzinaMacR6LF).getVisibility() == View.VISIBLE) {
            if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
                if (!ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6LF)).equals("")) {
                    EkranPowitStart.deviceSession.setParamEnabled("Report Hour", true);
                } else
                    EkranPowitStart.deviceSession.setParamEnabled("Report Hour", false);
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("Report Hour", false);
            }
        }

        if (findViewById(R.id.tabRowReportIntervalMacR6LF).getVisibility() == View.VISIBLE) {
            if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
                if (!ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6LF)).equals("")) {
                    EkranPowitStart.deviceSession.setParamEnabled("Report Day", true);
                } else {
                    EkranPowitStart.deviceSession.setParamEnabled("Report Day", false);
                }
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("Report Day", false);
            }
        }

        if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.opcja_synchronizacji_mod))) {
            if (!ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6LF)).equals("")) {
                EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", true);
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", false);
            }
        } else {
            EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", false);
        }

        // Flowmeter switching is never part of a form run; it goes out only through
        // sendFlowmeterToggle.
        if (hasInstallKey("Flowmeter On/Off")) {
            EkranPowitStart.deviceSession.setParamEnabled("Flowmeter On/Off", false);
        }

        if (hasInstallKey("GM Address")) {
            if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {

                if (!ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6LF)).equals("")) {
                    if (ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6LF)).equals(((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).getTag().toString())) {
                        EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);

                        ((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF)).setImageResource(R.drawable.parametry_wod_caly_button);

                    } else {
                        // A changed GM address is sent only when it parses as an integer from 1 to
                        // 65535. Example: "70000" or "0" disables it, and "abc" throws
                        // NumberFormatException, which the catch also turns into disabled.
                        String gmAddrStr = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6LF));
                        try {
                            // the address must be a number in 1..65535
                            int gmAddr = Integer.parseInt(gmAddrStr);
                            if (gmAddr > 0 && gmAddr <= 0xFFFF)
                                EkranPowitStart.deviceSession.setParamEnabled("GM Address", true);
                            else
                                EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);

                        } catch (Exception ex) {
                            EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
                        }

                    }

                } else {
                    EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
                }

            } else {
                EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
            }

            if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
                EkranPowitStart.deviceSession.setParamEnabled("Registration Report Hours", true);
            } else {
                EkranPowitStart.deviceSession.setParamEnabled("Registration Report Hours", false);
            }

        }

        // The install key is never sent by a form run; setOption enables it when asked.
        if (hasInstallKey("Install Key"))
            BluetoothConnectActivity.deviceSession.setParamEnabled("Install Key", false);


    }

    /**
     * No values are reloaded here. Every parameter is only deselected.
     */
    protected void reloadValues() {
        hideWelcomeScreen();
    }

    /**
     * Opens the alarm limit dialog with the device's current values. A missing record passes null
     * for a limit and -1 for the alarm configuration, which storeLimits reads as "do not send".
     */
    public void showAlarmsDialog()  {
        try {
            // The firmware version defaults to 0 when the intent has no "DP_VERSION" extra.
            float deviceVersion = getIntent().getFloatExtra("DP_VERSION", 0);
            String deviceType = getIntent().getStringExtra("TYP_URZ");
            DialogHelper.setFirmwareVersion(deviceVersion);
            DialogHelper.setDeviceModel(deviceType);


            // Only the first eight limits come from the session; every later limit is passed as
            // null, and the activity is given both as context and as listener.
            DialogHelper.showAlarmLimitsDialog(
                    getString(R.string.alarmyTyt),
                    BluetoothConnectActivity.deviceSession.getParamRecord("Leakage Threshold") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Leakage Threshold").getString() : null,
                    BluetoothConnectActivity.deviceSession.getParamRecord("Q Min") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Q Min").getString() : null,
                    BluetoothConnectActivity.deviceSession.getParamRecord("Q Max") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Q Max").getString() : null,
                    BluetoothConnectActivity.deviceSession.getParamRecord("Pw Min") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Pw Min").getString() : null,
                    BluetoothConnectActivity.deviceSession.getParamRecord("Pw Max") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Pw Max").getString() : null,
                    BluetoothConnectActivity.deviceSession.getParamRecord("Paw Min") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Paw Min").getString() : null,
                    BluetoothConnectActivity.deviceSession.getParamRecord("Paw Max") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Paw Max").getString() : null,
                    BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg").getInt() : -1,
                    null, null, null, null, null, null,
                    null, null, null, null, null, null, null,
                    this,
                    this
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing session or a missing "Update APN" record gives the dialog a null current value;
     * any exception is printed and no dialog appears.
     */
    public void showApnDialog() {
        try {
            String title = getString(R.string.opcja_apn_serwis_tytul);
            String currentApn = null;
            // A session without "Update APN" gives a null value for the dialog.
            if (BluetoothConnectActivity.deviceSession != null && BluetoothConnectActivity.deviceSession.getParamRecord("Update APN") != null) {
                currentApn = BluetoothConnectActivity.deviceSession.getParamRecord("Update APN").getString();
            }
            DialogHelper.showServiceApnDialog(title, currentApn, this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line of the info dialog is null when its record is missing, so only the values the
     * device reported are shown.
     */
    public void showDeviceInfo() {
        try {
            String id = getIntent().getStringExtra("ID");
            String batt = BluetoothConnectActivity.deviceSession.getParamRecord("Battery Lvl") != null ? "Battery levl: " + BluetoothConnectActivity.deviceSession.getParamRecord("Battery Lvl").getString() : null;
            String csq = BluetoothConnectActivity.deviceSession.getParamRecord("CSQ") != null ? "CSQ: " + BluetoothConnectActivity.deviceSession.getParamRecord("CSQ").getString() : null;
            String temp = BluetoothConnectActivity.deviceSession.getParamRecord("Modem Temp.") != null ? "Modem Temp.: " + BluetoothConnectActivity.deviceSession.getParamRecord("Modem Temp.").getInt() + " °C" : null;

            DialogHelper.showInfoDialog(
                    getString(R.string.identyfikator),
                    id == null ? null : id,
                    new String[]{batt, csq, temp},
                    this, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showSerialNumber() {
        try {
            // A missing "Serial Number" record throws inside this call and the exception is
            // dropped without any message.
            DialogHelper.showPasswordDialog(BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString(), this, this);
        } catch (Exception ex) {
        }
    }

    /**
     * The action label is the same in both branches; only the keyInstalled flag passed to the
     * erase dialog differs.
     */
    public void unlockService() {

        boolean keyInstalled = false;
        String actionName;

        if (hasInstallKey("Install Key")) {
            keyInstalled = true;
            actionName = getString(R.string.kasowanie);
        } else {
            actionName = getString(R.string.kasowanie);
        }

        DialogHelper.showEraseDialog(
                actionName,
                keyInstalled,
                this,
                this
        );
    }

    
    public void showFlowmeterDialog()
    {
    	try 
    	{
		// A device without the "Flowmeter On/Off" record opens the dialog with 0.
		DialogHelper.showFlowmeterDialog(getString(R.string.opcja_obsluga_przeplywomierzy_tytul), 
				BluetoothConnectActivity.deviceSession.getParamRecord("Flowmeter On/Off") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Flowmeter On/Off").getByte() : 0, this, this);
		
    	} catch (Exception e){e.printStackTrace();}
    }
    
    public void showLimitOcDialog()
    {
    	try {
    	// A device without the "Limit OC" record opens the dialog with 0.0.
    	DialogHelper.showLimitOcDialog(getString(R.string.opcja_limit_oc), 
    			BluetoothConnectActivity.deviceSession.getParamRecord("Limit OC")!= null ? BluetoothConnectActivity.deviceSession.getParamRecord("Limit OC").getFloat() : 0.0f, this, this);
    	} catch (Exception e) {e.printStackTrace();}
    }
    
    
    @Override
	protected void writeSetting(byte command) {

	}
    
    /**
     * Moves a day spinner to a value read from the device. For flag 2 the weekday value 0 is shown
     * at position 7, others as they are; flag 3 uses the value as the month-day position, which
     * works because entry 0 is blank. Any other flag changes nothing. decodeIntervalValue applies
     * the same mapping.
     */
    protected void setSpinnerSelection(byte flag, byte value)
	{
    	switch(flag)
    	{
    	case 2:
    	{
        	if(value == 0)
        		value = 7;
        	
    		Spinner spinner = (Spinner) findViewById(R.id.spinDniTygodniaMacR6LF);
    		spinner.setSelection(value);
    		
    		break;
    	}
    	case 3:
    	{
	    	Spinner spinner = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6LF);
			spinner.setSelection(value);
			
			break;
    	}
    	default:
    		
    		break;
    	}
	}
    
    @Override
	protected void programWithParams(byte value, String param1, String param2,
			String param3, String param4) {

	}
    
  	
    /**
     * Queues the erase option and, when asked, the install key through setOption, then starts
     * programming if anything is enabled; otherwise it shows the "no parameters" message.
     */
    @Override
	protected void setFlag(byte flag, boolean enabled) {
		if(!mode.equals("demo"))
		{
			try 
			{
				this.setOption(flag, enabled);
				
				if(BluetoothConnectActivity.deviceSession.countEnabled() != 0)
				{
		    		ProgrammingThread thread = new ProgrammingThread();
			        thread.start();
				}
		    	else
		    	{
		    		DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
		    	}
			} catch (ProtocolException e) {e.printStackTrace();}
		}
	}
    


	/**
	 * Both coordinates are rewritten when either one differs from its field and is not 0. Example:
	 * latitude 52.1 changed while longitude is 0.0 rewrites both, so the longitude field shows
	 * "0.0".
	 */
	@Override
	public void onCoordinates(double latitude, double longitude) 
	{
		String longitudeStr = String.valueOf(longitude);
		String latitudeStr = String.valueOf(latitude);
		
        // && binds tighter than ||, so each coordinate is checked as "differs and is non-zero"
        // before the two results are combined.
        if (!((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getText().toString().equals(longitudeStr) && longitude != 0
        	 || 
            !((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).getText().toString().equals(latitudeStr) && latitude != 0)
        {
            setLongitude(longitudeStr);
            setLatitude(latitudeStr);
        }
	}


	/**
	 * Queues "Limit OC" with the given float and enables it, but only when the device offers that
	 * key; programLimitOc uses it to send the value from the limit dialog.
	 */
	@Override
	public void setVersion(float value) throws ProtocolException {
		reloadValues();
		if (hasInstallKey("Limit OC"))
        {
        	final float versionNumber = value;
            BluetoothConnectActivity.deviceSession.addParamWithCallback("Limit OC", -1, new ValueSource()
            {				
				@Override
				public Object getValue() 
				{
					return versionNumber;
				}
			});	
            
            EkranPowitStart.deviceSession.setParamEnabled("Limit OC", true);
        }
	}
    
	/**
	 * The device value is divided by 1000 and formatted with the unit. Example: 100 becomes 0.1
	 * and 10 becomes 0.01 before the matching spinner text is looked up.
	 */
	protected void showImpulseWeight(long value)
    {
		String impulseStr = "";
		float impulseFlt = (((float)value));
		impulseFlt = impulseFlt/1000;
		impulseStr = Parameter.formatFloat(impulseFlt) + " " + getString(R.string.m3_na_imp);

		// The 1000 case is exact: a device value of 1000000 divided by 1000 gives exactly 1000.0
		// as a float.
		if(impulseFlt == 1000) 
		{
			Spinner spinner=(Spinner) this.findViewById(R.id.spinWagaImpGazomMacR6LF);
			String spinnerChoiceText = spinner.getItemAtPosition(1).toString();
			
			// Byte 1 of the formatted text and of the spinner entry at position 1 are compared in
			// the platform's default encoding; both strings need at least two bytes here.
			byte impulseB[] = impulseStr.getBytes();
			byte spinnerChoiceTextB[] = spinnerChoiceText.getBytes();
		
			if(impulseB[1] == spinnerChoiceTextB[1])
			{
				ViewUtils.selectSpinnerItem((Spinner)findViewById(R.id.spinWagaImpGazomMacR6LF), impulseStr);
			}
			else
			{
				ViewUtils.selectSpinnerItem((Spinner)findViewById(R.id.spinWagaImpGazomMacR6LF), spinnerChoiceText);	
			}
		}
		else
		{
			ViewUtils.selectSpinnerItem((Spinner)findViewById(R.id.spinWagaImpGazomMacR6LF), impulseStr);
		}
    }
    
	@Override
	protected void setDeviceTime(String date) 
	{
		// Shows the device date string as given.
		TextView textView = (TextView) findViewById(R.id.txtVDataMacR6LF);
		textView.setText(date);
	}
    
    /**
     * Queues each alarm limit that is not null and disables each one that is null, so one call
     * fully decides which limits go out. Each callback returns the string captured here.
     */
    protected void storeLimits(final String leakageThreshold, final String qMin, final String qMax, 
			final String pwMin, final String pwMax, final String pawMin, final String pawMax, final int alarmCfg) throws ProtocolException
	{
		reloadValues();
		
		if (leakageThreshold != null)
		{
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Leakage Threshold", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return leakageThreshold;
				}
			});
			
			EkranPowitStart.deviceSession.setParamEnabled("Leakage Threshold", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("Leakage Threshold", false);
		}
		
		if (qMin != null)
		{
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Q Min", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return qMin;
				}
			});
			
			EkranPowitStart.deviceSession.setParamEnabled("Q Min", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("Q Min", false);
		}
		
		if (qMax != null)
		{
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Q Max", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return qMax;
				}
			});
			
			EkranPowitStart.deviceSession.setParamEnabled("Q Max", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("Q Max", false);
		}
		
		if (pwMin != null)
		{
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Pw Min", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return pwMin;
				}
			});
			
			EkranPowitStart.deviceSession.setParamEnabled("Pw Min", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("Pw Min", false);
		}
		
		if (pwMax != null)
		{
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Pw Max", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return pwMax;
				}
			});
			
			EkranPowitStart.deviceSession.setParamEnabled("Pw Max", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("Pw Max", false);
		}
		
		if (pawMin != null)
		{
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Paw Min", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return pawMin;
				}
			});
			
			EkranPowitStart.deviceSession.setParamEnabled("Paw Min", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("Paw Min", false);
		}
		
		if (pawMax != null)
		{
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Paw Max", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return pawMax;
				}
			});
			
			EkranPowitStart.deviceSession.setParamEnabled("Paw Max", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("Paw Max", false);
		}
		
		// A negative value, as showAlarmsDialog passes for a missing record, leaves "Alarm Cfg"
		// unsent; any other value is sent with DialogHelper.FLAG_DEFAULT added.
		if (alarmCfg >= 0)
		{
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return alarmCfg | DialogHelper.FLAG_DEFAULT;
				}
			});
			
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
		}
	}

	@Override
	public void sendLeakageAlarms(String leakageThreshold, String qMin,
			String qMax, String pwMin, String pwMax, String pawMin,
			String pawMax, int alarmCfg, String pDoc, String mlIQ100, String pDoc100,
			String mlIQ10, String pDoc10, String mlIQ1, String pDoc1, String mlIPW10, String pDocPW10,
			String mlIPW1, String pDocPw1, String mlIPgr10, String pDocPgr10) 
	{
		// Only the first eight values are used; the remaining ones passed by the alarm dialog are
		// not queued here. The thread runs silent.
		if(!mode.equals("demo"))
		{
			try
			{
				storeLimits(leakageThreshold, qMin, qMax, pwMin, pwMax, pawMin, pawMax, alarmCfg);
				
				if(BluetoothConnectActivity.deviceSession.countEnabled() != 0)
				{
					ProgrammingThread thread = new ProgrammingThread();
			        thread.setSilent(true);
			        thread.start();
				}
		    	else
		    	{
		    		DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
		    	}
			}catch (ProtocolException e) {e.printStackTrace();}
		}
	}

	public void showReportRepeatCycleDialog()
    {
    	try {
    	// A missing record opens the dialog with 0.
    	DialogHelper.showFirstByteLimitDialog(getString(R.string.opcja_report_repeat_cycle), 
    			BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Cycle")!= null ? BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Cycle").getByte() : 0, this, this);
    	} catch (Exception e) {e.printStackTrace();}
    }
	
	public void showReportRepeatNumberDialog()
    {
    	try {
    	// A missing record opens the dialog with 0.
    	DialogHelper.showSecondByteLimitDialog(getString(R.string.opcja_report_repeat_number), 
    			BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Number")!= null ? BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Number").getByte() : 0, this, this);
    	} catch (Exception e) {e.printStackTrace();}
    }


    /**
     * Sends only the clock; other parameters go along if they are still enabled in the session
     * from earlier calls.
     */
    public void sendParameters() throws ProtocolException
    {
    	if(!mode.equals("demo"))
    	{
    		this.writeClock();
    		
    		if(BluetoothConnectActivity.deviceSession.countEnabled() != 0)
    		{
	    		ProgrammingThread thread = new ProgrammingThread();
		        thread.start();
    		}
	    	else
	    	{
	    		DialogHelper.showMessageNoButtons(this.getString(R.string.brak_parametrow), this);
	    	}
    	}
    }

    /**
     * Puts every icon back to its base image and clears icon and EditText tags, so no field counts
     * as modified and the next first focus captures a fresh value. RefreshDataTask runs this after
     * refilling the fields.
     */
    public void resetFieldIcons()
    {
    	((ImageView)findViewById(R.id.imgVLiczbGazomMacR6LF)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
		((ImageView)findViewById(R.id.imgVLiczbGazomMacR6LF)).setTag("");
		
    	((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
		((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
		
    	((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
		((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
		
    	// Optional icons are reset under the same install-key and connection conditions used when
    	// they are set up.
    	if(hasInstallKey("Watermeter S/N"))
    	{
	    	((ImageView)findViewById(R.id.imgVNrSerWodMacR6LF)).setImageResource(R.drawable.parametry_wod_caly_button);
			((ImageView)findViewById(R.id.imgVNrSerWodMacR6LF)).setTag("");
    	}
		
    	if(hasInstallKey("Watermeter Overlay S/N"))
    	{
	    	((ImageView)findViewById(R.id.imgVNrSerNaklMacR6LF)).setImageResource(R.drawable.parametry_wod_caly_button);
			((ImageView)findViewById(R.id.imgVNrSerNaklMacR6LF)).setTag("");
    	}
		
    	((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6LF)).setImageResource(R.drawable.waga_impulsu_gazomierza);
		((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6LF)).setTag("");
		
    	String gasConn = this.getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    	
       	if(gasConn != null)
    	{
	       	if(gasConn.equals("EM"))
	       	{
	           	((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6LF)).setImageResource(R.drawable.parametry_wod_caly_button);
	            ((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6LF)).setTag("");
	            
	    	}
    		
    		((ImageView)findViewById(R.id.imgVNrSerGazMacR6LF)).setImageResource(R.drawable.parametry_wod_caly_button);
    		((ImageView)findViewById(R.id.imgVNrSerGazMacR6LF)).setTag("");
    	} 
    	
		((ImageView)findViewById(R.id.imgVEditPINMacR6LF)).setImageResource(R.drawable.pin_caly_button);
		((ImageView)findViewById(R.id.imgVEditPINMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditAPNMacR6LF)).setImageResource(R.drawable.adres_apn);
		((ImageView)findViewById(R.id.imgVEditAPNMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditHSMacR6LF)).setImageResource(R.drawable.cieplo_spalania);
		((ImageView)findViewById(R.id.imgVEditHSMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6LF)).setImageResource(R.drawable.adres_ntp);
		((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6LF)).setTag("");
		
    	((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6LF)).setImageResource(R.drawable.adres_serwera_danych);
		((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6LF)).setImageResource(R.drawable.harmonogram_wysylki_danych);
		((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditDzienTygMacR6LF)).setImageResource(R.drawable.harmonogram_wysylki_danych);
		((ImageView)findViewById(R.id.imgVEditDzienTygMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6LF)).setImageResource(R.drawable.harmonogram_wysylki_danych);
		((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditReportHourMacR6LF)).setImageResource(R.drawable.godzina_telefon);
		((ImageView)findViewById(R.id.imgVEditReportHourMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6LF)).setImageResource(R.drawable.godzina_telefon);
		((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditGodzinaMacR6LF)).setImageResource(R.drawable.godzina_telefon);
		((ImageView)findViewById(R.id.imgVEditGodzinaMacR6LF)).setTag("");
		
		((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6LF)).setImageResource(R.drawable.opcja_synchronizacji);
		((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6LF)).setTag("");
		
		if(hasInstallKey("GM Address"))
    	{
	    	((ImageView)findViewById(R.id.imgVAdresGM_MacR6LF)).setImageResource(R.drawable.parametry_wod_caly_button);
			((ImageView)findViewById(R.id.imgVAdresGM_MacR6LF)).setTag("");
    	}
		
		((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6LF)).setImageResource(R.drawable.godzina_telefon);
		((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6LF)).setTag("");
		
		((EditText)findViewById(R.id.etxtLicznikMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerWodMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerNaklMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText)findViewById(R.id.etxtHSMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtAPNMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtSerwerNTPMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtAdresSerwDMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtGodzinaMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerGazMacR6LF)).setTag("");
		((EditText)findViewById(R.id.etxtAdresGM_MacR6LF)).setTag("");
    }

	/**
	 * Builds the text from checkedItems as the hours followed by "; ". Example: hours 0, 5 and 23
	 * ticked give "0; 5; 23; ", and no ticks show the "brak" string.
	 */
	protected void updateMultiReportText()
	{
		String hoursString = "";
		for (int i = 0; i < choiceItems.length; i++)
		{
			if (checkedItems[i]) hoursString += Integer.toString(i) + "; ";
		}
		if (hoursString.length() > 0)
		{
			((TextView)findViewById(R.id.tvMultiReportHourMacR6LF)).setText(hoursString);
		}
		else
		{
			((TextView)findViewById(R.id.tvMultiReportHourMacR6LF)).setText(getString(R.string.brak));
		}
	}


	/**
	 * Type 2 maps a weekday value of 0 to 7 and keeps others; type 3 keeps the value; any other
	 * type gives 0.
	 */
	protected int decodeIntervalValue(byte intervalType, byte intervalValue)
	{
		switch (intervalType)
		{
		case 2:
			return (intervalValue == 0) ? 7 : (int) intervalValue;
		case 3:
			return (int) intervalValue;
		}
		return 0;
	}

	/**
	 * Maps the device's connection value to an entry of the same array the spinner adapter was
	 * built from: 3 and also 0 or 1 select entry 1, 2 selects entry 0, and any other value selects
	 * entry 2, so the array needs at least three entries.
	 */
	protected void setConnectionType(byte connType)
	{
		int whichElement = 0;
		if(connType == 3)
		{
			whichElement = 1;
		}
		else if(connType == 2)
		{
			whichElement = 0;
		}
		else if(connType == 1 || connType == 0)
		{
			whichElement = 1;
		}
		else
		{
			whichElement = 2;
		}
		ViewUtils.selectSpinnerItem((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6LF),getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[whichElement]);
	}

	/**
	 * Queues the erase option, sent only when it is above 0, and optionally the install key, whose
	 * data comes from CodecUtils.encode of receivedData and extraData. Each branch applies only
	 * when the device offers the matching key.
	 */
	@Override
	public void setOption(byte option, boolean installKey) throws ProtocolException 
	{
		reloadValues();

		if(hasInstallKey("Erasing")){
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Erasing", -1,  
					new ValueSource() {
				@Override
				public Object getValue() {

					// The parameter is captured by the anonymous class without a final copy, which
					// needs a Java 8 or newer source level.
					return Byte.valueOf(option);
				}
			});

			if(option > 0){
				EkranPowitStart.deviceSession.setParamEnabled("Erasing", true);
			}else{
				EkranPowitStart.deviceSession.setParamEnabled("Erasing", false);
			}

		}
		if (installKey)
		{
			BluetoothConnectActivity.deviceSession.updateParam(
					"Install Key", -1, 
					"INSTALL",
					CodecUtils.encode(receivedData, extraData),
					new ValueSource() {

						@Override
						public Object getValue() {
							return 0;
						}
					});

			EkranPowitStart.deviceSession.setParamEnabled("Install Key", true);
		}

	}



	/**
	 * Sends the limit entered in the dialog through setVersion, then programs if anything is
	 * enabled.
	 */
	public void programLimitOc(float fEditGMimp_repl)
	{


		if(!mode.equals("demo") )
		{
			try {
				setVersion(fEditGMimp_repl);

				if(BluetoothConnectActivity.deviceSession.countEnabled() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Float division, so 0 gives Infinity rather than an exception; 4 gives 0.25.
	 */
	protected float reciprocal(int value)
	{
		return 1f/value;
	}


	@Override
	protected void displayStatus(String message) {

	}


	protected void setDeviceTypeText(String deviceType)
	{
		((TextView)findViewById(R.id.txtVTypUrzMacR6LF)).setText(deviceType);
	}

	/**
	 * Reads the first 24 bits, one per hour, into checkedItems and shows them. Example: 33 (bits 0
	 * and 5) ticks hours 0 and 5 and shows "0; 5; ". A value of 0 or below clears every tick, so a
	 * mask with bit 31 set counts as none.
	 */
	protected void setMultiReportHoursMask(int hours)
	{
		if (hours > 0)
		{
			int visibleMask = 1;
			String hoursString = "";
			for (int i = 0; i < checkedItems.length; i++)
			{
				if ((hours & visibleMask) != 0)
				{
					hoursString += Integer.toString(i) + "; ";
					checkedItems[i] = true;
				}
				else
				{
					checkedItems[i] = false;
				}
				visibleMask = visibleMask << 1;
			}
			((TextView)findViewById(R.id.tvMultiReportHourMacR6LF)).setText(hoursString);
		}
		else
		{
			((TextView)findViewById(R.id.tvMultiReportHourMacR6LF)).setText(getString(R.string.brak));
			for (int i = 0; i < checkedItems.length; i++)
			{
				checkedItems[i] = false;
			}
		}
	}

	/**
	 * The spinner position equals the hour because the adapter holds "0" to "23".
	 */
	protected void setReportHourSpinner(byte reportHour)
	{
		((Spinner)findViewById(R.id.spinReportHourMacR6LF)).setSelection(reportHour);
	}

	protected void setReportIntervalText(byte reportInterval)
	{
		((TextView)findViewById(R.id.etxtReportIntervalMacR6LF)).setText(((int)reportInterval) + "");
	}

	/**
	 * Queues the APN string passed in as "Update APN". For "EM" connections "Pulse Inputs Status"
	 * is turned off first so this single-value run does not also rewrite the connection type.
	 */
	@Override
	protected void saveApnSettings(String apn) throws ProtocolException 
	{
		reloadValues();
		String conn_gas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_gas!=null){
			if(conn_gas.equals("EM")){
				//ensure that pulse inputs status is not set
				EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
			}
		}



		BluetoothConnectActivity.deviceSession.addParamWithCallback("Update APN", -1,
				new ValueSource() {
			@Override
			public Object getValue() {

				return apn;
			}
		});


		EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);
	}

	protected void setGmAddressText(int address)
	{
		((EditText)findViewById(R.id.etxtAdresGM_MacR6LF)).setText(Integer.toString(address));
	}

	protected void setScheduleSpinner(byte schedule)
	{
		((Spinner)findViewById(R.id.spinHarmonogramMacR6LF)).setSelection(schedule);
	}

	/**
	 * Any value not below the number of entries selects entry 0.
	 */
	protected void setTimeOptionSpinner(byte timeOption)
	{
		if (timeOption < getResources().getStringArray(R.array.SspinOpcjaCzasMacR6LF).length)
		{
			((Spinner)findViewById(R.id.spinOpcjaCzasMacR6LF)).setSelection(timeOption);
		}
		else
		{
			((Spinner)findViewById(R.id.spinOpcjaCzasMacR6LF)).setSelection(0);
		}
	}

	/**
	 * Queues the flowmeter on/off byte alone, first turning off the connection type for "EM"
	 * devices.
	 */
	protected void sendFlowmeterToggle(byte value) throws ProtocolException 
	{
		reloadValues();
		String conn_gas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_gas!=null){
			if(conn_gas.equals("EM")){
				//ensure that pulse inputs status is not set
				EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
			}
		}

		BluetoothConnectActivity.deviceSession.addParamWithCallback("Flowmeter On/Off", -1,  
				new ValueSource() {
			@Override
			public Object getValue() {

				return Byte.valueOf(value);
			}
		});

		EkranPowitStart.deviceSession.setParamEnabled("Flowmeter On/Off", true);
	}

	public void startReadFlowmeter(byte value)
	{
		if(!mode.equals("demo") )
		{
			try {
				sendFlowmeterToggle(value);
				if(BluetoothConnectActivity.deviceSession.countEnabled() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty or null password leaves the current field alone, so an empty preference never wipes
	 * the password used for writes.
	 */
	@Override
	protected void setPassword(String newPassword)
	{
		if (newPassword != null && !newPassword.equals(""))
		{
			((EditText)findViewById(R.id.etxtHasloMacR6LF)).setText(newPassword);
		}
	}

	/**
	 * Sends the first limit dialog's value as "Report Repeat Cycle".
	 */
	public void programFirstLimit(byte value)
	{
		if(!mode.equals("demo") )
		{
			try {
				sendRepeatCycle(value);
				if(BluetoothConnectActivity.deviceSession.countEnabled() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the second limit dialog's value as "Report Repeat Number".
	 */
	public void programSecondLimit(byte value)
	{
		if(!mode.equals("demo") )
		{
			try {
				sendRepeatNumber(value);
				if(BluetoothConnectActivity.deviceSession.countEnabled() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDeviceError(int count) {
		if(!mode.equals("demo") )
			DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);

	}

	protected void setAutoReportCheckbox(int autoReportMode) {
		((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6LF)).setChecked((autoReportMode != 0));

	}

	/**
	 * Messages are written into the new-password field; savePassword relies on this with an empty
	 * message to clear it.
	 */
	@Override
	protected void showMessage(String message) {
		((EditText)findViewById(R.id.etxtZmHasloMacR6LF)).setText(message);

	}


	/**
	 * Repeat cycle and repeat number are sent one at a time: this turns "Report Repeat Number"
	 * off, and sendRepeatNumber does the reverse.
	 */
	protected void sendRepeatCycle(byte value) throws ProtocolException {
		reloadValues();
		String conn_gas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_gas!=null){
			if(conn_gas.equals("EM")){
				//ensure that pulse inputs status is not set
				EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
			}
		}
		//reset sending REPEAT NUMBER
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Number", false);

		BluetoothConnectActivity.deviceSession.addParamWithCallback("Report Repeat Cycle", -1,
				new ValueSource() {
			@Override
			public Object getValue() {

				return Byte.valueOf(value);
			}
		});
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Cycle", true);

	}
	@Override
	public void stop() {}


	@Override
	protected void showError(String error) {}


	/**
	 * Mirror of sendRepeatCycle that turns "Report Repeat Cycle" off before queueing the repeat
	 * number.
	 */
	protected void sendRepeatNumber(byte value) throws ProtocolException {
		reloadValues();
		String conn_gas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_gas!=null){
			if(conn_gas.equals("EM")){
				//ensure that pulse inputs status is not set
				EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
			}
		}
		//reset sending REPEAT CYCLE
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Cycle", false);
		BluetoothConnectActivity.deviceSession.addParamWithCallback("Report Repeat Number", -1,
				new ValueSource() {

					@Override
					public Object getValue() {
						return Byte.valueOf(value);
					}
				});
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Number", true);

	}

	/**
	 * Restores the preference that goes with the chosen schedule type. Types 2 and 3 set the
	 * weekday or month-day spinner; type 4 sets the hour spinner and interval text; any other type
	 * changes nothing. A non-numeric stored value throws NumberFormatException to the caller.
	 */
	protected void restoreSchedulePrefs(int scheduleType)
	{
		Spinner spin;
		String key;
		switch (scheduleType)
		{
		case 2:
			spin = ((Spinner)findViewById(R.id.spinDniTygodniaMacR6LF));
			key = "dzientygMacR6LF";
			break;
		case 3:
			spin = ((Spinner)findViewById(R.id.spinDniMiesiacaMacR6LF));
			key = "dzienmiesMacR6LF";
			break;
		case 4:
			((Spinner)findViewById(R.id.spinReportHourMacR6LF)).setSelection(Integer.valueOf(preferences.getString("godzwysMacR6LF", "0")));
			((TextView)findViewById(R.id.etxtReportIntervalMacR6LF)).setText(preferences.getString("interwalrepMacR6LF", ""));
			return;
		default:
			return;
		}
		spin.setSelection(Integer.valueOf(preferences.getString(key, "0")));
	}


	@Override
	protected void initViews() {
		// Loads the base image of each icon; the modified and saved images are swapped in later by
		// watchers, finishProgress and resetFieldIcons.
		loadImageInto(R.drawable.pasek_fioletowy_gorny,((ImageView)findViewById(R.id.imgVPasekFioletowyMacR6LF)) );
		loadImageInto(R.drawable.licznik_gazomierza_caly_button,((ImageView)findViewById(R.id.imgVLiczbGazomMacR6LF)) );
		loadImageInto(R.drawable.waga_impulsu_gazomierza,((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6LF)) );
		loadImageInto(R.drawable.wielkosc_nominalna_gazomierza,((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)) );
		loadImageInto(R.drawable.wielkosc_nominalna_gazomierza,((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)) );
		loadImageInto(R.drawable.parametry_wod_caly_button,((ImageView)findViewById(R.id.imgVNrSerWodMacR6LF)) );
		loadImageInto(R.drawable.parametry_wod_caly_button,((ImageView)findViewById(R.id.imgVNrSerNaklMacR6LF)) );
		loadImageInto(R.drawable.pin_caly_button,((ImageView)findViewById(R.id.imgVEditPINMacR6LF)) );
		loadImageInto(R.drawable.cieplo_spalania,((ImageView)findViewById(R.id.imgVEditHSMacR6LF)) );
		loadImageInto(R.drawable.adres_apn,((ImageView)findViewById(R.id.imgVEditAPNMacR6LF)) );
		loadImageInto(R.drawable.adres_ntp,((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6LF)) );
		loadImageInto(R.drawable.adres_serwera_danych,((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6LF)) );
		loadImageInto(R.drawable.harmonogram_wysylki_danych,((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6LF)) );
		loadImageInto(R.drawable.harmonogram_wysylki_danych,((ImageView)findViewById(R.id.imgVEditDzienTygMacR6LF)) );
		loadImageInto(R.drawable.harmonogram_wysylki_danych,((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6LF)) );
		loadImageInto(R.drawable.godzina_telefon,((ImageView)findViewById(R.id.imgVEditReportHourMacR6LF)) );
		loadImageInto(R.drawable.godzina_telefon,((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6LF)) );
		loadImageInto(R.drawable.godzina_telefon,((ImageView)findViewById(R.id.imgVEditGodzinaMacR6LF)) );
		loadImageInto(R.drawable.opcja_synchronizacji,((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6LF)) );
		loadImageInto(R.drawable.haslo_caly_button,((ImageView)findViewById(R.id.imgVEditZmHasloMacR6LF)) );
		loadImageInto(R.drawable.godzina_telefon, (ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6LF));

		// The connection-type and gas-serial icons are loaded under the same conditions as their
		// fields.
		String conn_type = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_type != null){
			if(conn_type.equals("EM")){
				loadImageInto(R.drawable.parametry_wod_caly_button,(ImageView)findViewById(R.id.imgTypPolaczeniaMacR6LF));
			}

			loadImageInto(R.drawable.parametry_wod_caly_button,(ImageView)findViewById(R.id.imgVNrSerGazMacR6LF));
		}
		if(hasInstallKey("GM Address")){
			loadImageInto(R.drawable.parametry_wod_caly_button,(ImageView)findViewById(R.id.imgVAdresGM_MacR6LF));
		}


	}
	/**
	 * Fills the form from the session's parameter records. A missing record throws, and the catch
	 * shows an error dialog with every later field left unfilled, so the order of these lines
	 * decides what still appears.
	 */
	@Override
	protected void setupListeners() {
		try {
			setDeviceTypeText(getIntent().getStringExtra("TYP_URZ"));
			setSerialNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString());
			setDeviceTime(BluetoothConnectActivity.deviceSession.getParamRecord("Date/Time").getString());
			setMeterValue(BluetoothConnectActivity.deviceSession.getParamRecord("V").formatValue(2));
			setLongitude(BluetoothConnectActivity.deviceSession.getParamRecord("Longitude").getString());
			setLatitude(BluetoothConnectActivity.deviceSession.getParamRecord("Latitude").getString());

			if(hasInstallKey("Watermeter S/N")) {
				setWaterSerial(BluetoothConnectActivity.deviceSession.getParamRecord("Watermeter S/N").getString());
			}
			if(hasInstallKey("Watermeter Overlay S/N")) {
				setInvoiceSerial(BluetoothConnectActivity.deviceSession.getParamRecord("Watermeter Overlay S/N").getString());
			}
			if(hasInstallKey("Hs")) {
				setHs(BluetoothConnectActivity.deviceSession.getParamRecord("Hs").getString());
			}
			// The impulse value is read as a long and turned into spinner text by
			// showImpulseWeight.
			showImpulseWeight(BluetoothConnectActivity.deviceSession.getParamRecord("imp LF").getLong());
			if(hasInstallKey("Pulse Inputs Status"))
				setConnectionType(BluetoothConnectActivity.deviceSession.getParamRecord("Pulse Inputs Status").getByte());
			if(hasInstallKey("Gasmeter S/N")) {
				setGasSerial(BluetoothConnectActivity.deviceSession.getParamRecord("Gasmeter S/N").getString());
			}
			setApn(BluetoothConnectActivity.deviceSession.getParamRecord("APN").getString());
			setNtpServer(BluetoothConnectActivity.deviceSession.getParamRecord("NTP Server").getString());
			setDataServerAddress(BluetoothConnectActivity.deviceSession.getParamRecord("Data Server Address").getString());
			// For schedule 4, "Report Day" holds the interval and "Report Hour" the spinner hour;
			// for other types "Report Day" is the day and the hour goes into the text field.
			byte mScheduleType = BluetoothConnectActivity.deviceSession.getParamRecord("Schedule Type").getByte();
			setScheduleSpinner(mScheduleType);

			if(mScheduleType == 4){
				setReportHourSpinner(BluetoothConnectActivity.deviceSession.getParamRecord("Report Hour").getByte());
				setReportIntervalText(BluetoothConnectActivity.deviceSession.getParamRecord("Report Day").getByte());
			} else {
				setSpinnerSelection(mScheduleType, BluetoothConnectActivity.deviceSession.getParamRecord("Report Day").getByte());
				setHourDisplay(BluetoothConnectActivity.deviceSession.getParamRecord("Report Hour").getString());
			}
			setTimeOptionSpinner(BluetoothConnectActivity.deviceSession.getParamRecord("Time Auto Change").getByte());
			// The same record is used twice: non-zero ticks the auto-send box, and its bits become
			// the chosen hours.
			setAutoReportCheckbox(BluetoothConnectActivity.deviceSession.getParamRecord("Registration Report Hours").getInt());
			setMultiReportHoursMask(BluetoothConnectActivity.deviceSession.getParamRecord("Registration Report Hours").getInt());
			// The hours rows are shown only when the box is ticked and the extra section is
			// expanded.
			if(hasInstallKey("Registration Report Hours")) {
				if(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()){
					if(active){
						((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
						((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
					}else{
						((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
						((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
					}
				}else{
					((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
					((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
				}
			}
			if(hasInstallKey("GM Address")) {
				setGmAddressText(BluetoothConnectActivity.deviceSession.getParamRecord("GM Address").getInt());
			}
		} catch(Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}
	
	/**
	 * The serial argument is not used; the text comes from an intent extra, and the view keeps its
	 * text when that extra is absent.
	 */
	protected void setSerialNumber(String serial){
		if(getIntent().getStringExtra("") != null) {
			((TextView) findViewById(R.id.txtVNrFabrMacR6LF)).setText(getIntent().getStringExtra(""));
		}
	}
	
	/**
	 * Registers every parameter of the form with the session. Callbacks read the widgets only when
	 * the value is sent, while addParamQuiet entries take a view id and no callback. Registration
	 * alone sends nothing; programParameters and updateFieldStatuses decide what is enabled.
	 */
	@Override
	protected void loadData() {
		try {
			BluetoothConnectActivity.deviceSession.setActivity(this);
			// "Serv Menu" always sends 5; updateFieldStatuses enables it only when the meter value
			// changed.
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Serv Menu", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return 5;
				}
			});
			BluetoothConnectActivity.deviceSession.addParamWithCallback("imp LF", R.id.spinWagaImpGazomMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					// Spinner position 0 would index -1; positions 1 to 3 give 1000, 100 and 10.
					return CHANGE_INTERVALS_MS[((Spinner)findViewById(R.id.spinWagaImpGazomMacR6LF)).getSelectedItemPosition() - 1];
				}
			});
			// The connection type is only written back when the intent extra equals "EM". A
			// missing extra skips it, like any other value.
			if("EM".equals(getIntent().getStringExtra("DEVICE_INFO_GAS_CONN"))) {
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Pulse Inputs Status", R.id.spinTypPolaczeniaMacR6LF, new ValueSource() {
					@Override
					public Object getValue() {
						return CONNECTION_MODES[((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6LF)).getSelectedItemPosition()];
					}
				});
			}
			if(hasInstallKey("Gasmeter S/N")) {
				BluetoothConnectActivity.deviceSession.addParamQuiet("Gasmeter S/N", R.id.etxtNrSerGazMacR6LF);
			}
			BluetoothConnectActivity.deviceSession.addParamQuiet("V", R.id.etxtLicznikMacR6LF);
			BluetoothConnectActivity.deviceSession.addParamQuiet("Longitude", R.id.etxtDlugoscGeograficzna);
			BluetoothConnectActivity.deviceSession.addParamQuiet("Latitude", R.id.etxtSzerokoscGeograficzna);
			if(hasInstallKey("Watermeter S/N")) {
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Watermeter S/N", R.id.etxtNrSerWodMacR6LF, new ValueSource() {
					@Override
					public Object getValue() {
						// An empty field or the "-----" placeholder is sent as "0"; otherwise the
						// field's text is sent.
						if(ViewUtils.findEditText(R.id.etxtNrSerWodMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("") || ViewUtils.findEditText(R.id.etxtNrSerWodMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("-----")){
							return "0";
						} else {
							return ViewUtils.findEditText(R.id.etxtNrSerWodMacR6LF, EkranProgramMacR6LF.this).getText();
						}
					}
				});
			}
			if(hasInstallKey("Watermeter Overlay S/N")) {
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Watermeter Overlay S/N", R.id.etxtNrSerNaklMacR6LF, new ValueSource() {
					@Override
					public Object getValue() {
						if(ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("") || ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("-----")){
							return "0";
						} else {
							return ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6LF, EkranProgramMacR6LF.this).getText();
						}
					}
				});
			}
			if(hasInstallKey("Hs")) {
				BluetoothConnectActivity.deviceSession.addParamQuiet("Hs", R.id.etxtHSMacR6LF);
			}
			BluetoothConnectActivity.deviceSession.addParamQuiet("PIN", R.id.etxtPINMacR6LF);
			BluetoothConnectActivity.deviceSession.addParamQuiet("GM Pass", R.id.etxtZmHasloMacR6LF);
			BluetoothConnectActivity.deviceSession.addParamWithCallback("APN", R.id.etxtAPNMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					if(ViewUtils.findEditText(R.id.etxtAPNMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("") || ViewUtils.findEditText(R.id.etxtAPNMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("-----")){
						return "0";
					} else {
						return ViewUtils.findEditText(R.id.etxtAPNMacR6LF, EkranProgramMacR6LF.this).getText();
					}
				}
			});
			BluetoothConnectActivity.deviceSession.addParamWithCallback("NTP Server", R.id.etxtSerwerNTPMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					if(ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("") || ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("-----")){
						return "0";
					} else {
						return ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6LF, EkranProgramMacR6LF.this).getText();
					}
				}
			});
			BluetoothConnectActivity.deviceSession.addParamQuiet("Data Server Address", R.id.etxtAdresSerwDMacR6LF);
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Schedule Type", R.id.spinHarmonogramMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					return ((Spinner)findViewById(R.id.spinHarmonogramMacR6LF)).getSelectedItemPosition();
				}
			});
			// Report Day and Report Hour start bound to the weekday spinner and the hour field;
			// programParameters rebinds them for the chosen schedule type.
			BluetoothConnectActivity.deviceSession.addParamQuiet("Report Day", R.id.spinDniTygodniaMacR6LF);
			BluetoothConnectActivity.deviceSession.addParamQuiet("Report Hour", R.id.etxtGodzinaMacR6LF);
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Time Auto Change", R.id.spinOpcjaCzasMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					return ((Spinner)findViewById(R.id.spinOpcjaCzasMacR6LF)).getSelectedItemPosition();
				}
			});
			if(hasInstallKey("GM Address")) {
				BluetoothConnectActivity.deviceSession.addParamWithCallback("GM Address", -1, new ValueSource() {
					@Override
					public Object getValue() {
						// The inherited errorCode field holds the parsed address. Text that does
						// not parse, or a number above 65535, is sent as 0. Example: "1200" sends
						// 1200 and "70000" sends 0.
						String editText = ViewUtils.findEditText(R.id.etxtAdresGM_MacR6LF, EkranProgramMacR6LF.this).getText().toString();
						try {
							errorCode = Integer.parseInt(editText);
						} catch(Exception e) {
							errorCode = 0;
						}
						if(errorCode > 0xFFFF) {
							errorCode = 0;
						}
						return errorCode;
					}
				});
			}
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Registration Report Hours", R.id.tvMultiReportHourMacR6LF, new ValueSource(){
				@Override
				public Object getValue() {
					// With the box ticked each checked hour sets bit 1 << hour. Example: hours 0
					// and 5 give 1 | 32 = 33.
					if(((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()){
						// each checked hour sets its own bit in the mask
						int hourMask = 0;
						for(int i = 0; i < checkedItems.length; ++i ){
							if(checkedItems[i]){
								hourMask |= 1 << i;
							}
						}
						return hourMask;
					}else{
						// With the box unticked every tick is cleared as a side effect, and 0 is
						// sent.
						for(int i = 0; i < checkedItems.length; ++i ){
							checkedItems[i] = false;
						}
					}
					return 0;
				}
			});
			// The install key is registered with no view id; setOption later supplies its data.
			if(hasInstallKey("Install Key")) {
				BluetoothConnectActivity.deviceSession.addParamQuiet("Install Key", -1);
			}
		} catch(Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	protected void clearStatusText(String string) {}

	/**
	 * Outside demo mode this starts phone-number programming; a ProtocolException is shown in an
	 * error dialog.
	 */
	public void numerTelefonuInst(View view) {
		try {
			if (!mode.equals("demo")) {
				startPhoneProgramming();
			}
		} catch (ProtocolException exception) {
			DialogHelper.showErrorDialog(exception, this, 0);
		}
	}

	@Override
	protected void onProgrammingDone() {
		// A new password is saved only after programming finishes, and the save runs through
		// runOnUiThread so it touches views on the UI thread whichever thread calls this.
		if(((EditText)findViewById(R.id.etxtZmHasloMacR6LF)).getText().length() > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					savePassword();
				}
			});
		}
	}

	/**
	 * Shows the meter value and moves the caret to its end.
	 */
	protected void setMeterValue(String value) {
		((EditText)findViewById(R.id.etxtLicznikMacR6LF)).setText(value);
		((EditText)findViewById(R.id.etxtLicznikMacR6LF)).setSelection(((EditText)findViewById(R.id.etxtLicznikMacR6LF)).getText().length());
	}

	public void odswiezWartosciParametrow(View view){
		if(!mode.equals("demo")){
			// The list of fields to read is chosen from the firmware version in "DP_VERSION",
			// passed as text.
			String[] versionData = EkranPowitStart.fieldsForDeviceType(Float.valueOf(getIntent().getFloatExtra("DP_VERSION",0)).toString());
			asyncTask = new RefreshDataTask();

			final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(getString(R.string.refresh_data));
			// The dialog cannot be dismissed by back or outside taps; Cancel stops the task and
			// closes the dialog.
			builder.setMessage(getString(R.string.reading_data)).setCancelable(false).setNegativeButton(getString(R.string.anuluj), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					asyncTask.cancel(true);
					dialog.cancel();
				}
			});
			// The task is started before the dialog is created; its onPostExecute runs later on
			// the UI thread, by which point alertDialog is set.
			asyncTask.execute(new String[][]{versionData});

			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Ticking the box shows the hours rows only while the extra section is expanded; unticking
	 * hides them and clears every chosen hour through setMultiReportHoursMask(0).
	 */
	public void onClickAutoWysylkaDanychLF(View view){
		if(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()){
			if(active){
				((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
				((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
			}else{
				((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
				((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
			}
		} else {
			((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
			((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
			setMultiReportHoursMask(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog id is ignored; the builder gets checkedItems itself, so the dialog opens with
		// the current ticks and has only an OK button.
		return new AlertDialog.Builder(this).setTitle(getString(R.string.autorephour)).setMultiChoiceItems(choiceItems, checkedItems, new MultiChoiceListener()).
			setPositiveButton("OK", new ConfirmClickListener()).create();
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so the view's own long-press handling does not
		// also run.
		openContextMenu( view );
		return true;
	}
	@Override
	protected void showDemoScreen() {
		try {
			// The title is the header extra followed by " (Offline)", and the meter gets a sample
			// value.
			setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");
			EditText licznikEditText = (EditText)findViewById(R.id.etxtLicznikMacR6LF);
			licznikEditText.setText("12345.6");
			licznikEditText.setSelection(licznikEditText.getText().length());
		} catch(Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	protected void setLongitude(String longitude){
		((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setText(longitude);
		((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setSelection(((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getText().length());
	}
	
	public void pokazOpcjeDialog(View v) {
		// Shows the options menu built by OptionsDialogFragment; the dialog can be dismissed.
		OptionsDialogFragment opcjeDialog = new OptionsDialogFragment();
		opcjeDialog.setCancelable(true);
		opcjeDialog.show(getSupportFragmentManager(), "");
	}

	@Override
	public void initDemo() {
		// Loads the font from the app assets and applies it to the three header texts.
		Typeface customFromAssets = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
		((TextView) findViewById(R.id.txtVTypUrzMacR6LF)).setTypeface(customFromAssets);
		((TextView) findViewById(R.id.txtVNrFabrMacR6LF)).setTypeface(customFromAssets);
		((TextView) findViewById(R.id.txtVDataMacR6LF)).setTypeface(customFromAssets);
	}

	/**
	 * Attaches the change watchers, focus listeners and click listeners, and sets each watched
	 * EditText tag to "" so the tag comparisons never meet a null. Text fields that may carry
	 * "-----" get DashPlaceholderFocusListener; the other fields get EditTextFocusListener to
	 * capture their first-seen value.
	 */
	@Override
	protected void refreshScreen() {
		((EditText) findViewById(R.id.etxtLicznikMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVLiczbGazomMacR6LF, R.drawable.licznik_gazomierza_caly_buttom_mod));
        ((EditText) findViewById(R.id.etxtLicznikMacR6LF)).setOnFocusChangeListener(new EditTextFocusListener());
        ((EditText) findViewById(R.id.etxtLicznikMacR6LF)).setTag("");

		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVDlugoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnFocusChangeListener(new EditTextFocusListener());
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");

        // Optional fields get listeners only when the device offers their key, as in readAll and
        // resetScreen.
        if (hasInstallKey("Watermeter S/N")) {
        	((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        	((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerWodMacR6LF, R.drawable.parametry_wod_caly_button_mod));
        	((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).setTag("");
        }
        if (hasInstallKey("Watermeter Overlay S/N")) {
        	((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        	((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerNaklMacR6LF, R.drawable.parametry_wod_caly_button_mod));
        	((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).setTag("");
        }

		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVSzerokoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnFocusChangeListener(new EditTextFocusListener());
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");

		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVWagaImpGazomMacR6LF, R.drawable.waga_impulsu_gazomierza_mod));

		((EditText) findViewById(R.id.etxtPINMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditPINMacR6LF, R.drawable.pin_caly_button_mod));

        if (hasInstallKey("Hs")) {
	        ((EditText) findViewById(R.id.etxtHSMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditHSMacR6LF, R.drawable.cieplo_spalania_mod));
	        ((EditText) findViewById(R.id.etxtHSMacR6LF)).setOnFocusChangeListener(new EditTextFocusListener());
	        ((EditText) findViewById(R.id.etxtHSMacR6LF)).setTag("");
        }
        ((EditText) findViewById(R.id.etxtAPNMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        ((EditText) findViewById(R.id.etxtAPNMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAPNMacR6LF, R.drawable.adres_apn_mod));
        ((EditText) findViewById(R.id.etxtAPNMacR6LF)).setTag("");
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSerwerNTPMacR6LF, R.drawable.adres_ntp_mod));
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).setTag("");
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAdresSerwDanychMacR6LF, R.drawable.adres_serwera_danych_mod));
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setTag("");
        ((Spinner) findViewById(R.id.spinDniTygodniaMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienTygMacR6LF, R.drawable.harmonogram_wysylki_danych_mod));
        ((Spinner) findViewById(R.id.spinDniMiesiacaMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienMiesMacR6LF, R.drawable.harmonogram_wysylki_danych_mod));
        ((Spinner) findViewById(R.id.spinReportHourMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditReportHourMacR6LF, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtReportIntervalMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditReportIntervalMacR6LF, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditGodzinaMacR6LF, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setOnFocusChangeListener(new EditTextFocusListener());
        ((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setTag("");
        ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditOpcjaCzasMacR6LF, R.drawable.opcja_synchronizacji_mod));
        ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgTypPolaczeniaMacR6LF, R.drawable.parametry_wod_caly_button_mod));
        // The gas serial field gets a watcher and placeholder listener only when the device offers
        // "Gasmeter S/N".
        if (hasInstallKey("Gasmeter S/N")) {
	        ((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerGazMacR6LF, R.drawable.parametry_wod_caly_button_mod));
	        ((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
	        ((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setTag("");
	    }
        ((EditText) findViewById(R.id.etxtZmHasloMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditZmHasloMacR6LF, R.drawable.haslo_caly_button_mod));

        if (hasInstallKey("GM Address")) {
	        ((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVAdresGM_MacR6LF, R.drawable.parametry_wod_caly_button_mod));
	        ((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).setOnFocusChangeListener(new EditTextFocusListener());
	        ((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).setTag("");
        }

        // The report-hours text gets a watcher and the dialog opener only when the device offers
        // "Registration Report Hours".
        if (hasInstallKey("Registration Report Hours")) {
	        ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditMuliReportHourMacR6LF, R.drawable.godzina_telefon_mod));
	        ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setOnClickListener(new ShowDialogClickListener());
        }
	}


	protected void setWaterSerial(String value) {
		((TextView) findViewById(R.id.etxtNrSerWodMacR6LF)).setText(value);
	}

	protected void setGasSerial(String value) {
		((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setText(value);
	}

	protected void setLatitude(String value) {
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setText(value);
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().length());
	}

	@Override
	protected void showResults() {

	}

    @Override
    public void programuj(View view) {
        try {
            if (!mode.equals("demo")) {
                startDeviceProgramming();
            }
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

	// Przelacza ikony zmodyfikowanych ("_mod") pol na zapisane ("_zapis") i czysci tagi pol edycyjnych
	@Override
	public void finishProgress() {
		// Each block turns a modified icon into its saved image and clears the icon tag, but only
		// when the field has text, so an empty modified field keeps its modified icon.
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF))
						.setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
				((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF))
						.setTag("");
			}
		}
		if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna))
				.getTag().toString().equals(String
				.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
				((ImageView) findViewById(R.id.imgVDlugoscGeograficzna))
						.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
				((ImageView) findViewById(R.id.imgVDlugoscGeograficzna))
						.setTag("");
			}
		}
		if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
				.getTag().toString().equals(String
				.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
				((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
						.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
				((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
						.setTag("");
			}
		}


		// NUMER SERYJNY WODOMIERZA //
		if (hasInstallKey("Watermeter S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerWodMacR6LF))
					.getTag().toString().equals(String
					.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if (!ViewUtils.getViewText(findViewById(R.id.etxtNrSerWodMacR6LF)).equals("")) {
					((ImageView) findViewById(R.id.imgVNrSerWodMacR6LF))
							.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView) findViewById(R.id.imgVNrSerWodMacR6LF))
							.setTag("");
				}
			}
		}

		// NUMER SERYJNY NAKLADKI NA WODOMIERZ //
		if (hasInstallKey("Watermeter Overlay S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerNaklMacR6LF))
					.getTag().toString().equals(String
					.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if (!ViewUtils.getViewText(findViewById(R.id.etxtNrSerNaklMacR6LF)).equals("")) {
					((ImageView) findViewById(R.id.imgVNrSerNaklMacR6LF))
							.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView) findViewById(R.id.imgVNrSerNaklMacR6LF))
							.setTag("");
				}
			}
		}

		// WAGA IMPULSU GAZOMIERZA //
		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.waga_impulsu_gazomierza_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6LF))
						.setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
				((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6LF))
						.setTag("");
			}
		}

		// DANE GRUPY GAZOWEJ //
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		// The connection type is handled only for "EM"; the gas serial icon is handled for any
		// reported connection type.
		if (gasConn != null) {
			if (gasConn.equals("EM")) {
				// TYP POLACZENIA //
				if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6LF))
						.getTag().toString().equals(String
						.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
					if (!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6LF)).equals("") &&
							!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6LF)).equals("----------")) {
						((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6LF))
								.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
						((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6LF))
								.setTag("");
					}
				}
			}
			// NUMER SERYJNY ELEKTRONIKI GAZOWEJ //
			if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6LF))
					.getTag().toString().equals(String
					.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if (!ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6LF)).equals("")) {
					((ImageView) findViewById(R.id.imgVNrSerGazMacR6LF))
							.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView) findViewById(R.id.imgVNrSerGazMacR6LF))
							.setTag("");
				}
			}
		}

		// PIN //
		if (((ImageView) findViewById(R.id.imgVEditPINMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.pin_caly_button_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditPINMacR6LF))
						.setImageResource(R.drawable.pin_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVEditPINMacR6LF))
						.setTag("");
			}
		}

		// APN //
		if (((ImageView) findViewById(R.id.imgVEditAPNMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.adres_apn_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtAPNMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditAPNMacR6LF))
						.setImageResource(R.drawable.adres_apn_zapis);
				((ImageView) findViewById(R.id.imgVEditAPNMacR6LF))
						.setTag("");
			}
		}

		// HS //
		if (((ImageView) findViewById(R.id.imgVEditHSMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.cieplo_spalania_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditHSMacR6LF))
						.setImageResource(R.drawable.cieplo_spalania_zapis);
				((ImageView) findViewById(R.id.imgVEditHSMacR6LF))
						.setTag("");
			}
		}

		// SERWER NTP //
		if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.adres_ntp_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtSerwerNTPMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6LF))
						.setImageResource(R.drawable.adres_ntp_zapis);
				((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6LF))
						.setTag("");
			}
		}

		// ADRES SERWERA DANYCH //
		if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.adres_serwera_danych_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6LF))
						.setImageResource(R.drawable.adres_serwera_danych_zapis);
				((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6LF))
						.setTag("");
			}
		}

		// HARMONOGRAM WYSYLANIA RAPORTOW //
		if (((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinHarmonogramMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6LF))
						.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6LF))
						.setTag("");
			}
		}

		// DZIEN TYGODNIA //
		if (((ImageView) findViewById(R.id.imgVEditDzienTygMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinDniTygodniaMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditDzienTygMacR6LF))
						.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView) findViewById(R.id.imgVEditDzienTygMacR6LF))
						.setTag("");
			}
		}

		// DZIEN MIESIACA //
		if (((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinDniMiesiacaMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6LF))
						.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6LF))
						.setTag("");
			}
		}

		// GODZINA TELEFON //
		if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.godzina_telefon_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinReportHourMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditReportHourMacR6LF))
						.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditReportHourMacR6LF))
						.setTag("");
			}
		}

		// CZESTOTLIWOSC REEMISJI //
		if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.godzina_telefon_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6LF))
						.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6LF))
						.setTag("");
			}
		}

		// GODZINA //
		if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.godzina_telefon_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditGodzinaMacR6LF))
						.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditGodzinaMacR6LF))
						.setTag("");
			}
		}

		// OPCJA //
		if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.opcja_synchronizacji_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6LF))
						.setImageResource(R.drawable.opcja_synchronizacji_zapis);
				((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6LF))
						.setTag("");
			}

		}

		// ADRES GM //
		if (hasInstallKey("GM Address")) {
			if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF))
					.getTag().toString().equals(String
					.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if (!ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6LF)).equals("")) {
					((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF))
							.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF))
							.setTag("");
				}
			}
		}

		// GODZINA MULTI TELEFONU //
		if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.godzina_telefon_mod))) {
				((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF))
						.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF))
						.setTag("");
		}

		// USTAWIENIE TAGOW //
		((EditText) findViewById(R.id.etxtLicznikMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtHSMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtAPNMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).setTag("");

	}

	/**
	 * Rereads the device's values in the background and refills the form on the UI thread.
	 */
	private class RefreshDataTask extends AsyncTask<String[], Void, String> {

		@Override
		protected String doInBackground(String[]... params) {
			String result = "OK";

			if (!mode.equals("demo")) {
				try {
					// The firmware version is read first and logged; a failure here, or in the
					// read below, makes the result "ERROR".
					Log.d("Refres Values", "Read DP ver.: " + DialogHelper.gm2Connection.readParameter("DP Ver").getString() + " OK; ");
					
					// params[0] is the field list chosen from the firmware version in
					// odswiezWartosciParametrow.
					BluetoothConnectActivity.deviceSession.assignValues(null, params[0]);	
				} catch (Exception e) {
					result = "ERROR";
					Log.d("Refres Values", "Read current val: error: " + e.getMessage());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The form is refilled before the icons and tags are reset, so whatever the refill's
			// text changes did to the icons, they end in their base state and no refreshed value
			// counts as modified.
			setupListeners();
			resetFieldIcons();	
			alertDialog.dismiss();
			if (result.equals("OK")) {
				DialogHelper.showMessageNoButtons(getString(R.string.refresh_data_result_OK), EkranProgramMacR6LF.this);
			} else {
				DialogHelper.showMessageNoButtons(getString(R.string.refresh_data_result_ERROR), EkranProgramMacR6LF.this);
			}

		}

		@Override
		protected void onPreExecute() {	

		}
	}

	/**
	 * Options menu whose item positions follow the R.array.selectOpcjeMacR6LF entries: install
	 * key, device info, GPS toggle, clock, phone number, APN, limit, repeat cycle, repeat number
	 * and serial number.
	 */
	@SuppressLint("ValidFragment")
	public class OptionsDialogFragment extends DialogFragment {
        int selectedOption = -1;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.opcje);
			builder.setItems(R.array.selectOpcjeMacR6LF, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					switch (which) {					
					case 0:
						enterInstallKey();
						break;
					case 1:
						showDeviceInfo();
						break;
					case 2:
						// The GPS item toggles: without an exitListener a GpsLocationService is
						// created and kept only if GPS is on, otherwise the settings dialog is
						// shown and the listener dropped; with one, updates stop and the listener
						// is dropped.
						if (exitListener == null) {
							exitListener = new GpsLocationService(EkranProgramMacR6LF.this);

							exitListener.setActivity(EkranProgramMacR6LF.this);
							boolean enabled = exitListener.isGpsEnabled();
							if (!enabled) {
								exitListener.showGpsSettingsDialog();
								exitListener = null;
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.gps_enable),
										Toast.LENGTH_LONG).show();	
							}		
						} else {
							exitListener.stopLocationUpdates();		
							exitListener = null;
							Toast.makeText(getApplicationContext(), getString(R.string.gps_disable),
									Toast.LENGTH_LONG).show();	
						}
						break;
					case 3:	
						try {
							sendParameters();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						break;
					case 4:
						try {
							if (! mode.equals("demo")) {
								startPhoneProgramming();
							}
						} catch (ProtocolException e) {
							DialogHelper.showErrorDialog(e, EkranProgramMacR6LF.this, 0);
						}
						break;
					case 5: 
						showApnDialog();
						break;
					case 6: 
						// The limit dialog needs both the "OC" device-info extra and the "Limit
						// OC" key; otherwise the unavailable message is shown.
						String deviceInfoOC = getIntent().getStringExtra("DEVICE_INFO_OC");						
						if (deviceInfoOC != null && deviceInfoOC.equals("OC") && hasInstallKey("Limit OC")) {
							showLimitOcDialog();
						} else {
							DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), EkranProgramMacR6LF.this);	
						}
						break;
					case 7: 
						// Repeat cycle and repeat number each open only when the device offers
						// their key.
						if (hasInstallKey("Report Repeat Cycle")) {
							showReportRepeatCycleDialog();
						} else {
							DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), EkranProgramMacR6LF.this);
						}
						break;
					case 8: 
						if (hasInstallKey("Report Repeat Number")) {
							showReportRepeatNumberDialog();
						} else {
							DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), EkranProgramMacR6LF.this);
						}
						break;
					case 9:
						showSerialNumber();
						break;
					default: 
						break;
					}
				}
			});
			builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});

			return builder.create();
		}
	}


	@Override
	protected void resetScreen() {
		// Shows the optional rows for the keys the device offers; rows for other keys keep their
		// layout visibility.
		if (hasInstallKey("Watermeter S/N")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowTvNrSerWodMacR6LF); 
			row.setVisibility(View.VISIBLE);

			row = (TableRow) findViewById(R.id.tableRowEtNrSerWodMacR6LF); 
			row.setVisibility(View.VISIBLE);
		}
		if (hasInstallKey("Watermeter Overlay S/N")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowTvNrSerNaklMacR6LF);
			row.setVisibility(View.VISIBLE);

			row = (TableRow) findViewById(R.id.tableRowEtNrSerNaklMacR6LF);
			row.setVisibility(View.VISIBLE);
		}

		if (hasInstallKey("Hs")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowHSMacR6LF);
			row.setVisibility(View.VISIBLE);
		}

		String gasConnMode = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		// Without the DEVICE_INFO_GAS_CONN extra the connection-type rows stay hidden.
		if ("EM".equals(gasConnMode)) {
			if (hasInstallKey("Pulse Inputs Status")) {
				TableRow row = (TableRow) findViewById(R.id.tableRowTvTypPolaczeniaMacR6LF);
				row.setVisibility(View.VISIBLE);

				row = (TableRow) findViewById(R.id.tabRowTypPolaczeniaSpinMacR6LF);
				row.setVisibility(View.VISIBLE);
			}
		}

		if (hasInstallKey("Gasmeter S/N")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowTvNrSerGazMacR6LF);
			row.setVisibility(View.VISIBLE);

			row = (TableRow) findViewById(R.id.tableRowEtNrSerGazMacR6LF);
			row.setVisibility(View.VISIBLE);
		}

		if (hasInstallKey("GM Address")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowTvAdresGM_MacR6LF);
			row.setVisibility(View.VISIBLE);

			row = (TableRow) findViewById(R.id.tableRowEtAdresGM_MacR6LF);
			row.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setupDemo() {
		// Sets the layout; every findViewById in the setup steps after this depends on it.
		setContentView(R.layout.activity_programowanie_macr6lf);
	}

	@Override
	protected void startSetupMode() {
		setupDemo();
		// Optional rows are shown before any field is filled or bound, so the later steps find
		// them ready.
		resetScreen();

		initViews();
		initDemo();	
		initDecimalFormat();
		setTitleFromIntent();
		// Fields are filled before refreshScreen attaches the change watchers, so values read from
		// the device do not mark their icons modified.
		setupListeners();
		
		// Parameters are registered after the spinner adapters exist, because several callbacks
		// read spinner positions.
		loadData();
		
		refreshScreen();
		// The APN default runs after the watchers are attached and sets the modified icon itself,
		// so it is sent on the next programming run.
		fillDefaultApn();

		readAll();
		
	    // Binds the connection assistant service and listens for "asystent" broadcasts through
	    // inherited serviceConnection and broadcastReceiver.
	    Intent intent3 = new Intent(this, AsystentPolaczenia.class);
	    bindService(intent3, serviceConnection, Context.BIND_AUTO_CREATE);
	    registerReceiver(broadcastReceiver, new IntentFilter("asystent"));
	}

	/**
	 * Toggles the extra-parameter section and flips active. Collapsing hides the section, the
	 * auto-send row and both hours rows; expanding shows the section and auto-send row and shows
	 * the hours rows only when the auto-send box is ticked. v must be an ImageButton, whose image
	 * switches between more and less.
	 */
	@Override
	public void zwinRozwReszteParamImg(View v) {
		View resztaParam = findViewById(R.id.tabLayResztaParamMacR6LF);
		View tabRowAutoWysylkaDanych = findViewById(R.id.tabRowAutoWysylkaDanychMacR6LF);
		View tabRowMill33_altra = findViewById(R.id.tabRowNameMuliReportHourMacR6LF);
		View tabRowMillion33altra = findViewById(R.id.tabRowMuliReportHourMacR6LF);

		if (active) {
			active = false;
			resztaParam.setVisibility(View.GONE);		
			tabRowAutoWysylkaDanych.setVisibility(View.GONE);
			tabRowMill33_altra.setVisibility(View.GONE);
			tabRowMillion33altra.setVisibility(View.GONE);		
			ImageButton c = (ImageButton) v;
			c.setImageResource(R.drawable.wiecej_parametrow);
		} else {
			resztaParam.setVisibility(View.VISIBLE);
			tabRowAutoWysylkaDanych.setVisibility(View.VISIBLE);
			tabRowMill33_altra.setVisibility(View.VISIBLE);
			tabRowMillion33altra.setVisibility(View.VISIBLE);
			CheckBox chkBox = (CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6LF);
			if(chkBox.isChecked()) {
				tabRowMill33_altra.setVisibility(View.VISIBLE);
				tabRowMillion33altra.setVisibility(View.VISIBLE);
			} else {
				tabRowMill33_altra.setVisibility(View.GONE);
				tabRowMillion33altra.setVisibility(View.GONE);				
			}			

			ImageButton c = (ImageButton) v;
			c.setImageResource(R.drawable.mniej_parametrow);
			active=true;
		}
	}

	public void wartosciParametrow(View v) {
		// The mode is checked for null here as well, and hideProgress runs only outside demo mode.
		if (mode != null &&! mode.equals("demo")) {
			hideProgress();
		}
	}

	protected void setInvoiceSerial(String aSN) {
		TextView tPassword = (TextView) findViewById(R.id.etxtNrSerNaklMacR6LF);
		tPassword.setText(aSN);
	}


	protected void setHs(String aSN) {
		TextView tx_hs = (TextView) findViewById(R.id.etxtHSMacR6LF);
		tx_hs.setText(aSN);	
	}


	protected void setDataServerAddress(String data) {
		EditText sda = (EditText) findViewById(R.id.etxtAdresSerwDMacR6LF);
		sda.setText(data);			
	}

	protected void setNtpServer(String data) {
		TextView sntp = (TextView) findViewById(R.id.etxtSerwerNTPMacR6LF);
		sntp.setText(data);					
	}

	protected void setApn(String data) {
		TextView apn = (TextView) findViewById(R.id.etxtAPNMacR6LF);
		apn.setText(data); 
	}


	@Override
	protected void openSettingsScreen() {
		startActivity(new Intent(EkranProgramMacR6LF.this, UstawieniaMacR6LF.class));
	}

	/**
	 * The password for date/time writes comes from etxtHasloMacR6LF, filled by setPassword.
	 */
	@Override
	protected String getProgramData() {
		EditText tPassword = (EditText) findViewById(R.id.etxtHasloMacR6LF);
		return tPassword.getText().toString();
	}

	/**
	 * An empty preference is ignored and matching text is left alone, so the field's watcher does
	 * not mark an unchanged APN as modified.
	 */
	protected void setApnIfChanged(String apn) {
		if (!apn.equals("")) {
			EditText ws_apn = (EditText) findViewById(R.id.etxtAPNMacR6LF);
			String content = ws_apn.getText().toString();
			if (!content.equals(apn)) {
				ws_apn.setText(apn);
				ws_apn.setSelection(ws_apn.getText().length());
			}
		}
	}

	/**
	 * Same rules as setApnIfChanged, applied to the NTP server.
	 */
	protected void setNtpServerIfChanged(String ntpServer) {
		if (!ntpServer.equals("")) {
			EditText ws_ntpServer = (EditText) findViewById(R.id.etxtSerwerNTPMacR6LF);

			String content = ws_ntpServer.getText().toString();
			if (!content.equals(ntpServer)) {
				ws_ntpServer.setText(ntpServer);
				ws_ntpServer.setSelection(ws_ntpServer.getText().length());
			}
		}
	}

	/**
	 * Copies the stored preferences into the form: servers, schedule and its details, time option,
	 * password and report hours. Any failure, such as a non-numeric stored number, shows an error
	 * dialog and leaves the remaining fields as they were.
	 */
	@Override
	protected void hideProgress() {

		try {
			String apn = preferences.getString("apnmacr6LF", "");
			setApnIfChanged(apn);
			String ntpServer = preferences.getString("ntpserwmacr6LF", "");
			setNtpServerIfChanged(ntpServer);
			String dataServer = preferences.getString("serwdanychmacr6LF", "");
			setServerAddress(dataServer);
			String harmonogram = preferences.getString("harmustmacr6LF", "1");
			// The schedule and time option are stored as text and parsed as bytes; Byte.valueOf
			// throws on non-numeric text.
			byte harmonogramNumber = Byte.valueOf(harmonogram);
			setScheduleSpinner(harmonogramNumber);
			Spinner spinnerHarmonogram = (Spinner) findViewById(R.id.spinHarmonogramMacR6LF);
			int position = spinnerHarmonogram.getSelectedItemPosition();
			// The position is read back from the spinner after it is set, so restoreSchedulePrefs
			// and the hour check see the selection actually made.
			restoreSchedulePrefs(position);
			if (position != 4) {
				String godzWyslki = preferences.getString("godzwysMacR6LF", "");
				setHourField(godzWyslki);
			}
			String opcjaCzasu = preferences.getString("opcjaczasmacr6LF", "1");
			setTimeOptionSpinner( Byte.valueOf(opcjaCzasu));
			String password = preferences.getString("haslomacr6lf", "4096");
			setPassword(password);
			String mask = preferences.getString("autogodzrapmacr6lf", "0");
			// A missing or empty mask counts as "0", so every tick is cleared instead of parseInt
			// failing.
			if (mask == null) {
				mask = "0";
			} else if (mask.equals("")) {
				mask = "0";
			}
            int currentHourMask = Integer.parseInt(mask);
			setMultiReportHoursMask(currentHourMask);

			// Unticked auto-send hides both hours rows; ticked, they are hidden while active is
			// true and shown while it is false.
			if (getAutoSendValue() == 0) {
				TableRow rowRep = (TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF);
				rowRep.setVisibility(View.INVISIBLE);
				TableRow rowRepName = (TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF);
				rowRepName.setVisibility(View.INVISIBLE);
			}else {

				if (active) {
					TableRow rowRep = (TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF); 
					rowRep.setVisibility(View.INVISIBLE);
					TableRow rowRepName = (TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF);
					rowRepName.setVisibility(View.INVISIBLE);	
				} else {
					TableRow rowRep = (TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF); 
					rowRep.setVisibility(View.VISIBLE);
					TableRow rowRepName = (TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF);
					rowRepName.setVisibility(View.VISIBLE);	
				}
			}

		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}
}
