/*
 * Configures a connected device from one screen, using the shared device session. It fills the
 * fields from parameter records read from the device, tracks which fields the user changed, and
 * marks only those parameters for the next write. startSetupMode wires everything in a fixed
 * order: layout, row visibility, images, spinner adapters, field values, value sources bound to
 * session parameter names, and last the change watchers, so the first fill does not count as an
 * edit. Once a field is edited, its icon's tag holds the id of its modified drawable;
 * updateStatusIcons, programParameters and finishProgress read and clear these tags to decide what
 * gets written and what is shown as saved. Single actions such as the clock, APN, erase, install
 * key and Limit OC register their parameter, enable it and start a ProgrammingThread at once.
 * Optional rows depend on hasInstallKey, and the connection-type spinner is used only when the
 * intent reports gas connection "EM" with a DP version of at least 3.05.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.TextChangeWatcher;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.TimeZone;

public class EkranProgramMacR6sms extends ProgrammingActivity implements CoordinateListener {

	/**
	 * Session parameter name under which writeClock registers the date/time write.
	 * programParameters disables it, so a normal parameter write does not repeat the clock write.
	 */
	protected static final String WORK_MODE_PARAM = "Work Mode";

	ImageButton moreParamsButton;

	/**
	 * Dialog shown during the current refresh. It is created right after the task starts and
	 * dismissed in onPostExecute.
	 */
	AlertDialog refreshDialog;

	/**
	 * Task of the latest refresh, kept so the dialog's cancel button can stop it.
	 */
	RefreshDataTask refreshTask;

	/**
	 * Impulse weights sent as imp LF below DP 3.05, indexed by spinner position minus one.
	 * setImpulseWeight shows 1/weight m3 per impulse, so 10 is shown as 0.1.
	 */
	public static final int[] OLD_IMP_WEIGHTS = { 1, 10, 100, 1000 };

	/**
	 * Weights for DP 3.05 and later, with the same indexing. The device value is in thousandths of
	 * m3 per impulse, so position 2 sends 100, shown as 0.1, the same label the old table gives
	 * for that position.
	 */
	public static final long[] NEW_IMP_WEIGHTS = { 1000l, 100l, 10l, 1l };
	
	/**
	 * Pulse Inputs Status values by connection-type spinner position: position 0 sends 2 and
	 * position 1 sends 3, which is how setPulseInputType maps statuses back.
	 */
	public static final byte[] PULSE_INPUT_VALUES = { 2, 3 };

	/**
	 * Formatter using the default locale's symbols, created in setTitleFromIntent. Its decimal
	 * separator is cached in decimalSeparator5.
	 */
	protected DecimalFormat decimalFormat10;

	protected float pulseWeight;

	protected char decimalSeparator5;
	/**
	 * True while the extra parameter table is visible; zwinRozwReszteParamImg flips it on each
	 * tap.
	 */
	protected boolean paramsExpanded = true;

	/**
	 * User identifier passed with every date/time write in writeClock.
	 */
	protected final String defaultUser = "USER-000";
	/**
	 * Placeholder text that updateApnIcon treats the same as an empty APN field.
	 */
	protected final String separatorText = "----------------------------------------";
	protected boolean apnCheckEnabled = true;
	protected boolean reportEnabled = true;
	protected boolean locationEnabled = true;
	/**
	 * Set once the coordinate-update message has been shown, so onCoordinates shows it only once
	 * until resetIconsAndTags or finishProgress clear the flag.
	 */
	protected boolean locationWarned = false;

	/**
	 * Labels for the 24 hours of the report-hour dialog. Index i is hour i and also bit i of the
	 * hour mask.
	 */
	protected CharSequence[] hourItems = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
			"14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };

	/**
	 * Checked state for each hour, shared by the dialog, setHourMask, formatHourSelection and the
	 * Registration Report Hours value source. The dialog builder writes each toggle straight into
	 * this array.
	 */
	protected boolean[] hourChecked = new boolean[hourItems.length];

	/**
	 * Opens the hour dialog with id 0, the id that onPrepareDialog refreshes; onCreateDialog
	 * builds the same dialog for any id.
	 */
	public class ReportHourClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showDialog(0);

		}
	}
	
	/**
	 * Switches the APN icon to its modified image when the field is empty or shows the separator
	 * text; it never switches it back.
	 */
	private void updateApnIcon() {
		if (ViewUtils.isEmptyById(R.id.etxtAPNMacR6, this)
				|| ViewUtils.findEditText(R.id.etxtAPNMacR6, this).getText().toString().equals(separatorText)) {
			setIconForView(R.id.imgVEditAPNMacR6, R.drawable.adres_apn_mod);
		}
	}
	
	 /**
	  * Handles the dialog's only button: it rebuilds the hour label from hourChecked, then
	  * dismisses the dialog.
	  */
	 public class OkClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					formatHourSelection();
				}
				dialog.dismiss();

			}

		}

		/**
		 * Needs no body, because the builder already stores each toggle in hourChecked.
		 */
		public class HourMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

			}

		}

		/**
		 * Builds the report-hour dialog once. Android keeps managed dialogs, so later opens go
		 * through onPrepareDialog instead of this method.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			return new AlertDialog.Builder(this).setTitle(getString(R.string.autorephour))
					.setMultiChoiceItems(hourItems, hourChecked, new HourMultiChoiceListener())
					.setPositiveButton("OK", new OkClickListener()).create();
		}

	/**
	 * Re-applies hourChecked to the kept dialog's list, because setHourMask may have changed the
	 * array since the dialog was first built.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 0) {
			for (int i = 0; i < hourChecked.length; i++) {
				if (hourChecked[i] == true) {
					((AlertDialog) dialog).getListView().setItemChecked(i, true);
				} else {
					((AlertDialog) dialog).getListView().setItemChecked(i, false);
				}
			}
		}
	}

	/**
	 * Rebuilds the label from hourChecked; for example, hours 0 and 5 checked give "0; 5; ". When
	 * the install key is present, the text change reaches the TextChangeWatcher attached in
	 * refreshScreen.
	 */
	protected void formatHourSelection() {
		String title = "";
		for (int i = 0; i < hourItems.length; i++) {
			if (hourChecked[i] == true) {
				title = title + Integer.toString(i) + "; ";
			}
		}

		((TextView) findViewById(R.id.tvMultiReportHourMacR6sms)).setText(title);
	}

	/**
	 * Clears the "-----" placeholder when the field is clicked; any other text is kept.
	 */
	public class ClearDashClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View view) {
			if (view instanceof EditText) {
				EditText et = (EditText) view;
				String text = et.getText().toString();
				if (text.equals("-----"))
					et.setText("");
			}

		}
	}

	/**
	 * A long click on any field registered in readAll opens that field's context menu and consumes
	 * the event.
	 */
	@Override
	public boolean onLongClick(View v) {
		openContextMenu(v);
		return true;
	}

	/**
	 * Remembers a field's value on its first focus and restores it when the field is left empty.
	 * The tag must not be null, which refreshScreen ensures by setting it to an empty string.
	 */
	public class TagFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(final View v, boolean hasFocus) {
			if (!hasFocus) {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					// Leaving an empty field puts back the value captured on focus, so an edit
					// cannot end as a blank.
					if (editText.getText().toString().equals("")) {
						editText.setText(editText.getTag().toString());
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					// Only the first focus after the tag was cleared records the value, so later
					// focuses keep the original for updateStatusIcons to compare against.
					if (editText.getTag().toString().equals("")) {
						editText.setTag(editText.getText().toString());
					}
				}
			}
		}

	}

	/**
	 * Keeps "-----" as the shown value of an empty field: it is cleared on focus and restored on
	 * blur.
	 */
	public class DashFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(final View v, boolean hasFocus) {
			if (hasFocus) {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					if (editText.getText().toString().equals("-----")) {
						editText.setText("");
					}
				}
			} else {
				EditText editText = (EditText) v;
				if (editText.getText().toString().equals("")) {
					editText.setText("-----");
				}
			}
		}

	}

	/**
	 * Reads the current values from the device in the background behind a cancelable dialog; does
	 * nothing in demo mode.
	 */
	public void odswiezWartosciParametrow(View view) {
		if (!mode.equals("demo")) {
			float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
			// The field list is looked up by "DP" followed by the float's text, so 3.05 gives
			// "DP3.05"; a missing extra gives 0 and "DP0.0".
			String[] paramsToRead = BluetoothConnectActivity.fieldsForDeviceType("DP" + Float.valueOf(dpVersion).toString());
			refreshTask = new RefreshDataTask();
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
			alertBuilder.setTitle(getString(R.string.refresh_data));
			alertBuilder.setMessage(getString(R.string.reading_data)).setCancelable(false)
					.setNegativeButton(getString(R.string.anuluj), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// After cancellation onPostExecute is not called, so the dialog is
							// closed here instead.
							refreshTask.cancel(true);
							dialog.cancel();
						}
					});
			// Starting the task before refreshDialog is assigned is fine: onPostExecute runs on
			// this main thread, which is busy until this method returns.
			refreshTask.execute(new String[][] { paramsToRead });
			refreshDialog = alertBuilder.create();
			refreshDialog.show();
		}

	}

	/**
	 * Reads the fields listed for this DP version into the device session in the background; the
	 * result string is "OK" or "ERROR".
	 */
	private class RefreshDataTask extends AsyncTask<String[], Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Reads DP Ver first as a check of the link, then lets the session assign all listed
		 * fields; an exception from either step gives "ERROR".
		 */
		protected String readCurrentValues(String[]... params) {
			String result = "OK";
			// In demo mode nothing is read and the result stays "OK".
			if (!mode.equals("demo")) {
				try {
					Parameter p = DialogHelper.gm2Connection.readParameter("DP Ver");
					String dpVer = p.getString();
					Log.d("Refres Values", "Read DP ver.: " + dpVer + " OK; ");
					BluetoothConnectActivity.deviceSession.assignValues(null, params[0]);
				} catch (Exception e) {
					result = "ERROR";
					Log.d("Refres Values", "Read current val: error: " + e.getMessage());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Refills the fields from the session before resetting icons and tags, so the screen
			// ends up unmarked once the new values are in place.
			setupListeners();
			resetIconsAndTags();
			refreshDialog.dismiss();
			if (result.equals("OK"))
				DialogHelper.showMessageNoButtons(getString(R.string.refresh_data_result_OK),EkranProgramMacR6sms.this);
			else
				DialogHelper.showMessageNoButtons(getString(R.string.refresh_data_result_ERROR), EkranProgramMacR6sms.this);
		}

		@Override
		protected String doInBackground(final String[]... params) {

			return readCurrentValues(params);
		}
	}

	// Tel Num is bound to the diagnostic number field, which sends the saved number with a "+".
	@Override
	protected void programPhoneNumber() {
		// Shows the stored number through setDiagPhone, which drops the "+", then enables Tel Num
		// so the next write sends it.
		hideWelcomeScreen();
		setDiagPhone(preferences.getString("numtelmacr6", ""));
		EkranPowitStart.deviceSession.setParamEnabled("Tel Num", true);
	}
	
	
	@Override
	protected void clearDevice() {
 	  // Clears every field this screen can program; the conditional views are cleared only when
 	  // they were set up.
 	  ViewUtils.clearView(R.id.etxtLicznikMacR6sms, this);
 	  ViewUtils.clearView(R.id.etxtNrSerGazMacR6sms, this);
 	  ViewUtils.clearView(R.id.etxtDlugoscGeograficzna, this);
 	  ViewUtils.clearView(R.id.etxtSzerokoscGeograficzna, this);
 	  ViewUtils.clearView(R.id.spinWagaImpGazomMacR6sms, this);
   float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
   String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
   
   // The connection-type spinner is configured only for gas connection "EM" with DP 3.05 or later,
   // and the same test guards it in every method.
   if((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
    ViewUtils.clearView(R.id.spinTypPolaczeniaMacR6sms, this);
   }
   
 	  ViewUtils.clearView(R.id.etxtPINMacR6sms, this);
 	  ViewUtils.clearView(R.id.etxtZmHasloMacR6sms, this);
 	  ViewUtils.clearView(R.id.etxtNrTelSeweraDMacR6sms, this);
 	  ViewUtils.clearView(R.id.etxtNrTelDodSeweraDMacR6sms, this);
 	  ViewUtils.clearView(R.id.spinReportHourMacR6sms, this);

 	  // Rows that depend on an install key are touched only when hasInstallKey reports that key.
 	  if(hasInstallKey("Registration Report Hours")) {
 	   ViewUtils.clearView(R.id.tvMultiReportHourMacR6sms, this);
 	  }
 	  
 	  if(hasInstallKey("GM Address")) {
 	   ViewUtils.clearView(R.id.etxtAdresGM, this);
 	  }
  }
	
	/**
	 * Sets up long click and context menus on the editable fields; it reads no values.
	 */
	@Override
	protected void readAll() {

		((EditText) findViewById(R.id.etxtLicznikMacR6sms)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnLongClickListener(this);
		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms)).setOnLongClickListener(this);
		if(hasInstallKey("GM Address")) {
		 ((EditText) findViewById(R.id.etxtAdresGM)).setOnLongClickListener(this);
		}
		
		float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
		String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		
		if((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
		 ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms)).setOnLongClickListener(this);
		}
		
		((EditText) findViewById(R.id.etxtPINMacR6sms)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtZmHasloMacR6sms)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).setOnLongClickListener(this);
		((Spinner) findViewById(R.id.spinReportHourMacR6sms)).setOnLongClickListener(this);
		
		if (hasInstallKey("Registration Report Hours")) {
			((TextView) findViewById(R.id.tvMultiReportHourMacR6sms)).setOnLongClickListener(this);
		}
		// Registering each view lets openContextMenu in onLongClick find a menu for it.
		registerForContextMenu(((EditText) findViewById(R.id.etxtLicznikMacR6sms)));
		registerForContextMenu(((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)));
		registerForContextMenu(((EditText) findViewById(R.id.etxtDlugoscGeograficzna)));
		registerForContextMenu(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)));
		registerForContextMenu(((EditText) findViewById(R.id.etxtPINMacR6sms)));
		registerForContextMenu(((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)));
		registerForContextMenu(((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)));
		registerForContextMenu(((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms)));
		if ((gasConnection != null) && gasConnection.equals("EM") && (dpVersion >= 3.05f)) {
			registerForContextMenu(((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms)));
		}
		
		registerForContextMenu(((Spinner) findViewById(R.id.spinReportHourMacR6sms)));
		if (hasInstallKey("Registration Report Hours")) {
			registerForContextMenu(((TextView) findViewById(R.id.tvMultiReportHourMacR6sms)));
		}
		if(hasInstallKey("GM Address")) {
		 registerForContextMenu(((EditText) findViewById(R.id.etxtAdresGM)));
		}
	}

	/**
	 * Registers the APN text as a one-shot Update APN value, with -1 in place of a view id, and
	 * enables it; setServiceApn then starts the write.
	 */
	@Override
	protected void saveApnSettings(String apnSettings) throws ProtocolException {
		hideWelcomeScreen();
		BluetoothConnectActivity.deviceSession.addParamWithCallback("Update APN", -1, new ValueSource() {

			@Override
			public Object getValue() {
				return apnSettings;
			}
		});

		EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);
	}

	/**
	 * Registers the clock write under the Work Mode parameter. Its ResultTask works out the time
	 * when the task executes, not when it is registered.
	 */
	@Override
	protected void writeClock() throws ProtocolException {
		hideWelcomeScreen();

		EkranPowitStart.deviceSession.addParamWithCallbacks(WORK_MODE_PARAM, R.id.txtVDataMacR6, null, new ResultTask() {

			@Override
			public void execute() throws ProtocolException {
				Parameter autoTimeChange = DialogHelper.gm2Connection.readParameter("Time Auto Change");
				Calendar time = Calendar.getInstance();
				// Time Auto Change sets the offset. Value 1 removes the daylight hour while the
				// phone is on summer time; value 2 adds one while it is not. Either way the
				// written clock keeps one fixed offset all year. Any other value, or a null
				// record, keeps local time.
				if (autoTimeChange != null) {
					byte winterSummer = autoTimeChange.getByte();
					TimeZone tz = time.getTimeZone();
					switch (winterSummer) {
					case 1:
						if (tz.inDaylightTime(time.getTime())) {
							time.add(Calendar.HOUR_OF_DAY, -1);
						}
						break;
					case 2:
						if (!tz.inDaylightTime(time.getTime())) {
							time.add(Calendar.HOUR_OF_DAY, 1);
						}
						break;
					default:
						break;
					}

				}
				// Seconds are always written as 0. Calendar months start at 0, so March (2) is
				// sent as 3.
				byte second = 0;
				byte minute = (byte) time.get(Calendar.MINUTE);
				byte hour = (byte) time.get(Calendar.HOUR_OF_DAY);
				byte day = (byte) time.get(Calendar.DAY_OF_MONTH);
				byte month = (byte) (time.get(Calendar.MONTH) + 1);
				int year = time.get(Calendar.YEAR);

				// The current password field's text goes with the write as program data, and
				// defaultUser as the user.
				DialogHelper.gm2Connection.writeDateTime(second, minute, hour, day, month, year, defaultUser, getProgramData());

			}

			@Override
			public Object getResult() {
				return null;
			}

		});

		EkranPowitStart.deviceSession.setParamEnabled(WORK_MODE_PARAM, true);
	}

	/**
	 * Builds the spinner adapters before setupListeners selects items by their text. Any failure
	 * shows an error dialog and leaves the later spinners unset.
	 */
	@Override
	protected void setTitleFromIntent() {
		try {
			super.setTitleFromIntent();
			decimalFormat10 = new DecimalFormat();
			decimalFormat10.setDecimalFormatSymbols(new DecimalFormatSymbols());
			decimalSeparator5 = decimalFormat10.getDecimalFormatSymbols().getDecimalSeparator();
			String[] impWeights = getResources().getStringArray(R.array.SspinWagiImpGazomMacR6sms);
			for (int i = 0; i < impWeights.length; i++) {
				// Labels are converted in place, so the adapter shows them with the local
				// separator; selectSpinnerItem in setImpulseWeight matches against these converted
				// labels.
				impWeights[i] = toLocalDecimal(impWeights[i]);
			}
			ArrayAdapter<String> impAdapter = new ArrayAdapter<String>(this, R.layout.spinner_przycisk, R.id.tvSpinner,
					impWeights);
			// The initial selection is position 2. loadData's value source maps position p to
			// weight index p - 1, so this is index 1.
			impAdapter.setDropDownViewResource(R.layout.spinner_wiersz);
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms)).setAdapter(impAdapter);
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms)).setSelection(2);
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms)).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
			String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

			// The connection-type spinner starts at selection 1, which sends 3 through
			// PULSE_INPUT_VALUES.
			if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
				String[] connectionTypes = getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms);
				ArrayAdapter<String> connectionAdapter = new ArrayAdapter<String>(this, R.layout.spinner_przycisk,
						R.id.tvSpinner, connectionTypes);
				connectionAdapter.setDropDownViewResource(R.layout.spinner_wiersz);
				((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms)).setAdapter(connectionAdapter);
				((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms)).setSelection(1);
				((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms)).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}

			// Hour spinner positions equal the hours 0 to 23, so Report Hour sends the position
			// and setReportHour selects by value.
			String[] hours = new String[24];
			for (int i = 0; i < hours.length; i++) {
				hours[i] = String.valueOf(i);
			}
			ArrayAdapter<String> hourAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dodatkowe_przycisk,
					R.id.tvSpinnerDodatkowe, hours);
			hourAdapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			((Spinner) findViewById(R.id.spinReportHourMacR6sms)).setAdapter(hourAdapter);
		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	/**
	 * Checks the diagnostic number and decides which checkbox, password and one-shot parameters
	 * take part in the next write; the decisions for each field are left to updateStatusIcons.
	 */
	@Override
	protected void programParameters() throws ProtocolException {
		parametersValid = true;
		// A diagnostic number shorter than 11 characters is rejected unless it is the "-----"
		// placeholder or "0". For example, "12345" gets the error icon, clears parametersValid and
		// throws, so nothing below runs.
		if (ViewUtils.findEditText(R.id.etxtNrTelDiagSeweraDMacR6sms, this).getText().length() < 11
				&& !ViewUtils.findEditText(R.id.etxtNrTelDiagSeweraDMacR6sms, this).getText().toString().equals("-----")
				&& !ViewUtils.findEditText(R.id.etxtNrTelDiagSeweraDMacR6sms, this).getText().toString().equals("0")) {
			ImageView imdV = (ImageView) findViewById(R.id.imgVEditNrTelDiagMacR6sms);
			imdV.setImageResource(R.drawable.nr_telefon_serwera_danych_blad);
			parametersValid = false;

			throw new ProtocolException(getString(R.string.nr_tel_za_krotki));
		}

		// One-shot parameters from other actions are switched off so a normal write does not
		// repeat them.
		EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", false);
		EkranPowitStart.deviceSession.setParamEnabled(WORK_MODE_PARAM, false);
		EkranPowitStart.deviceSession.setParamEnabled("Update APN", false);

		// Checkbox states are sent only when they differ from the byte last read from the device.
		if (!(getAutoSendDGState() == (EkranPowitStart.deviceSession.getParamRecord("Data Logging Read").getByte()))) {
			EkranPowitStart.deviceSession.setParamEnabled("Data Logging Read", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Data Logging Read", false);
		}

		if (!(getAutoTimeChangeState() == (EkranPowitStart.deviceSession.getParamRecord("Time Auto Change").getByte()))) {
			EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", false);
		}

		// A non-empty new-password field enables GM Pass, which loadData binds to that field.
		if (!ViewUtils.findEditText(R.id.etxtZmHasloMacR6sms, this).getText().toString().equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", false);
		}
		updateStatusIcons();
	}

	protected String getGmPassword() {
		return ((EditText) findViewById(R.id.etxtZmHasloMacR6sms)).getText().toString();
	}

	/**
	 * Saves the new password, copies it into the current password field used as program data,
	 * clears the change field and shows the saved icon. The new value is read before
	 * showMessage("") clears the field; in the reverse order an empty password would be stored.
	 */
	protected void saveGmPassword() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("haslomacr6sms", getGmPassword());
		editor.commit();
		setPassword(getGmPassword());
		showMessage("");
		((ImageView) findViewById(R.id.imgVEditZmHasloMacR6sms)).setImageResource(R.drawable.haslo_caly_button_zapis);
	}

	/**
	 * Checked sends 2 and unchecked sends 0; setAutoSendChecked reverses this.
	 */
	protected byte getAutoSendDGState() {
		if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6sms)).isChecked()) {
			return ((byte) 2);
		} else {
			return ((byte) 0);
		}
	}

	/**
	 * Inverted: checked sends 0 and unchecked sends 1, and setAutoTimeChecked checks the box only
	 * for 0.
	 */
	protected byte getAutoTimeChangeState() {
		if (((CheckBox) findViewById(R.id.chkBAutomZmCzasuMacR6sms)).isChecked()) {
			return ((byte) 0);
		} else {
			return ((byte) 1);
		}
	}

	/**
	 * Enables each parameter whose field was edited and now differs from its captured value. A
	 * field counts as edited when its icon tag equals the id of its modified drawable. If the text
	 * matches the captured value, the icon is reset and the parameter disabled.
	 */
	protected void updateStatusIcons() throws ProtocolException {
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6sms)).equals("")) {
			// Text equal to the tag captured by TagFocusListener means the old value was restored;
			// for example, "120.5" changed and then typed back sends nothing.
			if (ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6sms)).equals(
					((EditText) findViewById(R.id.etxtLicznikMacR6sms)).getTag().toString())) {
				EkranPowitStart.deviceSession.setParamEnabled("V", false);
				ImageView imdV = (ImageView) findViewById(R.id.imgVLiczbGazomMacR6sms);
				imdV.setImageResource(R.drawable.licznik_gazomierza_caly_button);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("V", true);
			}
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("V", false);
		}

		// Gasmeter S/N is handled only when the device has that install key.
		if (hasInstallKey("Gasmeter S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6sms)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6sms)).equals("")) {
				if (ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6sms)).equals(
						((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)).getTag().toString())) {
					EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", false);
					ImageView imdV = (ImageView) findViewById(R.id.imgVNrSerGazMacR6sms);
					imdV.setImageResource(R.drawable.parametry_wod_caly_button);
				} else {
					EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", true);
				}
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", false);
			}
		}

		if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
			if (ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals(
					((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getTag().toString())) {
				EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);
				ImageView imdV = (ImageView) findViewById(R.id.imgVDlugoscGeograficzna);
				imdV.setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Longitude", true);
			}
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);
		}

		if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
			if (ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals(
					((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getTag().toString())) {
				EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);
				ImageView imdV = ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna));
				imdV.setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Latitude", true);
			}
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);
		}

		// Spinner fields have no captured value to compare against, so any edited non-empty
		// selection is sent.
		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6sms)).equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("imp LF", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("imp LF", false);
		}

		float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
		String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		// Besides the edit check, the placeholder "----------" also blocks the connection-type
		// write.
		if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
			if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6sms)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& (!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6sms)).equals("")
							&& (!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6sms))
									.equals("----------")))) {
				EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
			}
		}

		if (((ImageView) findViewById(R.id.imgVEditPINMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.pin_caly_button_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6sms)).equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("PIN", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("PIN", false);
		}

		if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinReportHourMacR6sms)).equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("Report Hour", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Report Hour", false);
		}

		if (hasInstallKey("Registration Report Hours")) {
			if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6sms)).getTag().toString()
					.equals(String.valueOf(R.drawable.godzina_telefon_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.tvMultiReportHourMacR6sms)).equals("")) {
				EkranPowitStart.deviceSession.setParamEnabled("Registration Report Hours", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Registration Report Hours", false);
			}
		}

		// Server numbers are sent when edited, even if emptied: the field is set to "-----", which
		// the PB value source turns into "00000000000".
		if (((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))) {
			if (ViewUtils.findEditText(R.id.etxtNrTelSeweraDMacR6sms, this).getText().toString().equals("")) {
				setDataServerPhone("-----");
			}
			EkranPowitStart.deviceSession.setParamEnabled("PB", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("PB", false);
		}

		if (((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))) {
			if (ViewUtils.findEditText(R.id.etxtNrTelDodSeweraDMacR6sms, this).getText().toString().equals("")) {
				setSecondaryPhone("-----");
			}
			EkranPowitStart.deviceSession.setParamEnabled("ACL1", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("ACL1", false);
		}

		// The diagnostic number is sent only when it was edited and holds something other than
		// empty or the placeholder.
		if (((ImageView) findViewById(R.id.imgVEditNrTelDiagMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).equals("")
				&& !ViewUtils.getViewText(findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).equals("-----")) {
			EkranPowitStart.deviceSession.setParamEnabled("Tel Num", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Tel Num", false);
		}

		// Alarm Cfg is written only when a bit of the required mask is missing. For example, a
		// stored 0b0101 with mask 0b0011 sends 0b0111: the mask bits are set and the rest are
		// kept.
		if (BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg") != null) {
			int alarmCfg = BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg").getInt();
			int alarmMask = DialogHelper.FLAG_DEFAULT;
			float dpVersion2 = getIntent().getFloatExtra("DP_VERSION", 0);
			// MacR6-W units from DP 2.28 on use the clear mask instead of the default flag.
			if (getIntent().getStringExtra("TYP_URZ").equals("MacR6-W") && (dpVersion2 >= 2.28f))
				alarmMask = DialogHelper.FLAG_CLEAR_MASK;

			if ((alarmCfg & alarmMask) != alarmMask) {

				final int newAlarmCfg = alarmCfg | alarmMask;
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {

					@Override
					public Object getValue() {
						return newAlarmCfg;
					}
				});
				EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
			}

		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
		}

		if (hasInstallKey("GM Address")) {
			if (((ImageView) findViewById(R.id.imgVAdresGM)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtAdresGM)).equals("")) {
				if (ViewUtils.getViewText(findViewById(R.id.etxtAdresGM)).equals(
						((EditText) findViewById(R.id.etxtAdresGM)).getTag().toString())) {
					EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
					ImageView imdV = (ImageView) findViewById(R.id.imgVAdresGM);
					imdV.setImageResource(R.drawable.parametry_wod_caly_button);
				} else {
					String adr = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM));
					try {
						int gm_address = Integer.parseInt(adr);

						// valid addresses are 1..65535, otherwise the previous value is restored
						if (gm_address > 0 && gm_address <= 65535) {
							EkranPowitStart.deviceSession.setParamEnabled("GM Address", true);
						} else {
							((EditText) findViewById(R.id.etxtAdresGM)).setText(((EditText) findViewById(R.id.etxtAdresGM)).getTag().toString());
							((ImageView) findViewById(R.id.imgVAdresGM)).setImageResource(R.drawable.parametry_wod_caly_button);
							EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
						}
					} catch (java.lang.Exception e) {
						// An address that is not a number disables the write but keeps the typed
						// text.
						EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
					}
				}
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
			}
		}

		// When anything else is being written, Tel Num goes along unless the field shows the
		// placeholder, and Serv Menu is enabled too.
		if (EkranPowitStart.deviceSession.countEnabled() != 0) {
			if (!ViewUtils.findEditText(R.id.etxtNrTelDiagSeweraDMacR6sms, this).getText().toString().equals("-----")) {
				EkranPowitStart.deviceSession.setParamEnabled("Tel Num", true);
			}
			EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", true);
		}

		// Install Key is always left out of this batch; setOption enables it separately.
		if (hasInstallKey("Install Key")) {
			BluetoothConnectActivity.deviceSession.setParamEnabled("Install Key", false);
		}

	}

	/**
	 * Restores every icon to its unmodified image and clears all icon and field tags, so the next
	 * edits and focuses start fresh.
	 */
	public void resetIconsAndTags() {
		((ImageView) findViewById(R.id.imgVLiczbGazomMacR6sms)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
		((ImageView) findViewById(R.id.imgVLiczbGazomMacR6sms)).setTag("");
		((ImageView) findViewById(R.id.imgVNrSerGazMacR6sms)).setImageResource(R.drawable.parametry_wod_caly_button);
		((ImageView) findViewById(R.id.imgVNrSerGazMacR6sms)).setTag("");
		((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
		((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
		((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
		((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
		((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6sms)).setImageResource(R.drawable.waga_impulsu_gazomierza);
		((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6sms)).setTag("");

		float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
		String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
			((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6sms)).setImageResource(R.drawable.parametry_wod_caly_button);
			((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6sms)).setTag("");
		}
		((ImageView) findViewById(R.id.imgVEditPINMacR6sms)).setImageResource(R.drawable.pin_caly_button);
		((ImageView) findViewById(R.id.imgVEditPINMacR6sms)).setTag("");
		((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).setImageResource(R.drawable.nr_telefon_serwera_danych);
		((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).setTag("");
		((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).setImageResource(R.drawable.nr_telefon_serwera_danych);
		((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).setTag("");
		((ImageView) findViewById(R.id.imgVEditNrTelDiagMacR6sms)).setImageResource(R.drawable.nr_telefon_serwera_danych);
		((ImageView) findViewById(R.id.imgVEditNrTelDiagMacR6sms)).setTag("");
		((ImageView) findViewById(R.id.imgVEditReportHourMacR6sms)).setImageResource(R.drawable.godzina_telefon);
		((ImageView) findViewById(R.id.imgVEditReportHourMacR6sms)).setTag("");
		if (hasInstallKey("Registration Report Hours")) {
			((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6sms)).setImageResource(R.drawable.godzina_telefon);
			((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6sms)).setTag("");
		}
		if (hasInstallKey("GM Address")) {
		 ((ImageView) findViewById(R.id.imgVAdresGM)).setImageResource(R.drawable.parametry_wod_caly_button);
		 ((ImageView) findViewById(R.id.imgVAdresGM)).setTag("");
		}
		// Allows the coordinate message to be shown again.
		locationWarned = false;
		((EditText) findViewById(R.id.etxtLicznikMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtAdresGM)).setTag("");
	}

	/**
	 * Writes only the clock: writeClock enables Work Mode, then a silent ProgrammingThread sends
	 * what is enabled. Nothing happens in demo mode.
	 */
	public void sendClock() throws ProtocolException {
		if (!mode.equals("demo")) {
			writeClock();
			if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
				ProgrammingThread thread = new ProgrammingThread();
				thread.setSilent(true);
				thread.start();
			} else {
				DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			}
		}
	}

	/**
	 * Applies the font from the assets to the three header labels.
	 */
	@Override
	public void initDemo() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
		((TextView) findViewById(R.id.txtVTypUrzMacR6)).setTypeface(typeface);
		((TextView) findViewById(R.id.txtVNrFabrMacR6)).setTypeface(typeface);
		((TextView) findViewById(R.id.txtVDataMacR6)).setTypeface(typeface);
	}

	/**
	 * Opens the erase dialog. Only the option flag depends on the Install Key; the message is the
	 * same in both branches.
	 */
	public void enableServiceMode() {
		String msg;
		boolean isOption;
		if (hasInstallKey("Install Key")) {
			msg = getString(R.string.kasowanie);
			isOption = true;
		} else {
			msg = getString(R.string.kasowanie);
			isOption = false;
		}
		DialogHelper.showEraseDialog(msg, isOption, this, this);
	}

	/**
	 * Shows MacR6sOptionsDialog through the support fragment manager; the user can cancel it.
	 */
	public void showGpsDialog() {
		MacR6sOptionsDialog dialog = new MacR6sOptionsDialog(this);
		dialog.setCancelable(true);
		dialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * Selects the spinner label for a weight read from the device. Below DP 3.05 the label is
	 * 1/weight (100 gives 0.01); from 3.05 on it is weight/1000 (10 gives 0.01). The text is
	 * formatFloat's output followed by the unit string.
	 */
	protected void setImpulseWeight(long impWeight) {
		float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
		float iw = 0;

		if (dpVersion < 3.05f) {
			iw = impWeight;
			iw = 1 / iw;
		} else {
			iw = impWeight;
			iw = iw / 1000f;
		}
		ViewUtils.selectSpinnerItem((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms), Parameter.formatFloat(iw) + " " + getString(R.string.m3_na_imp));

	}

	/**
	 * Maps a device status back to a spinner entry: 2 selects entry 0; 0, 1 and 3 select entry 1;
	 * any other value selects entry 2.
	 */
	protected void setPulseInputType(byte status) {
		switch (status) {
		case 0:
		case 1:
		case 3:
			ViewUtils.selectSpinnerItem((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms), getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[1]); 
			break;
		case 2:
			ViewUtils.selectSpinnerItem((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms), getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[0]);
			break;
		default:
			ViewUtils.selectSpinnerItem((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms), getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[2]);
		}
	}

	/**
	 * Sets the text, then moves the cursor after it.
	 */
	protected void setCounterValue(String val) {
		((EditText) findViewById(R.id.etxtLicznikMacR6sms)).setText(val);
		((EditText) findViewById(R.id.etxtLicznikMacR6sms)).setSelection(((EditText) findViewById(R.id.etxtLicznikMacR6sms))
				.getText().length());
	}

	protected void setLatitude(String val) {
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setText(val);
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna))
				.getText().length());
	}

	protected void setLongitude(String val) {
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setText(val);
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtDlugoscGeograficzna))
				.getText().length());
	}

	/**
	 * A null or empty number leaves the field unchanged.
	 */
	protected void setDataServerPhone(String phoneNumber) {
		if (!(phoneNumber == null) && !phoneNumber.equals(""))
			((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).setText(phoneNumber);
	}

	/**
	 * Same rule as setDataServerPhone, for the additional server number.
	 */
	protected void setSecondaryPhone(String phoneNumber) {
		if (!(phoneNumber == null) && !phoneNumber.equals(""))
			((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).setText(phoneNumber);
	}

	/**
	 * Drops the "+" that the Tel Num value source adds, so "+123" is shown as "123".
	 * String.replace removes every "+", not only the first.
	 */
	protected void setDiagPhone(String phoneNumber) {
		if (!(phoneNumber == null) && !phoneNumber.equals("")) {
			if (phoneNumber.charAt(0) == '+')
				phoneNumber = phoneNumber.replace("+", "");
			((EditText) findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).setText(phoneNumber);
		}
	}

	protected void setAutoSendChecked(byte isChecked) {
		((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6sms)).setChecked(isChecked == 2);
	}

	protected void setAutoTimeChecked(byte isChecked) {
		((CheckBox) findViewById(R.id.chkBAutomZmCzasuMacR6sms)).setChecked(isChecked == (0x00));
	}

	/**
	 * Fills the current password field unless the value is null or empty.
	 */
	@Override
	protected void setPassword(String password) {
		if (!(password == null) && !password.equals(""))
			((EditText) findViewById(R.id.etxtHasloMacR6sms)).setText(password);
	}

	/**
	 * Messages go into the new-password field, which is why showMessage("") in saveGmPassword
	 * clears it.
	 */
	@Override
	protected void showMessage(String msg) {
		((EditText) findViewById(R.id.etxtZmHasloMacR6sms)).setText(msg);

	}

	@Override
	protected void showResults() {

	}

	/**
	 * Registers the one-shot erase value and, when code is true, the install key, enabling each
	 * for the next write. Erasing is enabled only for a positive byte, so 0 and the values 0x80
	 * and above, which are negative as a signed byte, leave it off.
	 */
	@Override
	public void setOption(byte value, boolean code) throws ProtocolException {
		hideWelcomeScreen();

		if (hasInstallKey("Erasing")) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Erasing", -1, new ValueSource() {

				@Override
				public Object getValue() {
					return value;
				}
			});
			if (value > 0)
				EkranPowitStart.deviceSession.setParamEnabled("Erasing", true);
			else
				EkranPowitStart.deviceSession.setParamEnabled("Erasing", false);
		}

		if (code) {
			// The install key carries the INSTALL marker and the encoded receivedData and
			// extraData, with a value source that returns 0.
			BluetoothConnectActivity.deviceSession.updateParam("Install Key", -1, "INSTALL", CodecUtils.encode(receivedData, extraData),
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
	 * Registers Limit OC through setVersion and writes at once if anything is enabled. A
	 * ProtocolException is only printed.
	 */
	public void programLimitOc(float versionValue) {
		if (!mode.equals("demo")) {
			try {
				setVersion(versionValue);
				if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
					new ProgrammingThread().start();
				} else {
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When a new password was entered, saves it on the UI thread, since this callback may arrive
	 * from the programming thread.
	 */
	@Override
	protected void onProgrammingDone() {
		if (((EditText) findViewById(R.id.etxtZmHasloMacR6sms)).getText().length() > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					saveGmPassword();
				}
			});
		}

	}

	/**
	 * The current password text is the program data passed with the date/time write in writeClock.
	 */
	@Override
	protected String getProgramData() {
		return ((EditText) findViewById(R.id.etxtHasloMacR6sms)).getText().toString();
	}

	@Override
	protected void writeSetting(byte value) {

	}

	@Override
	protected void programWithParams(byte value, String first, String second, String third, String fourth) {

	}

	/**
	 * Same flow as programLimitOc, for the erase and install-key options.
	 */
	@Override
	protected void setFlag(byte value, boolean code) {
		if (!mode.equals("demo")) {
			try {
				setOption(value, code);
				if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
					new ProgrammingThread().start();
				} else {
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stop() {

	}

	protected void updateStatus(String status) {

	}

	@Override
	protected void showError(String info) {

	}

	protected void displayStatus(String status) {
	}

	/**
	 * Sets the layout. startSetupMode calls this first so every findViewById after it finds its
	 * view.
	 */
	@Override
	protected void setupDemo() {
		setContentView(R.layout.activity_programowanie_macr6sms);

	}

	/**
	 * Offline mode shows a title with " (Offline)" and a sample counter value.
	 */
	@Override
	protected void showDemoScreen() {
		try {
			setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");
			EditText counter = (EditText) findViewById(R.id.etxtLicznikMacR6);
			counter.setText("12345.6");
			counter.setSelection(counter.getText().length());
		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	/**
	 * A pending password change needs confirmation first, even in demo mode; otherwise programming
	 * starts, except in demo mode.
	 */
	@Override
	public void programuj(View view) {
		try {
			if (!getGmPassword().equals("")) {
				DialogHelper.showConfirmTextDialog(getString(R.string.proba_zmiany_hasla), this, this, getGmPassword());
			} else if (!mode.equals("demo")) {
				startDeviceProgramming();
			}
		} catch (ProtocolException e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	public void numerTelefonuInst(View view) {
		try {
			if (!mode.equals("demo")) {
				startPhoneProgramming();
			}
		} catch (ProtocolException e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	/**
	 * Fills the screen from saved preferences instead of the device. Byte.valueOf throws on a
	 * stored hour that is not a number or lies outside -128 to 127; that shows the error dialog
	 * and stops the remaining steps. The default -1 leaves the spinner as it is.
	 */
	@Override
	protected void hideProgress() {
		try {
			setReportHour(Byte.valueOf(preferences.getString("godzinaraportmacr6sms", "-1")));
			setAutoSendChecked((byte) (preferences.getBoolean("autsendmacr6sms", false) ? 2 : 0));
			setDataServerPhone(preferences.getString("numtelmacr6sms", ""));
			setAutoTimeChecked((byte) (preferences.getBoolean("autzmczasmacr6sms", false) ? 0 : 1));
			setSecondaryPhone(preferences.getString("numteldodmacr6sms", ""));
			setDiagPhone(preferences.getString("numteldiagmacr6sms", ""));
			// The password is set from the stored value with a default fallback, then set again
			// only when a non-empty value is stored.
			setPassword(preferences.getString("haslomacr6sms", "4096"));
			String password = preferences.getString("haslomacr6sms", "");
			if (password != null && password.length() > 0)
				setPassword(password);

			if (hasInstallKey("Registration Report Hours")) {

				// The hour-mask preference falls back to "0" when null or empty, so no hours are
				// checked.
				String repHourMask = preferences.getString("autogodzrapmacr6sms", "0");
				if (repHourMask == null)
					repHourMask = "0";
				if (repHourMask.equals(""))
					repHourMask = "0";
				setHourMask(Integer.valueOf(repHourMask));

				// The hour rows show only when auto-send is checked; INVISIBLE keeps their space
				// in the layout.
				if (getAutoSendDGState() == 0) {
					((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6sms)).setVisibility(View.INVISIBLE);
					((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6sms)).setVisibility(View.INVISIBLE);
				} else {
					((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6sms)).setVisibility(View.VISIBLE);
					((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6sms)).setVisibility(View.VISIBLE);
				}
			}
		} catch (java.lang.Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	/**
	 * Registers Limit OC with the given float when the install key exists; without the key nothing
	 * is registered.
	 */
	@Override
	public void setVersion(float versionValue) throws ProtocolException {
		hideWelcomeScreen();
		if (hasInstallKey("Limit OC")) {
			final float versionValue1 = versionValue;
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Limit OC", -1, new ValueSource() {

				@Override
				public Object getValue() {
					return versionValue1;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Limit OC", true);
		}
	}

	/**
	 * Sets hourChecked[i] from bit i and rebuilds the label; for example, mask 33 (bits 0 and 5)
	 * gives "0; 5; ". A negative mask leaves both the array and the label unchanged.
	 */
	protected void setHourMask(int hourMask) {
		String title = "";
		if (hourMask < 0) {
			return;
		}
		for (int i = 0; i < hourChecked.length; i++) {
			if ((hourMask & (1 << i)) != 0) {
				title = title + Integer.toString(i) + "; ";
				hourChecked[i] = true;
			} else
				hourChecked[i] = false;
		}
		((TextView) findViewById(R.id.tvMultiReportHourMacR6sms)).setText(title);

	}

	protected void setGmAddress(int gm_address) {
		((EditText) findViewById(R.id.etxtAdresGM)).setText(Integer.toString(gm_address));
	}

	/**
	 * A negative hour, such as the -1 preference default, leaves the selection unchanged.
	 */
	protected void setReportHour(byte reportHour) {
		if (reportHour >= 0)
			((Spinner) findViewById(R.id.spinReportHourMacR6sms)).setSelection(reportHour);
	}

	protected void setSerialNumber(String serialNumber) {
		if (!(getIntent().getStringExtra("") == null))
			((TextView) findViewById(R.id.txtVNrFabrMacR6)).setText(getIntent().getStringExtra(""));
	}

	protected void setGasNumber(String serialNumber) {
		((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)).setText(serialNumber);
	}

	/**
	 * Skips setText when the text already matches, so no text watcher fires for an unchanged time.
	 */
	protected void setTimeText(String gmTime) {
		if (!gmTime.equals("")) {
			if (!((TextView) findViewById(R.id.etxtGodzinaMacR6)).getText().toString().equals(gmTime))
				((TextView) findViewById(R.id.etxtGodzinaMacR6)).setText(gmTime);
		}

		((EditText) findViewById(R.id.etxtGodzinaMacR6)).setSelection(((EditText) findViewById(R.id.etxtGodzinaMacR6))
				.getText().length());
	}

	@Override
	protected void setDeviceTime(String val) {
		((TextView) findViewById(R.id.txtVDataMacR6)).setText(val);
	}

	/**
	 * Registers the APN setting and writes at once when anything is enabled; does nothing in demo
	 * mode.
	 */
	public void setServiceApn(String val) {
		if (!mode.equals("demo")) {
			try {
				saveApnSettings(val);
				if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
					new ProgrammingThread().start();
				} else {
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the session's parameter records into the views. A missing record throws at its first
	 * access and shows the error dialog; the fields after it keep their previous content.
	 */
	@Override
	protected void setupListeners() {
		try {

			setDeviceType(getIntent().getStringExtra("TYP_URZ"));
			setSerialNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString());
			setDeviceTime(BluetoothConnectActivity.deviceSession.getParamRecord("Date/Time").getString());
			setCounterValue(BluetoothConnectActivity.deviceSession.getParamRecord("V").formatValue(2));
			setLongitude(BluetoothConnectActivity.deviceSession.getParamRecord("Longitude").getString());
			setLatitude(BluetoothConnectActivity.deviceSession.getParamRecord("Latitude").getString());
			setImpulseWeight(BluetoothConnectActivity.deviceSession.getParamRecord("imp LF").getLong());

			float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
			String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

			// Pulse status is read only when the connection-type spinner is in use.
			if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
				Parameter wagaImpulsu = BluetoothConnectActivity.deviceSession.getParamRecord("Pulse Inputs Status");
				setPulseInputType(wagaImpulsu.getByte());
			}

			if (hasInstallKey("Gasmeter S/N")) {
				setGasNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Gasmeter S/N").getString());
			}

			setReportHour((byte) BluetoothConnectActivity.deviceSession.getParamRecord("Report Hour").getByte());
			setAutoSendChecked((byte) BluetoothConnectActivity.deviceSession.getParamRecord("Data Logging Read").getByte());
			setDataServerPhone(BluetoothConnectActivity.deviceSession.getParamRecord("PB").getString());
			setAutoTimeChecked((byte) BluetoothConnectActivity.deviceSession.getParamRecord("Time Auto Change").getByte());
			setSecondaryPhone(BluetoothConnectActivity.deviceSession.getParamRecord("ACL1").getString());
			setDiagPhone(BluetoothConnectActivity.deviceSession.getParamRecord("Tel Num").getString());

			// The hour rows follow the auto-send checkbox that was just set from Data Logging
			// Read.
			if (hasInstallKey("Registration Report Hours")) {
				setHourMask(BluetoothConnectActivity.deviceSession.getParamRecord("Registration Report Hours").getInt());

				if (hasInstallKey("Registration Report Hours")) {

					if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6sms)).isChecked()) {
						((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6sms)).setVisibility(View.VISIBLE);
						((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6sms)).setVisibility(View.VISIBLE);
					} else {
						((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6sms)).setVisibility(View.INVISIBLE);
						((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6sms)).setVisibility(View.INVISIBLE);
					}
				}
			}

			if (hasInstallKey("GM Address")) {
				setGmAddress(BluetoothConnectActivity.deviceSession.getParamRecord("GM Address").getInt());
			}

		} catch (java.lang.Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	protected void setDeviceType(String type) {
		((TextView) findViewById(R.id.txtVTypUrzMacR6)).setText(type);
	}

	public void wartosciParametrow(View view) {

		if (mode != null && !mode.equals("demo"))
			hideProgress();

	}

	/**
	 * Tells the session which parameters this screen owns and how to get each value. The value
	 * sources run when the write happens, so they see the screen as it is at that moment.
	 */
	@Override
	protected void loadData() {
		try {
			// The session is pointed at this activity before any parameter is added.
			BluetoothConnectActivity.deviceSession.setActivity(this);

			/**
			 * Set service menu
			 */
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Serv Menu", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return 5;
				}
			});

			// imp LF sends the weight at index position - 1 and picks the table by DP version at
			// write time. Position 2 sends 10 below DP 3.05 and 100 from it.
			BluetoothConnectActivity.deviceSession.addParamWithCallback("imp LF", R.id.spinWagaImpGazomMacR6sms, new ValueSource() {
				@Override
				public Object getValue() {
					float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
					if (dpVersion < 3.05f) {
						return OLD_IMP_WEIGHTS[((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms))
								.getSelectedItemPosition() - 1];
					} else {
						return NEW_IMP_WEIGHTS[((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms))
								.getSelectedItemPosition() - 1];
					}
				}
			});

			float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
			String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

			if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
				// The connection type sends PULSE_INPUT_VALUES at the spinner's position.
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Pulse Inputs Status", R.id.spinTypPolaczeniaMacR6sms, new ValueSource() {
					@Override
					public Object getValue() {
						return PULSE_INPUT_VALUES[((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms)).getSelectedItemPosition()];
					}
				});
			}

			// These parameters are bound by view id only, without a value source.
			BluetoothConnectActivity.deviceSession.addParamQuiet("V", R.id.etxtLicznikMacR6sms);
			if (hasInstallKey("Gasmeter S/N")) {
				BluetoothConnectActivity.deviceSession.addParamQuiet("Gasmeter S/N", R.id.etxtNrSerGazMacR6sms);
			}
			BluetoothConnectActivity.deviceSession.addParamQuiet("Longitude", R.id.etxtDlugoscGeograficzna);
			BluetoothConnectActivity.deviceSession.addParamQuiet("Latitude", R.id.etxtSzerokoscGeograficzna);
			BluetoothConnectActivity.deviceSession.addParamQuiet("PIN", R.id.etxtPINMacR6sms);

			BluetoothConnectActivity.deviceSession.addParamWithCallback("Report Hour", R.id.spinReportHourMacR6sms, new ValueSource() {
				@Override
				public Object getValue() {
					return ((Spinner) findViewById(R.id.spinReportHourMacR6sms)).getSelectedItemPosition();
				}
			});

			if (hasInstallKey("Registration Report Hours")) {
				// Packs hourChecked back into a mask, bit i for hour i; for example, hours 0 and 5
				// give 33.
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Registration Report Hours", R.id.tvMultiReportHourMacR6sms, new ValueSource() {
					@Override
					public Object getValue() {
						int reportHoursMask = 0;
						for (int i = 0; i < hourChecked.length; i++) {
							if (hourChecked[i] == true) {
								reportHoursMask |= (1 << i);
							}
						}
						return reportHoursMask;
					}
				});
			}

			// An empty or placeholder server number is sent as "00000000000"; otherwise the
			// field's text is sent.
			BluetoothConnectActivity.deviceSession.addParamWithCallback("PB", R.id.etxtNrTelSeweraDMacR6sms, new ValueSource() {
				@Override
				public Object getValue() {
					if (ViewUtils.findEditText(R.id.etxtNrTelSeweraDMacR6sms, EkranProgramMacR6sms.this)
							.getText().toString().equals("")
							|| ViewUtils.findEditText(R.id.etxtNrTelSeweraDMacR6sms, EkranProgramMacR6sms.this)
							.getText().toString().equals("-----")) {
						return "00000000000";
					}
					return ViewUtils.findEditText(R.id.etxtNrTelSeweraDMacR6sms, EkranProgramMacR6sms.this).getText();
				}
			});
			BluetoothConnectActivity.deviceSession.addParamWithCallback("ACL1", R.id.etxtNrTelDodSeweraDMacR6sms, new ValueSource() {
				@Override
				public Object getValue() {
					if (ViewUtils.findEditText(R.id.etxtNrTelDodSeweraDMacR6sms, EkranProgramMacR6sms.this)
							.getText().toString().equals("")
							|| ViewUtils.findEditText(R.id.etxtNrTelDodSeweraDMacR6sms, EkranProgramMacR6sms.this)
							.getText().toString().equals("-----")) {
						return "00000000000";
					}
					return ViewUtils.findEditText(R.id.etxtNrTelDodSeweraDMacR6sms, EkranProgramMacR6sms.this).getText();
				}
			});
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Data Logging Read", R.id.chkBAutomWyslDGMacR6sms, new ValueSource() {
				@Override
				public Object getValue() {
					return getAutoSendDGState();
				}
			});
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Time Auto Change", R.id.chkBAutomZmCzasuMacR6sms, new ValueSource() {

				@Override
				public Object getValue() {
					return getAutoTimeChangeState();
				}
			});

			// A diagnostic number of "0" is sent as "00000000000"; anything else gets a "+" in
			// front, so "123456789012" becomes "+123456789012".
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Tel Num", R.id.etxtNrTelDiagSeweraDMacR6sms, new ValueSource() {
				@Override
				public Object getValue() {
					if (ViewUtils.findEditText(R.id.etxtNrTelDiagSeweraDMacR6sms, EkranProgramMacR6sms.this).getText()
							.toString().equals("0")) {
						return "00000000000";
					}
					return "+"
							+ ViewUtils.findEditText(R.id.etxtNrTelDiagSeweraDMacR6sms, EkranProgramMacR6sms.this)
							.getText();
				}
			});

			BluetoothConnectActivity.deviceSession.addParamQuiet("GM Pass", R.id.etxtZmHasloMacR6sms);
			if (hasInstallKey("GM Address")) {
				// Stores the parsed address in errorCode and returns it; text that is not an
				// integer, or is above 65535, gives 0.
				BluetoothConnectActivity.deviceSession.addParamWithCallback("GM Address", -1, new ValueSource() {
					@Override
					public Object getValue() {
						String adr = ViewUtils.findEditText(R.id.etxtAdresGM, EkranProgramMacR6sms.this).getText().toString();
						try {
							errorCode = Integer.parseInt(adr);

						} catch (java.lang.Exception e) {
							errorCode = 0;
						}
						if (errorCode > 65535){
							errorCode = 0;
						}
						return errorCode;
					}
				});
			}
			
			// Install Key is only bound here; its value comes from setOption.
			if (hasInstallKey("Install Key"))
				BluetoothConnectActivity.deviceSession.addParamQuiet("Install Key", -1);

		} catch (java.lang.Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	/**
	 * Attaches change watchers, each given its field's icon and modified drawable, and focus
	 * listeners that capture or restore values. Tags are set to "" because TagFocusListener and
	 * updateStatusIcons call getTag().toString().
	 */
	@Override
	protected void refreshScreen() {
		((EditText) findViewById(R.id.etxtLicznikMacR6sms)).addTextChangedListener(new TextChangeWatcher(this,
				R.id.imgVLiczbGazomMacR6sms, R.drawable.licznik_gazomierza_caly_buttom_mod));
		((EditText) findViewById(R.id.etxtLicznikMacR6sms)).setOnFocusChangeListener(new TagFocusListener());
		((EditText) findViewById(R.id.etxtLicznikMacR6sms)).setTag("");
		// The serial field uses the placeholder listener, so its tag is never filled on focus.
		// updateStatusIcons therefore finds that an edited, non-empty serial always differs from
		// the tag.
		if (hasInstallKey("Gasmeter S/N")) {
			((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)).addTextChangedListener(new TextChangeWatcher(this,
					R.id.imgVNrSerGazMacR6sms, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)).setOnFocusChangeListener(new DashFocusListener());
			((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)).setTag("");
		}
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this,
				R.id.imgVDlugoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnFocusChangeListener(new TagFocusListener());
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this,
				R.id.imgVSzerokoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnFocusChangeListener(new TagFocusListener());
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6sms)).setOnItemSelectedListener(new SpinnerSkipFirstListener(
				this, R.id.imgVWagaImpGazomMacR6sms, R.drawable.waga_impulsu_gazomierza_mod));

		float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
		String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
			((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6sms)).setOnItemSelectedListener(new SpinnerSkipFirstListener(
					this, R.id.imgTypPolaczeniaMacR6sms, R.drawable.parametry_wod_caly_button_mod));
		}
		((EditText) findViewById(R.id.etxtPINMacR6sms)).addTextChangedListener(new TextChangeWatcher(this,
				R.id.imgVEditPINMacR6sms, R.drawable.pin_caly_button_mod));
		((EditText) findViewById(R.id.etxtZmHasloMacR6sms)).addTextChangedListener(new TextChangeWatcher(this,
				R.id.imgVEditZmHasloMacR6sms, R.drawable.haslo_caly_button_mod));
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).addTextChangedListener(new TextChangeWatcher(this,
				R.id.imgVEditSerwTelMacR6sms, R.drawable.nr_telefon_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).setOnFocusChangeListener(new DashFocusListener());
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).addTextChangedListener(new TextChangeWatcher(this,
				R.id.imgVEditDodSerwTelMacR6sms, R.drawable.nr_telefon_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).setOnFocusChangeListener(new DashFocusListener());
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).addTextChangedListener(new TextChangeWatcher(this,
				R.id.imgVEditNrTelDiagMacR6sms, R.drawable.nr_telefon_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).setOnFocusChangeListener(new DashFocusListener());
		((EditText) findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).setTag("");
		((Spinner) findViewById(R.id.spinReportHourMacR6sms)).setOnItemSelectedListener(new SpinnerSkipFirstListener(
				this, R.id.imgVEditReportHourMacR6sms, R.drawable.godzina_telefon_mod));
		// Tapping the hour label opens the hour dialog.
		if (hasInstallKey("Registration Report Hours")) {
			((TextView) findViewById(R.id.tvMultiReportHourMacR6sms)).addTextChangedListener(new TextChangeWatcher(this,
					R.id.imgVEditMuliReportHourMacR6sms, R.drawable.godzina_telefon_mod));
			((TextView) findViewById(R.id.tvMultiReportHourMacR6sms)).setOnClickListener(new ReportHourClickListener());
		}
		if (hasInstallKey("GM Address")) {
			((EditText) findViewById(R.id.etxtAdresGM)).addTextChangedListener(new TextChangeWatcher(this,
					R.id.imgVAdresGM, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtAdresGM)).setOnFocusChangeListener(new TagFocusListener());
			((EditText) findViewById(R.id.etxtAdresGM)).setTag("");
		}
	}

	/**
	 * Makes the rows of the optional parameters visible. The connection-type row needs both the
	 * Gasmeter S/N key and the EM/DP 3.05 test.
	 */
	@Override
	protected void resetScreen() {
		if (hasInstallKey("Gasmeter S/N")) {
			((TableRow) findViewById(R.id.tableRowTvNrSerGazMacR6sms)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowEtNrSerGazMacR6sms)).setVisibility(View.VISIBLE);

			float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
			String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

			if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
				((TableRow) findViewById(R.id.tableRowTvTypPolaczeniaMacR6sms)).setVisibility(View.VISIBLE);
			}
		}
		if (hasInstallKey("GM Address")) {
			((TableRow) findViewById(R.id.tableRowTvAdresGM)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowEtAdresGM)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Order matters: the layout comes first so views exist, adapters come before setupListeners
	 * selects items by text, and refreshScreen adds the watchers only after the fields are filled,
	 * so the first values do not mark fields as modified.
	 */
	@Override
	protected void startSetupMode() {
		setupDemo();
		resetScreen();
		initViews();
		initDemo();
		initDecimalFormat();
		setTitleFromIntent();
		setupListeners();
		loadData();
		refreshScreen();
		updateApnIcon();
		readAll();
		// Flag 1 is Context.BIND_AUTO_CREATE; the receiver listens for the "asystent" action.
		bindService(new Intent(this, AsystentPolaczenia.class), serviceConnection, 1);
		registerReceiver(broadcastReceiver, new IntentFilter("asystent"));
	}


	@Override
	protected void openSettingsScreen() {
		Intent intent = new Intent(this, UstawieniaMacR6SMS.class);
		startActivity(intent);
	}

	/**
	 * Loads each icon's unmodified image; optional icons are loaded only when their rows are used.
	 */
	@Override
	protected void initViews() {
		loadImageInto(R.drawable.pasek_fioletowy_gorny, (ImageView) findViewById(R.id.imgVPasekFioletowyMacR6));
		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczbGazomMacR6sms));
		loadImageInto(R.drawable.waga_impulsu_gazomierza, (ImageView) findViewById(R.id.imgVWagaImpGazomMacR6sms));

		float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
		String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
			loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgTypPolaczeniaMacR6sms));
		}
		loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerGazMacR6sms));
		loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVDlugoscGeograficzna));
		loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVSzerokoscGeograficzna));
		loadImageInto(R.drawable.pin_caly_button, (ImageView) findViewById(R.id.imgVEditPINMacR6sms));
		loadImageInto(R.drawable.haslo_caly_button, (ImageView) findViewById(R.id.imgVEditZmHasloMacR6sms));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportHourMacR6sms));
		loadImageInto(R.drawable.nr_telefon_serwera_danych, (ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms));
		loadImageInto(R.drawable.nr_telefon_serwera_danych, (ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms));
		loadImageInto(R.drawable.nr_telefon_serwera_danych, (ImageView) findViewById(R.id.imgVEditNrTelDiagMacR6sms));
		if (hasInstallKey("Registration Report Hours")) {
			loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6sms));
		}
		
		if (hasInstallKey("GM Address")) {
			loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVAdresGM));
		}

	}

	/**
	 * After a successful write every modified field gets its saved icon and loses its modified
	 * tag; the diagnostic number keeps its state when parametersValid is false.
	 */
	@Override
	public void finishProgress() {
		// Same edited-and-non-empty test as updateStatusIcons. A match gets the saved image, and
		// its tag is cleared so it no longer counts as edited.
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6sms)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVLiczbGazomMacR6sms));
			imdV.setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
			((ImageView) findViewById(R.id.imgVLiczbGazomMacR6sms)).setTag("");
		}
		if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6sms)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVNrSerGazMacR6sms));
			imdV.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
			((ImageView) findViewById(R.id.imgVNrSerGazMacR6sms)).setTag("");
		}
		if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna));
			imdV.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
		}
		if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna));
			imdV.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
		}
		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6sms)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6sms));
			imdV.setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6sms)).setTag("");
		}

		float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
		String gasConnection = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		if ((gasConnection != null) && (gasConnection.equals("EM")) && (dpVersion >= 3.05f)) {
			if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6sms)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& (!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6sms)).equals("")
							&& (!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6sms)).equals("----------")))) {
				ImageView imdV = ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6sms));
				imdV.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6sms)).setTag("");
			}
		}
		if (((ImageView) findViewById(R.id.imgVEditPINMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.pin_caly_button_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6sms)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVEditPINMacR6sms));
			imdV.setImageResource(R.drawable.pin_caly_button_zapis);
			((ImageView) findViewById(R.id.imgVEditPINMacR6sms)).setTag("");
		}
		if (((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtNrTelSeweraDMacR6sms)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms));
			imdV.setImageResource(R.drawable.nr_telefon_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).setTag("");
		}
		if (((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms));
			imdV.setImageResource(R.drawable.nr_telefon_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).setTag("");
		}
		if (((ImageView) findViewById(R.id.imgVEditNrTelDiagMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).equals("") && parametersValid) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVEditNrTelDiagMacR6sms));
			imdV.setImageResource(R.drawable.nr_telefon_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditNrTelDiagMacR6sms)).setTag("");
		}
		if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinReportHourMacR6sms)).equals("")) {
			ImageView imdV = ((ImageView) findViewById(R.id.imgVEditReportHourMacR6sms));
			imdV.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditReportHourMacR6sms)).setTag("");
		}

		if (hasInstallKey("Registration Report Hours")) {
			if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6sms)).getTag().toString()
					.equals(String.valueOf(R.drawable.godzina_telefon_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.tvMultiReportHourMacR6sms)).equals("")) {
				ImageView imdV = ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6sms));
				imdV.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6sms)).setTag("");
			}
		}
		
		if (hasInstallKey("GM Address")) {
		 if (((ImageView) findViewById(R.id.imgVAdresGM)).getTag().toString()
		     .equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
		     && !ViewUtils.getViewText(findViewById(R.id.etxtAdresGM)).equals("")) {
		  ((ImageView) findViewById(R.id.imgVAdresGM)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
		  ((ImageView) findViewById(R.id.imgVAdresGM)).setTag("");
		 }
		}
		
		// Clears the coordinate message flag and the captured field values, so the next focus
		// captures the newly written values.
		locationWarned = false;
		((EditText) findViewById(R.id.etxtLicznikMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerGazMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelDiagSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtAdresGM)).setTag("");
	}

	/**
	 * Toggles the extra parameter table between GONE and VISIBLE and swaps the button image to
	 * match.
	 */
	@Override
	public void zwinRozwReszteParamImg(View view) {
		View otherParams = (View) findViewById(R.id.tabLayResztaParamMacR6sms);
		if (paramsExpanded) {
			otherParams.setVisibility(View.GONE);
			((ImageButton) view).setImageResource(R.drawable.wiecej_parametrow);
		} else {
			otherParams.setVisibility(View.VISIBLE);
			((ImageButton) view).setImageResource(R.drawable.mniej_parametrow);
		}
		paramsExpanded = !paramsExpanded;

	}

	/**
	 * The hour-mask rows follow the auto-send checkbox on each tap.
	 */
	public void onClickAutoWysylkaDanych(View view) {

		if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6sms)).isChecked()) {
			((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6sms)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6sms)).setVisibility(View.VISIBLE);
		} else {
			((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6sms)).setVisibility(View.INVISIBLE);
			((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6sms)).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Passes the current Update APN text, or null when there is no record, to the APN dialog;
	 * errors are only printed.
	 */
	public void showApnUpdateDialog() {
		try {
			DialogHelper.showServiceApnDialog(getString(R.string.opcja_apn_serwis_tytul), BluetoothConnectActivity.deviceSession
					.getParamRecord("Update APN") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Update APN")
					.getString() : null, this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The current Limit OC, or 0 when there is no record, prefills the dialog.
	 */
	public void showLimitOcDialog() {
		try {
			DialogHelper.showLimitOcDialog(getString(R.string.opcja_limit_oc), (BluetoothConnectActivity.deviceSession
					.getParamRecord("Limit OC") != null ? BluetoothConnectActivity.deviceSession.getParamRecord("Limit OC")
					.getFloat() : 0), this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the info lines from the Battery Lvl, CSQ and Modem Temp. records; an absent record
	 * gives a null line.
	 */
	public void showDeviceInfoDialog() {
		try {
			String name = getIntent().getStringExtra("ID");

			String[] params = new String[] {
					BluetoothConnectActivity.deviceSession.getParamRecord("Battery Lvl") != null ? "Battery levl: "
							+ BluetoothConnectActivity.deviceSession.getParamRecord("Battery Lvl").getString() : null,

					BluetoothConnectActivity.deviceSession.getParamRecord("CSQ") != null ? "CSQ: "
							+ BluetoothConnectActivity.deviceSession.getParamRecord("CSQ").getString() : null,

					BluetoothConnectActivity.deviceSession.getParamRecord("Modem Temp.") != null ? "Modem Temp.: "
							+ BluetoothConnectActivity.deviceSession.getParamRecord("Modem Temp.").getInt() + " °C" : null };

			DialogHelper.showInfoDialog(getString(R.string.identyfikator), name == null ? null : name, params, this, this);
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the serial number in the password dialog. Exceptions, such as one from a missing
	 * record, are ignored.
	 */
	public void showSerialNumber() {
		try {
			DialogHelper.showPasswordDialog(BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString(), this, this);
		} catch (java.lang.Exception e) {
		}

	}

	/**
	 * After the base setup, connects the GPS button to the options dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.imgVPrzyciskProgGPSMacR6sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGpsDialog();
			}
		});
	}

	/**
	 * Applies new coordinates when either one is non-zero and differs from its field; && binds
	 * tighter than ||, so each coordinate is paired with its own zero check. Both fields are then
	 * written, so latitude 52.1 with longitude 0 also writes "0.0" to the longitude field.
	 */
	@Override
	public void onCoordinates(double latitude, double longitude) {
		String sLat = String.valueOf(latitude);
		String sLon = String.valueOf(longitude);
		if (!((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getText().toString().equals(sLon) && longitude != 0
				|| !((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().toString().equals(sLat)
				&& latitude != 0) {
			if (!locationWarned) {
				DialogHelper.showMessageNoButtons(getString(R.string.locdata_get), this);
				locationWarned = true;
			}
			setLongitude(sLon);
			setLatitude(sLat);
		}
	}

}
