package com.renterio.konfiguratorRejestratory;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.text.DecimalFormat;

// Screen with the device programming form: dialogs for flowmeter, limit and report settings,
// spinner selections, coordinates, stored limits and resetting of the field icons.
public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener 
{
	protected DecimalFormat decimalFormat6;
	protected final String defaultUser;
	protected final String apnLabel;
	protected SpinnerExtendedVisibilityListener configStore;
    
    protected CharSequence[] choiceItems;
    
    protected boolean[] checkedItems;
	AlertDialog alertDialog;
    /*
     * Listener dla przycisku.
     * Wywołuje na przyciśnięcie metodę onCreateDialog().
     */
    public class ShowDialogClickListener implements View.OnClickListener 
    {

		@Override
		public void onClick(View v) {
			// Dialog id 0 is passed to showDialog.
			showDialog(0);
		}
    	
    }
    
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
    {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			
		}
    }
    
    public class ConfirmClickListener implements DialogInterface.OnClickListener
    {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// Only the positive button refreshes the multi-report text. Every button dismisses the
			// dialog.
			switch (which) 
			{
			
			case DialogInterface.BUTTON_POSITIVE:
			{
				
				updateMultiReportText();
					
				break;
			}
		
			
			default:
				
				break;
			}
			
		dialog.dismiss();
		}
    	
    }
    
    public void showFlowmeterDialog()
    {
    	try 
    	{
		// A missing parameter opens the dialog with 0. Any exception from reading the parameter is
		// printed and no dialog is shown.
		DialogHelper.showFlowmeterDialog(getString(R.string.opcja_obsluga_przeplywomierzy_tytul), 
				BluetoothConnectActivity.ParamStore.getParameter("Flowmeter On/Off") != null ? BluetoothConnectActivity.ParamStore.getParameter("Flowmeter On/Off").getByte() : 0, this, this);
		
    	} catch (Exception e){e.printStackTrace();}
    }
    
    public void showLimitOcDialog()
    {
    	try {
    	// A missing "Limit OC" parameter starts the dialog at 0.0f.
    	DialogHelper.showLimitOcDialog(getString(R.string.opcja_limit_oc), 
    			BluetoothConnectActivity.ParamStore.getParameter("Limit OC")!= null ? BluetoothConnectActivity.ParamStore.getParameter("Limit OC").getFloat() : 0.0f, this, this);
    	} catch (ProtocolException e) {e.printStackTrace();}
    }
    
    
    @Override
	protected void sendCommand(byte command) {

	}
    
    protected void setSpinnerSelection(byte flag, byte value)
	{
    	switch(flag)
    	{
    	// Flag 2 is the weekday spinner and flag 3 the day-of-month spinner. Any other flag is
    	// ignored.
    	case 2:
    	{
        	// A weekday value of 0 is shown at position 7. Other values are used as the position
        	// directly.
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
    
  	
    @Override
	protected void setFlag(byte flag, boolean enabled) {
		// The option is set first so that it is already in ParamStore when the emptiness check
		// runs. Demo mode skips everything.
		if(!mode.equals("demo"))
		{
			try 
			{
				this.setOption(flag, enabled);
				
				if(BluetoothConnectActivity.ParamStore.size() != 0)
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
    


	@Override
	public void onCoordinates(double latitude, double longitude) 
	{
		String longitudeStr = String.valueOf(longitude);
		String latitudeStr = String.valueOf(latitude);
		
        // Both fields are rewritten when either coordinate differs from its field's text and is
        // nonzero. A zero coordinate never triggers an update alone, but it is still written when
        // the other one does. The check compares the String.valueOf text, not the numbers.
        if (!((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getText().toString().equals(longitudeStr) && longitude != 0
        	 || 
            !((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).getText().toString().equals(latitudeStr) && latitude != 0)
        {
            setLongitude(longitudeStr);
            setLatitude(latitudeStr);
        }
	}


	@Override
	public void setVersion(float value) throws ProtocolException {
		reloadValues();
		// The value is stored only when the "Limit OC" install key is present. The final copy is
		// captured by the ValueSource, which returns it on every call.
		if (hasInstallKey("Limit OC"))
        {
        	final float versionNumber = value;
            BluetoothConnectActivity.ParamStore.put("Limit OC", -1, new ValueSource()
            {				
				@Override
				public Object getValue() 
				{
					return versionNumber;
				}
			});	
            
            EkranPowitStart.flagStore.setFlag("Limit OC", true);
        }
	}
    
	/**
	 * value is the stored impulse weight in thousandths of the unit shown by R.string.m3_na_imp.
	 */
	protected void showImpulseWeight(long value)
    {
		String impulseStr = "";
		float impulseFlt = (((float)value));
		impulseFlt = impulseFlt/1000;
		impulseStr = Parameter.formatFloat(impulseFlt) + " " + getString(R.string.m3_na_imp);

		if(impulseFlt == 1000) 
		{
			Spinner spinner=(Spinner) this.findViewById(R.id.spinWagaImpGazomMacR6LF);
			String spinnerChoiceText = spinner.getItemAtPosition(1).toString();
			
			byte impulseB[] = impulseStr.getBytes();
			byte spinnerChoiceTextB[] = spinnerChoiceText.getBytes();
		
			// If the bytes match, the formatted text itself is selected. Otherwise the text of
			// spinner item 1 is selected.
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
		TextView textView = (TextView) findViewById(R.id.txtVDataMacR6LF);
		textView.setText(date);
	}
    
    /**
     * Each limit that is null clears its send flag and leaves any earlier stored value in
     * ParamStore. A non-null limit replaces that value and sets the flag. reloadValues runs before
     * anything is stored.
     */
    protected void storeLimits(final String leakageThreshold, final String qMin, final String qMax, 
			final String pwMin, final String pwMax, final String pawMin, final String pawMax, final int alarmCfg) throws ProtocolException
	{
		reloadValues();
		
		if (leakageThreshold != null)
		{
			BluetoothConnectActivity.ParamStore.put("Leakage Threshold", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return leakageThreshold;
				}
			});
			
			EkranPowitStart.flagStore.setFlag("Leakage Threshold", true);
		}
		else
		{
			EkranPowitStart.flagStore.setFlag("Leakage Threshold", false);
		}
		
		if (qMin != null)
		{
			BluetoothConnectActivity.ParamStore.put("Q Min", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return qMin;
				}
			});
			
			EkranPowitStart.flagStore.setFlag("Q Min", true);
		}
		else
		{
			EkranPowitStart.flagStore.setFlag("Q Min", false);
		}
		
		if (qMax != null)
		{
			BluetoothConnectActivity.ParamStore.put("Q Max", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return qMax;
				}
			});
			
			EkranPowitStart.flagStore.setFlag("Q Max", true);
		}
		else
		{
			EkranPowitStart.flagStore.setFlag("Q Max", false);
		}
		
		if (pwMin != null)
		{
			BluetoothConnectActivity.ParamStore.put("Pw Min", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return pwMin;
				}
			});
			
			EkranPowitStart.flagStore.setFlag("Pw Min", true);
		}
		else
		{
			EkranPowitStart.flagStore.setFlag("Pw Min", false);
		}
		
		if (pwMax != null)
		{
			BluetoothConnectActivity.ParamStore.put("Pw Max", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return pwMax;
				}
			});
			
			EkranPowitStart.flagStore.setFlag("Pw Max", true);
		}
		else
		{
			EkranPowitStart.flagStore.setFlag("Pw Max", false);
		}
		
		if (pawMin != null)
		{
			BluetoothConnectActivity.ParamStore.put("Paw Min", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return pawMin;
				}
			});
			
			EkranPowitStart.flagStore.setFlag("Paw Min", true);
		}
		else
		{
			EkranPowitStart.flagStore.setFlag("Paw Min", false);
		}
		
		if (pawMax != null)
		{
			BluetoothConnectActivity.ParamStore.put("Paw Max", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return pawMax;
				}
			});
			
			EkranPowitStart.flagStore.setFlag("Paw Max", true);
		}
		else
		{
			EkranPowitStart.flagStore.setFlag("Paw Max", false);
		}
		
		// A negative alarmCfg means "not set". Any value of 0 or more is sent with
		// DialogHelper.FLAG_DEFAULT ORed in.
		if (alarmCfg >= 0)
		{
			BluetoothConnectActivity.ParamStore.put("Alarm Cfg", -1, new ValueSource()
			{
				
				@Override
				public Object getValue()
				{
					return alarmCfg | DialogHelper.FLAG_DEFAULT;
				}
			});
			
			EkranPowitStart.flagStore.setFlag("Alarm Cfg", true);
		}
		else
		{
			EkranPowitStart.flagStore.setFlag("Alarm Cfg", false);
		}
	}

	@Override
	public void storeAllParameters(String leakageThreshold, String qMin,
			String qMax, String pwMin, String pwMax, String pawMin,
			String pawMax, int alarmCfg, String pDoc, String mlIQ100, String pDoc100,
			String mlIQ10, String pDoc10, String mlIQ1, String pDoc1, String mlIPW10, String pDocPW10,
			String mlIPW1, String pDocPw1, String mlIPgr10, String pDocPgr10) 
	{
		// In demo mode nothing is stored or sent. A ProtocolException is only printed, so the
		// caller gets no signal that storing failed.
		if(!mode.equals("demo"))
		{
			try
			{
				storeLimits(leakageThreshold, qMin, qMax, pwMin, pwMax, pawMin, pawMax, alarmCfg);
				
				// The thread runs silently here. When ParamStore is empty, a message is shown
				// instead.
				if(BluetoothConnectActivity.ParamStore.size() != 0)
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
    	// The cycle value is read as a byte. A missing parameter defaults to 0.
    	DialogHelper.showLimitOcByteDialog(getString(R.string.opcja_report_repeat_cycle), 
    			BluetoothConnectActivity.ParamStore.getParameter("Report Repeat Cycle")!= null ? BluetoothConnectActivity.ParamStore.getParameter("Report Repeat Cycle").getByte() : 0, this, this);
    	} catch (ProtocolException e) {e.printStackTrace();}
    }
	
	public void showReportRepeatNumberDialog()
    {
    	try {
    	// The number value is read as a byte. A missing parameter defaults to 0.
    	DialogHelper.showLimitOcLfDialog(getString(R.string.opcja_report_repeat_number), 
    			BluetoothConnectActivity.ParamStore.getParameter("Report Repeat Number")!= null ? BluetoothConnectActivity.ParamStore.getParameter("Report Repeat Number").getByte() : 0, this, this);
    	} catch (ProtocolException e) {e.printStackTrace();}
    }


    public void sendParameters() throws ProtocolException
    {
    	if(!mode.equals("demo"))
    	{
    		// The clock is written before the size check, so even an empty store still gets the
    		// clock parameter queued first.
    		this.writeClock();
    		
    		if(BluetoothConnectActivity.ParamStore.size() != 0)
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
     * Restores every field's default icon and clears its tag to "". Tags are cleared even on views
     * whose icon is not reset here.
     */
    public void resetFieldIcons()
    {
    	((ImageView)findViewById(R.id.imgVLiczbGazomMacR6LF)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
		((ImageView)findViewById(R.id.imgVLiczbGazomMacR6LF)).setTag("");
		
    	((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
		((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
		
    	((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
		((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
		
    	// This view is reset only when the device has this install key. The same applies to the
    	// overlay serial number and "GM Address" views.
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
		
    	String deviceInfoPeriodString = this.getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    	
       	// Without the "DEVICE_INFO_GAS_CONN" extra, the connection-type and gas serial number
       	// icons are left unchanged. The connection-type icon is reset only when the extra is "EM".
       	if(deviceInfoPeriodString != null)
    	{
	       	if(deviceInfoPeriodString.equals("EM"))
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
    
}
