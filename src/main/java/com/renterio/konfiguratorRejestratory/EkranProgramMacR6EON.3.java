package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6EON extends ProgramScreenBase implements CoordinateListener, ProgramListener {

	protected static final String WORK_MODE_LABEL = "Work Mode";

	RefreshValuesTask asyncTask;

	public static final byte[] MODE_CODES = new byte[] {0x02,0x03};

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}

	}

	public static final long[] POLL_DELAYS_MS =
			new long[]{1000, 100, 10};

	AlertDialog alertDialog;

	protected boolean active = true;

	/**
	 * Builds the set of parameters to write from the form. A field is written only when its icon
	 * carries the "_mod" drawable tag (the user edited it) and, for most fields, its text is not
	 * empty; otherwise the parameter is disabled. Throws ProtocolException from the config calls.
	 */
	protected void checkFormFields() throws ProtocolException
	{

		if( ( (ImageView)(findViewById(R.id.imgVLiczbGazomMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.licznik_gazomierza_caly_buttom_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON)).equals("")) )
		{
			// The EditText tag holds the value read from the device. Typing the same value back
			// counts as no change: the parameter is disabled and the icon is reset to its
			// unmodified drawable, so a later pass sees it as untouched.
			if(ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON)).equals(((EditText)findViewById(R.id.etxtLicznikMacR6EON)).getTag().toString()))
			{
				// Move volume mode to automatic
				EkranPowitStart.configManager.setParamEnabled("V", false);
				((ImageView)(findViewById(R.id.imgVLiczbGazomMacR6EON))).setImageResource(R.drawable.licznik_gazomierza_caly_button);
			}
			else
			{
				// Active volume mode
				EkranPowitStart.configManager.setParamEnabled("V", true);
				// Changing the volume also enables "Serv Menu". It is never disabled here, so once
				// enabled it stays on for later passes.
				EkranPowitStart.configManager.setParamEnabled("Serv Menu", true);
			}
		}
		else
			EkranPowitStart.configManager.setParamEnabled("V", false);


		// If longitude is not null and it is not equal to default one parameter should be writed
		if( ( (ImageView)(findViewById(R.id.imgVDlugoscGeograficzna))).getTag().toString().equals(String.valueOf(
                R.drawable.wielkosc_nominalna_gazomierza_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) )
		{
			// Same rule as volume: a value equal to the one read from the device is not written
			// and the icon is reset.
			if(ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals(((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getTag().toString()))
			{
				// Move longitude mode to automatic
				EkranPowitStart.configManager.setParamEnabled("Longitude", false);
				((ImageView)(findViewById(R.id.imgVDlugoscGeograficzna))).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			}
			else
			{
				// Active longitude mode
				EkranPowitStart.configManager.setParamEnabled("Longitude", true);

			}
		}
		else
			EkranPowitStart.configManager.setParamEnabled("Longitude", false);


		// If latitude is not null and it is not equal to default one parameter should be writed
		if( ( (ImageView)(findViewById(R.id.imgVSzerokoscGeograficzna))).getTag().toString().equals(String.valueOf(
                R.drawable.wielkosc_nominalna_gazomierza_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) )
		{
			if(ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals(((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).getTag().toString()))
			{
				// Move latitude mode to automatic
				EkranPowitStart.configManager.setParamEnabled("Latitude", false);
				((ImageView)(findViewById(R.id.imgVSzerokoscGeograficzna))).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			}
			else
			{
				// Active latitude mode
				EkranPowitStart.configManager.setParamEnabled("Latitude", true);
			}
		}
		else
			EkranPowitStart.configManager.setParamEnabled("Latitude", false);

		// Rows whose install key is absent are left alone, so their enabled state stays as it was
		// before this call.
		if(hasInstallKey("Watermeter S/N"))
		{
			if(((ImageView)(findViewById(R.id.imgVNrSerWodMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.parametry_wod_caly_button_mod)))
			{
				// An empty serial is replaced by "-----" before enabling, so an edited but cleared
				// field is still written as that placeholder instead of being skipped.
				if(ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON,this).getText().toString().equals("")) {
					setWaterMeterSerial("-----");
				}

				EkranPowitStart.configManager.setParamEnabled("Watermeter S/N", true);
			}
			else
			{
				EkranPowitStart.configManager.setParamEnabled("Watermeter S/N", false);
			}
		}

		if(hasInstallKey("Watermeter Overlay S/N"))
		{
			if(((ImageView)(findViewById(R.id.imgVNrSerNaklMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.parametry_wod_caly_button_mod)))
			{
				if(ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON,this).getText().toString().equals("")) {
					setOverlaySerialNumber("-----");
				}

				EkranPowitStart.configManager.setParamEnabled("Watermeter Overlay S/N", true);
			}
			else
			{
				EkranPowitStart.configManager.setParamEnabled("Watermeter Overlay S/N", false);
			}
		}
		if(hasInstallKey("Hs"))
		{
			if( ( (ImageView)(findViewById(R.id.imgVEditHSMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.cieplo_spalania_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6EON)).equals("")) )
			{
				if(ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6EON)).equals(((EditText)findViewById(R.id.etxtHSMacR6EON)).getTag().toString()))
				{
					EkranPowitStart.configManager.setParamEnabled("Hs", false);
					((ImageView)(findViewById(R.id.imgVEditHSMacR6EON))).setImageResource(R.drawable.cieplo_spalania);

				}
				else
					EkranPowitStart.configManager.setParamEnabled("Hs", true);
			}
			else
			{
				EkranPowitStart.configManager.setParamEnabled("Hs", false);
			}
		}

		// The impulse weight comes from a spinner; an empty selection disables it even when the
		// icon is marked modified.
		if( ( (ImageView)(findViewById(R.id.imgVWagaImpGazomMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.waga_impulsu_gazomierza_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6EON)).equals("")) )
		{
			EkranPowitStart.configManager.setParamEnabled("imp LF", true);
		}
		else
		{
			EkranPowitStart.configManager.setParamEnabled("imp LF", false);
		}


		// The gas connection type comes from the launching intent. When the extra is missing,
		// neither "Pulse Inputs Status" nor "Gasmeter S/N" is touched.
		Intent intent6 = getIntent(); // Device information
		String connGas = intent6.getStringExtra("DEVICE_INFO_GAS_CONN");
		if (connGas!=null)
		{
			if(connGas.equals("EM"))
			{
				// "----------" is treated like an empty choice, so the pulse input status is
				// written only for a real selection, and only for the "EM" connection.
				if( ( (ImageView)(findViewById(R.id.imgTypPolaczeniaMacR6EON))).getTag().toString().equals(String.valueOf(
                        R.drawable.parametry_wod_caly_button_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON)).equals(""))
                        && ! (ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON)).equals("----------")))
				{
					EkranPowitStart.configManager.setParamEnabled("Pulse Inputs Status", true);
				}
				else
				{
					EkranPowitStart.configManager.setParamEnabled("Pulse Inputs Status", false);
				}
			}

			if(hasInstallKey("Gasmeter S/N"))
			{
				if( ( (ImageView)(findViewById(R.id.imgVNrSerGazMacR6EON))).getTag().toString().equals(String.valueOf(
                        R.drawable.parametry_wod_caly_button_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6EON)).equals("")) )
				{
					EkranPowitStart.configManager.setParamEnabled("Gasmeter S/N", true);
				}
				else
					EkranPowitStart.configManager.setParamEnabled("Gasmeter S/N", false);
			}
		}

		if( ( (ImageView)(findViewById(R.id.imgVEditPINMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.pin_caly_button_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6EON)).equals("")) ) {
			EkranPowitStart.configManager.setParamEnabled("PIN", true);
		} else {
			EkranPowitStart.configManager.setParamEnabled("PIN", false);
		}

		if( ( (ImageView)(findViewById(R.id.imgVEditAPNMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.adres_apn_mod)))
		{
			// Same placeholder rule as the water meter serials. Enabling APN also registers and
			// enables "Update APN" against the same text field; "Update APN" is not disabled when
			// APN is.
			if(ViewUtils.findEditText(R.id.etxtAPNMacR6EON, this).getText().toString().equals("")) {
				setApnText("-----");
			}
			EkranPowitStart.configManager.setParamEnabled("APN", true);
			deviceSession.addParamQuiet("Update APN",R.id.etxtAPNMacR6EON);
			EkranPowitStart.configManager.setParamEnabled("Update APN", true);

		} else {
			EkranPowitStart.configManager.setParamEnabled("APN", false);
		}

		if( ( (ImageView)(findViewById(R.id.imgVEditSerwerNTPMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.adres_ntp_mod)))
		{
			if(ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON,this).getText().toString().equals("")) {
				setNtpServerText("-----");
			}

			EkranPowitStart.configManager.setParamEnabled("NTP Server", true);
		} else {
			EkranPowitStart.configManager.setParamEnabled("NTP Server", false);
		}

		if( ( (ImageView)(findViewById(R.id.imgVEditAdresSerwDanychMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.adres_serwera_danych_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6EON)).equals("")) ) {
			EkranPowitStart.configManager.setParamEnabled("Data Server Address", true);
		} else {
			EkranPowitStart.configManager.setParamEnabled("Data Server Address", false);
		}

		// Report hour and report interval are checked only while their rows are visible; a hidden
		// row keeps its previous enabled state.
		if((findViewById(R.id.tabRowGodzinaMacR6EON)).getVisibility() == View.VISIBLE)
		{
			if( ( (ImageView)(findViewById(R.id.imgVEditGodzinaMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.godzina_telefon_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON)).equals("")) ) {
				EkranPowitStart.configManager.setParamEnabled("Report Hour", true);
			} else {
				EkranPowitStart.configManager.setParamEnabled("Report Hour", false);
			}
		}



		if((findViewById(R.id.tabRowReportIntervalMacR6EON)).getVisibility() == View.VISIBLE)
		{
			if( ( (ImageView)(findViewById(R.id.imgVEditReportIntervalMacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.godzina_telefon_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON)).equals("")) )
			{
				EkranPowitStart.configManager.setParamEnabled("Report Day", true);

			}
			else
				EkranPowitStart.configManager.setParamEnabled("Report Day", false);
		}

		if( ( (ImageView)(findViewById(R.id.imgVEditOpcjaCzasMacR6EON))).getTag().toString().equals(String.valueOf(
                R.drawable.opcja_synchronizacji_mod)) && ! (ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6EON)).equals("")) )
		{
			EkranPowitStart.configManager.setParamEnabled("Time Auto Change", true);
		}
		else
			EkranPowitStart.configManager.setParamEnabled("Time Auto Change", false);





		if(hasInstallKey("Flowmeter On/Off"))
		{

			// When present, "Flowmeter On/Off" is always disabled here, whatever the form shows.
			EkranPowitStart.configManager.setParamEnabled("Flowmeter On/Off", false);
		}

		// *************************************************************************************************************
		// GM_MODIFY
		if(hasInstallKey("GM Address"))
		{
			if( ( (ImageView)(findViewById(R.id.imgVAdresGM_MacR6EON))).getTag().toString().equals(String.valueOf(
                    R.drawable.parametry_wod_caly_button_mod)))
			{
				// The GM address is written only if it parses as an integer in 1..65535 (for
				// example "300" passes, "0" and "70000" do not) and differs from the value read
				// from the device. Parse failures disable it.
				if(ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON)).equals(""))
				{
					EkranPowitStart.configManager.setParamEnabled("GM Address", false);
				}
				else if(ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON)).equals(((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).getTag().toString()))
				{
					EkranPowitStart.configManager.setParamEnabled("GM Address", false);
					((ImageView)(findViewById(R.id.imgVAdresGM_MacR6EON))).setImageResource(R.drawable.parametry_wod_caly_button);

				}else
				{
					String text = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON));
					try
					{
						int val = Integer.parseInt(text);
						if(val > 0 && val <= 0xFFFF)
						{
							EkranPowitStart.configManager.setParamEnabled("GM Address", true);
						}
						else
						{
							EkranPowitStart.configManager.setParamEnabled("GM Address", false);
						}
					}catch(Exception e)
					{
						EkranPowitStart.configManager.setParamEnabled("GM Address", false);
					}
				}

			}
			else
				EkranPowitStart.configManager.setParamEnabled("GM Address", false);
			// *************************************************************************************************************
			// *************************************************************************************************************
			// REGISTRATION_REPORT

			if( ( (ImageView)(findViewById(R.id.imgVEditMuliReportHourMacR6EON))).getTag().toString().equals(String.valueOf(
	                R.drawable.godzina_telefon_mod)))
			{
				EkranPowitStart.configManager.setParamEnabled("Registration Report Hours",true);
			}
			else
				EkranPowitStart.configManager.setParamEnabled("Registration Report Hours",false);
		}
		// *************************************************************************************************************



		// Clear the install key so it is not written
		if (hasInstallKey("Install Key"))
			deviceSession.setParamEnabled("Install Key", false);
	}

	protected void reloadScreen() {

		hideWelcomeScreen();
	}

	public void showAlarmSettings() {

		try {
			// The firmware version defaults to 0 and the model to null when the intent lacks them.
			// Both are set on DialogHelper before the dialog opens, so the dialog sees them.
			float dp_version = getIntent().getFloatExtra("DP_VERSION", 0);
			String model = getIntent().getStringExtra("TYP_URZ");
			DialogHelper.setFirmwareVersion(dp_version);
			DialogHelper.setDeviceModel(model);
			// Each limit is passed as null when the session has no such record; a missing "Alarm
			// Cfg" becomes -1. The trailing nulls leave the remaining dialog fields empty.
			DialogHelper.showAlarmLimitsDialog(getString(R.string.alarmyTyt),
					deviceSession.getParamRecord("Leakage Threshold")!=null?deviceSession.getParamRecord("Leakage Threshold").getValue():null,
					deviceSession.getParamRecord("Q Min")!=null?deviceSession.getParamRecord("Q Min").getValue():null,
					deviceSession.getParamRecord("Q Max")!=null?deviceSession.getParamRecord("Q Max").getValue():null,
					deviceSession.getParamRecord("Pw Min")!=null?deviceSession.getParamRecord("Pw Min").getValue():null,
					deviceSession.getParamRecord("Pw Max")!=null?deviceSession.getParamRecord("Pw Max").getValue():null,
					deviceSession.getParamRecord("Paw Min")!=null?deviceSession.getParamRecord("Paw Min").getValue():null,
					deviceSession.getParamRecord("Paw Max")!=null?deviceSession.getParamRecord("Paw Max").getValue():null,
					deviceSession.getParamRecord("Alarm Cfg")!=null?deviceSession.getParamRecord("Alarm Cfg").getIntValue():-1,null,
					null, null, null, null, null,
					null, null, null, null, null, null,
					null, this, this);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	public void showApnServiceDialog() {
		try {
			String header = null;
			String apnValue;
			if(deviceSession != null)
			{
				header = getString(R.string.opcja_apn_serwis_tytul);
				// This branch expects an "Update APN" record to exist; getValue is called on it
				// without a null check on the record.
				apnValue = (deviceSession.getParamRecord("Update APN").getValue() == null ? null : deviceSession.getParamRecord("Update APN").getValue());
			}
			else
			{
				header = getString(R.string.opcja_apn_serwis_tytul);
				apnValue = null;
			}
			DialogHelper.showApnDialog(header, apnValue, this, this);
		}catch(ProtocolException e) { e.printStackTrace();}
	}

	public void showModemInfo() {

		try {
			String serial = getIntent().getStringExtra("ID");
			// Missing records become null entries in the array rather than being left out. The
			// temperature is shown as an integer with a degree Celsius suffix.
			String[] paramsToShow = {
					deviceSession.getParamRecord("Battery Lvl")!=null?"Battery levl: " + deviceSession.getParamRecord("Battery Lvl").getValue():null,
					deviceSession.getParamRecord("CSQ")!=null?"CSQ: " + deviceSession.getParamRecord("CSQ").getValue():null,
					deviceSession.getParamRecord("Modem Temp.")!=null?"Modem Temp.: " + deviceSession.getParamRecord("Modem Temp.").getIntValue() + " \u00b0C":null
			};

			// The ID extra is shown as is; when absent, null is passed.
			DialogHelper.showInfoDialog(getString(R.string.identyfikator), serial == null ? null : ("" + serial), paramsToShow, this, this);
		}catch(Exception e) {e.printStackTrace(); }
	}

public void showSerialNumber() {
	try { 
    // Any failure, including a missing "Serial Number" record, is swallowed, and no dialog is
    // shown.
    DialogHelper.showPasswordDialog(deviceSession.getParamRecord("Serial Number").getValue(), this, this);}
	catch(Exception e) 
	{
		
	}
}

public void showResetDialog() {
	
	String currProg = getString(R.string.kasowanie);
    boolean isInstall = false;
	
	// The erase dialog is told whether an install key is present, so it can offer the install
	// variant.
	if(hasInstallKey("Install Key"))
    {
    	isInstall = true;
    }
	
	DialogHelper.showEraseDialog(currProg, isInstall, this, this);
}

}
