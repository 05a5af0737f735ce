package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

/**
 * Screen for reading and programming device parameters. Each send method queues parameters on the
 * shared device session and marks them in the shared sending status; ProgrammingThread runs only
 * when something is queued.
 */
public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener
{

	/**
	 * Index i in both arrays stands for hour i. checkedItems must be at least as long as
	 * choiceItems, because updateMultiReportText indexes it over the length of choiceItems.
	 */
	protected CharSequence[] choiceItems;//do multireport
	protected boolean[] checkedItems;

	AlertDialog alertDialog;


	/**
	 * Shows "-----" as the empty marker while a field has no focus. On focus the marker is cleared
	 * so the user types into an empty box. On blur an empty box gets the marker back.
	 */
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			EditText editText;
			if (hasFocus && v instanceof EditText)
			{
				editText = (EditText)v;
				if (editText.getText().toString().equals("-----"))
					editText.setText("");
			}
			else if (!hasFocus)
			{
				// This branch casts without an instanceof check, so a listener attached to a view
				// that is not an EditText throws ClassCastException when focus is lost.
				editText = (EditText)v;
				if (editText.getText().toString().equals(""))
					editText.setText("-----");
			}
		}

	}

	/**
	 * Uses the view tag to remember the value the field had when it first gained focus. If the
	 * user leaves the field empty, that value is put back. The tag must be set to a non-null
	 * value, such as "", before focus, or getTag().toString() throws.
	 */
	public class EditTextFocusListener implements View.OnFocusChangeListener
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if(hasFocus)
			{
				if(v instanceof EditText)
				{
					EditText et=(EditText)v;
					String value_in_et = v.getTag().toString();
					// The value is captured only while the tag is still empty, so later focus
					// changes keep the first value rather than overwriting it.
					if(value_in_et.equals(""))
						et.setTag(et.getText().toString());
				}
			}
			else
			{
				if(v instanceof EditText)
				{
					EditText et=(EditText)v;
					String value_in_et = et.getText().toString();
					if(value_in_et.equals(""))
						et.setText(et.getTag().toString());
				}
			}
		}
	}

	/**
	 * Nothing happens here because the dialog toggles checkedItems itself. The text is rebuilt
	 * only on confirm.
	 */
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked)
		{
			//do nothing
		}

	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				updateMultiReportText();
			}
			dialog.dismiss();
		}

	}

	/**
	 * Rebuilds the hours label from the checked flags. For example, flags set at 0, 5 and 13 give
	 * "0; 5; 13; ". When no flag is set, the label shows the R.string.brak text instead.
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

	public class ShowDialogClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showDialog(0);
		}
	}


	/**
	 * For type 2, a stored 0 is read as 7. Type 3 returns the raw byte. Any other type gives 0. A
	 * byte above 127 comes out negative because the cast keeps the sign.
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
	 * Maps the device connection code to a spinner position: 2 goes to 0, 0, 1 and 3 go to 1, and
	 * every other code goes to 2. The string array must have at least 3 entries.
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
	 * The Erasing value is queued only when the device supports it. Its sending flag is set only
	 * for a positive option, so 0 or a negative byte is queued but not marked for sending.
	 */
	@Override
	public void setOption(byte option, boolean installKey) throws ProtocolException 
	{
		reloadValues();

		if(isParameterSupported("Erasing")){
			BluetoothConnectActivity.deviceSession.queueParameter("Erasing", -1,  
					new ValueSource() {
				@Override
				public Object getValue() {

					return Byte.valueOf(option);
				}
			});

			if(option > 0){
				EkranPowitStart.sendingStatus.setSending("Erasing", true);
			}else{
				EkranPowitStart.sendingStatus.setSending("Erasing", false);
			}

		}
		if (installKey)
		{
			// The install command carries receivedData and extraData, encoded at queue time. Its
			// value source returns a fixed 0.
			BluetoothConnectActivity.deviceSession.queueCommand(
					"Install Key", -1, 
					"INSTALL",
					CodecUtils.encode(receivedData, extraData),
					new ValueSource() {

						@Override
						public Object getValue() {
							return 0;
						}
					});

			EkranPowitStart.sendingStatus.setSending("Install Key", true);
		}

	}



	/**
	 * In demo mode nothing is sent. Otherwise the programming thread starts only if setVersion
	 * queued at least one item. If nothing was queued, the missing-parameters message is shown.
	 */
	public void startReadParameters(float fEditGMimp_repl)
	{


		if(!mode.equals("demo") )
		{
			try {
				setVersion(fEditGMimp_repl);

				if(BluetoothConnectActivity.deviceSession.getQueuedCount() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Float division, so 0 gives Infinity rather than throwing. For example, 4 gives 0.25.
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
	 * Bit i of hours checks hour i. For example, 0b100001 checks hours 0 and 5. A negative mask
	 * fails the hours > 0 test and is treated as no hours. Bits at or past checkedItems.length are
	 * ignored.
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
				// The shift goes past bit 31 only if checkedItems has more than 32 entries. In
				// that case Java wraps the shift count and old bits are tested again.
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
	 * The byte is used directly as the spinner position. It is not range-checked, unlike
	 * setTimeOptionSpinner.
	 */
	protected void setReportHourSpinner(byte reportHour)
	{
		((Spinner)findViewById(R.id.spinReportHourMacR6LF)).setSelection(reportHour);
	}

	protected void setReportIntervalText(byte reportInterval)
	{
		((TextView)findViewById(R.id.etxtReportIntervalMacR6LF)).setText(((int)reportInterval) + "");
	}

	@Override
	protected void saveApnSettings(String apn) throws ProtocolException 
	{
		reloadValues();
		// For an "EM" connection the pulse-inputs flag is cleared before the new parameter is
		// queued, so it is not sent with it. The same step is repeated in each send method.
		String conn_gas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_gas!=null){
			if(conn_gas.equals("EM")){
				//ensure that pulse inputs status is not set
				EkranPowitStart.sendingStatus.setSending("Pulse Inputs Status", false);
			}
		}



		BluetoothConnectActivity.deviceSession.queueParameter("Update APN", -1,
				new ValueSource() {
			@Override
			public Object getValue() {

				return apn;
			}
		});


		EkranPowitStart.sendingStatus.setSending("Update APN", true);
	}

	protected void setGmAddressText(int address)
	{
		((EditText)findViewById(R.id.etxtAdresGM_MacR6LF)).setText(Integer.toString(address));
	}

	protected void setScheduleSpinner(byte schedule)
	{
		((Spinner)findViewById(R.id.spinHarmonogramMacR6LF)).setSelection(schedule);
	}

	protected void setTimeOptionSpinner(byte timeOption)
	{
		// An out-of-range option falls back to the first entry. A negative byte still passes this
		// test.
		if (timeOption < getResources().getStringArray(R.array.SspinOpcjaCzasMacR6LF).length)
		{
			((Spinner)findViewById(R.id.spinOpcjaCzasMacR6LF)).setSelection(timeOption);
		}
		else
		{
			((Spinner)findViewById(R.id.spinOpcjaCzasMacR6LF)).setSelection(0);
		}
	}

	protected void sendFlowmeterToggle(byte value) throws ProtocolException 
	{
		reloadValues();
		String conn_gas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_gas!=null){
			if(conn_gas.equals("EM")){
				//ensure that pulse inputs status is not set
				EkranPowitStart.sendingStatus.setSending("Pulse Inputs Status", false);
			}
		}

		BluetoothConnectActivity.deviceSession.queueParameter("Flowmeter On/Off", -1,  
				new ValueSource() {
			@Override
			public Object getValue() {

				return Byte.valueOf(value);
			}
		});

		EkranPowitStart.sendingStatus.setSending("Flowmeter On/Off", true);
	}

	public void startReadFlowmeter(byte value)
	{
		if(!mode.equals("demo") )
		{
			try {
				sendFlowmeterToggle(value);
				if(BluetoothConnectActivity.deviceSession.getQueuedCount() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setPassword(String newPassword)
	{
		// Null or empty values are ignored so the field keeps its current password.
		if (newPassword != null && !newPassword.equals(""))
		{
			((EditText)findViewById(R.id.etxtHasloMacR6LF)).setText(newPassword);
		}
	}

	public void startReadRepeatCycle(byte value)
	{
		if(!mode.equals("demo") )
		{
			try {
				sendRepeatCycle(value);
				if(BluetoothConnectActivity.deviceSession.getQueuedCount() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	public void startReadRepeatNumber(byte value)
	{
		if(!mode.equals("demo") )
		{
			try {
				sendRepeatNumber(value);
				if(BluetoothConnectActivity.deviceSession.getQueuedCount() != 0)
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showMissingParametersDialog(int count) {
		if(!mode.equals("demo") )
			DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);

	}

	protected void setAutoReportCheckbox(int autoReportMode) {
		((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6LF)).setChecked((autoReportMode != 0));

	}

	@Override
	protected void showMessage(String message) {
		((EditText)findViewById(R.id.etxtZmHasloMacR6LF)).setText(message);

	}


	/**
	 * Repeat cycle and repeat number are mutually exclusive. Queuing one clears the sending flag
	 * of the other, so only the last choice goes out.
	 */
	protected void sendRepeatCycle(byte value) throws ProtocolException {
		reloadValues();
		String conn_gas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_gas!=null){
			if(conn_gas.equals("EM")){
				//ensure that pulse inputs status is not set
				EkranPowitStart.sendingStatus.setSending("Pulse Inputs Status", false);
			}
		}
		//reset sending REPEAT NUMBER
		EkranPowitStart.sendingStatus.setSending("Report Repeat Number", false);

		BluetoothConnectActivity.deviceSession.queueParameter("Report Repeat Cycle", -1,
				new ValueSource() {
			@Override
			public Object getValue() {

				return Byte.valueOf(value);
			}
		});
		EkranPowitStart.sendingStatus.setSending("Report Repeat Cycle", true);

	}
	@Override
	public void stop() {}


	@Override
	protected void showError(String error) {}


	protected void sendRepeatNumber(byte value) throws ProtocolException {
		reloadValues();
		String conn_gas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_gas!=null){
			if(conn_gas.equals("EM")){
				//ensure that pulse inputs status is not set
				EkranPowitStart.sendingStatus.setSending("Pulse Inputs Status", false);
			}
		}
		//reset sending REPEAT CYCLE
		EkranPowitStart.sendingStatus.setSending("Report Repeat Cycle", false);
		BluetoothConnectActivity.deviceSession.queueParameter("Report Repeat Number", -1,
				new ValueSource() {

					@Override
					public Object getValue() {
						return Byte.valueOf(value);
					}
				});
		EkranPowitStart.sendingStatus.setSending("Report Repeat Number", true);

	}

	/**
	 * Restores the spinner for schedule type 2 or 3 from a stored index string. Type 4 restores
	 * the hour and interval instead. Other types change nothing. A stored value that is not a
	 * number makes Integer.valueOf throw NumberFormatException.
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
			((Spinner)findViewById(R.id.spinReportHourMacR6LF)).setSelection(Integer.valueOf(prefs.getString("godzwysMacR6LF", "0")));
			((TextView)findViewById(R.id.etxtReportIntervalMacR6LF)).setText(prefs.getString("interwalrepMacR6LF", ""));
			return;
		default:
			return;
		}
		spin.setSelection(Integer.valueOf(prefs.getString(key, "0")));
	}


	@Override
	protected void initViews() {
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

		// The connection-type image appears only for "EM". The serial-number image appears for any
		// non-null connection extra.
		String conn_type = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if(conn_type != null){
			if(conn_type.equals("EM")){
				loadImageInto(R.drawable.parametry_wod_caly_button,(ImageView)findViewById(R.id.imgTypPolaczeniaMacR6LF));
			}

			loadImageInto(R.drawable.parametry_wod_caly_button,(ImageView)findViewById(R.id.imgVNrSerGazMacR6LF));
		}
		if(isParameterSupported("GM Address")){
			loadImageInto(R.drawable.parametry_wod_caly_button,(ImageView)findViewById(R.id.imgVAdresGM_MacR6LF));
		}


	}

}
