package com.renterio.konfiguratorRejestratory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.CoordinateListener;

import java.text.DecimalFormat;

public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, RegistrationListener {
	/**
	 * The byte codes for the available connection modes.
	 */
	public static final byte[] CONNECTION_MODES = new byte[] {2, 3};

	/**
	 * Change intervals in milliseconds, from slowest to fastest.
	 */
	public static final long[] CHANGE_INTERVALS_MS = {1000, 100, 10};
	
	protected static final String WORK_MODE_LABEL = "Work Mode";

	AlertDialog alertDialog;

	protected boolean [] checkedItems;
	protected CharSequence [] choiceItems;

	private class RefreshDataTask extends AsyncTask<String[], Void, String> {

		@Override
		protected String doInBackground(String[]... params) {
			String result = "OK";

			// In demo mode nothing is read and the task always reports "OK".
			if (!mode.equals("demo")) {
				try {
					// Reading the DP version first means a failed read lands in the catch, so the
					// value refresh is skipped and the result is "ERROR".
					Log.d("Refres Values", "Read DP ver.: " + DialogHelper.device.getParameter("DP Ver").readValue() + " OK; ");
					
					ParamStore.reader.readValues(null, params[0]);	
				} catch (Exception e) {
					result = "ERROR";
					Log.d("Refres Values", "Read current val: error: " + e.getMessage());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Listeners are set up again and field icons reset after the refresh, whatever the
			// result; alertDialog must already be set or dismiss() throws.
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

	public class EditTextFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					String content = et.getText().toString();
					if (content.equals("")) {
						// The tag holds the value to restore when the field is left empty;
						// getTag() must be non-null here or this throws.
						String contentDefault = et.getTag().toString();
						et.setText(contentDefault);
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					String contentDefault = et.getTag().toString();
					// The first focus with an empty tag records the current text as the fallback,
					// so later clears restore that first value.
					if (contentDefault.equals("")) {
						et.setTag(et.getText().toString());
					}
				}
			}

		}
	}

	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {				
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					// "-----" is the placeholder for an empty field; it is cleared on focus so
					// typing starts blank and restored on blur if nothing was entered.
					if (et.getText().toString().equals("-----")) {
						et.setText("");
					}
				}						
			} else {
				// This cast is unchecked on focus loss, so this listener must only be attached to
				// EditText views.
				EditText et = (EditText) v;
				if (et.getText().toString().equals("")) {
					et.setText("-----");
				}
			}
		}
	}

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
						// Option 2 toggles location tracking: a null service means it is off. If
						// GPS is disabled the new service is dropped again after opening the
						// settings dialog, so the next tap retries from scratch.
						if (gpsLocationService == null) {
							gpsLocationService = new GpsLocationService(EkranProgramMacR6LF.this);

							gpsLocationService.setActivity(EkranProgramMacR6LF.this);
							boolean enabled = gpsLocationService.isGpsEnabled();
							if (!enabled) {
								gpsLocationService.showGpsSettingsDialog();
								gpsLocationService = null;
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.gps_enable),
										Toast.LENGTH_LONG).show();	
							}		
						} else {
							gpsLocationService.stopLocationUpdates();		
							gpsLocationService = null;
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
							// Phone programming is skipped entirely in demo mode.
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
						String deviceInfoOC = getIntent().getStringExtra("DEVICE_INFO_OC");						
						// The Limit OC dialog needs both the "OC" intent extra and the enabled
						// parameter; a missing extra counts as unavailable.
						if (deviceInfoOC != null && deviceInfoOC.equals("OC") && isParamEnabled("Limit OC")) {
							showLimitOcDialog();
						} else {
							DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), EkranProgramMacR6LF.this);	
						}
						break;
					case 7: 
						if (isParamEnabled("Report Repeat Cycle")) {
							showReportRepeatCycleDialog();
						} else {
							DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), EkranProgramMacR6LF.this);
						}
						break;
					case 8: 
						if (isParamEnabled("Report Repeat Number")) {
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

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button updates the multi-report text; any button closes the
			// dialog.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
                updateMultiReportText();
				break;
			}
			dialog.dismiss();
		}
	}

	public class ShowDialogClickListener implements View.OnClickListener {

		public void onClick(View v) {
			showDialog(0);
		}
	}


	@Override
	protected void resetScreen() {
		if (isParamEnabled("Watermeter S/N")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowTvNrSerWodMacR6LF); 
			row.setVisibility(View.VISIBLE);

			row = (TableRow) findViewById(R.id.tableRowEtNrSerWodMacR6LF); 
			row.setVisibility(View.VISIBLE);
		}
		if (isParamEnabled("Watermeter Overlay S/N")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowTvNrSerNaklMacR6LF);
			row.setVisibility(View.VISIBLE);

			row = (TableRow) findViewById(R.id.tableRowEtNrSerNaklMacR6LF);
			row.setVisibility(View.VISIBLE);
		}

		if (isParamEnabled("Hs")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowHSMacR6LF);
			row.setVisibility(View.VISIBLE);
		}

		String gasConnMode = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		// This throws if the activity was started without the DEVICE_INFO_GAS_CONN extra.
		if (gasConnMode.equals("EM")) {
			if (isParamEnabled("Pulse Inputs Status")) {
				TableRow row = (TableRow) findViewById(R.id.tableRowTvTypPolaczeniaMacR6LF);
				row.setVisibility(View.VISIBLE);

				row = (TableRow) findViewById(R.id.tabRowTypPolaczeniaSpinMacR6LF);
				row.setVisibility(View.VISIBLE);
			}
		}

		if (isParamEnabled("Gasmeter S/N")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowTvNrSerGazMacR6LF);
			row.setVisibility(View.VISIBLE);

			row = (TableRow) findViewById(R.id.tableRowEtNrSerGazMacR6LF);
			row.setVisibility(View.VISIBLE);
		}

		if (isParamEnabled("GM Address")) {
			TableRow row = (TableRow) findViewById(R.id.tableRowTvAdresGM_MacR6LF);
			row.setVisibility(View.VISIBLE);

			row = (TableRow) findViewById(R.id.tableRowEtAdresGM_MacR6LF);
			row.setVisibility(View.VISIBLE);
		}
	}

	protected DecimalFormat decimalFormat6;

	@Override
	protected void setupDemo() {
		setContentView(R.layout.activity_programowanie_macr6lf);
	}

	@Override
	protected void startSetupMode() {
		// Order matters: the layout must be set before resetScreen and initViews look up rows, and
		// the listeners must exist before loadData and refreshScreen fill the fields.
		setupDemo();
		resetScreen();

		initViews();
		initDemo();	
		initDecimalFormat();
		setTitleFromIntent();
		setupListeners();
		
		loadData();
		
		refreshScreen();
		fillDefaultApn();

		readAll();
		
	    Intent intent3 = new Intent(this, AsystentPolaczenia.class);
	    // The service binding and receiver registration happen once per setup, so repeated calls
	    // bind and register again.
	    bindService(intent3, serviceConnection, Context.BIND_AUTO_CREATE);
	    registerReceiver(asystentReceiver, new IntentFilter("asystent"));
	}

	@Override
	public void zwinRozwReszteParamImg(View v) {
		View resztaParam = findViewById(R.id.tabLayResztaParamMacR6LF);
		View tabRowAutoWysylkaDanych = findViewById(R.id.tabRowAutoWysylkaDanychMacR6LF);
		View tabRowMill33_altra = findViewById(R.id.tabRowNameMuliReportHourMacR6LF);
		View tabRowMillion33altra = findViewById(R.id.tabRowMuliReportHourMacR6LF);

		// active means the extra-parameters section is expanded; tapping toggles it and swaps the
		// button image.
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
			// When expanding, the report-hour rows show only if automatic data sending is checked,
			// overriding the VISIBLE set just above.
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


	protected boolean active = true;

	@Override
	protected void openSettingsScreen() {
		startActivity(new Intent(EkranProgramMacR6LF.this, UstawieniaMacR6LF.class));
	}

	protected final String defaultUser;
	protected final String apnLabel;

	@Override
	protected String getProgramData() {
		EditText tPassword = (EditText) findViewById(R.id.etxtHasloMacR6LF);
		return tPassword.getText().toString();
	}

	protected void setApnIfChanged(String apn) {
		// An empty stored value leaves the field untouched; the text is only replaced when it
		// differs, and the cursor is moved to the end.
		if (!apn.equals("")) {
			EditText ws_apn = (EditText) findViewById(R.id.etxtAPNMacR6LF);
			String content = ws_apn.getText().toString();
			if (!content.equals(apn)) {
				ws_apn.setText(apn);
				ws_apn.setSelection(ws_apn.getText().length());
			}
		}
	}

	protected void setNtpServerIfChanged(String ntpServer) {
		// Same rule as the APN: an empty value is ignored and equal text is not rewritten.
		if (!ntpServer.equals("")) {
			EditText ws_ntpServer = (EditText) findViewById(R.id.etxtSerwerNTPMacR6LF);

			String content = ws_ntpServer.getText().toString();
			if (!content.equals(ntpServer)) {
				ws_ntpServer.setText(ntpServer);
				ws_ntpServer.setSelection(ws_ntpServer.getText().length());
			}
		}
	}

	@Override
	protected void hideProgress() {

		// Any failure while restoring a preference stops every later restore step, because all of
		// them share this one try block.
		try {
			String apn = preferences.getString("apnmacr6LF", "");
			setApnIfChanged(apn);
			String ntpServer = preferences.getString("ntpserwmacr6LF", "");
			setNtpServerIfChanged(ntpServer);
			String dataServer = preferences.getString("serwdanychmacr6LF", "");
			setServerAddress(dataServer);
			String harmonogram = preferences.getString("harmustmacr6LF", "1");
			// Byte.valueOf throws on a non-numeric or out-of-range preference such as "200", which
			// aborts the rest of this method and shows the error dialog instead.
			byte harmonogramNumber = Byte.valueOf(harmonogram);
			setScheduleSpinner(harmonogramNumber);
			Spinner spinnerHarmonogram = (Spinner) findViewById(R.id.spinHarmonogramMacR6LF);
			int position = spinnerHarmonogram.getSelectedItemPosition();
			restoreSchedulePrefs(position);
			// Position 4 of the schedule spinner skips restoring the send hour, so the hour field
			// keeps whatever it held before.
			if (position != 4) {
				String godzWyslki = preferences.getString("godzwysmacr6LF", "");
				setHourField(godzWyslki);
			}
			String opcjaCzasu = preferences.getString("opcjaczasmacr6LF", "1");
			setTimeOptionSpinner( Byte.valueOf(opcjaCzasu));
			// A missing password preference falls back to "4096".
			String password = preferences.getString("haslomacr6LF", "4096");
			setPassword(password);
			String mask = preferences.getString("autogodzrapmacr6lf", "0");
			// The stored mask can be missing or blank, so both cases fall back to "0" before
			// parsing; a non-numeric value still throws and ends in the error dialog below.
			if (mask == null) {
				mask = "0";
			} else if (mask.equals("")) {
				mask = "0";
			}
            int currentHourMask = Integer.parseInt(mask);
			setMultiReportHoursMask(currentHourMask);

			// With auto-send off the report-hour rows are hidden but keep their layout space
			// (INVISIBLE, not GONE).
			if (getAutoSendValue() == 0) {
				TableRow rowRep = (TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF);
				rowRep.setVisibility(View.INVISIBLE);
				TableRow rowRepName = (TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF);
				rowRepName.setVisibility(View.INVISIBLE);
			}else {

				// The rows stay visible only while the extra-parameters section is collapsed; when
				// it is expanded they are made invisible.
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
