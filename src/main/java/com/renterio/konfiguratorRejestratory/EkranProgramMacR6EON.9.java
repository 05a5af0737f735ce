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

public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, ProgramListener {
	static final protected String WORK_MODE_LABEL = "Work Mode";
	static final public long progressBarMonitorHart [] = {1000, 100, 10};

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}
	public class OkClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button applies the selected report hours; every button dismisses
			// the dialog.
			if (which == AlertDialog.BUTTON_POSITIVE) {
				showSelectedReportHours();
			}
			dialog.dismiss();
		}

	}

	public class ShowDialogClickListener implements View.OnClickListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			showDialog(0);
		}

	}

	/**
	 * The tag holds the last non-empty text. On focus gain it is recorded only when the tag is
	 * still "". On focus loss an emptied field gets that text back. The view must carry a non-null
	 * tag, or getTag().toString() throws.
	 */
	public class TagRestoreFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				if (v instanceof EditText) {
					EditText et = ((EditText)v);

					if (et.getText().toString().equals("")) {
						et.setText(et.getTag().toString());
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText et = ((EditText)v);

					if (et.getTag().toString().equals("")) {
						et.setTag(et.getText().toString());
					}
				}
			}
		}
	}

	public class PlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus loss the view is cast without an instanceof check, so this listener must
			// only be attached to EditText views.
			if (hasFocus == false) {
				EditText et = ((EditText)v);

				if (et.getText().toString().equals("")) {
					et.setText("-----");
				}
			} else {
				if (!(v instanceof EditText)) {
					return;
				}

				EditText et = ((EditText)v);

				// The "-----" placeholder is cleared on focus so the user starts typing into an
				// empty field. It comes back on blur if nothing was entered.
				if (et.getText().toString().equals("-----")) {
					et.setText("");
				}
			}
		}
	}
	
	AlertDialog alertDialog;

	@Override
	public void zwinRozwReszteParamImg(View v) {
		// The flag "active" decides direction: when true, this click hides the extra parameter
		// rows and shows the "more" icon, and when false it shows them. The flag flips at the end
		// of every call, so each click toggles.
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
            // Lines 124-125 show the report-hour rows, then this check overrides them. When
            // expanding, those rows stay visible only if the auto-send checkbox is ticked.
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
			setApn				(preferences.getString("apnMacR6EON", ""));
			setNtpServer		(preferences.getString("ntpserwMacR6EON", ""));
			setServerAddress	(preferences.getString("serwdanychMacR6EON", ""));
			// The schedule and time option are stored as strings and default to "1". Byte.valueOf
			// throws for text outside -128..127, which lands in the catch below.
			setScheduleSelection(Byte.valueOf(preferences.getString("harmustMacR6EON", Byte.toString((byte) 1))));
			final int spinSel = (int)((Spinner)findViewById(R.id.spinHarmonogramMacR6EON)).getSelectedItemPosition();
			restoreSpinnerFromPrefs(spinSel);

			// The hour text is restored for every schedule position except 4, which leaves the
			// hour field unchanged.
			if (spinSel != 4) {
				setHourTextAtEnd(preferences.getString("godzwysMacR6EON", ""));
            }

			setTimeOptionSelection(Byte.valueOf(preferences.getString("opcjaczasMacR6EON", Byte.toString((byte) 1))));
			// With no stored password, "4096" is written into the password field.
			final String password = preferences.getString("hasloMacR6EON", "4096");
			setPassword			(password);
			// An empty stored value is read as 0 hours. Any other non-numeric text makes
			// Integer.valueOf throw, and the catch below shows it as an error dialog. Later values
			// are then not applied.
			final String reportRepeatInHour = preferences.getString("autogodzrapMacR6EON", "0") != null ? preferences.getString("autogodzrapMacR6EON", "0") : "0";
            setMultiReportHours	((Integer.valueOf(reportRepeatInHour.equals("") ? "0" : reportRepeatInHour)).intValue());

			// Unlike the toggle above, these rows use INVISIBLE, which keeps their layout space.
			// They show only when auto-send is on and "active" is false.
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

	protected void setApnText(String apn) {
		((TextView)findViewById(R.id.etxtAPNMacR6EON)).setText(apn);
	}

	// Sets the APN only when the new value is non-empty and differs, keeping the cursor at the end
	protected void setApn(String apn) {
		// Empty strings are ignored, so a missing preference (default "") never clears what the
		// user typed. Setting the same text again is skipped to keep the cursor where it is.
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
		// Same rule as setApn: empty or unchanged values leave the field and cursor as they are.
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
			setContentView(R.layout.activity_programowanie_macr6eon);
	}

	@Override
	protected void resetScreen() {
		if (hasFeature("Watermeter S/N")){
			((TableRow)findViewById(R.id.tableRowTvNrSerWodMacR6EON)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.tableRowEtNrSerWodMacR6EON)).setVisibility(View.VISIBLE);
		}

		if (hasFeature("Watermeter Overlay S/N")) {
			((TableRow)findViewById(R.id.tableRowTvNrSerNaklMacR6EON)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.tableRowEtNrSerNaklMacR6EON)).setVisibility(View.VISIBLE);
		}

		if (hasFeature("Hs")) {
			((TableRow)findViewById(R.id.tableRowHSMacR6EON)).setVisibility(View.VISIBLE);
		}

		// This assumes the launching intent carries DEVICE_INFO_GAS_CONN. Without it, equals is
		// called on null and throws. The connection-type rows need both "EM" and the pulse-input
		// feature.
		if (((String)this.getIntent().getStringExtra("DEVICE_INFO_GAS_CONN")).equals("EM")) {
			if (hasFeature("Pulse Inputs Status")) {
				((TableRow)findViewById(R.id.tableRowTvTypPolaczeniaMacR6EON)).setVisibility(View.VISIBLE);
				((TableRow)findViewById(R.id.tabRowTypPolaczeniaSpinMacR6EON)).setVisibility(View.VISIBLE);
			}
		}

		if (hasFeature("Gasmeter S/N")) {
			((TableRow)findViewById(R.id.tableRowTvNrSerGazMacR6EON)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.tableRowEtNrSerGazMacR6EON)).setVisibility(View.VISIBLE);
		}

		if (hasFeature("GM Address")) {
			((TableRow)findViewById(R.id.tableRowTvAdresGM_MacR6EON)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.tableRowEtAdresGM_MacR6EON)).setVisibility(View.VISIBLE);
		}
	}
	
	public void wartosciParametrow(View v) {
		// Values are reloaded from preferences only outside demo mode, and not when mode is still
		// null.
		if (mode != null && !mode.equals("demo"))
			hideProgress();
	}

	@Override
	protected void startSetupMode() {
		// setContentView must run first because every later step looks up views in this layout.
		// The service bind and receiver registration come last, after the screen is populated.
		setupDemo();
		resetScreen();
		initViews();
		initDemo();
		initControls();
		
		setTitleFromIntent();

		setupListeners();
		loadData();
		refreshScreen();
		loadApnIfEmpty();
		readAll();
		
		bindService(new Intent(this, AsystentPolaczenia.class), serviceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(connectionReceiver, new IntentFilter("asystent"));
	}

	@Override
	protected void openSettings() {
		startActivity(new Intent(this, UstawieniaMacR6EON.class));
	}

	protected void setServerAddress2(String serverAddress) {
		((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setText(serverAddress);
	}
	
	@SuppressLint("ValidFragment")
	public class OptionsDialogFragment extends android.support.v4.app.DialogFragment {

		int selectedOption = -1;
		
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(x());
			builder.setTitle(R.string.opcje);
			builder.setItems (R.array.selectOpcjeMacR6EON, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int i) {
					switch(i) {
					case 0:
						forceContinuousService();
						break;
					case 1:
						showModemInfo();
						break;
					case 2:
						// A null gpsService means GPS tracking is off, so this option toggles it.
						// If GPS is disabled, the settings dialog is shown and the service is
						// dropped, so the next tap retries from scratch.
						if (gpsService == null) {
							gpsService = new GpsLocationService(EkranProgramMacR6EON.this);
							gpsService.setActivity(EkranProgramMacR6EON.this);
							if (!gpsService.isGpsEnabled()) {
								gpsService.showGpsSettingsDialog();
								gpsService = null;
								return;
							}
							Toast.makeText(getApplicationContext(), OptionsDialogFragment.this.b(R.string.gps_enable), Toast.LENGTH_LONG).show();
						} else {
							gpsService.stopLocationUpdates();
							gpsService = null;
							Toast.makeText(getApplicationContext(), OptionsDialogFragment.this.b(R.string.gps_disable), Toast.LENGTH_LONG).show();
						}
						break;
					case 3:
						try {
							syncParams();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						break;
					case 4:
						try {
							// In demo mode the reset is skipped silently.
							if (!mode.equals("demo")) {
								resetDevice();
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
						String deviceInfoOc = getIntent().getStringExtra("DEVICE_INFO_OC");
						// The Limit OC dialog needs both an "OC" device and the feature. Every
						// other case shows the same "configuration unavailable" message.
						if (deviceInfoOc != null && deviceInfoOc.equals("OC")) {
							if (hasFeature("Limit OC")) {
								showLimitOcDialog();
							} else {
								DialogHelper.showMessageNoButtons(OptionsDialogFragment.this.b(R.string.configuration_unavailable), EkranProgramMacR6EON.this);
							}
						} else{
							DialogHelper.showMessageNoButtons(OptionsDialogFragment.this.b(R.string.configuration_unavailable), EkranProgramMacR6EON.this);
						}
						break;
					case 7:
						if (hasFeature("Report Repeat Cycle")) {
							showReportRepeatCycleDialog();
						} else{
							DialogHelper.showMessageNoButtons(OptionsDialogFragment.this.b(R.string.configuration_unavailable), EkranProgramMacR6EON.this);
						}
						break;
					case 8:
						if (hasFeature("Report Repeat Number")) {
							showReportRepeatNumberDialog();
						} else{
							DialogHelper.showMessageNoButtons(OptionsDialogFragment.this.b(R.string.configuration_unavailable), EkranProgramMacR6EON.this);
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
					OptionsDialogFragment.this.c();
				}
			});

		    return builder.create();
        }
    }

	@Override
	protected String getProgramData() {
		final EditText pass = (EditText)findViewById(R.id.etxtHasloMacR6EON);
		return pass.getText().toString();
	}

	public class RefreshValuesTask extends AsyncTask<String[], Void, String> {
		protected String doInBackground(String[]... deviceConfigs) {
			return refreshValues(deviceConfigs);
		}

		protected String refreshValues(String[]... deviceConfigs) {
			String result = "OK";
			
			// Demo mode does no device reads and always reports "OK". Any exception during reading
			// turns the result into "ERROR" instead of being rethrown.
			if (!mode.equals("demo")) {
				try {
					Log.d("Refres Values", "Read DP ver.: " + DialogHelper.ParameterRef.find("DP Ver").readValue() + " OK; ");
					// Only the first array passed to execute() is read; any further arrays are
					// ignored.
					BluetoothConnectActivity.ParamStore.readValues(null, deviceConfigs[0]);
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
		 * This runs on the UI thread after the background read. alertDialog must have been
		 * assigned before the task starts, or dismiss() throws.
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

    protected boolean active = true;

    protected final String deviceTypeName;

    protected final String deviceInfoKey;

    protected CharSequence[] optionItems;

    protected boolean[] optionItemsChecked;

    protected DecimalFormat decimalFormat4;

    static final public byte[] modeCmd = { (byte)0x02, (byte)0x03 };

}
