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

import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener,RegistrationListener {
		
	protected final String defaultUser;
	protected final String deviceNameLabel;
	/**
	 * Powers of ten from 10000 down to 10.
	 */
	public static final long DIVISORS[] = { 10000, 1000, 100, 10 };
	public static final byte DAY_AND_MONTH_FIELDS[] = { 2, 3 };
	protected static final String WORK_MODE_LABEL = "Work Mode";

	
	protected CharSequence opcjeChoice[];
	protected boolean[] opcjeList;
	protected boolean enabled = true;
	AlertDialog alertDialog;
	
		
	@Override
	protected void startSetupMode(){
		setupDemo();
		resetScreen();
		initViews();
		initDemo();
		initDecimalFormat();
		setTitleFromIntent();
		setupListeners();
		loadData();
		refreshScreen();
		restoreApnField();
		readAll();
		// Binds the connection assistant and listens for "asystent" broadcasts only once the
		// screen is fully set up.
		bindService(new Intent(this, AsystentPolaczenia.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(receiver, new IntentFilter("asystent"));
	}
	
	
	@Override
	protected void resetScreen() {
		if (versionZ0Vmax){
			((TableRow)findViewById(R.id.tabRowProgV1MaxMacR6Z0)).setVisibility(View.VISIBLE);
			if (hasInstallKey("V2 max")){
				((TableRow)findViewById(R.id.tabRowProgV2MaxMacR6Z0)).setVisibility(View.VISIBLE);
			}
		}
		if(hasInstallKey("Watermeter S/N")){
			((TableRow) findViewById(R.id.tableRowTvNrSerWodMacR6EON))
			.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowEtNrSerWodMacR6EON))
			.setVisibility(View.VISIBLE);
		}
		
		if(hasInstallKey("Watermeter Overlay S/N")){
			((TableRow) findViewById(R.id.tableRowTvNrSerNaklMacR6EON))
			.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowEtNrSerNaklMacR6EON))
			.setVisibility(View.VISIBLE);
		}
		if (hasInstallKey("Hs")){
			((TableRow) findViewById(R.id.tableRowHSMacR6EON))
			.setVisibility(View.VISIBLE);		
		}
        // The extra must equal "EM" and the "Pulse Inputs Status" install key must be present
        // before both connection-type rows are shown.
        if (getIntent().getStringExtra("DEVICE_INFO_GAS_CONN").equals("EM") && hasInstallKey("Pulse Inputs Status")){
			((TableRow) findViewById(R.id.tableRowTvTypPolaczeniaMacR6EON))
			.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tabRowTypPolaczeniaSpinMacR6EON))
			.setVisibility(View.VISIBLE);
		}
        
		if (hasInstallKey("Gasmeter S/N")){
			((TableRow) findViewById(R.id.tableRowTvNrSerGazMacR6EON))
			.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowEtNrSerGazMacR6EON))
			.setVisibility(View.VISIBLE);
		}
        if (hasInstallKey("GM Address")){
			((TableRow) findViewById(R.id.tableRowTvAdresGM_MacR6EON))
			.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowEtAdresGM_MacR6EON))
			.setVisibility(View.VISIBLE);
		}
        if (hasInstallKey("V2")){
        	((TableRow) findViewById(R.id.tabRowLicznikTv2MacR6))
			.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tabRowLicznikEt2MacR6))
			.setVisibility(View.VISIBLE);	
		}
        if (hasInstallKey("imp LF2")){
        	((TableRow) findViewById(R.id.tabRowWagaImpulsuTv2MacR6))
			.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tabRowWagaImpulsuSpin2MacR6))
			.setVisibility(View.VISIBLE);	
		}
        
	}	
	
	
	public void wartosciParametrow(View view){
		// Only restores the saved values outside demo mode. A null mode also skips the restore.
		if (mode != null && !mode.equals("demo")) {
			hideProgress();
		}
	}


	@Override
	protected void setupDemo() {
		setContentView(R.layout.activity_programowanie_macr6z0);
	}
	

	protected void setLongitude(String dlugosc) {

		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setText(dlugosc);
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna))
				.setSelection(((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getText().length());
	}

	protected void setLatitude(String szerokosc) {

		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setText(szerokosc);
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna))
				.getText().length());
	}
	protected void setGasSerialNumber(String nrSerGaz){
		((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setText(nrSerGaz);
	}
	
	protected void setWaterSerialNumber(String nrSerWod) {
		((TextView) findViewById(R.id.etxtNrSerWodMacR6EON)).setText(nrSerWod);
		
	}
	protected void setOverlaySerialNumber(String nrSerNakl){
		((TextView) findViewById(R.id.etxtNrSerNaklMacR6EON)).setText(nrSerNakl);
			
	}
	protected void setHs(String hs){		
		((TextView) findViewById(R.id.etxtHSMacR6EON)).setText(hs);
			
	}	
	
	protected void setApn(String apnText) {
		((TextView) findViewById(R.id.etxtAPNMacR6EON)).setText(apnText);
	}

	@Override
	protected String getProgramData() {
	
		// The program data returned is the password field's text.
		return ((EditText) findViewById(R.id.etxtHasloMacR6EON)).getText().toString();
	}

	

	@Override

	protected void openSettingsScreen() {
		Intent intent = new Intent(this, UstawieniaMacR6Z0.class);
		startActivity(intent);
	}

	@Override
	public void zwinRozwReszteParamImg(View view) {
		View descriptionLayoutView = findViewById(R.id.tabLayResztaParamMacR6EON);		
		View reportTableRow = findViewById(R.id.tabRowAutoWysylkaDanychMacR6EON);
		View reportNameRow = findViewById(R.id.tabRowNameMuliReportHourMacR6EON);
		View reportsHours = findViewById(R.id.tabRowMuliReportHourMacR6EON);
		
		// The enabled flag is true while the extra parameters are expanded; each call flips it and
		// swaps the button image to match the new state.
		if (enabled) {
			descriptionLayoutView.setVisibility(View.GONE);		
			reportTableRow.setVisibility(View.GONE);
			reportNameRow.setVisibility(View.GONE);
			reportsHours.setVisibility(View.GONE);
			
			((ImageButton) view).setImageResource(R.drawable.wiecej_parametrow);
			enabled = false;
		} else {
			descriptionLayoutView.setVisibility(View.VISIBLE);			
			reportTableRow.setVisibility(View.VISIBLE);
			reportNameRow.setVisibility(View.VISIBLE);
			reportsHours.setVisibility(View.VISIBLE);
			
			// On expanding, the report name and hour rows follow the auto-send checkbox,
			// overriding the VISIBLE set just above them.
			if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()==true) {	
				reportNameRow.setVisibility(View.VISIBLE);
				reportsHours.setVisibility(View.VISIBLE);				
			} else { 	
				reportNameRow.setVisibility(View.GONE);
				reportsHours.setVisibility(View.GONE);
			}			
			((ImageButton) view).setImageResource(R.drawable.mniej_parametrow);
			enabled = true;
		}
	}

	@Override
	protected void hideProgress() {
		// Restores the saved parameter values from preferences into the screen fields. Any
		// exception ends the restore at the step that failed.
		try {
			setApnText(preferences.getString("apnMacR6EON", ""));
			setServerNtpTextIfChanged(preferences.getString("ntpserwMacR6EON", ""));
			setServerAddress(preferences.getString("serwdanychMacR6EON", ""));		
			// A stored schedule that is not a valid byte, such as "abc" or "300", throws
			// NumberFormatException. The catch below then shows an error dialog, and the fields
			// after this one stay unset.
			setHarmonogram(Byte.valueOf(preferences.getString("harmustMacR6EON", "1")));
			int harmonogramPos = ((Spinner) findViewById(R.id.spinHarmonogramMacR6EON))
					.getSelectedItemPosition();
			restoreSpinner(harmonogramPos);		
			// The report hour is not restored when the schedule spinner is at position 4.
			if (harmonogramPos != 4) {				
				setHourAndSelectEnd(preferences.getString("godzwysMacR6EON", ""));
			}
			setTimeSyncOption(Byte.valueOf(preferences.getString(
					"opcjaczasMacR6EON", "1")).byteValue());
			// When no password is stored, "4096" is used.
			setPassword(preferences.getString("hasloMacR6EON", "4096"));

			// An empty stored value falls back to "0" here, so the integer parse after these
			// checks does not fail on "".
			String czasRap = preferences.getString("autogodzrapMacR6EON", "0");
			if (czasRap == null) {
				czasRap = "0";
			}
			if (czasRap.equals("")) {
				czasRap = "0";
			}
			setMultiReportHours(Integer.valueOf(czasRap));
			// An auto-send flag of 0 hides the multi-report hour rows whatever the expand state
			// is.
			if (getAutoSendFlag() == 0) {
				((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
				((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
			} else {
				// The rows are hidden while enabled is true, and shown only when enabled is false
				// and auto-send is on.
				if (enabled) {
					((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
					((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
				} else {
					((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
					((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}
	
	public class ShowDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showDialog(0);
		}

	}
	public class RefreshValuesTask extends AsyncTask {

		/**
		 * Outside demo mode, reads the values named in the first parameter array. Any exception
		 * turns the result into "ERROR" instead of propagating.
		 */
		protected String refreshValues(String[]... refValues) {
			String result = "OK";
			// A null mode throws NullPointerException here, before the try block.
			if (!mode.equals("demo")) {
				try {
					Log.d("Refres Values", "Read DP ver.: " + DialogHelper.ParameterRef.lookup("DP Ver").value() + " OK; " );
				
					BluetoothConnectActivity.ParamStore.updateValues(null, refValues[0]);
				}				
				catch (Exception e) {
					result = "ERROR";
					Log.d("Refres Values", "Read current val: error: " + e.getMessage());
				}
			}
			return result;

		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Expects the execute arguments to be String arrays and passes them on as refValues.
			return refreshValues((String[][]) params);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			showRefreshResult((String) result);
		}

		/**
		 * Runs on the UI thread. It rebuilds listeners and views, then closes the progress dialog
		 * before showing the result message.
		 */
		protected void showRefreshResult(String RefreshResult) {
			setupListeners();
			setupViews();
			// alertDialog must have been shown before the task runs, otherwise dismiss fails.
			alertDialog.dismiss();
			if (RefreshResult.equals("OK"))
				DialogHelper.showMessageNoButtons(
						getString(R.string.refresh_data_result_OK), EkranProgramMacR6Z0.this);
			else
				DialogHelper.showMessageNoButtons(
						getString(R.string.refresh_data_result_ERROR), EkranProgramMacR6Z0.this);
		}
	}
	
	@SuppressLint("ValidFragment")
	public class OptionsDialogFragment extends android.support.v4.app.DialogFragment {
	
		int selectedopcjeChoice=-1;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder selectBuilder = new AlertDialog.Builder(x());
			selectBuilder.setTitle(R.string.opcje);
			selectBuilder.setItems(R.array.selectOpcjeMacR6EON,		
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface,
						int itemSelected) {
					
					// Case numbers are indexes into the selectOpcjeMacR6EON array, so reordering
					// that array changes which action each entry runs.
					switch (itemSelected) {
					case 9:
						showSerialNumberDialog();
						break;
					case 0:
						enterInstallKey();
						break;						
					case 1:
						showStatusDialog();
						break;
					case 4:
						try {

							// Phone programming runs only outside demo mode.
							if (!mode.equals("demo")) {
									startPhoneProgramming();
								} 
						} catch (ProtocolException e) {
							DialogHelper.showErrorDialog(e, EkranProgramMacR6Z0.this, 0);
						}
						break;
					case 10:
						showTamperDialog();
						break;
						
					case 2:
						// Toggles GPS location updates
						if (gpsService==null) {
							gpsService = new GpsLocationService(
									EkranProgramMacR6Z0.this);
							gpsService.setActivity(EkranProgramMacR6Z0.this);
							if (!gpsService.isGpsEnabled()) {
								gpsService.showGpsSettingsDialog();							
								// If GPS is disabled, the user is sent to settings and the service
								// is dropped, so the next tap tries again.
								gpsService = null;
								break;
							} 
							Toast.makeText(getApplicationContext(), b(R.string.gps_enable), Toast.LENGTH_LONG).show();
						}	else {
							
							gpsService.stopLocationUpdates();
							gpsService = null;							
							
							Toast.makeText(getApplicationContext(), b(R.string.gps_disable), Toast.LENGTH_LONG).show();
						}						
						
						
						break;
					case 3:
						try {
							// A ProtocolException while saving is only printed, and no message is
							// shown to the user.
							saveConfiguration();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						break;

					case 5:
						showApnDialog();
						break;

					case 6:
						String operator = getIntent().getStringExtra(
								"DEVICE_INFO_OC");
						// The Limit OC dialog needs both the "OC" operator extra and its install
						// key. In every other case, including a missing extra, the unavailable
						// message is shown.
						if (operator != null && operator.equals("OC")
								&& hasInstallKey("Limit OC")) {
							showLimitOcDialog();
						} else {
							DialogHelper.showMessageNoButtons(b(R.string.configuration_unavailable),
									EkranProgramMacR6Z0.this);
						}
						break;

					case 7:
						
							if (hasInstallKey("Report Repeat Cycle")) {
								showReportRepeatCycleDialog();							
							} else {
								DialogHelper.showMessageNoButtons(
										b(R.string.configuration_unavailable),										
										EkranProgramMacR6Z0.this);
							}						
												
						break;

					case 8:								
							
							if (hasInstallKey("Report Repeat Number")) {
								showReportRepeatNumberDialog();	
							} else {
								DialogHelper.showMessageNoButtons(
										b(R.string.configuration_unavailable),
										EkranProgramMacR6Z0.this);
							}
						
						break;
					default:
						break;
					}
				}
			});
			selectBuilder.setNegativeButton(R.string.anuluj,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							c();		
						}
					});

			return selectBuilder.create();	
		}	
	}	

	// Shows "-----" in an empty field while it has no focus
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
	
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			// On focus, an EditText showing exactly "-----" is cleared. Other text is left as it
			// is.
			if (hasFocus) {
				if (!(v instanceof EditText)) {
					return;
				}
				EditText view = (EditText) v;
				if (!view.getText().toString().equals("-----")) {
					return;
				}					
				view.setText("");
			} else {
				// When focus leaves, the view is cast without a type check, so this listener may
				// only be attached to EditText views.
				EditText view = (EditText) v;
				if (!view.getText().toString().equals("")) {
					return;
				}					
				view.setText("-----");
			}

		}

	}

	// Keeps the field's text in its tag and restores it when the field is left empty
	public class TagSyncFocusListener implements View.OnFocusChangeListener {

		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {

			// When focus leaves an empty field, the text saved in its tag is put back.
			if (!hasFocus) {				
				if (view instanceof EditText) {
					EditText editText = ((EditText) view);					
					String label = editText.getText().toString();
					if (label.equals("")){
						editText.setText(editText.getTag().toString());
					}
				}
			} else {
				// On focus, the current text is saved in the tag only when the tag is empty. A
				// non-null tag must be set beforehand, otherwise toString throws.
				if (view instanceof EditText) {
					EditText editText = ((EditText) view);
					String label = editText.getTag().toString();
					if (label.equals("")){
						editText.setTag(editText.getText().toString());
					}
				}
			}
		}
	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only the positive button updates the report hour text. Every button closes the
			// dialog.
			case DialogInterface.BUTTON_POSITIVE:
				updateReportHourText();
				break;
			default:
				break;
			}
			dialog.dismiss();
		}

	}

	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int position,
				boolean isChecked) {

		}
	}

	

}
