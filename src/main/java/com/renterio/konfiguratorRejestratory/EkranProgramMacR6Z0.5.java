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
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.text.DecimalFormat;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, RegistrationListener {
	
	
	AlertDialog alertDialog;
	public static final long DIVISORS[] = new long[] { 10000, 1000, 100, 10 }; 
	public static final byte[] DAY_AND_MONTH_FIELDS = new byte[] { 2, 3 };
	protected boolean enabled = true;
	protected static final String WORK_MODE_LABEL = "Work Mode";
	protected final String defaultUser;
	protected final String deviceNameLabel;
	protected CharSequence[] choiceItems;
	protected boolean[] checkedItems;
	RefreshValuesTask loadTask;
	protected SpinnerExtendedVisibilityListener scheduleController;
	protected DecimalFormat decimalFormat9; 
	
	
	/**
	 * Called before queuing parameters so the welcome screen is hidden during programming.
	 */
	protected void resetView() {
		hideWelcomeScreen();
	}
	
	public void showApnDialog(){
		try{
			String lastKnowValue = null;
			String title;

			if (BluetoothConnectActivity.deviceSession != null) {
				title = getString(R.string.opcja_apn_serwis_tytul);
			 	if(BluetoothConnectActivity.deviceSession.getParam("Update APN").getStringValue() != null)
					lastKnowValue = BluetoothConnectActivity.deviceSession.getParam("Update APN").getStringValue();
			} else {
				title = getString(R.string.opcja_apn_serwis_tytul);
			}
			
			DialogHelper.showApnDialog(title, lastKnowValue, this, this);
		}catch(ProtocolException e){
			e.printStackTrace();
		}
	}
	public void showTamperDialog(){
		try{
			// Without a session or an "Acc State" parameter, the dialog opens with 0 selected.
			byte lastKnowValue = 0;
			String title;

			if (BluetoothConnectActivity.deviceSession != null) {
				title = getString(R.string.opcja_czujnik_demont_tytul);
				if(BluetoothConnectActivity.deviceSession.getParam("Acc State") != null)
					lastKnowValue = BluetoothConnectActivity.deviceSession.getParam("Acc State").getByteValue();
			} else {
				title = getString(R.string.opcja_czujnik_demont_tytul);
			}
			
			DialogHelper.showAccOnOffDialog(title, lastKnowValue, this, this);
		}catch(ProtocolException e){
			e.printStackTrace();
		}
	}
	
	public void showFlowmeterDialog(){
		try{
			String title = getString(R.string.opcja_obsluga_przeplywomierzy_tytul);
			// 0 is shown when the device did not report "Flowmeter On/Off".
			byte lastKnowValue = 0;
			if(BluetoothConnectActivity.deviceSession.getParam("Flowmeter On/Off") != null)
				lastKnowValue = BluetoothConnectActivity.deviceSession.getParam("Flowmeter On/Off").getByteValue();
			DialogHelper.showFlowmeterDialog(title, lastKnowValue, this, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showSerialNumberDialog(){
		try{
			DialogHelper.showPasswordDialog(BluetoothConnectActivity.deviceSession.getParam("Serial Number").getStringValue(), this, this);
		}catch(Exception e){
			
		}
	}
	
	public void showClearKeyDialog(){
		String title;
		boolean hasUserKey;
		// Both branches use the same title; only hasUserKey depends on the install key.
		if(hasInstallKey("Install Key")){
			title = getString(R.string.kasowanie);
			hasUserKey = true;
		}else{
			title = getString(R.string.kasowanie);
			hasUserKey = false;
		}
		
		DialogHelper.showEraseDialog(title, hasUserKey, this, this);
	}
	
	public void showStatusDialog(){
		try{
			String devId = getIntent().getStringExtra("ID");
			
			// A parameter the device did not report yields a null entry rather than a line with an
			// empty value.
			String[] logs = {
					BluetoothConnectActivity.deviceSession.getParam("Battery Lvl") == null ? null : 
								"Battery levl: " + BluetoothConnectActivity.deviceSession.getParam("Battery Lvl").getStringValue(),
					BluetoothConnectActivity.deviceSession.getParam("CSQ") == null ? null :
								"CSQ: " + BluetoothConnectActivity.deviceSession.getParam("CSQ").getStringValue(),
					BluetoothConnectActivity.deviceSession.getParam("Modem Temp.") == null ? null :
							"Modem Temp.: " + BluetoothConnectActivity.deviceSession.getParam("Modem Temp.").getIntValue() + " °C"
				};
			// A missing "ID" extra gives a null identifier to the dialog.
			DialogHelper.showInfoDialog(getString(R.string.identyfikator), devId == null ? null : devId, 
								logs,
								this, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void showReportRepeatCycleDialog(){
		
		try
		{
		// A missing parameter is shown as 0 rather than left empty.
		DialogHelper.showLimitOcByteDialog(getString(R.string.opcja_report_repeat_cycle), (BluetoothConnectActivity.deviceSession.getParam("Report Repeat Cycle") == null) ? (byte)0
				: BluetoothConnectActivity.deviceSession.getParam("Report Repeat Cycle").getByteValue(), this, this);
		}
		catch(
		ProtocolException e){
			e.printStackTrace();
		}
	}
	
	public void showReportRepeatNumberDialog(){
		try
		{
		DialogHelper.showLimitOcLfDialog(getString(R.string.opcja_report_repeat_number), (BluetoothConnectActivity.deviceSession.getParam("Report Repeat Number") == null) ? (byte)0
				: BluetoothConnectActivity.deviceSession.getParam("Report Repeat Number").getByteValue(), this, this);
		}
		catch(
		ProtocolException e){
			e.printStackTrace();
		}
		}
	
	
	public void showLimitOcDialog(){
		try
		{
		// A missing "Limit OC" is shown as 0.0.
		DialogHelper.showLimitOcDialog(getString(R.string.opcja_limit_oc), (BluetoothConnectActivity.deviceSession.getParam("Limit OC") == null) ? 0.0f
				: BluetoothConnectActivity.deviceSession.getParam("Limit OC").getFloatValue(), this, this);
		}
		catch(
		ProtocolException e){
			e.printStackTrace();
		}
	}
	@Override
	protected void sendCommand(final byte byte2send) throws ProtocolException {
		resetView();
		// The byte becomes the new "Acc State" value and is enabled, so the next programming run
		// writes it.
		BluetoothConnectActivity.deviceSession.addParamWithCallback("Acc State", -1, new ValueSource() {
			@Override
			public Object getValue() {
				return byte2send;
			}
		});
		EkranPowitStart.paramSelection.setParamEnabled("Acc State", true);
	}
	
	
	public void showAlarmSettings(){
		try
		{	
			
			// The version defaults to 0 when the extra is absent, and it is handed to DialogHelper
			// before the dialog is built.
			float version = getIntent().getFloatExtra("DP_VERSION", 0);
			String dt_name = getIntent().getStringExtra("TYP_URZ");

			DialogHelper.setFirmwareVersion(version);
			DialogHelper.setDeviceModel(dt_name);
			
			// Each absent limit is passed as null and an absent "Alarm Cfg" as -1, so saving
			// without changes disables those parameters.
			DialogHelper.showAlarmLimitsDialog(getString(R.string.alarmyTyt),
				(BluetoothConnectActivity.deviceSession.getParam("Leakage Threshold") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParam("Leakage Threshold").getStringValue(),
				(BluetoothConnectActivity.deviceSession.getParam("Q Min") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParam("Q Min").getStringValue(),
				(BluetoothConnectActivity.deviceSession.getParam("Q Max") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParam("Q Max").getStringValue(),
				(BluetoothConnectActivity.deviceSession.getParam("Pw Min") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParam("Pw Min").getStringValue(),
				(BluetoothConnectActivity.deviceSession.getParam("Pw Max") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParam("Pw Max").getStringValue(),
				(BluetoothConnectActivity.deviceSession.getParam("Paw Min") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParam("Paw Min").getStringValue(),
				(BluetoothConnectActivity.deviceSession.getParam("Paw Max") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParam("Paw Max").getStringValue(),
				(BluetoothConnectActivity.deviceSession.getParam("Alarm Cfg") == null) ? -1
						: BluetoothConnectActivity.deviceSession.getParam("Alarm Cfg").getIntValue(),
				null, null, null, null, null, null,
				null, null, null, null, null, null, null,
				this, this);
		}
		catch(
		ProtocolException e)
		{
			e.printStackTrace();
		}
	}

	protected void showImpulseWeight(long impulse) {

		// The impulse is stored in thousandths, so 1500 becomes 1.5 and 1000000 becomes 1000.0
		// before formatting.
		float impulseFloat = impulse / 1000.0f;
		String selected = Parameter.formatFloat(impulseFloat) + " " + getString(R.string.m3_na_imp);

		// Only a weight of exactly 1000 m3 per impulse gets this treatment; every other value is
		// matched by its formatted text alone.
		if (impulseFloat == 1000.0f) {
			Spinner spin = (Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON);
			// Position 1 of the spinner is taken to hold the 1000 entry, so reordering the
			// spinner's items changes which label is used here.
			String m3_na_imp_item = spin.getItemAtPosition(1).toString();
			byte[] impulse_bytes = selected.getBytes();
			byte[] item_bytes = m3_na_imp_item.getBytes();
			// use the spinner's own label unless its second byte matches the formatted value
			if (impulse_bytes[1] != item_bytes[1]) {
				selected = m3_na_imp_item;
			}

		}
		// If no item matches the text, ViewUtils decides the outcome; this method does not check
		// it.
		ViewUtils.selectSpinnerItem((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON), selected);
	}	

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		}
	}

	public class ShowDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			showDialog(0);
		}
	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			
			
			// The report hour text is updated only on the positive button; every button dismisses
			// the dialog.
			if (which == AlertDialog.BUTTON_POSITIVE) {
				updateReportHourText();
			}
			dialog.dismiss();
		}
	}
	
	
	protected void setSpinnerSelection(final byte field, final byte selected) {
		
		Spinner sped = null;
		// Only fields 2 and 3 are handled, matching DAY_AND_MONTH_FIELDS; any other field leaves
		// every spinner as it was.
		switch (field) {
		
		case 3:
			sped = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON);
			
			// The day of the month is used directly as the spinner position, so the spinner's
			// first item must stand for the device's value 0.
			sped.setSelection(selected);
			
				break;
			
		case 2:
			sped = (Spinner) findViewById(R.id.spinDniTygodniaMacR6EON);
			
			// The device counts weekdays from 0 while the spinner puts that day last, so 0 maps to
			// position 7 and 1 to 6 pass through unchanged.
			sped.setSelection((selected == 0) ? 7 : selected);
			
			break;
		}
	}
	
	@Override
	protected void setFlag(final byte flag, final boolean set) {
		if (!mode.equals("demo")) {
			try
			{	
				// The flag is passed to setOption with false whatever the value of set.
				setOption(flag, false);
			
				// The thread is started only when at least one parameter is enabled.
				if (BluetoothConnectActivity.deviceSession.countEnabled() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			}
			catch(ProtocolException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setDeviceTime(final String time) {
		final TextView deviceTimeTextView = (TextView) findViewById(R.id.txtVDataMacR6EON);
		deviceTimeTextView.setText(time);
	}
	
	
	/**
	 * Each non-null value is queued for writing and its parameter enabled; a null disables that
	 * parameter, so one call decides the full set of alarm parameters that get written.
	 */
	protected void saveAlarmSettings(final String leakageThreshold, final String qMin, final String qMax,
			final String pwMin, final String pwMax, final String pawMin, final String pawMax, final int alarmCfg)
			throws ProtocolException {

		resetView();

		if (leakageThreshold != null) {
			// The callback returns the captured final string, so the value is fixed when this
			// method runs, not when the session sends it.
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Leakage Threshold", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return leakageThreshold;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Leakage Threshold", true);
		} else
			EkranPowitStart.paramSelection.setParamEnabled("Leakage Threshold", false);

		if (qMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Q Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return qMin;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Q Min", true);
		} else
			EkranPowitStart.paramSelection.setParamEnabled("Q Min", false);

		if (qMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Q Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return qMax;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Q Max", true);
		} else
			EkranPowitStart.paramSelection.setParamEnabled("Q Max", false);

		if (pwMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Pw Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pwMin;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Pw Min", true);
		} else
			EkranPowitStart.paramSelection.setParamEnabled("Pw Min", false);

		if (pwMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Pw Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pwMax;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Pw Max", true);
		} else
			EkranPowitStart.paramSelection.setParamEnabled("Pw Max", false);

		if (pawMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Paw Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pawMin;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Paw Min", true);
		} else
			EkranPowitStart.paramSelection.setParamEnabled("Paw Min", false);

		if (pawMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Paw Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pawMax;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Paw Max", true);
		} else
			EkranPowitStart.paramSelection.setParamEnabled("Paw Max", false);
		
		// A negative alarmCfg means "not set". showAlarmSettings passes -1 when the device
		// reported no "Alarm Cfg", so in that case the parameter stays disabled.
		if (alarmCfg >= 0) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {
				@Override
				public Object getValue() {
					// FLAG_DEFAULT is OR-ed in every time the value is read, so the written value
					// always carries that flag whatever the dialog returned.
					return alarmCfg | DialogHelper.FLAG_DEFAULT;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Alarm Cfg", true);
		} else
			EkranPowitStart.paramSelection.setParamEnabled("Alarm Cfg", false);


	}
	
	/**
	 * Only the first eight values are used here; the remaining dialog results are ignored by this
	 * screen.
	 */
	@Override
	public void onAlarmLimitsSet(final String leakageThreshold, final String qMin, final String qMax, final String pwMin,
			final String pwMax, final String pawMin, final String pawMax, final int alarmCfg, final String cONCCIC,
			final String psCiScMi, final String modSiptLimit, final String tPradMin, final String auxLogicInput,
			final String negPuEStop, final String alarmCfg2, final String emergStop, final String roomLight01Mode,
			final String roomLight02Mode, final String alarmCfgFlags, final String mobMinLevel,
			final String fmDirectionMode) {

	
		// In demo mode nothing is queued and nothing is sent to the device.
		if (!mode.equals("demo")) {
			try {
				// Parameters must be queued and enabled before countEnabled is checked, or the
				// thread would find nothing to send.
				saveAlarmSettings(leakageThreshold, qMin, qMax, pwMin, pwMax, pawMin, pawMax, alarmCfg);

				// With no enabled parameters, a message is shown and no thread is started.
				if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
					ProgrammingThread pt = new ProgrammingThread();
					// Silent mode keeps this write from showing the programming thread's own
					// messages.
					pt.setSilent(true);
					pt.start();
				}else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch(ProtocolException e){
				e.printStackTrace();
			}

		}
	}
	
	
	@Override
	public void setVersion(final float version) throws ProtocolException {
		resetView();
		// "Limit OC" is queued only when the device holds that install key; otherwise this call
		// changes nothing but the view.
		if (hasInstallKey("Limit OC")) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Limit OC", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return version;
				}
			});
			EkranPowitStart.paramSelection.setParamEnabled("Limit OC", true);
		}
	}
	
	
	
	public void saveConfiguration() throws ProtocolException {

		if (!mode.equals("demo")) {
			// The clock is queued first so it counts towards countEnabled and goes out in the same
			// write.
			writeClock();

			if (BluetoothConnectActivity.deviceSession.countEnabled() != 0)
				new ProgrammingThread().start();
			else {
				final String message = getString(R.string.brak_parametrow);
				DialogHelper.showMessageNoButtons(message, this);
			}
		}
	}
	
	@Override
	public void onCoordinates(double latitude, double longitude) {
		final String szer = String.valueOf(latitude);
		final String dlug = String.valueOf(longitude);

		// Coordinates are written only when a non-zero value differs from its text field, so a 0.0
		// reading alone never overwrites a field; once either differs, both fields are set
		// together.
		if ((!((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getText().toString().equals(dlug) && longitude != 0D)
				|| (!((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().toString().equals(szer) && latitude != 0D)) {
			setLongitude(dlug);
			setLatitude(szer);
		}
	}

	@Override
	protected void programWithParams(byte programming, String timer1, String timer2, String timer3, String magnetDate) {
		
	}

}
