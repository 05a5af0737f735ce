/*
 * Drives the screen that reads a device's settings into a form, lets the user edit them and writes
 * the changes back through the shared deviceSession. On setup, startSetupMode builds the layout,
 * fills the spinners, copies the session's parameter records into the fields and registers each
 * parameter with a ValueSource that reads its view when the value is needed. It then attaches
 * watchers that mark a field's icon as edited. When programming starts, programParameters and then
 * checkFormFields turn each parameter on or off by comparing icon tags and field text with the
 * values first shown, and a ProgrammingThread writes whatever is enabled. finishProgress and
 * resetIconsAndTags return icons and tags to their saved or plain state, while the options, alarm,
 * APN and repeat dialogs queue single parameters through the same session.
 */
package com.renterio.konfiguratorRejestratory;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import static com.renterio.konfiguratorRejestratory.BluetoothConnectActivity.deviceSession;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import android.widget.ImageView;
import android.widget.TableRow;
import com.renterio.konfigurator.TextChangeWatcher;
import android.widget.ArrayAdapter;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import android.widget.CheckBox;
import android.widget.Toast;
import android.content.Intent;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.util.Log;
import com.renterio.konfigurator.IntRangeInputFilter;
import android.widget.ImageButton;
import android.app.Dialog;
import android.widget.AbsSpinner;
import android.graphics.Typeface;
import android.content.Context;
import com.renterio.nfcreader.CodecUtils;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import com.renterio.konfigurator.FloatRangeInputFilter;
import java.text.DecimalFormatSymbols;
import android.os.Bundle;
import com.renterio.konfigurator.AsystentPolaczenia;
import android.os.AsyncTask;

public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, ProgramListener {
	/**
	 * Key under which writeClock queues its date/time task and then enables it. programParameters
	 * turns the same key off, so a normal programming run does not resend a clock task queued
	 * earlier.
	 */
	protected static final String WORK_MODE_LABEL = "Work Mode";
	/**
	 * Passed as the type name to writeDateTime with every clock write.
	 */
	protected final String deviceTypeName = "USER-000";
	/**
	 * Compared with the APN field text in loadApnIfEmpty. A field showing exactly this text is
	 * treated as unset and refilled from preferences.
	 */
	protected final String deviceInfoKey = "----------------------------------------";
	/**
	 * Labels for the report-hour multi-choice dialog. Position i stands for hour i, which matches
	 * bit i of the "Registration Report Hours" mask built in loadData.
	 */
	protected CharSequence [] choiceLabels = 
		{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
	
	/**
	 * Checked state of each hour label, sized from choiceLabels so both arrays have the same
	 * length. The dialog, setMultiReportHours, showSelectedReportHours and the mask callback in
	 * loadData all read or write this one array.
	 */
	protected boolean[] checkedItems = new boolean[choiceLabels.length];

	/**
	 * Values sent as "imp LF", indexed by the impulse-weight spinner position minus one. Position
	 * 2, the default set in setTitleFromIntent, sends POLL_DELAYS_MS[1], which is 100.
	 */
	public static final long [] POLL_DELAYS_MS =
		{1000, 100, 10};
	
	/**
	 * Codes sent as "Pulse Inputs Status", indexed by the connection-type spinner position:
	 * position 0 sends 2 and position 1 sends 3.
	 */
	public static final byte[] MODE_CODES =
		{2, 3};

	/**
	 * Item-selected listener of the schedule spinner, built in setTitleFromIntent with the day,
	 * hour, interval and time rows and the schedule icon it works on.
	 */
	protected SpinnerExtendedVisibilityListener config;
	/**
	 * True while the extra-parameter section is expanded. The constructor sets it true, and the
	 * first zwinRozwReszteParamImg call in setTitleFromIntent collapses the section and flips it
	 * to false.
	 */
	protected boolean active;

	// clears the placeholder when the field gets focus and restores it when the field is left empty
	public class PlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange (View v, boolean hasFocus) {
			String value;
			String replacement;

			if (hasFocus) {
				if (!(v instanceof EditText))
					return;

				EditText field = (EditText) v;
				value = field.getText().toString();
				replacement = "-----";
				if (!value.equals(replacement))
					return;

				value = "";

				field.setText(value);
				return;
			}

			EditText field = (EditText) v;
			value = field.getText().toString();
			replacement = "";
			if (!value.equals(replacement))
				return;
			value = "-----";

			field.setText(value);
		}
	}
	/**
	 * Shows the chosen hours in the report-hour label only for the OK button. The dialog is
	 * dismissed for any button.
	 */
	public class OkClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE)
				showSelectedReportHours();
			dialog.dismiss();
		}
	}

	/**
	 * Left empty because the multi-choice dialog writes each toggle into the checkedItems array it
	 * was given, and showSelectedReportHours reads that array.
	 */
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}

	/**
	 * Opens managed dialog 0, which onCreateDialog builds as the report-hour picker.
	 */
	public class ShowDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDialog(0);
		}
	}

	/**
	 * Progress dialog shown while RefreshValuesTask runs. refreshFinished dismisses it.
	 */
	AlertDialog alertDialog;
	/**
	 * Built in setTitleFromIntent from the default locale's symbols, so decimalSeparator and
	 * toLocalDecimal use the phone's separator.
	 */
	protected DecimalFormat decimalFormat4;

	/**
	 * Refresh task started last, kept so the progress dialog's cancel button can cancel it.
	 */
	RefreshValuesTask asyncTask;
	
	/**
	 * Refills the APN field from the stored "apnMacR6EON" preference when the field is empty or
	 * shows deviceInfoKey. It then marks the APN icon as edited, so the next checkFormFields run
	 * sends the APN.
	 */
	private void loadApnIfEmpty () {
		if (ViewUtils.isEmptyById(R.id.etxtAPNMacR6EON, this) ||
			ViewUtils.findEditText(R.id.etxtAPNMacR6EON, this).getText().toString().equals(deviceInfoKey)) {
			String apn = preferences.getString("apnMacR6EON", "");
			setApnText(apn);
			setIconForView(R.id.imgVEditAPNMacR6EON, R.drawable.adres_apn_mod);
		}
	}

	/**
	 * Empties every form field. The gas-meter and connection-type fields are cleared only under
	 * the same conditions that make their rows exist, and the GM address only with its install
	 * key.
	 */
	@Override
	protected void clearDevice() {
		ViewUtils.clearView(R.id.etxtLicznikMacR6EON, this);
		ViewUtils.clearView(R.id.etxtDlugoscGeograficzna, this);
		ViewUtils.clearView(R.id.etxtSzerokoscGeograficzna, this);
		ViewUtils.clearView(R.id.spinWagaImpGazomMacR6EON, this);
		ViewUtils.clearView(R.id.etxtNrSerWodMacR6EON, this);
		ViewUtils.clearView(R.id.etxtNrSerNaklMacR6EON, this);
		ViewUtils.clearView(R.id.etxtPINMacR6EON, this);
		ViewUtils.clearView(R.id.etxtHSMacR6EON, this);
		ViewUtils.clearView(R.id.etxtAPNMacR6EON, this);
		ViewUtils.clearView(R.id.etxtSerwerNTPMacR6EON, this);
		ViewUtils.clearView(R.id.etxtAdresSerwDMacR6EON, this);

		// Spinners
		ViewUtils.clearView(R.id.spinHarmonogramMacR6EON, this);
		ViewUtils.clearView(R.id.spinDniMiesiacaMacR6EON, this);
		ViewUtils.clearView(R.id.spinDniTygodniaMacR6EON, this);
		ViewUtils.clearView(R.id.spinReportHourMacR6EON, this);		
		ViewUtils.clearView(R.id.etxtReportIntervalMacR6EON, this);

		// Clock
		ViewUtils.clearView(R.id.etxtGodzinaMacR6EON, this);
		ViewUtils.clearView(R.id.spinOpcjaCzasMacR6EON, this);
		
		// Change password
		ViewUtils.clearView(R.id.etxtZmHasloMacR6EON, this);
		
		// A missing extra gives null, which skips both gas fields. The value "EM" also adds the
		// connection-type spinner.
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if (gasConn != null) {
			if (gasConn.equals("EM"))
				ViewUtils.clearView(R.id.spinTypPolaczeniaMacR6EON, this);
			ViewUtils.clearView(R.id.etxtNrSerGazMacR6EON, this);
		}
		// The GM address field is handled only when the device has the "GM Address" install key.
		if (hasInstallKey("GM Address"))
			ViewUtils.clearView(R.id.etxtAdresGM_MacR6EON, this);

		ViewUtils.clearView(R.id.tvMultiReportHourMacR6EON, this);
	}

	/**
	 * Used for values taken from preferences. An empty address is ignored, and a field that
	 * already holds the same text is left alone, so no text watcher fires without need. Otherwise
	 * the text is set and the cursor moved to the end.
	 */
	protected void setServerAddress (String address) {
		TextView etxtAdresSerwDMacR6EON = (TextView)findViewById(R.id.etxtAdresSerwDMacR6EON);

		if (address.equals(""))
			return;

		if (!etxtAdresSerwDMacR6EON.getText().toString().equals(address)) {
			etxtAdresSerwDMacR6EON.setText(address);
			((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setSelection(((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).getText().length());
		}		
	}
	
	/**
	 * Reads nothing from the device, despite its name. It routes long presses on each field to
	 * onLongClick, which opens the context menu registered below.
	 */
	@Override
	protected void readAll() {
		// when long-press detected we should know which view
		((EditText)findViewById(R.id.etxtLicznikMacR6EON)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtNrSerWodMacR6EON)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtNrSerNaklMacR6EON)).setOnLongClickListener(this);
		((Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtPINMacR6EON)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtHSMacR6EON)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtAPNMacR6EON)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtSerwerNTPMacR6EON)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setOnLongClickListener(this);
		// spinners
		((Spinner)findViewById(R.id.spinHarmonogramMacR6EON)).setOnLongClickListener(this);
		((Spinner)findViewById(R.id.spinDniMiesiacaMacR6EON)).setOnLongClickListener(this);
		((Spinner)findViewById(R.id.spinDniTygodniaMacR6EON)).setOnLongClickListener(this);
		((Spinner)findViewById(R.id.spinReportHourMacR6EON)).setOnLongClickListener(this);
		((EditText)findViewById(R.id.etxtReportIntervalMacR6EON)).setOnLongClickListener(this);
		// hour
		((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setOnLongClickListener(this);
		((Spinner)findViewById(R.id.spinOpcjaCzasMacR6EON)).setOnLongClickListener(this);
		// password
		((EditText)findViewById(R.id.etxtZmHasloMacR6EON)).setOnLongClickListener(this);
		
		// Optional fields get listeners only under the same install-key and DEVICE_INFO_GAS_CONN
		// conditions that make their rows visible in resetScreen.
		if (hasInstallKey("GM Address"))
			((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setOnLongClickListener(this);
		
		// A null extra skips both gas fields. "EM" adds the connection-type spinner, and any
		// non-null value adds the gas-meter serial field.
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if (gasConn != null) {
			if (gasConn.equals("EM"))
				((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6EON)).setOnLongClickListener(this);
			((EditText)findViewById(R.id.etxtNrSerGazMacR6EON)).setOnLongClickListener(this);
		}
		((TextView)findViewById(R.id.tvMultiReportHourMacR6EON)).setOnLongClickListener(this);

		// create context menu from long-press events
		registerForContextMenu((EditText)findViewById(R.id.etxtLicznikMacR6EON));
		registerForContextMenu((EditText)findViewById(R.id.etxtDlugoscGeograficzna));
		registerForContextMenu((EditText)findViewById(R.id.etxtSzerokoscGeograficzna));
		registerForContextMenu((EditText)findViewById(R.id.etxtNrSerWodMacR6EON));
		registerForContextMenu((EditText)findViewById(R.id.etxtNrSerNaklMacR6EON));
		registerForContextMenu((EditText)findViewById(R.id.etxtPINMacR6EON));
		registerForContextMenu((EditText)findViewById(R.id.etxtHSMacR6EON));
		registerForContextMenu((EditText)findViewById(R.id.etxtAPNMacR6EON));
		registerForContextMenu((EditText)findViewById(R.id.etxtSerwerNTPMacR6EON));
		registerForContextMenu((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON));
		registerForContextMenu((Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON));
		registerForContextMenu((Spinner)findViewById(R.id.spinHarmonogramMacR6EON));
		registerForContextMenu((Spinner)findViewById(R.id.spinDniMiesiacaMacR6EON));
		registerForContextMenu((Spinner)findViewById(R.id.spinDniTygodniaMacR6EON));
		registerForContextMenu((Spinner)findViewById(R.id.spinOpcjaCzasMacR6EON));
		registerForContextMenu((TextView)findViewById(R.id.tvMultiReportHourMacR6EON));
		
		// Same DEVICE_INFO_GAS_CONN rule as above, now for context-menu registration.
		if (gasConn != null) {
			if (gasConn.equals("EM"))
				registerForContextMenu((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6EON));
			registerForContextMenu((EditText)findViewById(R.id.etxtNrSerGazMacR6EON));
		}
		if (hasInstallKey("GM Address"))
			registerForContextMenu((EditText)findViewById(R.id.etxtAdresGM_MacR6EON));
		
	}

	/**
	 * Starts with active true, so the first zwinRozwReszteParamImg call collapses the extra
	 * parameters.
	 */
	public EkranProgramMacR6EON() {
		super();
		active = true;
	}

	protected void setHourText (String hour) {
		((TextView)findViewById(R.id.etxtGodzinaMacR6EON)).setText(hour);
	}

	/**
	 * Queues a task that, when run, writes the phone's current date and time to the device,
	 * adjusted by the device's "Time Auto Change" setting. Nothing is written here. syncParams
	 * starts a ProgrammingThread right after calling this.
	 */
	@Override
	protected void writeClock () throws ProtocolException {
		// reloadScreen hides the welcome screen before the task is queued. Every queueing method
		// here starts with it.
		reloadScreen();

		EkranPowitStart.deviceSession.addParamWithCallbacks(WORK_MODE_LABEL, R.id.txtVDataMacR6EON, null, new ResultTask() {
			@Override
			public void execute() throws ProtocolException {
				// The setting is read again from the connection when the task runs, not taken from
				// the cached session record.
				Parameter p = DialogHelper.gm2Connection.readParameter("Time Auto Change");
				
				Calendar cal = Calendar.getInstance();
				
				// shift the local time according to the device's daylight saving setting
				if (p != null) {
					// With setting 1 and the phone in daylight time, one hour is taken off. With
					// setting 2 and the phone in standard time, one hour is added. Example:
					// setting 1 at 14:30 in summer writes 13:30. Any other value, or a null
					// parameter, leaves the time as it is.
					switch (p.getByte()) {
					case 1:
						TimeZone tz = cal.getTimeZone();	
						Date date = cal.getTime();
						if (tz.inDaylightTime(date))
						{
							cal.add(Calendar.HOUR_OF_DAY, -1); 
						}

						break;
					case 2:
						TimeZone tz1 = cal.getTimeZone();
						Date date1 = cal.getTime();
						if (!tz1.inDaylightTime(date1))
						{
							cal.add(Calendar.HOUR_OF_DAY, 1);  
						}

						break;
					}
				}

				int day = cal.get(Calendar.DAY_OF_MONTH);
				// Calendar months start at 0, so one is added: March gives 3.
				int month = cal.get(Calendar.MONTH) + 1;
				int year = cal.get(Calendar.YEAR);

				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);

				// Seconds are always written as 0. The year goes as an int, and the other fields
				// are cast to bytes. getProgramData supplies the text of the password field.
				DialogHelper.gm2Connection.writeDateTime((byte) 0, (byte) minute, (byte) hour, (byte) day, (byte) month, year, deviceTypeName, getProgramData());
			}

			@Override
			public Object getResult() {
				return null;
			}
		});
		// Enabled so that the next programming run carries the clock task.
		EkranPowitStart.deviceSession.setParamEnabled(WORK_MODE_LABEL, true);
	}

	protected void setHourTextAtEnd(String hour) {

		if (!hour.equals("")) {
			if (!((TextView)findViewById(R.id.etxtGodzinaMacR6EON)).getText().toString().equals(hour)) {
				((TextView)findViewById(R.id.etxtGodzinaMacR6EON)).setText(hour);
			}
		}
		
		((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setSelection(((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).getText().length());		
	}

	/**
	 * Queues "Tel Num" as a plus sign followed by the stored "numtelMacR6EON" number, so "123" is
	 * sent as "+123". The ValueSource reads preferences when the value is asked for, not at this
	 * call.
	 */
	@Override
	protected void programPhoneNumber () throws ProtocolException {
		reloadScreen();

		BluetoothConnectActivity.deviceSession.addParamWithCallback("Tel Num", -1, new ValueSource() {
			@Override
			public Object getValue () {
				return "+" + preferences.getString("numtelMacR6EON", "");
			}
		});
		EkranPowitStart.deviceSession.setParamEnabled("Tel Num", true);
	}	

	/**
	 * Queues the given text as "Update APN", then starts a programming thread only when at least
	 * one parameter is enabled. Otherwise it shows the no-parameters message. Demo mode does
	 * nothing, and a ProtocolException is only printed.
	 */
	public void applySettings(String deviceInfo) {
		if(mode.equals("demo"))
			return;
		try {
			saveApnSettings(deviceInfo);
			int count = BluetoothConnectActivity.deviceSession.countEnabled();
			if (count != 0) {
				ProgrammingThread progThread = new ProgrammingThread();
				progThread.start();
			} else 
				DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), EkranProgramMacR6EON.this);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the first text a field showed in its tag and puts it back if the field is left empty.
	 * checkFormFields compares a field with this tag to decide whether its value really changed.
	 */
	public class TagRestoreFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean focus) {
			if (!focus) {
				if (v instanceof EditText) {
					if (((EditText) v).getText().toString().equals(""))
						((EditText) v).setText(v.getTag()
								.toString());
				}
			} else {
				// The tag is captured only while it is empty, which holds after refreshScreen,
				// resetIconsAndTags or finishProgress clear it. Later focus changes therefore keep
				// the original value.
				if (v instanceof EditText ) {
					if (v.getTag()
							.toString().equals("")) {
						v.setTag(((EditText) v)
								.getText().toString());
					}
				}
			}
		}

	}

	/**
	 * Fills every spinner with its items and sets the input limits. In startSetupMode it runs
	 * before setupListeners, because device values are applied as spinner selections, which need
	 * these adapters in place.
	 */
	@Override
	protected void setTitleFromIntent() {
		
		try {
		
			super.setTitleFromIntent();
			
			decimalFormat4 = new DecimalFormat();
			// decimalSeparator is taken from these symbols, and toLocalDecimal rewrites each
			// impulse-weight label with it.
			decimalFormat4.setDecimalFormatSymbols(new DecimalFormatSymbols());
			
			decimalSeparator = decimalFormat4.getDecimalFormatSymbols()
					.getDecimalSeparator();
			
			String[] items4f = getResources().getStringArray(R.array.SspinWagiImpGazom);
			
			for(int i=0;i<items4f.length;i++){
				items4f[i]=toLocalDecimal(items4f[i]);
			}
			
			ArrayAdapter<String> adapters4f = new ArrayAdapter<String>(this,
					R.layout.spinner_przycisk,R.id.tvSpinner,  items4f);
			adapters4f.setDropDownViewResource(R.layout.spinner_wiersz);
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON))
				.setAdapter(adapters4f);
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON))
				.setSelection(2);
			
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON))
				.setOnTouchListener(new View.OnTouchListener() {
					
				// Returning false leaves the touch to the spinner's own handling.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			
			String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
			
			// Only "EM" devices get the connection-type adapter, with position 1 as its default.
			if (gasConn!=null){
				if (gasConn.equals("EM"))
				{
					String[] typPolaczenia = getResources()
							.getStringArray(R.array.SspinTypPolaczeniaMacR6sms);
					ArrayAdapter<String> adaptersTypPolaczenia = new ArrayAdapter<String>(
							this,R.layout.spinner_przycisk,R.id.tvSpinner, typPolaczenia);
					adaptersTypPolaczenia
							.setDropDownViewResource(R.layout.spinner_wiersz);
					((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON))
							.setAdapter(adaptersTypPolaczenia);
					((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON))
						.setSelection(1);
					
					((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON))
						.setOnTouchListener(new View.OnTouchListener() {
							
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
				}
			}
			
			String[] hour = getResources()
					.getStringArray(R.array.SspinHarmonogram);
			ArrayAdapter<String> adapterHour = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,R.id.tvSpinnerDodatkowe,  hour);
			adapterHour.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			final Spinner spinner = (Spinner) findViewById(R.id.spinHarmonogramMacR6EON);
			spinner.setAdapter(adapterHour);
			// Position 1 is the default schedule. hideProgress also falls back to 1 when no
			// schedule is stored.
			spinner.setSelection(1);

			String[] hour1 = getResources().getStringArray(
					R.array.SspinOpcjaCzasMacR6EON);
			ArrayAdapter<String> adaptersMin = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,R.id.tvSpinnerDodatkowe,  hour1);
			adaptersMin.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinnerQ = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON);
			spinnerQ.setAdapter(adaptersMin);
			spinnerQ.setSelection(0);

			// Selections on the schedule spinner are handled by this listener, which gets the
			// day-of-week, day-of-month, report-hour, interval and time rows and the schedule
			// icon.
			config = new SpinnerExtendedVisibilityListener(this,
					R.id.tabRowDzienMiesMacR6EON,
					R.id.tabRowDzienTygMacR6EON,
					R.id.tabRowReportHourMacR6EON,
					R.id.tabRowReportIntervalMacR6EON,
					R.id.tabRowGodzinaMacR6EON,
					R.id.imgVEditHarmonogramMacR6EON,
					R.drawable.harmonogram_wysylki_danych_mod);
			spinner.setOnItemSelectedListener(config);

			String[] daysOfWeek = getResources().getStringArray(
					R.array.SspinDniTygodnia);
			ArrayAdapter<String> adaptersDei2wrz = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,R.id.tvSpinnerDodatkowe,  daysOfWeek);
			adaptersDei2wrz.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinnerDeiWrzesnia = (Spinner) findViewById(R.id.spinDniTygodniaMacR6EON);
			spinnerDeiWrzesnia.setAdapter(adaptersDei2wrz);

			// days in month
			String[] daysOfMonth = new String[32];
			// Position 0 is blank, so every later position equals its day number: position 15
			// shows "15". setSpinnerSelection and the "Report Day" callback both rely on this.
			daysOfMonth[0] = "";
			for (int i = 1; i < daysOfMonth.length; i++) {
				daysOfMonth[i] = String.valueOf(i);
			}

			ArrayAdapter<String> dayInMonth = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,R.id.tvSpinnerDodatkowe,  daysOfMonth);
			dayInMonth.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinnerDayInMonth = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON);
			spinnerDayInMonth.setAdapter(dayInMonth);
			
			// report hour
			String[] hours = new String[24];
			// Each position equals its hour, from "0" at position 0 to "23" at position 23, so the
			// spinner position can be sent as the report hour directly.
			for (int i = 0; i < hours.length; i++) {
				hours[i] = String.valueOf(i);
			}
			
			ArrayAdapter<String> reportHour = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, hours);
			
			reportHour.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinnerReportHour = (Spinner) findViewById(R.id.spinReportHourMacR6EON);
			spinnerReportHour.setAdapter(reportHour);

			((EditText)findViewById(R.id.etxtReportIntervalMacR6EON)).setFilters(new InputFilter[] {new IntRangeInputFilter(1,23)});
			
			((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setFilters(new InputFilter[] {new IntRangeInputFilter(0,23)});
			
			((EditText)findViewById(R.id.etxtHSMacR6EON)).setFilters(new InputFilter[] {new FloatRangeInputFilter(0.0F, 100.0F)});
			
			// This first call collapses the extra-parameter section and sets active to false.
			zwinRozwReszteParamImg(findViewById(R.id.imBtnRozwResztParamMacR6EON));
			
		} catch (Exception e) {
			// Any failure while building the form is passed to showErrorDialog instead of leaving
			// the method.
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	/**
	 * Chooses which schedule, alarm and password parameters the next run sends, then leaves the
	 * per-field choices to checkFormFields. It throws ProtocolException, with autoStart set false,
	 * when a weekly or monthly schedule has no day chosen.
	 */
	@Override
	protected void programParameters() throws ProtocolException  {
		
		
		// autoStart is set true at the start of each run and cleared only by the validation
		// failures below.
		autoStart = true;
		
		// The schedule type is sent only when the spinner position differs from the byte last
		// read: position 3 with a stored 3 leaves it off.
		if (((Spinner) findViewById(R.id.spinHarmonogramMacR6EON)).getSelectedItemPosition()==BluetoothConnectActivity.deviceSession.getParamRecord("Schedule Type").getByte())
			EkranPowitStart.deviceSession.setParamEnabled("Schedule Type",
				false);
		else
			EkranPowitStart.deviceSession
					.setParamEnabled("Schedule Type", true);
		
		// An edited day or hour icon turns the schedule back on even when its type is unchanged,
		// so day and hour go out together. Position 2 checks the weekday icon, 3 the month-day
		// icon, and 4 the report-hour and interval icons.
		switch((byte) ((Spinner) findViewById(R.id.spinHarmonogramMacR6EON))
				.getSelectedItemPosition()){
		case 2:if( ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))){
				EkranPowitStart.deviceSession
							.setParamEnabled("Schedule Type", true);
				EkranPowitStart.deviceSession
							.setParamEnabled("Report Day", true);}
				
			break;
		case 3:if( ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))){
				EkranPowitStart.deviceSession
							.setParamEnabled("Schedule Type", true);
				EkranPowitStart.deviceSession
							.setParamEnabled("Report Day", true);}
			break;
			
		case 4:if( ((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))){
				EkranPowitStart.deviceSession
							.setParamEnabled("Schedule Type", true);
				EkranPowitStart.deviceSession
							.setParamEnabled("Report Hour", true);}
			// The interval also needs non-empty text before it turns on "Report Day".
			if( ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !(ViewUtils.getViewText((findViewById(R.id.etxtReportIntervalMacR6EON)))).equals("")){
				EkranPowitStart.deviceSession
							.setParamEnabled("Schedule Type", true);
				EkranPowitStart.deviceSession
							.setParamEnabled("Report Day", true);}
			break;
		default:
			break;
		}
		
		// Whenever the schedule goes out, "Report Hour" goes with it. The branches below rebind
		// "Report Day" and "Report Hour" to the views that fit the chosen schedule.
		if (BluetoothConnectActivity.deviceSession
				.isParamEnabled("Schedule Type")) {
			BluetoothConnectActivity.deviceSession.setParamEnabled("Report Hour",
					true);
			// Schedule 1 sends a fixed report day of 1 and the hour typed in the time field.
			if (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON,this) == 1) {
				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",-1,
						new ValueSource() {
							
							@Override
							public Object getValue() {
								return 1;
							}
						});

				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour",
						R.id.etxtGodzinaMacR6EON, new ValueSource() {
							public Object getValue() {
								return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
							};
						});

			} else if (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON,this) == 2) {
				AbsSpinner spinner = ViewUtils.findSpinner(
						R.id.spinDniTygodniaMacR6EON, this);
				// The send goes ahead only when isEmpty returns false for this spinner; otherwise
				// the day icon is marked as an error and programming is stopped.
				if (!ViewUtils.isEmpty(spinner, this)) {
					// The weekday spinner position is sent as the day, and the time field as the
					// hour.
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",
							R.id.spinDniTygodniaMacR6EON, new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getSpinnerPosition(
											R.id.spinDniTygodniaMacR6EON,
											EkranProgramMacR6EON.this);
								}
							});
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour",
							R.id.etxtGodzinaMacR6EON, new ValueSource() {
								public Object getValue() {
									return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
								};
							});
				} else {
					
					// Focus moves to the empty spinner, and its icon shows the error image before
					// the exception stops the run.
					spinner.requestFocus();
					((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON))
							.setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
					autoStart = false;
					throw new ProtocolException(getString(R.string.dzien_tyg_niepusty));
				}
			} else if (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON,this) == 3) {
				AbsSpinner spinner = ViewUtils.findSpinner(
						R.id.spinDniMiesiacaMacR6EON, this);
				if (!ViewUtils.isEmpty(spinner, this)) {
					// The month-day spinner position is sent, which equals the day number because
					// position 0 is blank.
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",
							R.id.spinDniMiesiacaMacR6EON, new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getSpinnerPosition(
											R.id.spinDniMiesiacaMacR6EON,
											EkranProgramMacR6EON.this);
								}
							});
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour",
							R.id.etxtGodzinaMacR6EON, new ValueSource() {
								public Object getValue() {
									return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
								};
							});

				} else {
					spinner.requestFocus();
					((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON))
							.setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
					autoStart = false;
					throw new ProtocolException(getString(R.string.dzien_mies_niepusty));
				}
			} else if (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON,this) == 4) {
				
				// For schedule 4 the interval text goes out as "Report Day" and the report-hour
				// spinner position as "Report Hour".
				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",
						R.id.etxtReportIntervalMacR6EON, new ValueSource() {
	
							@Override
							public Object getValue() {
								return ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON));
							}
						});
				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour",
						R.id.spinReportHourMacR6EON, new ValueSource() {
	
							@Override
							public Object getValue() {
								return ViewUtils.getSpinnerPosition(
										R.id.spinReportHourMacR6EON,
										EkranProgramMacR6EON.this);
							}
						});
			}
		} else {
			// Without a schedule change neither day nor hour is sent from here. checkFormFields
			// may still turn them on when their rows are visible and edited.
			BluetoothConnectActivity.deviceSession
					.setParamEnabled("Report Hour", false);
			BluetoothConnectActivity.deviceSession
					.setParamEnabled("Report Day", false);
		}


		// These are turned off so that a normal run does not resend values queued by the phone,
		// clock, service-menu and alarm actions. checkFormFields turns "Serv Menu" back on when
		// the meter value changed.
		EkranPowitStart.deviceSession.setParamEnabled("Tel Num", false);
		
		EkranPowitStart.deviceSession.setParamEnabled("Work Mode", false);
		EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", false);
		EkranPowitStart.deviceSession.setParamEnabled("Leakage Threshold", false);
		EkranPowitStart.deviceSession.setParamEnabled("Q Min", false);
		EkranPowitStart.deviceSession.setParamEnabled("Q Max", false);
		EkranPowitStart.deviceSession.setParamEnabled("Pw Min", false);
		EkranPowitStart.deviceSession.setParamEnabled("Pw Max", false);
		
		if(BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg")!=null)
		{
			// FLAG_DEFAULT is ORed in only once. A stored value without the flag is sent back with
			// it, and a value that already has the flag is not sent.
			int alarmCfg = BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg").getInt();
		
			// program the alarm configuration only when the default flag is not yet set
			if((alarmCfg&DialogHelper.FLAG_DEFAULT)!=DialogHelper.FLAG_DEFAULT)
			{
				// Held in a final local so the anonymous ValueSource can return it at send time.
				final int flags = alarmCfg|DialogHelper.FLAG_DEFAULT; 
				
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Alarm Cfg", -1,
						new ValueSource() {
	
							@Override
							public Object getValue() {
								return flags;
							} });
				EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", true);
			}
			else
				EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
		
		// Turned off here, but checkFormFields turns it on again when the APN icon shows an edit.
		EkranPowitStart.deviceSession.setParamEnabled("Update APN", false);
		
		// The password change goes out only when the change-password field has text.
		if(!ViewUtils.findEditText(R.id.etxtZmHasloMacR6EON, this).getText().toString().equals("") )
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", true);
		else
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", false);
		
		// Runs last, so its per-field choices override the ones above for "Report Hour", "Report
		// Day", "Serv Menu" and "Update APN".
		checkFormFields();

		
	}

	protected String getPassword() {
		return ((EditText)findViewById(R.id.etxtZmHasloMacR6EON)).getText().toString();
	}

	/**
	 * Stores the new password in preferences and copies it to the password field that
	 * getProgramData reads. It then empties the change-password field through showMessage and
	 * shows the saved icon. onProgrammingDone calls it after a run in which that field had text.
	 */
	protected void savePassword() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("hasloMacR6EON", getPassword());
		editor.commit();
		setPassword(getPassword());
		showMessage("");
		((ImageView) findViewById(R.id.imgVEditZmHasloMacR6EON))
				.setImageResource(R.drawable.haslo_caly_button_zapis);
	}

	/**
	 * Returns 1 when the automatic-send box is checked, otherwise 0.
	 */
	protected byte isAutoSendChecked(){
		return (byte)(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked() ? 1 : 0);
	}

	/**
	 * Enables or disables each field's parameter from its icon tag and its text. A field counts as
	 * edited when its icon tag equals the string form of its edited drawable id. Most fields also
	 * need non-empty text, and fields that use TagRestoreFocusListener must differ from their tag
	 * as well. Optional fields are checked only when their install key exists.
	 */
	protected void checkFormFields() throws ProtocolException
	{

		if( ( (ImageView)(findViewById(R.id.imgVLiczbGazomMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.licznik_gazomierza_caly_buttom_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON)).equals("")) )
		{
			// Text equal to the tag means the user came back to the original value, so the
			// parameter is dropped and the icon reset. Example: tag "1234.50" with text "1234.50"
			// sends nothing.
			if(ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON)).equals(((EditText)findViewById(R.id.etxtLicznikMacR6EON)).getTag().toString()))
			{
				// Move volume mode to automatic
				EkranPowitStart.deviceSession.setParamEnabled("V", false);
				((ImageView)(findViewById(R.id.imgVLiczbGazomMacR6EON))).setImageResource(R.drawable.licznik_gazomierza_caly_button);
			}
			else
			{
				// Active volume mode
				EkranPowitStart.deviceSession.setParamEnabled("V", true);
				// A changed meter value also turns on "Serv Menu", whose value comes from the
				// callback registered in loadData.
				EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", true);
			}
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("V", false);


		// If longitude is not null and it is not equal to default one parameter should be writed
		if( ( (ImageView)(findViewById(R.id.imgVDlugoscGeograficzna))).getTag().toString().equals(String.valueOf(
                R.drawable.wielkosc_nominalna_gazomierza_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) )
		{
			// Same tag comparison as for the meter value.
			if(ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals(((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getTag().toString()))
			{
				// Move longitude mode to automatic
				EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);
				((ImageView)(findViewById(R.id.imgVDlugoscGeograficzna))).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			}
			else
			{
				// Active longitude mode
				EkranPowitStart.deviceSession.setParamEnabled("Longitude", true);

			}
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);


		// If latitude is not null and it is not equal to default one parameter should be writed
		if( ( (ImageView)(findViewById(R.id.imgVSzerokoscGeograficzna))).getTag().toString().equals(String.valueOf(
                R.drawable.wielkosc_nominalna_gazomierza_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) )
		{
			if(ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals(((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).getTag().toString()))
			{
				// Move latitude mode to automatic
				EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);
				((ImageView)(findViewById(R.id.imgVSzerokoscGeograficzna))).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			}
			else
			{
				// Active latitude mode
				EkranPowitStart.deviceSession.setParamEnabled("Latitude", true);
			}
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);

		if(hasInstallKey("Watermeter S/N"))
		{
			if(((ImageView)(findViewById(R.id.imgVNrSerWodMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.parametry_wod_caly_button_mod)))
			{
				// An empty field first gets the "-----" placeholder, which the "Watermeter S/N"
				// callback in loadData sends as "0".
				if(ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON,this).getText().toString().equals("")) {
					setWaterMeterSerial("-----");
				}

				EkranPowitStart.deviceSession.setParamEnabled("Watermeter S/N", true);
			}
			else
			{
				EkranPowitStart.deviceSession.setParamEnabled("Watermeter S/N", false);
			}
		}

		if(hasInstallKey("Watermeter Overlay S/N"))
		{
			if(((ImageView)(findViewById(R.id.imgVNrSerNaklMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.parametry_wod_caly_button_mod)))
			{
				// Same placeholder rule as the water-meter serial.
				if(ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON,this).getText().toString().equals("")) {
					setOverlaySerialNumber("-----");
				}

				EkranPowitStart.deviceSession.setParamEnabled("Watermeter Overlay S/N", true);
			}
			else
			{
				EkranPowitStart.deviceSession.setParamEnabled("Watermeter Overlay S/N", false);
			}
		}
		if(hasInstallKey("Hs"))
		{
			if( ( (ImageView)(findViewById(R.id.imgVEditHSMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.cieplo_spalania_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6EON)).equals("")) )
			{
				// An HS value equal to its tag drops the parameter and resets the icon.
				if(ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6EON)).equals(((EditText)findViewById(R.id.etxtHSMacR6EON)).getTag().toString()))
				{
					EkranPowitStart.deviceSession.setParamEnabled("Hs", false);
					((ImageView)(findViewById(R.id.imgVEditHSMacR6EON))).setImageResource(R.drawable.cieplo_spalania);

				}
				else
					EkranPowitStart.deviceSession.setParamEnabled("Hs", true);
			}
			else
			{
				EkranPowitStart.deviceSession.setParamEnabled("Hs", false);
			}
		}

		// getViewText is applied to the spinner, so an empty selection keeps "imp LF" off.
		if( ( (ImageView)(findViewById(R.id.imgVWagaImpGazomMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.waga_impulsu_gazomierza_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6EON)).equals("")) )
		{
			EkranPowitStart.deviceSession.setParamEnabled("imp LF", true);
		}
		else
		{
			EkranPowitStart.deviceSession.setParamEnabled("imp LF", false);
		}


		// The DEVICE_INFO_GAS_CONN extra decides which gas fields exist. A null value skips both.
		Intent intent6 = getIntent(); // Device information
		String connGas = intent6.getStringExtra("DEVICE_INFO_GAS_CONN");
		if (connGas!=null)
		{
			if(connGas.equals("EM"))
			{
				// A blank or "----------" connection type is never sent.
				if( ( (ImageView)(findViewById(R.id.imgTypPolaczeniaMacR6EON))).getTag().toString().equals(String.valueOf(
                        R.drawable.parametry_wod_caly_button_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON)).equals(""))
                        && ! (ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON)).equals("----------")))
				{
					EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", true);
				}
				else
				{
					EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
				}
			}

			if(hasInstallKey("Gasmeter S/N"))
			{
				if( ( (ImageView)(findViewById(R.id.imgVNrSerGazMacR6EON))).getTag().toString().equals(String.valueOf(
                        R.drawable.parametry_wod_caly_button_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6EON)).equals("")) )
				{
					EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", true);
				}
				else
					EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", false);
			}
		}

		if( ( (ImageView)(findViewById(R.id.imgVEditPINMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.pin_caly_button_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6EON)).equals("")) ) {
			EkranPowitStart.deviceSession.setParamEnabled("PIN", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("PIN", false);
		}

		// An edited APN is sent twice: as "APN", and as "Update APN" after addParamQuiet binds
		// that parameter to the APN field. An empty field first gets "-----", which the APN
		// callback turns into "0".
		if( ( (ImageView)(findViewById(R.id.imgVEditAPNMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.adres_apn_mod)))
		{
			if(ViewUtils.findEditText(R.id.etxtAPNMacR6EON, this).getText().toString().equals("")) {
				setApnText("-----");
			}
			EkranPowitStart.deviceSession.setParamEnabled("APN", true);
			deviceSession.addParamQuiet("Update APN",R.id.etxtAPNMacR6EON);
			EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);

		} else {
			EkranPowitStart.deviceSession.setParamEnabled("APN", false);
		}

		if( ( (ImageView)(findViewById(R.id.imgVEditSerwerNTPMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.adres_ntp_mod)))
		{
			// Same placeholder rule as the APN.
			if(ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON,this).getText().toString().equals("")) {
				setNtpServerText("-----");
			}

			EkranPowitStart.deviceSession.setParamEnabled("NTP Server", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("NTP Server", false);
		}

		if( ( (ImageView)(findViewById(R.id.imgVEditAdresSerwDanychMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.adres_serwera_danych_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6EON)).equals("")) ) {
			EkranPowitStart.deviceSession.setParamEnabled("Data Server Address", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Data Server Address", false);
		}

		// Hour and interval are judged only when their rows are visible. Hidden rows keep whatever
		// programParameters chose.
		if((findViewById(R.id.tabRowGodzinaMacR6EON)).getVisibility() == View.VISIBLE)
		{
			if( ( (ImageView)(findViewById(R.id.imgVEditGodzinaMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.godzina_telefon_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON)).equals("")) ) {
				EkranPowitStart.deviceSession.setParamEnabled("Report Hour", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Report Hour", false);
			}
		}



		if((findViewById(R.id.tabRowReportIntervalMacR6EON)).getVisibility() == View.VISIBLE)
		{
			if( ( (ImageView)(findViewById(R.id.imgVEditReportIntervalMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.godzina_telefon_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON)).equals("")) )
			{
				EkranPowitStart.deviceSession.setParamEnabled("Report Day", true);

			}
			else
				EkranPowitStart.deviceSession.setParamEnabled("Report Day", false);
		}

		// "Time Auto Change" goes out when its icon shows an edit and a selection exists.
		if( ( (ImageView)(findViewById(R.id.imgVEditOpcjaCzasMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.opcja_synchronizacji_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6EON)).equals("")) )
		{
			EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", true);
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", false);





		if(hasInstallKey("Flowmeter On/Off"))
		{

			// With its install key present, "Flowmeter On/Off" stays off in a normal run.
			// runFlowmeterSend turns it on on its own.
			EkranPowitStart.deviceSession.setParamEnabled("Flowmeter On/Off", false);
		}

		// *************************************************************************************************************
		// GM_MODIFY
		if(hasInstallKey("GM Address"))
		{
			// The address is sent only when it is edited, non-empty, different from its tag and
			// within 1 to 0xFFFF. Example: "70000" or "abc" stays off, and "12" goes out.
			if( ( (ImageView)(findViewById(R.id.imgVAdresGM_MacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.parametry_wod_caly_button_mod)))
			{
				if(ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON)).equals(""))
				{
					EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
				}
				else if(ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON)).equals(((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).getTag().toString()))
				{
					EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
					((ImageView)(findViewById(R.id.imgVAdresGM_MacR6EON))).setImageResource(R.drawable.parametry_wod_caly_button);

				}else
				{
					String text = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON));
					try
					{
						int val = Integer.parseInt(text);
						if(val > 0 && val <= 0xFFFF)
						{
							EkranPowitStart.deviceSession.setParamEnabled("GM Address", true);
						}
						else
						{
							EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
						}
					}catch(Exception e)
					{
						EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
					}
				}

			}
			else
				EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
			// *************************************************************************************************************
			// *************************************************************************************************************
			// REGISTRATION_REPORT

			if( ( (ImageView)(findViewById(R.id.imgVEditMuliReportHourMacR6EON))).getTag().toString().equals(String.valueOf(
	                R.drawable.godzina_telefon_mod)))
			{
				// This check sits inside the "GM Address" install-key block, so without that key
				// the hours parameter keeps its earlier state.
				EkranPowitStart.deviceSession.setParamEnabled("Registration Report Hours",true);
			}
			else
				EkranPowitStart.deviceSession.setParamEnabled("Registration Report Hours",false);
		}
		// *************************************************************************************************************



		// Clear the install key so it is not written
		if (hasInstallKey("Install Key"))
			deviceSession.setParamEnabled("Install Key", false);
	}

	/**
	 * Only hides the welcome screen.
	 */
	protected void reloadScreen() {

		hideWelcomeScreen();
	}

	/**
	 * Opens the alarm-limit dialog with the current values, passing this activity as both context
	 * and listener. A missing record is passed as null, and a missing "Alarm Cfg" as -1.
	 */
	public void showAlarmSettings() {

		try {
			// A missing version extra gives 0.
			float dp_version = getIntent().getFloatExtra("DP_VERSION", 0);
			String model = getIntent().getStringExtra("TYP_URZ");
			DialogHelper.setFirmwareVersion(dp_version);
			DialogHelper.setDeviceModel(model);
			DialogHelper.showAlarmLimitsDialog(getString(R.string.alarmyTyt),
					deviceSession.getParamRecord("Leakage Threshold")!=null?deviceSession.getParamRecord("Leakage Threshold").getString():null,
					deviceSession.getParamRecord("Q Min")!=null?deviceSession.getParamRecord("Q Min").getString():null,
					deviceSession.getParamRecord("Q Max")!=null?deviceSession.getParamRecord("Q Max").getString():null,
					deviceSession.getParamRecord("Pw Min")!=null?deviceSession.getParamRecord("Pw Min").getString():null,
					deviceSession.getParamRecord("Pw Max")!=null?deviceSession.getParamRecord("Pw Max").getString():null,
					deviceSession.getParamRecord("Paw Min")!=null?deviceSession.getParamRecord("Paw Min").getString():null,
					deviceSession.getParamRecord("Paw Max")!=null?deviceSession.getParamRecord("Paw Max").getString():null,
					deviceSession.getParamRecord("Alarm Cfg")!=null?deviceSession.getParamRecord("Alarm Cfg").getInt():-1,null,
					null, null, null, null, null,
					null, null, null, null, null, null,
					null, this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header is the same in both branches. Only the current APN value depends on a session
	 * being present.
	 */
	public void showApnServiceDialog() {
		try {
			String header = null;
			String apnValue;
			// With no session the dialog opens with no current value.
			if(deviceSession != null)
			{
				header = getString(R.string.opcja_apn_serwis_tytul);
				// A missing "Update APN" record gives a null value for the dialog.
				apnValue = (deviceSession.getParamRecord("Update APN") == null ? null : deviceSession.getParamRecord("Update APN").getString());
			}
			else
			{
				header = getString(R.string.opcja_apn_serwis_tytul);
				apnValue = null;
			}
			DialogHelper.showServiceApnDialog(header, apnValue, this, this);
		}catch(Exception e) { e.printStackTrace();}
	}

	/**
	 * Builds up to three status lines, and a line is null when its record is missing. The
	 * temperature is shown as an int followed by a degree sign.
	 */
	public void showModemInfo() {

		try {
			// The "ID" extra is shown as the identifier, or null when it is absent.
			String serial = getIntent().getStringExtra("ID");
			String[] paramsToShow = {
					deviceSession.getParamRecord("Battery Lvl")!=null?"Battery levl: " + deviceSession.getParamRecord("Battery Lvl").getString():null,
					deviceSession.getParamRecord("CSQ")!=null?"CSQ: " + deviceSession.getParamRecord("CSQ").getString():null,
					deviceSession.getParamRecord("Modem Temp.")!=null?"Modem Temp.: " + deviceSession.getParamRecord("Modem Temp.").getInt() + " \u00b0C":null
			};

			DialogHelper.showInfoDialog(getString(R.string.identyfikator), serial == null ? null : ("" + serial), paramsToShow, this, this);
		}catch(Exception e) {e.printStackTrace(); }
	}

/**
 * Opens the password dialog with the stored serial number. Any failure, such as a missing record,
 * is caught and nothing is shown.
 */
public void showSerialNumber() {
	try { 
    DialogHelper.showPasswordDialog(deviceSession.getParamRecord("Serial Number").getString(), this, this);}
	catch(Exception e) 
	{
		
	}
}

/**
 * The erase dialog is told whether the device has an "Install Key".
 */
public void showResetDialog() {
	
	String currProg = getString(R.string.kasowanie);
    boolean isInstall = false;
	
	if(hasInstallKey("Install Key"))
    {
    	isInstall = true;
    }
	
	DialogHelper.showEraseDialog(currProg, isInstall, this, this);
}

	/**
	 * A missing record opens the dialog with 0.
	 */
	public void showFlowmeterDialog() {
			try {
				DialogHelper.showFlowmeterDialog(getString(R.string.opcja_obsluga_przeplywomierzy_tytul), 
					(BluetoothConnectActivity.deviceSession.getParamRecord("Flowmeter On/Off") != null) ? 
						BluetoothConnectActivity.deviceSession.getParamRecord("Flowmeter On/Off").getByte() : (byte) 0, this, this);
			} catch(Exception exc) {
				exc.printStackTrace();	
			}
	}

	/**
	 * A missing "Limit OC" record opens the dialog with 0.0.
	 */
	public void showLimitOcDialog() {
		try {
			DialogHelper.showLimitOcDialog(getString(R.string.opcja_limit_oc), 
					(BluetoothConnectActivity.deviceSession.getParamRecord("Limit OC") != null) ? 
							BluetoothConnectActivity.deviceSession.getParamRecord("Limit OC").getFloat() : 0.0f, this, this);
		} catch(Exception exc) {
			exc.printStackTrace();
		}	
	}

	@Override
	protected void writeSetting(byte command) {
		
	}

	/**
	 * Field 0x02 selects a weekday and maps 0 to position 7, so a stored 0 and a stored 7 show the
	 * same entry. Field 0x03 selects a month day, whose position equals the day. Any other field
	 * changes nothing.
	 */
	protected void setSpinnerSelection(byte field, byte num) {
		switch(field) {
			case 0x02: // dzien tygodnia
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

	/**
	 * Queues the erase option, and the install key when asked, through setOption. It then starts a
	 * programming thread only when something is enabled.
	 */
	@Override
	protected void setFlag(byte flag, boolean enable) {
		if (mode.equals("demo")) 
			return;
		
		try {
			setOption(flag, enable);

			if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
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

	/**
	 * Both fields are rewritten when either coordinate is non-zero and differs from its field,
	 * because && binds tighter than ||. Example: longitude 0.0 with a new latitude 52.1 still
	 * writes both, putting "0.0" in the longitude field.
	 */
	@Override
	public void onCoordinates(double latitude, double longitude) {
		String latitudeStr = String.valueOf(latitude);
		String longitudeStr = String.valueOf(longitude);
		if(!((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getText().toString().equals(longitudeStr)
				&& longitude != 0.0
				|| !((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).getText().toString().equals(latitudeStr)
				&& latitude != 0.0) {
			setLongitude(longitudeStr);
			setLatitudeText(latitudeStr);
		}
	}

	/**
	 * With a "Limit OC" install key, queues the given float as that parameter and enables it.
	 * Without the key nothing is queued.
	 */
	@Override
	public void setVersion(float version) throws ProtocolException {
		reloadScreen();
		
		if(hasInstallKey("Limit OC")) {
			final float ver = version;
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Limit OC", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return ver;	
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Limit OC", true);
		}
	}

	/**
	 * Divides the stored weight by 1000, formats it with the unit label and selects the spinner
	 * item with that text. Example: 1500 becomes 1.5 before formatting.
	 */
	protected void setImpulseWeightText(long weight) {
		float val = (float)weight / 1000.0f;
		
		String valStr = Parameter.formatFloat(val) + " " +
    		getString(R.string.m3_na_imp);

		// W wersji polskiej tekst wagi moze sie roznic od pozycji
		// na liscie spinnera o spacje.
		if(val == 1000.0f) {
			// For a value of 1000.0, the second byte of the built text is compared with the second
			// byte of the item at position 1, and the item's own text is used when they differ.
			Spinner sp = ((Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON));
			String tmp = sp.getItemAtPosition(1).toString();
			byte[] tmp1 = valStr.getBytes();
			byte[] tmp2 = tmp.getBytes();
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

	/**
	 * Each limit that is non-null is queued with a ValueSource returning it and then enabled, and
	 * each null limit is disabled. An alarmCfg below 0, as showAlarmSettings passes for a missing
	 * record, disables "Alarm Cfg". Any other value is sent with FLAG_DEFAULT ORed in.
	 */
	protected void saveLeakageSettings(final String leakageThreshold,
								   final String qMin, final String qMax,
								   final String pwMin, final String pwMax,
								   final String pawMin, final String pawMax,
								   final int alarmCfg) throws ProtocolException {
		reloadScreen();
		
		if(leakageThreshold != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Leakage Threshold", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return leakageThreshold;	
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Leakage Threshold", true);	
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Leakage Threshold", false);

		if(qMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Q Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return qMin;	
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Q Min", true);	
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Q Min", false);
		
		if(qMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Q Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return qMax;	
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Q Max", true);	
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Q Max", false);
		
		if(pwMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Pw Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pwMin;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Pw Min", true);	
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Pw Min", false);
		
		if(pwMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Pw Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pwMax;	
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Pw Max", true);	
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Pw Max", false);
		
		if(pawMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Paw Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pawMin;	
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Paw Min", true);	
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Paw Min", false);
		
		if(pawMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Paw Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pawMax;	
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Paw Max", true);	
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Paw Max", false);
		
		if(alarmCfg >= 0) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return (alarmCfg | DialogHelper.FLAG_DEFAULT);	
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", true);	
		}
		else
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);	
	}

	/**
	 * Outside demo mode, queues the limits through saveLeakageSettings. It starts a silent
	 * programming thread when anything is enabled and shows the no-parameters message otherwise.
	 */
	@Override
	public void sendLeakageAlarms(final String leakThreshold, final String qMin,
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
		
		if(mode.equals("demo")) 
			return;
		
		try {
			saveLeakageSettings(leakThreshold, qMin, qMax, pwMin, pwMax,
								pawMin, pawMax, alarmCfg);
			
			if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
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

	/**
	 * A missing record opens the dialog with 0.
	 */
	public void showReportRepeatCycleDialog() {
		try {
			DialogHelper.showFirstByteLimitDialog(getString(R.string.opcja_report_repeat_cycle), 
					(BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Cycle") != null) ? 
							BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Cycle").getByte() : (byte) 0, this, this);
		} catch(Exception exc) {
			exc.printStackTrace();
		}	
	}

	/**
	 * A missing record opens the dialog with 0.
	 */
	public void showReportRepeatNumberDialog() {
		try {
			DialogHelper.showSecondByteLimitDialog(getString(R.string.opcja_report_repeat_number), 
					(BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Number") != null) ? 
							BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Number").getByte() : (byte) 0, this, this);
		} catch(Exception exc) {
			exc.printStackTrace();
		}	
	}

/**
 * Queues the clock task, then starts a programming thread if anything is enabled. A
 * ProtocolException from writeClock reaches the caller.
 */
public void syncParams() throws ProtocolException {
	if(mode.equals("demo")) return;
	
	writeClock();
	
	if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
		ProgrammingThread programmingThread = new ProgrammingThread();
		programmingThread.start();
	}
	else {
		DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
	}
}

/**
 * Returns every field icon to its plain drawable and clears its tag. It also clears each text
 * field's tag, so TagRestoreFocusListener captures a fresh original on the next focus. Optional
 * icons are reset only under the same conditions used elsewhere.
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
	
	
	// Same DEVICE_INFO_GAS_CONN rule as in clearDevice.
	String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

	if(gasConn != null) {
	
		if(gasConn.equals("EM")) {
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

    /**
     * Restores the fields for schedule tabPosition from preferences: 2 the weekday, 3 the month
     * day, 4 the report hour and the interval text. Other positions change nothing. Stored values
     * are strings parsed with Integer.valueOf, with "0" as the default.
     */
    protected void restoreSpinnerFromPrefs(int tabPosition) {
        Spinner spiner;
        SharedPreferences prefs;
        String key;

        switch (tabPosition) {
            case 2:
                spiner = (Spinner) findViewById(R.id.spinDniTygodniaMacR6EON); prefs = preferences; key="dzientygMacR6EON";
                break;
            case 3:
                spiner = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON); prefs = preferences; key="dzienmiesMacR6EON";
                break;
            case 4:
                spiner = (Spinner) findViewById(R.id.spinReportHourMacR6EON);
                // Example: a stored "7" selects report-hour position 7, which shows "7".
                String sH = preferences.getString("godzwysMacR6EON", "0");
                spiner.setSelection(Integer.valueOf(sH));
                TextView eText = (TextView) findViewById(R.id.etxtReportIntervalMacR6EON);
                eText.setText(preferences.getString("interwalrepMacR6EON", ""));
                return;
            default:
                return;
        }

        String ses = prefs.getString(key, "0");
        spiner.setSelection(Integer.valueOf(ses));
    }

    /**
     * Left empty, so messages passed to showError are not shown.
     */
    @Override
    protected void showError(String message) {
        // Do nothing
    }

    /**
     * Outside demo mode, queues "Limit OC" through setVersion and starts a programming thread when
     * anything is enabled.
     */
    public void onSyncRequested(float ver) {
        if (!mode.equals("demo")) {
            try {
                setVersion(ver);
                if (BluetoothConnectActivity.deviceSession.countEnabled() != 0)
                    new ProgrammingThread().start();
                else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setDeviceTypeText(String text) {
        TextView vTypUr = (TextView) findViewById(R.id.txtVTypUrzMacR6EON);
        vTypUr.setText(text);
    }

    /**
     * Loads each field's starting icon. The gas and GM address icons load only under the
     * conditions that create their rows.
     */
    @Override
    protected void initViews() {
        loadImageInto(R.drawable.pasek_fioletowy_gorny, (ImageView) findViewById(R.id.imgVPasekFioletowyMacR6EON));
        loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON));
        loadImageInto(R.drawable.waga_impulsu_gazomierza, (ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON));
        loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVDlugoscGeograficzna));
        loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVSzerokoscGeograficzna));
        loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerWodMacR6EON));
        loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON));
        loadImageInto(R.drawable.pin_caly_button, (ImageView) findViewById(R.id.imgVEditPINMacR6EON));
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
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (connType != null) {
            if (connType.equals("EM"))
                loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON));
            loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerGazMacR6EON));
        }
        if (hasInstallKey("GM Address"))
            loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVAdresGM_MacR6EON));
    }

    /**
     * Writes the message into the change-password field, so savePassword's showMessage("") empties
     * that field.
     */
    @Override
    protected void showMessage(String message) {
        EditText et = (EditText) findViewById(R.id.etxtZmHasloMacR6EON);
        et.setText(message);
    }

    protected void setGmAddressText(int addr) {
        EditText editTekst = (EditText) findViewById(R.id.etxtAdresGM_MacR6EON);
        editTekst.setText(Integer.toString(addr));
    }

    protected void setReportHourSelection(byte sel) {
        Spinner spin = (Spinner) findViewById(R.id.spinReportHourMacR6EON);
        spin.setSelection((int) sel);
    }

    // Bit i of the mask selects report hour i
    protected void setMultiReportHours(int hours) {
        String dis = "";
        if (hours > 0) {
            // Bit i of the mask maps to hour i. For example, a mask of 5 (binary 101) checks hours
            // 0 and 2 and shows "0; 2; ". Bits at or above checkedItems.length are ignored. A mask of zero
            // or less, including one with bit 31 set, counts as no hours.
            for (int i = 0; i < checkedItems.length; i++) {
                if ((hours & (1 << i)) != 0) {
                    dis += Integer.toString(i) + "; ";
                    checkedItems[i] = true;
                } else checkedItems[i] = false;
            }
            TextView tvMultiReportHours = (TextView) findViewById(R.id.tvMultiReportHourMacR6EON);
            tvMultiReportHours.setText(dis);
        } else {
            TextView tvMultiReportHours = (TextView) findViewById(R.id.tvMultiReportHourMacR6EON);
            tvMultiReportHours.setText(getString(R.string.brak));
            for (int i = 0; i < checkedItems.length; i++)
                checkedItems[i] = false;
        }
    }

    /**
     * The byte is shown in decimal: 6 shows "6".
     */
    protected void setReportIntervalText(byte interval) {
        TextView editTekst = (TextView) findViewById(R.id.etxtReportIntervalMacR6EON);
        editTekst.setText(interval + "");
    }

    /**
     * Maps a device code to a connection-type item: 0, 1 or 3 select item 1, 2 selects item 0, and
     * anything else selects item 2. The loadData callback goes the other way through MODE_CODES,
     * where item 0 sends 2 and item 1 sends 3.
     */
    protected void setConnectionType(byte connType) {
        int sel = 2;
        if ((connType == 3) || (connType == 0) || (connType == 1))
            sel = 1;
        else if (connType == 2)
            sel = 0;
        Spinner spin = (Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON);
        ViewUtils.selectSpinnerItem(spin, getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[sel]);
    }

    /**
     * A state at or past the end of the option list falls back to position 0.
     */
    protected void setTimeOptionSelection(byte state) {
        if (state < getResources().getStringArray(R.array.SspinOpcjaCzasMacR6EON).length)
            ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON)).setSelection(state);
        else
            ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON)).setSelection(0);
    }

    /**
     * Any non-zero value checks the box. setupListeners passes the hour mask, so a mask with any
     * hour set checks it.
     */
    protected void setAutoSendChecked(int zaznaczono) {
        CheckBox ze = (CheckBox) this.findViewById(R.id.chkBAutomWyslDGMacR6EON);
        ze.setChecked((zaznaczono != 0));
    }

    /**
     * A null or empty password leaves the password field unchanged.
     */
    @Override
    protected void setPassword(String password) {
        if ((password != null) && (!password.equals(""))) {
            EditText editTekst = (EditText) findViewById(R.id.etxtHasloMacR6EON);
            editTekst.setText(((String) password));
        }
    }

    protected void setScheduleSelection(byte option) {
        Spinner spin = (Spinner) findViewById(R.id.spinHarmonogramMacR6EON);
        spin.setSelection(option);
    }

    /**
     * For selector 2, spinner value 0 maps to 7 and other values pass through. Selector 3 passes
     * the value through, and any other selector gives 0. Example: (2, 0) gives 7 and (2, 3) gives
     * 3.
     */
    protected int mapConnectionValue(byte sel, byte spin) {
        int conx = 0;
        switch (sel) {
            case 2: if(spin==0) {conx=7;} else {conx=spin;} break;
            case 3: conx=spin; break;
        }
        return conx;
    }

    /**
     * Rebuilds the hour label from checkedItems after the dialog's OK button. Example: hours 1 and
     * 5 checked shows "1; 5; ", and with nothing checked the "brak" string is shown.
     */
    protected void showSelectedReportHours() {
        String dis = "";
        // This loops over choiceLabels.length but indexes checkedItems, so both arrays must have the same length or
        // an index error follows.
        for (int i = 0; i < choiceLabels.length; i++)
            if (checkedItems[i])
                dis += Integer.toString(i) + "; ";
        if (dis.length() > 0) {
            TextView tvMultiReportHours = (TextView) findViewById(R.id.tvMultiReportHourMacR6EON);
            tvMultiReportHours.setText(dis);
        } else {
            TextView tvMultiReportHours = (TextView) findViewById(R.id.tvMultiReportHourMacR6EON);
            tvMultiReportHours.setText(getString(R.string.brak));
        }
    }

    @Override
    protected void displayStatus(String message) {
    }

    /**
     * When the "Erasing" install key exists, queues op as that parameter and enables it only for
     * op above 0. With setParam true, "Install Key" is updated from the encoded receivedData and
     * extraData with a value of 0, then enabled.
     */
    @Override
    public void setOption(byte op, boolean setParam) throws ProtocolException {
        reloadScreen();
        if(hasInstallKey("Erasing")) {
            BluetoothConnectActivity.deviceSession.addParamWithCallback("Erasing", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return op;
                }
            });
            if(op>0) {
                EkranPowitStart.deviceSession.setParamEnabled("Erasing", true);
            }
            else {
                EkranPowitStart.deviceSession.setParamEnabled("Erasing", false);
            }
        }

        if(setParam) {
            BluetoothConnectActivity.deviceSession.updateParam("Install Key", -1, "INSTALL", CodecUtils.encode(receivedData, extraData), new ValueSource() {
                @Override
                public Object getValue() {
                    return 0;
                }
            });
            EkranPowitStart.deviceSession.setParamEnabled("Install Key", true);
        }
    }

    /**
     * Float division: 4 gives 0.25, and 0 gives positive infinity.
     */
    protected float reciprocal(int value) {
        return 1.0f/(float)value;
    }

    /**
     * For "EM" devices, "Pulse Inputs Status" is turned off so it is not resent. The given text is
     * then queued as "Update APN".
     */
    @Override
    protected void saveApnSettings(final String pars) throws ProtocolException {
        reloadScreen();
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (connType!=null)
            if (connType.equals("EM"))
                EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
        BluetoothConnectActivity.deviceSession.addParamWithCallback("Update APN", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return pars;
            }
        });
        EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);
    }

    /**
     * Outside demo mode, queues the repeat number and starts a programming thread when anything is
     * enabled. A ProtocolException is only printed.
     */
    public void runRepeatNumberSend(byte repNr) {
        if (!mode.equals("demo")) {
            try {
                sendRepeatNumber(repNr);
                if (BluetoothConnectActivity.deviceSession.countEnabled() != 0)
                    new ProgrammingThread().start();
                else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Outside demo mode, queues the repeat cycle and starts a programming thread when anything is
     * enabled.
     */
    public void runRepeatCycleSend(byte repCycle) {
        if (!mode.equals("demo")) {
            try {
                sendRepeatCycle(repCycle);
                if (BluetoothConnectActivity.deviceSession.countEnabled() != 0)
                    new ProgrammingThread().start();
                else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Outside demo mode, every device error shows the same no-parameters message whatever the
     * code.
     */
    @Override
    public void onDeviceError(int code) {
        if (!mode.equals("demo"))
            DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
    }

    /**
     * Turns off "Report Repeat Number" so that only the cycle goes out in this run.
     * sendRepeatNumber does the reverse.
     */
    protected void sendRepeatCycle(final byte repCycle) throws ProtocolException {
        reloadScreen();
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (connType!=null)
            if (connType.equals("EM"))
                EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
        EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Number", false);
        BluetoothConnectActivity.deviceSession.addParamWithCallback("Report Repeat Cycle", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return repCycle;
            }
        });
        EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Cycle", true);
    }

    /**
     * Mirror of sendRepeatCycle: the cycle is turned off and the number queued. The parameter
     * named repCycle carries the repeat number.
     */
    protected void sendRepeatNumber(final byte repCycle) throws ProtocolException {
        reloadScreen();
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (connType!=null)
            if (connType.equals("EM"))
                EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
        EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Cycle", false);
        BluetoothConnectActivity.deviceSession.addParamWithCallback("Report Repeat Number", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return repCycle;
            }
        });
        EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Number", true);
    }

    /**
     * For "EM" devices, "Pulse Inputs Status" is turned off, then the flowmeter value is queued
     * and enabled.
     */
    protected void sendFlowmeterToggle(final byte value) throws ProtocolException {
        reloadScreen();
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (connType!=null)
            if (connType.equals("EM"))
                EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
        BluetoothConnectActivity.deviceSession.addParamWithCallback("Flowmeter On/Off", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return value;
            }
        });
        EkranPowitStart.deviceSession.setParamEnabled("Flowmeter On/Off", true);
    }

    /**
     * Outside demo mode, queues the flowmeter value and starts a programming thread when anything
     * is enabled.
     */
    public void runFlowmeterSend(byte value) {
        if (!mode.equals("demo")) {
            try {
                sendFlowmeterToggle(value);
                if (BluetoothConnectActivity.deviceSession.countEnabled() != 0)
                    new ProgrammingThread().start();
                else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
    }

    //ustawia wartosci otrzymanych od urzadzenia parametrow
    @Override
    protected void setupListeners(){
        // Copies the session's parameter records into the form. During setup it runs before
        // refreshScreen adds the text watchers, so filling the form does not mark fields as
        // edited. A missing record raises an exception that goes to the error dialog, and fields
        // after it stay unfilled.
        try{

            //ustawia napis
            setDeviceTypeText(getIntent().getStringExtra("TYP_URZ"));

            //Wypelnia pole "nrFab" dana z urzadzenia
            setSerialNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString());

            //ustawia pole Data/Czas
            setDeviceTime(BluetoothConnectActivity.deviceSession.getParamRecord("Date/Time").getString());

            //Czyta wskazania z paramteru "V"
            setMeterValue(BluetoothConnectActivity.deviceSession.getParamRecord("V").formatValue(2));
            setLongitude(BluetoothConnectActivity.deviceSession.getParamRecord("Longitude").getString());
            setLatitudeText(BluetoothConnectActivity.deviceSession.getParamRecord("Latitude").getString());

            if (hasInstallKey("Watermeter S/N"))
            {
                setWaterMeterSerial(BluetoothConnectActivity.deviceSession.getParamRecord("Watermeter S/N").getString());
            }
            if (hasInstallKey("Watermeter Overlay S/N"))
            {
                setOverlaySerialNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Watermeter Overlay S/N").getString());
            }
            if (hasInstallKey("Hs"))
            {
                setHsValue(BluetoothConnectActivity.deviceSession.getParamRecord("Hs").getString());
            }

            // The stored weight is converted and matched against the spinner items in
            // setImpulseWeightText.
            setImpulseWeightText(BluetoothConnectActivity.deviceSession.getParamRecord("imp LF").getLong());
            if(hasInstallKey("Pulse Inputs Status"))
                setConnectionType(BluetoothConnectActivity.deviceSession.getParamRecord("Pulse Inputs Status").getByte());


            if (hasInstallKey("Gasmeter S/N"))
            {
                setGasMeterSerial(BluetoothConnectActivity.deviceSession.getParamRecord("Gasmeter S/N").getString());
            }

            //ustawia wartości APN
            setApnText(BluetoothConnectActivity.deviceSession.getParamRecord("APN").getString());

            setNtpServerText(BluetoothConnectActivity.deviceSession.getParamRecord("NTP Server").getString());
            setServerAddress2(BluetoothConnectActivity.deviceSession.getParamRecord("Data Server Address").getString());
            // Schedule 4 fills the report-hour spinner and the interval field. Every other
            // schedule puts "Report Day" on a day spinner and "Report Hour" in the time field.
            byte schedType = BluetoothConnectActivity.deviceSession.getParamRecord("Schedule Type").getByte();   //ustawia harmonogram wysyłki
            setScheduleSelection(schedType);

            if (schedType == 4) {
                setReportHourSelection(BluetoothConnectActivity.deviceSession.getParamRecord("Report Hour").getByte());
                setReportIntervalText(BluetoothConnectActivity.deviceSession.getParamRecord("Report Day").getByte());
            }
            else {
                setSpinnerSelection(schedType, BluetoothConnectActivity.deviceSession.getParamRecord("Report Day").getByte());
                setHourText(BluetoothConnectActivity.deviceSession.getParamRecord("Report Hour").getString());
            }

            setTimeOptionSelection(BluetoothConnectActivity.deviceSession.getParamRecord("Time Auto Change").getByte());
            // The same hour mask both checks the auto-send box and fills the hour list.
            setAutoSendChecked(BluetoothConnectActivity.deviceSession.getParamRecord("Registration Report Hours").getInt());
            setMultiReportHours(BluetoothConnectActivity.deviceSession.getParamRecord("Registration Report Hours").getInt());

            // The hour rows become visible only with the install key, a checked box and the
            // section expanded.
            if (hasInstallKey("Registration Report Hours") ){
                if (((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()  ){
                    if (active) {
                        ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
                        ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
                    }  //raczej tu nie wejdzie --active jest ustawione od poczatku = true
                    else{
                        ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                        ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                    ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                }
            }
            if (hasInstallKey("GM Address") )
            {
                setGmAddressText(BluetoothConnectActivity.deviceSession.getParamRecord("GM Address").getInt());
            }

        }catch(Exception ex){
            DialogHelper.showErrorDialog(ex, this, 0);
        }
    }

    protected void setSerialNumber(String Nr_fab){
        //Wypelnia pole "nrFab" wartoscia z intentu
        if (getIntent().getStringExtra("") != null) {
            TextView nrFab = (TextView) findViewById(R.id.txtVNrFabrMacR6EON);
            nrFab.setText(getIntent().getStringExtra(""));
        }
    }

    protected void showStatus(String status) {
    }

    @Override
    protected void loadData(){
        // Registers every parameter with the session, mostly with a ValueSource that reads its
        // view at send time, so the value written is the one on screen then. Which parameters are
        // sent is decided later by programParameters and checkFormFields.
        try {

            // The session is given this activity before any parameter is added.
            BluetoothConnectActivity.deviceSession.setActivity(this);

            //ustawia tryb
            BluetoothConnectActivity.deviceSession.addParamWithCallback("Serv Menu", -1, new ValueSource() {
                @Override
                public Object getValue(){
                    return 0x05;
                }
            });

            BluetoothConnectActivity.deviceSession.addParamWithCallback("imp LF", R.id.spinWagaImpGazomMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    int idx = ((Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON)).getSelectedItemPosition();
                    // Spinner position 1 maps to POLL_DELAYS_MS[0] and position 3 to
                    // POLL_DELAYS_MS[2].
                    return Long.valueOf(POLL_DELAYS_MS[(idx - 1)]);
                }
            });

            String typeGas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

            // getStringExtra returns null when the extra is absent, which is treated as not "EM".
            if ("EM".equals(typeGas)) {
                BluetoothConnectActivity.deviceSession.addParamWithCallback("Pulse Inputs Status", R.id.spinTypPolaczeniaMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {
                        int idx = ((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6EON)).getSelectedItemPosition();
                        // Position 0 sends 2 and position 1 sends 3.
                        return Byte.valueOf(MODE_CODES[idx]);
                    }
                });
            }

            if (hasInstallKey("Gasmeter S/N"))
            {
                BluetoothConnectActivity.deviceSession.addParamQuiet("Gasmeter S/N", R.id.etxtNrSerGazMacR6EON);
            }

            // These parameters are bound to their field ids without a ValueSource.
            BluetoothConnectActivity.deviceSession.addParamQuiet("V", R.id.etxtLicznikMacR6EON);

            BluetoothConnectActivity.deviceSession.addParamQuiet("Longitude", R.id.etxtDlugoscGeograficzna);
            BluetoothConnectActivity.deviceSession.addParamQuiet("Latitude", R.id.etxtSzerokoscGeograficzna);

            if (hasInstallKey("Watermeter S/N"))
            {
                BluetoothConnectActivity.deviceSession.addParamWithCallback("Watermeter S/N", R.id.etxtNrSerWodMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {

                        // Empty text and the "-----" placeholder both send "0". Otherwise the
                        // field's Editable is returned as it is.
                        if(!ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("") &&
                                !ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("-----"))
                            return ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6EON.this).getText();
                        else
                            return "0";
                    }
                });
            }
            if (hasInstallKey("Watermeter Overlay S/N"))
            {
                BluetoothConnectActivity.deviceSession.addParamWithCallback("Watermeter Overlay S/N", R.id.etxtNrSerNaklMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {

                        if(!ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("") &&
                                !ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("-----") )
                            return ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6EON.this).getText();
                        else
                            return "0";
                    }
                });
            }
            if (hasInstallKey("Hs"))
            {
                BluetoothConnectActivity.deviceSession.addParamQuiet("Hs", R.id.etxtHSMacR6EON);
            }

            BluetoothConnectActivity.deviceSession.addParamQuiet("PIN", R.id.etxtPINMacR6EON);
            BluetoothConnectActivity.deviceSession.addParamQuiet("GM Pass", R.id.etxtZmHasloMacR6EON);

            // Same rule as the serial numbers: empty or "-----" sends "0".
            BluetoothConnectActivity.deviceSession.addParamWithCallback("APN", R.id.etxtAPNMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {

                    if(!ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("") &&
                            !ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("-----"))
                        return ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6EON.this).getText();
                    else
                        return "0";
                }
            });

            // Same empty-or-placeholder rule for the NTP server.
            BluetoothConnectActivity.deviceSession.addParamWithCallback("NTP Server", R.id.etxtSerwerNTPMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {

                    if(!ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("") &&
                            !ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("-----"))
                        return ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6EON.this).getText();
                    else
                        return "0";
                }
            });

            BluetoothConnectActivity.deviceSession.addParamQuiet("Data Server Address", R.id.etxtAdresSerwDMacR6EON);

            BluetoothConnectActivity.deviceSession.addParamWithCallback("Schedule Type", R.id.spinHarmonogramMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    return ((Spinner)findViewById(R.id.spinHarmonogramMacR6EON)).getSelectedItemPosition();
                }
            });

            // Bound to the weekday spinner and time field here. programParameters rebinds both to
            // the views of the chosen schedule.
            BluetoothConnectActivity.deviceSession.addParamQuiet("Report Day", R.id.spinDniTygodniaMacR6EON);
            BluetoothConnectActivity.deviceSession.addParamQuiet("Report Hour", R.id.etxtGodzinaMacR6EON);


            BluetoothConnectActivity.deviceSession.addParamWithCallback("Time Auto Change", R.id.spinOpcjaCzasMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    return ((Spinner)findViewById(R.id.spinOpcjaCzasMacR6EON)).getSelectedItemPosition();
                }
            });

            if (hasInstallKey("GM Address") )
            {
                // Non-numeric text and values above 0xffff both give 0. Example: "70000" sends 0,
                // "12" sends 12. The result is kept in the inherited errorCode field.
                BluetoothConnectActivity.deviceSession.addParamWithCallback("GM Address", -1, new ValueSource() {

                    @Override
                    public Object getValue() {

                        String adr_gm_txt = ViewUtils.findEditText(R.id.etxtAdresGM_MacR6EON, EkranProgramMacR6EON.this).getText().toString();
                        try{
                            errorCode = Integer.parseInt(adr_gm_txt);
                        }catch(Exception e){
                            //Kiedy nie ma liczby
                            errorCode = 0;
                        }
                        if(errorCode > 0xffff)errorCode = 0;

                        return errorCode;
                    }
                });
            }

            BluetoothConnectActivity.deviceSession.addParamWithCallback("Registration Report Hours", R.id.tvMultiReportHourMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // With the box unchecked, every hour is cleared and 0 is sent. Otherwise each
                    // checked hour i adds bit i: hours 0 and 2 give 1 + 4 = 5, the reverse of
                    // setMultiReportHours.
                    boolean checked = ((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked();
                if(checked == false){
                    for(int i = 0; i < checkedItems.length; i++){
                        checkedItems[i] = false;
                    }
                        return 0x00;

                    }
                else
                {
                    // kazda zaznaczona godzina to jeden bit maski
                    int hourAutoReport = 0;
                    for(int i = 0; i < checkedItems.length; i++){
                        if(checkedItems[i])
                        {
                            hourAutoReport += 1 << i;
                        }
                    }
                        return hourAutoReport;
                    }
                }
            });

            // "Install Key" is registered without a view. setOption supplies its value when asked.
            if (hasInstallKey("Install Key"))
            {
                BluetoothConnectActivity.deviceSession.addParamQuiet("Install Key", -1);
            }

        }catch(Exception e){
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    @Override
    protected void onProgrammingDone() {
        // runOnUiThread makes the view changes in savePassword run on the UI thread.
        final EditText etxtPass = (EditText)this.findViewById(R.id.etxtZmHasloMacR6EON);
        if (etxtPass.getText().length() > 0)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savePassword();    // wysyla haslo
                }
            });
        }
    }

    /**
     * Starts phone-number programming outside demo mode. A ProtocolException is shown in an error
     * dialog.
     */
    public void numerTelefonuInst(View view){
        try {

            if(!mode.equals("demo"))
                startPhoneProgramming();
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    /**
     * Sets the meter reading and moves the cursor to the end of the text.
     */
    protected void setMeterValue(String value) {
        EditText v = (EditText)findViewById(R.id.etxtLicznikMacR6EON);
        v.setText(value);
        v.setSelection(v.getText().length());
    }

    /**
     * Outside demo mode, gets the field list for the intent's DP version and starts
     * RefreshValuesTask with it. It shows a progress dialog that cannot be dismissed by back, and
     * its cancel button cancels the task.
     */
    public void odswiezWartosciParametrow(View view){
        String[] version;

        if(!mode.equals("demo"))
        {
            version = EkranPowitStart.fieldsForDeviceType(getIntent().getFloatExtra("DP_VERSION", 0.0f) + "");

            asyncTask = new RefreshValuesTask();

            AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
            alert.setTitle(getString(R.string.refresh_data));
            alert.setMessage(getString(R.string.reading_data))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.anuluj),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    asyncTask.cancel(true);
                                    dialog.cancel();
                                }
                            });


            // The task starts before the dialog is built. onPostExecute runs on the UI thread only
            // after this method returns, so alertDialog is set by the time refreshFinished
            // dismisses it.
            asyncTask.execute(new String[][]{version});
            // create alert dialog
            alertDialog = alert.create();
            // show it
            alertDialog.show();
        }

    }

    /**
     * Shows the hour rows only when the box is checked and the section is expanded. Unchecking
     * hides them and clears the hour list through setMultiReportHours(0).
     */
    public void onClickAutoWysylkaDanychLF(View view){

        if (((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()){
            if (active) {
                ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
                ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
            }  //raczej tu nie wejdzie --active jest ustawione od poczatku = true
            else{
                ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            }
        }
        else{
            ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            setMultiReportHours(0x00);
        }

    }

    /**
     * Builds the hour picker over choiceLabels and checkedItems, so the array already holds the
     * ticks when OK calls showSelectedReportHours.
     */
    @Override
    protected Dialog onCreateDialog(int Id){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.autorephour))
                .setMultiChoiceItems(choiceLabels, checkedItems, new MultiChoiceListener())
                .setPositiveButton("OK", new OkClickListener());
        return builder.create();
    }

    @Override
    public boolean onLongClick(View v){
        // Returning true consumes the long press after the context menu registered in readAll is
        // opened.
        openContextMenu(v);
        return true;
    }

    @Override
    protected void showDemoScreen(){
        try {


            // In demo mode the title gets " (Offline)" and the meter shows a sample reading.
            setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");

            EditText etxt = (EditText) findViewById(R.id.etxtLicznikMacR6EON);
            etxt.setText("12345.6");
            etxt.setSelection(etxt.getText().length());
        }catch(Exception ex){
            DialogHelper.showErrorDialog(ex, this, 0);
        }
    }

    /**
     * Sets the longitude text and moves the cursor to the end.
     */
    protected void setLongitude(String value) {
        EditText v = (EditText)findViewById(R.id.etxtDlugoscGeograficzna);
        v.setText(value);
        v.setSelection(v.getText().length());
    }

    public void pokazOpcjeDialog(View view)
    {
    	// The fragment is cancelable, and its options act on this activity.
    	OptionsDialogFragment ode = new OptionsDialogFragment();
    	ode.setCancelable(true);
    	ode.show(getSupportFragmentManager(), "");
    }

	/**
	 * Rozpoczyna programowanie urządzenia, o ile nie jest to tryb "demo"
	 */
	@Override
	public void programuj(View view) {
		// Demo mode never starts programming. A ProtocolException is shown in an error dialog.
		try {
			if(!mode.equals("demo"))
				startDeviceProgramming();
		} catch (ProtocolException e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	@Override
	protected void refreshScreen() {
		
		// Wskaźnik "Licznik gazomierza"
		((EditText) findViewById(R.id.etxtLicznikMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVLiczbGazomMacR6EON, R.drawable.licznik_gazomierza_caly_buttom_mod));
		((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setOnFocusChangeListener(new TagRestoreFocusListener());
		((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setTag(""); 
		// Wskaźnik "Długość geograficzna"
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVDlugoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnFocusChangeListener(new TagRestoreFocusListener());
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		// Wskaźnik "Nr serii urządzenia (wody - Watermeter S/N)"

		if(hasInstallKey("Watermeter S/N")){
			((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
			((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerWodMacR6EON, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).setTag("");
		}
		
		if(hasInstallKey("Watermeter Overlay S/N")){
			((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
			((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerNaklMacR6EON, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).setTag("");
		}

		// EditText dla szerokości geograficznej
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVSzerokoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnFocusChangeListener(new TagRestoreFocusListener());
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		
		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVWagaImpGazomMacR6EON, R.drawable.waga_impulsu_gazomierza_mod));

		((EditText) findViewById(R.id.etxtPINMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditPINMacR6EON, R.drawable.pin_caly_button_mod));
		
		if(hasInstallKey("Hs"))
		{
			((EditText) findViewById(R.id.etxtHSMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditHSMacR6EON, R.drawable.cieplo_spalania_mod));
			((EditText) findViewById(R.id.etxtHSMacR6EON)).setOnFocusChangeListener(new TagRestoreFocusListener());
			((EditText) findViewById(R.id.etxtHSMacR6EON)).setTag("");
		}

		((EditText) findViewById(R.id.etxtAPNMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtAPNMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAPNMacR6EON, R.drawable.adres_apn_mod));
		((EditText) findViewById(R.id.etxtAPNMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSerwerNTPMacR6EON, R.drawable.adres_ntp_mod));
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).setTag("");

		((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAdresSerwDanychMacR6EON, R.drawable.adres_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setTag("");
		((Spinner) findViewById(R.id.spinDniTygodniaMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienTygMacR6EON, R.drawable.harmonogram_wysylki_danych_mod));
		((Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienMiesMacR6EON, R.drawable.harmonogram_wysylki_danych_mod));
		((Spinner) findViewById(R.id.spinReportHourMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditReportHourMacR6EON, R.drawable.godzina_telefon_mod));
		((EditText) findViewById(R.id.etxtReportIntervalMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditReportIntervalMacR6EON, R.drawable.godzina_telefon_mod));
		
		((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditGodzinaMacR6EON, R.drawable.godzina_telefon_mod));
		((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setOnFocusChangeListener(new TagRestoreFocusListener());
		((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setTag("");
		((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditOpcjaCzasMacR6EON, R.drawable.opcja_synchronizacji_mod));

		((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgTypPolaczeniaMacR6EON, R.drawable.parametry_wod_caly_button_mod));
		if(hasInstallKey("Gasmeter S/N"))
		{
			((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerGazMacR6EON, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
			((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setTag("");
		}
		((EditText) findViewById(R.id.etxtZmHasloMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditZmHasloMacR6EON, R.drawable.haslo_caly_button_mod));

		if(hasInstallKey("GM Address"))
		{
			((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVAdresGM_MacR6EON, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).setOnFocusChangeListener(new TagRestoreFocusListener());
			((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).setTag("");
		}
		
		if(hasInstallKey("Registration Report Hours")){
			((TextView)findViewById(R.id.tvMultiReportHourMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditMuliReportHourMacR6EON, R.drawable.godzina_telefon_mod));
			((TextView)findViewById(R.id.tvMultiReportHourMacR6EON)).setOnClickListener(new ShowDialogClickListener());
		}
	
	}

	@Override
	public void initDemo() {
		// Applies the asset font to the device type, serial and date labels.
		Typeface czcionka = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
		((TextView) findViewById(R.id.txtVTypUrzMacR6EON)).setTypeface(czcionka);
		((TextView) findViewById(R.id.txtVNrFabrMacR6EON)).setTypeface(czcionka);
		((TextView) findViewById(R.id.txtVDataMacR6EON)).setTypeface(czcionka);
	}

	@Override
	protected void showResults(){
	}

	/**
	 * Metoda ustawia szerokość geograficzną i przesuwa kursor na koniec tekstu
	 */
	protected void setLatitudeText(String latitudeString) {
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setText(latitudeString);	
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().length());
	}

	/**
	 * Metoda ustawia "Nr serii urządzenia (gazu - Gasmeter S/N)"
	 */
	protected void setGasMeterSerial(String serialString) {
		((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setText(serialString);
	}

	/**
	 * Metoda ustawia "Nr serii urządzenia (wody - Watermeter S/N)"
	 */
	protected void setWaterMeterSerial(String serialString){
		((TextView) findViewById(R.id.etxtNrSerWodMacR6EON)).setText(serialString);
	}

	/**
	 * Oznacza zmodyfikowane i wypelnione pola jako zapisane oraz czysci
	 * znaczniki pol tekstowych
	 */
	@Override
	public void finishProgress() {
		// Each edited, non-empty field gets its saved icon and an empty tag, so checkFormFields
		// treats it as unedited until it changes again.
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON))
					.setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
			((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
			((ImageView) findViewById(R.id.imgVDlugoscGeograficzna))
					.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
			((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
					.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
		}

		// The serial-number icon goes to the saved state only when the device has the
		// "Watermeter S/N" key. Otherwise the icon and its tag stay marked as modified.
		if (hasInstallKey("Watermeter S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtNrSerWodMacR6EON)).equals("")) {
				// Zmiana obrazu
				((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");
			}
		}

		if (hasInstallKey("Watermeter Overlay S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtNrSerNaklMacR6EON)).equals("")) {
				// Zmiana obrazu
				((ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON)).setTag("");
			}
		}

		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON))
					.setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).setTag("");
		}

		// Gas fields exist only with a non-null DEVICE_INFO_GAS_CONN, and the connection type only
		// for "EM".
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		if (gasConn != null) {
			if ((gasConn.equals("EM")
					&& ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON)).getTag().toString()
							.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON)).equals(""))
					&& !ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON)).equals("----------")) {
				((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON)).setTag("");
			}

			if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6EON)).equals("")) {
				((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON)).setTag("");
			}
		}

		if (((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.pin_caly_button_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditPINMacR6EON))
					.setImageResource(R.drawable.pin_caly_button_zapis);
			((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.adres_apn_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtAPNMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditAPNMacR6EON))
					.setImageResource(R.drawable.adres_apn_zapis);
			((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.cieplo_spalania_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditHSMacR6EON))
					.setImageResource(R.drawable.cieplo_spalania_zapis);
			((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.adres_ntp_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtSerwerNTPMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON))
					.setImageResource(R.drawable.adres_ntp_zapis);
			((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.adres_serwera_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON))
					.setImageResource(R.drawable.adres_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinHarmonogramMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON))
					.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinDniTygodniaMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON))
					.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinDniMiesiacaMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON))
					.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinReportHourMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.opcja_synchronizacji_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON))
					.setImageResource(R.drawable.opcja_synchronizacji_zapis);
			((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setTag("");
		}

		// The GM address is committed under the same hasInstallKey rule, with the key "GM
		// Address".
		if (hasInstallKey("GM Address")) {
			if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON)).equals("")) {
				// Zmiana obrazu
				((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).setTag("");
			}
		}

		// The hour-list icon needs only its tag, with no text test.
		if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setTag("");
		}

		((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtHSMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtAPNMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).setTag("");
	}

	/**
	 * Toggles the extra-parameter section. When active, it hides the rows and shows the "more"
	 * image. Otherwise it shows them, keeps the hour rows only when auto-send is checked, and
	 * shows the "less" image. It flips active at the end.
	 */
	@Override
	public void zwinRozwReszteParamImg(View v) {
		final View tabLayResztaParam = (View) findViewById(R.id.tabLayResztaParamMacR6EON);
		final View tabRowAutoWysylkaDanych = (View) findViewById(R.id.tabRowAutoWysylkaDanychMacR6EON);
		final View tabRowNameMuliReportHour = (View) findViewById(R.id.tabRowNameMuliReportHourMacR6EON);
		final View tabRowMuliReportHour = (View) findViewById(R.id.tabRowMuliReportHourMacR6EON);

		if (active){
			tabLayResztaParam.setVisibility(View.GONE);
			tabRowAutoWysylkaDanych.setVisibility(View.GONE);
            tabRowNameMuliReportHour.setVisibility(View.GONE);
            tabRowMuliReportHour.setVisibility(View.GONE);
			((ImageButton)v).setImageResource(R.drawable.wiecej_parametrow);
		} else {
			tabLayResztaParam.setVisibility(View.VISIBLE);
			tabRowAutoWysylkaDanych.setVisibility(View.VISIBLE);
            tabRowNameMuliReportHour.setVisibility(View.VISIBLE);
            tabRowMuliReportHour.setVisibility(View.VISIBLE);
            // Hour rows are first made visible, then hidden again when auto-send is unchecked.
            if (((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()){
                tabRowNameMuliReportHour.setVisibility(View.VISIBLE);
                tabRowMuliReportHour.setVisibility(View.VISIBLE);
            } else {
                tabRowNameMuliReportHour.setVisibility(View.GONE);
                tabRowMuliReportHour.setVisibility(View.GONE);
            }
			((ImageButton)v).setImageResource(R.drawable.mniej_parametrow);
		}
		active = !active;
	}

	@Override
	protected void hideProgress() {
		try
		{
			// The guarded setters skip empty stored values, so a missing preference leaves the
			// field as read from the device.
			setApn				(preferences.getString("apnMacR6EON", ""));
			setNtpServer		(preferences.getString("ntpserwMacR6EON", ""));
			setServerAddress	(preferences.getString("serwdanychMacR6EON", ""));
			// The schedule is restored first so that restoreSpinnerFromPrefs and the hour-text
			// step follow it. Schedule 4 has no time field to fill.
			setScheduleSelection(Byte.valueOf(preferences.getString("harmustMacR6EON", Byte.toString((byte) 1))));
			final int spinSel = (int)((Spinner)findViewById(R.id.spinHarmonogramMacR6EON)).getSelectedItemPosition();
			restoreSpinnerFromPrefs(spinSel);

			if (spinSel != 4) {
				setHourTextAtEnd(preferences.getString("godzwysMacR6EON", ""));
            }

			setTimeOptionSelection(Byte.valueOf(preferences.getString("opcjaczasMacR6EON", Byte.toString((byte) 1))));
			final String password = preferences.getString("hasloMacR6EON", "4096");
			setPassword			(password);
			// An empty stored mask is read as "0", which clears every hour.
			final String reportRepeatInHour = preferences.getString("autogodzrapMacR6EON", "0") != null ? preferences.getString("autogodzrapMacR6EON", "0") : "0";
            setMultiReportHours	((Integer.valueOf(reportRepeatInHour.equals("") ? "0" : reportRepeatInHour)).intValue());

			// Unchecked auto-send always hides the hour rows. With it checked, the rows are hidden
			// while active is true and shown while it is false.
			if (isAutoSendChecked() == 0){
                ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            } else if (active){
                ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            } else {
                ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
                ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
            }
		}
		catch(Exception e)
		{
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	protected void setOverlaySerialNumber(String nrSer) {
		((TextView)findViewById(R.id.etxtNrSerNaklMacR6EON)).setText(nrSer);
	}

	/**
	 * Sets the APN text without the checks made in setApn. It is used for device values and
	 * placeholders.
	 */
	protected void setApnText(String apn) {
		((TextView)findViewById(R.id.etxtAPNMacR6EON)).setText(apn);
	}

	// Sets the APN only when the new value is non-empty and differs, keeping the cursor at the end
	protected void setApn(String apn) {
		// Example: a stored "" or a value equal to the field leaves the field and cursor
		// untouched.
		if (!apn.equals("") && !((TextView)findViewById(R.id.etxtAPNMacR6EON)).getText().toString().equals(apn)) {
			((TextView)findViewById(R.id.etxtAPNMacR6EON)).setText(apn);
			((EditText)findViewById(R.id.etxtAPNMacR6EON)).setSelection(((EditText)findViewById(R.id.etxtAPNMacR6EON)).getText().length());
		}
	}

	protected void setNtpServerText(String ntpServer) {
		((TextView)findViewById(R.id.etxtSerwerNTPMacR6EON)).setText(ntpServer);
	}

	// Sets the NTP server only when the new value is non-empty and differs, keeping the cursor at the end
	protected void setNtpServer(String ntpServer) {
		// Same guard as setApn, for the NTP server.
		if (!ntpServer.equals("") && !((TextView)findViewById(R.id.etxtSerwerNTPMacR6EON)).getText().toString().equals(ntpServer)) {
			((TextView)findViewById(R.id.etxtSerwerNTPMacR6EON)).setText(ntpServer);
			((EditText)findViewById(R.id.etxtSerwerNTPMacR6EON)).setSelection(((EditText)findViewById(R.id.etxtSerwerNTPMacR6EON)).getText().length());
		}
	}

	protected void setHsValue(String hsValue)
	{
		((TextView)findViewById(R.id.etxtHSMacR6EON)).setText(hsValue);
	}

	@Override
	protected void setupDemo() {
			// startSetupMode calls this first, so every later findViewById finds its view.
			setContentView(R.layout.activity_programowanie_macr6eon);
	}

	@Override
	protected void resetScreen() {
		// Optional rows are made visible only for the install keys the device reports.
		if (hasInstallKey("Watermeter S/N")){
			((TableRow)findViewById(R.id.tableRowTvNrSerWodMacR6EON)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.tableRowEtNrSerWodMacR6EON)).setVisibility(View.VISIBLE);
		}

		if (hasInstallKey("Watermeter Overlay S/N")) {
			((TableRow)findViewById(R.id.tableRowTvNrSerNaklMacR6EON)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.tableRowEtNrSerNaklMacR6EON)).setVisibility(View.VISIBLE);
		}

		if (hasInstallKey("Hs")) {
			((TableRow)findViewById(R.id.tableRowHSMacR6EON)).setVisibility(View.VISIBLE);
		}

		// A missing DEVICE_INFO_GAS_CONN extra counts as not "EM". The connection-type rows need
		// both "EM" and the pulse-input feature.
		if ("EM".equals(this.getIntent().getStringExtra("DEVICE_INFO_GAS_CONN"))) {
			if (hasInstallKey("Pulse Inputs Status")) {
				((TableRow)findViewById(R.id.tableRowTvTypPolaczeniaMacR6EON)).setVisibility(View.VISIBLE);
				((TableRow)findViewById(R.id.tabRowTypPolaczeniaSpinMacR6EON)).setVisibility(View.VISIBLE);
			}
		}

		if (hasInstallKey("Gasmeter S/N")) {
			((TableRow)findViewById(R.id.tableRowTvNrSerGazMacR6EON)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.tableRowEtNrSerGazMacR6EON)).setVisibility(View.VISIBLE);
		}

		if (hasInstallKey("GM Address")) {
			((TableRow)findViewById(R.id.tableRowTvAdresGM_MacR6EON)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.tableRowEtAdresGM_MacR6EON)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Outside demo mode, reloads the form from stored preferences through hideProgress.
	 */
	public void wartosciParametrow(View v) {
		if (mode != null && !mode.equals("demo"))
			hideProgress();
	}

	@Override
	protected void startSetupMode() {
		// The order matters. The layout comes first, then optional rows, icons, fonts and number
		// format, then the spinner adapters before the device values, the parameter bindings, and
		// finally the watchers, the APN fallback and the long-press menus.
		setupDemo();
		resetScreen();
		initViews();
		initDemo();
		initDecimalFormat();
		
		setTitleFromIntent();

		setupListeners();
		loadData();
		refreshScreen();
		loadApnIfEmpty();
		readAll();
		
		// Binds the AsystentPolaczenia service and listens for "asystent" broadcasts once the form
		// is ready.
		bindService(new Intent(this, AsystentPolaczenia.class), serviceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(broadcastReceiver, new IntentFilter("asystent"));
	}

	@Override
	protected void openSettingsScreen() {
		startActivity(new Intent(this, UstawieniaMacR6EON.class));
	}

	/**
	 * Sets the data server address unconditionally when it is read from the device.
	 * setServerAddress is the guarded version used for preferences.
	 */
	protected void setServerAddress2(String serverAddress) {
		((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setText(serverAddress);
	}

	/**
	 * List positions 0 to 9 map to the actions below, and any other position does nothing. The
	 * negative button only dismisses the dialog.
	 */
	@SuppressLint("ValidFragment")
	public class OptionsDialogFragment extends android.support.v4.app.DialogFragment {

		int selectedOption = -1;
		
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.opcje);
			builder.setItems (R.array.selectOpcjeMacR6EON, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int i) {
					switch(i) {
					case 0:
						enterInstallKey();
						break;
					case 1:
						showModemInfo();
						break;
					case 2:
						// A null exitListener means GPS tracking is off, so this option toggles it.
						// If GPS is disabled, the settings dialog is shown and the service is
						// dropped, so the next tap retries from scratch.
						if (exitListener == null) {
							exitListener = new GpsLocationService(EkranProgramMacR6EON.this);
							exitListener.setActivity(EkranProgramMacR6EON.this);
							if (!exitListener.isGpsEnabled()) {
								exitListener.showGpsSettingsDialog();
								exitListener = null;
								return;
							}
							Toast.makeText(getApplicationContext(), OptionsDialogFragment.this.getString(R.string.gps_enable), Toast.LENGTH_LONG).show();
						} else {
							exitListener.stopLocationUpdates();
							exitListener = null;
							Toast.makeText(getApplicationContext(), OptionsDialogFragment.this.getString(R.string.gps_disable), Toast.LENGTH_LONG).show();
						}
						break;
					case 3:
						try {
							// A ProtocolException from syncParams is only printed here.
							syncParams();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						break;
					case 4:
						try {
							if (!mode.equals("demo")) {
								startPhoneProgramming();
							}
						}
						catch(ProtocolException ex)
						{
							DialogHelper.showErrorDialog(ex, EkranProgramMacR6EON.this, 0);
						}
						break;
					case 5:
						showApnServiceDialog();
						break;
					case 6:
						// Option 6 needs both the "OC" extra and a "Limit OC" install key.
						// Otherwise the unavailable message is shown.
						String deviceInfoOc = getIntent().getStringExtra("DEVICE_INFO_OC");
						if (deviceInfoOc != null && deviceInfoOc.equals("OC")) {
							if (hasInstallKey("Limit OC")) {
								showLimitOcDialog();
							} else {
								DialogHelper.showMessageNoButtons(OptionsDialogFragment.this.getString(R.string.configuration_unavailable), EkranProgramMacR6EON.this);
							}
						} else{
							DialogHelper.showMessageNoButtons(OptionsDialogFragment.this.getString(R.string.configuration_unavailable), EkranProgramMacR6EON.this);
						}
						break;
					case 7:
						// Options 7 and 8 open their dialogs only when the matching install key
						// exists.
						if (hasInstallKey("Report Repeat Cycle")) {
							showReportRepeatCycleDialog();
						} else{
							DialogHelper.showMessageNoButtons(OptionsDialogFragment.this.getString(R.string.configuration_unavailable), EkranProgramMacR6EON.this);
						}
						break;
					case 8:
						if (hasInstallKey("Report Repeat Number")) {
							showReportRepeatNumberDialog();
						} else{
							DialogHelper.showMessageNoButtons(OptionsDialogFragment.this.getString(R.string.configuration_unavailable), EkranProgramMacR6EON.this);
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
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OptionsDialogFragment.this.dismiss();
				}
			});

		    return builder.create();
        }
    }

	/**
	 * Returns the password field text, which writeClock passes to writeDateTime. savePassword
	 * keeps this field up to date.
	 */
	@Override
	protected String getProgramData() {
		final EditText pass = (EditText)findViewById(R.id.etxtHasloMacR6EON);
		return pass.getText().toString();
	}

	/**
	 * Reads the device's values off the UI thread, then refreshes the form on the UI thread. The
	 * result is "OK" or "ERROR".
	 */
	public class RefreshValuesTask extends AsyncTask<String[], Void, String> {
		protected String doInBackground(String[]... deviceConfigs) {
			return refreshValues(deviceConfigs);
		}

		protected String refreshValues(String[]... deviceConfigs) {
			String result = "OK";
			
			if (!mode.equals("demo")) {
				try {
					// A failure in either the version read or assignValues lands in the catch and
					// gives "ERROR".
					Log.d("Refres Values", "Read DP ver.: " + DialogHelper.gm2Connection.readParameter("DP Ver").getString() + " OK; ");
					// Only the first array is used. odswiezWartosciParametrow passes a single one.
					BluetoothConnectActivity.deviceSession.assignValues(null, deviceConfigs[0]);
				} catch (Exception e) {
					result = "ERROR";
					Log.d("Refres Values", "Read current val: error: " + e.getMessage());
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			refreshFinished(result);
		}

		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * setupListeners refills the fields before resetIconsAndTags runs, so icons and tags end
		 * in their plain state whatever the new texts changed. The dialog then closes and the
		 * result message is shown.
		 */
		protected void refreshFinished(String result) {
			setupListeners();
			resetIconsAndTags();
			
			alertDialog.dismiss();
			if (result.equals("OK")) {
				DialogHelper.showMessageNoButtons(getString(R.string.refresh_data_result_OK), EkranProgramMacR6EON.this);
			} else {
				DialogHelper.showMessageNoButtons(getString(R.string.refresh_data_result_ERROR), EkranProgramMacR6EON.this);
			}
		}
	}
}
