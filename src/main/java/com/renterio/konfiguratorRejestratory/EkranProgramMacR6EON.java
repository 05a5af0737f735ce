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

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EkranProgramMacR6EON extends BaseProgramScreen implements CoordinateListener, ProgramListener {
	protected static final String WORK_MODE_LABEL = "Work Mode";
	protected final String deviceTypeName = "USER-000";
	protected final String deviceInfoKey = "----------------------------------------";
	protected CharSequence [] choiceLabels = 
		{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
	
	/**
	 * One flag per label in choiceLabels (24 entries, hours 0 to 23), so the two arrays must keep
	 * the same length.
	 */
	protected boolean[] checkedItems = new boolean[choiceLabels.length];

	public static final long [] POLL_DELAYS_MS =
		{1000, 100, 10};
	
	public static final byte[] MODE_CODES =
		{2, 3};

	protected SpinnerExtendedVisibilityListener config;
	protected boolean active;

	// clears the placeholder when the field gets focus and restores it when the field is left empty
	public class PlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange (View v, boolean hasFocus) {
			String value;
			String replacement;

			// The placeholder "-----" is removed on focus only when it is the whole text and the
			// view is an EditText.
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

			// On losing focus the view is cast without a type check, so this listener must be
			// attached only to EditText views.
			EditText field = (EditText) v;
			value = field.getText().toString();
			replacement = "";
			if (!value.equals(replacement))
				return;
			value = "-----";

			field.setText(value);
		}
	}
	public class OkClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button applies the selected report hours. Every button closes the
			// dialog.
			if (which == DialogInterface.BUTTON_POSITIVE)
				showSelectedReportHours();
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
			// Id 0 selects which dialog is shown.
			showDialog(0);
		}
	}

	AlertDialog alertDialog;
	protected DecimalFormat decimalFormat4;

	RefreshValuesTask asyncTask;
	
	private void loadApnIfEmpty () {
		// The stored APN is loaded when the field is empty or still shows the dashed device-info
		// text, so a value the user typed is never overwritten.
		if (ViewUtils.isEmptyById(R.id.etxtAPNMacR6EON, this) ||
			ViewUtils.findEditText(R.id.etxtAPNMacR6EON, this).getText().toString().equals(deviceInfoKey)) {
			// With no saved preference, the field is set to an empty string.
			String apn = preferences.getString("apnMacR6EON", "");
			setApnText(apn);
			setIconForView(R.id.imgVEditAPNMacR6EON, R.drawable.adres_apn_mod);
		}
	}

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
		
		// The gas connection fields exist only when the intent carries this extra; the connection
		// type spinner exists only for "EM". The same checks guard clearing, long-press listeners
		// and context menu registration, and they must stay in step.
		String decoder = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if (decoder != null) {
			if (decoder.equals("EM"))
				ViewUtils.clearView(R.id.spinTypPolaczeniaMacR6EON, this);
			ViewUtils.clearView(R.id.etxtNrSerGazMacR6EON, this);
		}
		// The GM address field is handled only when the install key is present, matching readAll.
		if (hasInstallKey("GM Address"))
			ViewUtils.clearView(R.id.etxtAdresGM_MacR6EON, this);

		ViewUtils.clearView(R.id.tvMultiReportHourMacR6EON, this);
	}

	protected void setServerAddress (String address) {
		TextView etxtAdresSerwDMacR6EON = (TextView)findViewById(R.id.etxtAdresSerwDMacR6EON);

		// An empty address is ignored, so the field keeps its current text.
		if (address.equals(""))
			return;

		// The text is set only when it differs, which avoids resetting the cursor on every
		// refresh. After a change, the cursor moves to the end.
		if (!etxtAdresSerwDMacR6EON.getText().toString().equals(address)) {
			etxtAdresSerwDMacR6EON.setText(address);
			((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setSelection(((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).getText().length());
		}		
	}
	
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
		
		if (hasInstallKey("GM Address"))
			((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setOnLongClickListener(this);
		
		String decoder = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if (decoder != null) {
			if (decoder.equals("EM"))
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
		
		if (decoder != null) {
			if (decoder.equals("EM"))
				registerForContextMenu((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6EON));
			registerForContextMenu((EditText)findViewById(R.id.etxtNrSerGazMacR6EON));
		}
		if (hasInstallKey("GM Address"))
			registerForContextMenu((EditText)findViewById(R.id.etxtAdresGM_MacR6EON));
		
	}

	public EkranProgramMacR6EON() {
		super();
		active = true;
	}

	protected void setHourText (String hour) {
		((TextView)findViewById(R.id.etxtGodzinaMacR6EON)).setText(hour);
	}

	@Override
	protected void writeClock () throws ProtocolException {
		reloadScreen();

		// The clock is read inside the queued task, not here, so the time sent is taken when the
		// command actually runs rather than when it was queued.
		EkranPowitStart.controller.addCommand(WORK_MODE_LABEL, R.id.txtVDataMacR6EON, null, new ResultTask() {
			@Override
			public void execute() throws ProtocolException {
				Parameter p = DialogHelper.gm2Connection.getParameter("Time Auto Change");
				
				Calendar cal = Calendar.getInstance();
				
				// shift the local time according to the device's daylight saving setting
				if (p != null) {
					switch (p.getByte()) {
					// Mode 1: if the phone is currently in daylight saving time, one hour is taken
					// off, so the device receives standard time all year.
					case 1:
						TimeZone tz = cal.getTimeZone();	
						Date date = cal.getTime();
						if (tz.inDaylightTime(date))
						{
							cal.add(Calendar.HOUR_OF_DAY, -1); 
						}

						break;
					// Mode 2: outside daylight saving time one hour is added, so the device
					// receives summer time all year. Any other value leaves the time as it is.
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
				// Calendar months count from 0, so January is sent as 1.
				int month = cal.get(Calendar.MONTH) + 1;
				int year = cal.get(Calendar.YEAR);

				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);

				// Minute, hour, day and month are cut to bytes; they always fit, as no field
				// exceeds 31. The year is passed as a full int.
				DialogHelper.gm2Connection.setClock((byte) 0, (byte) minute, (byte) hour, (byte) day, (byte) month, year, deviceTypeName, getProgramData());
			}

			@Override
			public Object getResult() {
				return null;
			}
		});
		// The entry is flagged as changed after queuing so the controller includes it in the next
		// write.
		EkranPowitStart.controller.markChanged(WORK_MODE_LABEL, true);
	}

	protected void setHourTextAtEnd(String hour) {

		// An empty hour keeps the current text, but the cursor still moves to the end.
		if (!hour.equals("")) {
			if (!((TextView)findViewById(R.id.etxtGodzinaMacR6EON)).getText().toString().equals(hour)) {
				((TextView)findViewById(R.id.etxtGodzinaMacR6EON)).setText(hour);
			}
		}
		
		((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setSelection(((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).getText().length());		
	}

	@Override
	protected void programPhoneNumber () throws ProtocolException {
		reloadScreen();

		// -1 is passed as the index argument to addValue.
		ProgramSession.deviceSession.addValue("Tel Num", -1, new ValueSource() {
			@Override
			public Object getValue () {
				// The "+" prefix is added here, so the stored preference holds the number without
				// it. An unset preference sends "+" alone.
				return "+" + preferences.getString("numtelMacR6EON", "");
			}
		});
		EkranPowitStart.controller.markChanged("Tel Num", true);
	}	

	public void applySettings(String deviceInfo) {
		// Demo mode never saves settings or starts programming.
		if(mode.equals("demo"))
			return;
		try {
			saveApnSettings(deviceInfo);
			int count = ProgramSession.deviceSession.size();
			// The programming thread starts only when at least one value is queued; otherwise the
			// user sees a message with no buttons.
			if (count != 0) {
				ProgrammingThread progThread = new ProgrammingThread();
				progThread.start();
			} else 
				DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), EkranProgramMacR6EON.this);
		} catch (ProtocolException e) {
			// A failure while saving the APN is only logged, and programming does not start.
			e.printStackTrace();
		}
	}
}
