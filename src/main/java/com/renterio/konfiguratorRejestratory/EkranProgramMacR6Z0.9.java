package com.renterio.konfiguratorRejestratory;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.TextChangeWatcher;
import com.renterio.konfigurator.ViewUtils;

/**
 * Draws programming screen for MAC Z0 devices
 */

public class EkranProgramMacR6Z0 extends
		ProgrammingActivity implements CoordinateListener,RegistrationListener{	
		
	protected final String defaultUser;

	protected boolean[] checkedItems;

	@Override
	protected void refreshScreen() 
	{
		EditText etxtTemp;
		Spinner spinTemp;
		TextView tvTemp;
		
		EditText etxtCounter1 = (EditText)findViewById(R.id.etxtLicznikMacR6EON);
		etxtCounter1.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVLiczbGazomMacR6EON,R.drawable.licznik_gazomierza_caly_buttom_mod));
		etxtCounter1.setOnFocusChangeListener(new TagSyncFocusListener());
		
		// The tag starts empty so the first focus records the current text as the value to
		// restore; the same setTag("") follows each TagSyncFocusListener or
		// DashPlaceholderFocusListener setup below.
		etxtCounter1.setTag("");
			    
		// Same pattern as the first counter, applied only when the "V2" key is present.
		if(hasInstallKey("V2"))
		{
			EditText etxtCounter2 = (EditText)findViewById(R.id.etxtLicznik2MacR6);
			etxtCounter2.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVLiczbGazom2MacR6,R.drawable.licznik_gazomierza_caly_buttom_mod));
			etxtCounter2.setOnFocusChangeListener(new TagSyncFocusListener());
			etxtCounter2.setTag("");
		}
		if(hasInstallKey("imp LF2"))
		{
			Spinner spinWagaGazom2 = (Spinner)findViewById(R.id.spinWagaImpGazom2MacR6);
			spinWagaGazom2.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,R.id.imgVWagaImpGazom2MacR6,R.drawable.waga_impulsu_gazomierza_mod));
		}
		etxtTemp = (EditText)findViewById(R.id.etxtDlugoscGeograficzna);
		etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVDlugoscGeograficzna,R.drawable.wielkosc_nominalna_gazomierza_mod));
		etxtTemp.setOnFocusChangeListener(new TagSyncFocusListener());
		etxtTemp.setTag("");
		
		// Serial-number, max-counter and address fields use the dash placeholder instead of
		// restoring the prior text.
		if(hasInstallKey("Watermeter S/N")){
			etxtTemp = (EditText)findViewById(R.id.etxtNrSerWodMacR6EON);
			etxtTemp.setOnFocusChangeListener(new DashPlaceholderFocusListener());
			etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVNrSerWodMacR6EON,R.drawable.parametry_wod_caly_button_mod));
			etxtTemp.setTag("");
		}
		if(hasInstallKey("Watermeter Overlay S/N")){
			etxtTemp = (EditText)findViewById(R.id.etxtNrSerNaklMacR6EON);
			etxtTemp.setOnFocusChangeListener(new DashPlaceholderFocusListener());
			etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVNrSerNaklMacR6EON,R.drawable.parametry_wod_caly_button_mod));
			etxtTemp.setTag("");
		}
		if(hasInstallKey("V1 max")){
			etxtTemp = (EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0);
			etxtTemp.setOnFocusChangeListener(new DashPlaceholderFocusListener());
			etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVLiczb1MaxGazomMacR6Z0,R.drawable.licznik_gazomierza_caly_buttom_mod));
			etxtTemp.setTag("");
		}
		if(hasInstallKey("V2 max")){
			etxtTemp = (EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0);
			etxtTemp.setOnFocusChangeListener(new DashPlaceholderFocusListener());
			etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVLiczb2MaxGazomMacR6Z0,R.drawable.licznik_gazomierza_caly_buttom_mod));
			etxtTemp.setTag("");
		}
		etxtTemp = (EditText)findViewById(R.id.etxtSzerokoscGeograficzna);
		etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVSzerokoscGeograficzna,R.drawable.wielkosc_nominalna_gazomierza_mod));
		etxtTemp.setOnFocusChangeListener(new TagSyncFocusListener());
		etxtTemp.setTag("");
		
		spinTemp = (Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON);
		spinTemp.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,R.id.imgVWagaImpGazomMacR6EON,R.drawable.waga_impulsu_gazomierza_mod));
		
		// The PIN field gets no focus listener and no tag, so an emptied PIN stays empty.
		etxtTemp = (EditText)findViewById(R.id.etxtPINMacR6EON);
		etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditPINMacR6EON,R.drawable.pin_caly_button_mod));
				
		Spinner spinTemp2 = (Spinner)findViewById(R.id.spinOkresRejestrMacR6EON);
		
		spinTemp2.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,R.id.imgVEditOkresRejestracjiMacR6EON,R.drawable.godzina_telefon_mod));
		
		
		if(hasInstallKey("Hs")){
			etxtTemp = (EditText)findViewById(R.id.etxtHSMacR6EON);
			etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditHSMacR6EON,R.drawable.cieplo_spalania_mod));
			etxtTemp.setOnFocusChangeListener(new TagSyncFocusListener());
			etxtTemp.setTag("");
		}
		etxtTemp = (EditText)findViewById(R.id.etxtAPNMacR6EON);
		etxtTemp.setOnFocusChangeListener(new DashPlaceholderFocusListener());
		etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditAPNMacR6EON,R.drawable.adres_apn_mod));
		etxtTemp.setTag("");
		etxtTemp = (EditText)findViewById(R.id.etxtSerwerNTPMacR6EON);
		etxtTemp.setOnFocusChangeListener(new DashPlaceholderFocusListener());
		etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditSerwerNTPMacR6EON,R.drawable.adres_ntp_mod));
		etxtTemp.setTag("");
		etxtTemp = (EditText)findViewById(R.id.etxtAdresSerwDMacR6EON);
		etxtTemp.setOnFocusChangeListener(new DashPlaceholderFocusListener());
		etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditAdresSerwDanychMacR6EON,R.drawable.adres_serwera_danych_mod));
		etxtTemp.setTag("");
		spinTemp = (Spinner)findViewById(R.id.spinDniTygodniaMacR6EON);
		spinTemp.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,R.id.imgVEditDzienTygMacR6EON,R.drawable.harmonogram_wysylki_danych_mod));
		spinTemp = (Spinner)findViewById(R.id.spinDniMiesiacaMacR6EON);
		spinTemp.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,R.id.imgVEditDzienMiesMacR6EON,R.drawable.harmonogram_wysylki_danych_mod));
		spinTemp = (Spinner)findViewById(R.id.spinReportHourMacR6EON);
		spinTemp.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,R.id.imgVEditReportHourMacR6EON,R.drawable.godzina_telefon_mod));
		etxtTemp = (EditText)findViewById(R.id.etxtReportIntervalMacR6EON);
		etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditReportIntervalMacR6EON,R.drawable.godzina_telefon_mod));
		EditText etxtEON = (EditText)findViewById(R.id.etxtGodzinaMacR6EON);
		etxtEON.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditGodzinaMacR6EON,R.drawable.godzina_telefon_mod));
		etxtEON.setOnFocusChangeListener(new TagSyncFocusListener());
		etxtEON.setTag("");	
	    spinTemp = (Spinner)findViewById(R.id.spinOpcjaCzasMacR6EON);
		spinTemp.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,R.id.imgVEditOpcjaCzasMacR6EON,R.drawable.opcja_synchronizacji_mod));
		spinTemp = (Spinner)findViewById(R.id.spinTypPolaczeniaMacR6EON);
		spinTemp.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,R.id.imgTypPolaczeniaMacR6EON,R.drawable.parametry_wod_caly_button_mod));
		if(hasInstallKey("Gasmeter S/N")){
			etxtTemp = (EditText)findViewById(R.id.etxtNrSerGazMacR6EON);
			etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVNrSerGazMacR6EON,R.drawable.parametry_wod_caly_button_mod));
			etxtTemp.setOnFocusChangeListener(new DashPlaceholderFocusListener());
			etxtTemp.setTag("");
		}
		etxtTemp = (EditText)findViewById(R.id.etxtZmHasloMacR6EON);
		etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditZmHasloMacR6EON,R.drawable.haslo_caly_button_mod));
		if(hasInstallKey("GM Address")){
			etxtTemp = (EditText)findViewById(R.id.etxtAdresGM_MacR6EON);
			etxtTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVAdresGM_MacR6EON,R.drawable.parametry_wod_caly_button_mod));
			etxtTemp.setOnFocusChangeListener(new TagSyncFocusListener());
			etxtTemp.setTag("");
		}
		// Tapping this text view opens dialog 0 rather than allowing direct editing.
		if(hasInstallKey("Registration Report Hours")){
			tvTemp = (TextView)findViewById(R.id.tvMultiReportHourMacR6EON);
			tvTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditMuliReportHourMacR6EON,R.drawable.godzina_telefon_mod));
			tvTemp.setOnClickListener(new ShowDialogClickListener());
		}
	}
	
	/**
	 * Moves the cursor to the end of the new text so further typing appends.
	 */
	protected void setCounter1MaxText(String text)
	{
		((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).setText(text);
		((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).setSelection(((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).getText().length());
	}
	
	/**
	 * Moves the cursor to the end of the new text so further typing appends.
	 */
	protected void setCounter2MaxText(String text)
	{		
		((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).setText(text);
		((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).setSelection(((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).getText().length());
	}

	@Override
	public void initDemo(){
		// Loads the font from the app assets on every call; it is applied only to the three header
		// text views below.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
		
		((TextView)findViewById(R.id.txtVTypUrzMacR6EON)).setTypeface(tf);
		((TextView)findViewById(R.id.txtVNrFabrMacR6EON)).setTypeface(tf);
		((TextView)findViewById(R.id.txtVDataMacR6EON)).setTypeface(tf);
	}
	
	/**
	 * Selects the spinner entry matching val through ViewUtils.selectSpinnerItem.
	 */
	protected void selectRegistrationPeriod(String val){
		ViewUtils.selectSpinnerItem((Spinner)findViewById(R.id.spinOkresRejestrMacR6EON), val);
	}

	@Override
	protected void showResults(){
		
	}
	
	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			
	    }
	}
	
	/**
	 * Remembers the field's text in its tag on focus and restores it when the field is left empty.
	 */
	public class TagSyncFocusListener implements View.OnFocusChangeListener{
	    @Override
	    public void onFocusChange(View view, boolean hasFocus) {
	    	if(!hasFocus){
	    		if(view instanceof EditText){
	    			EditText etTemp = (EditText)view;
	    			// Leaving the field empty puts back the text remembered on focus, so an empty
	    			// entry never stays and the last shown value returns. If the tag is still ""
	    			// (focus never gained), setting "" is a no-op.
	    			if(etTemp.getText().toString().equals("")){
	    				// getTag() must not be null here; every field given this listener in
	    				// refreshScreen has setTag("") called on it.
	    				etTemp.setText(etTemp.getTag().toString());	    				
	    			}
	    		}
	    	}else{
	    		if(view instanceof EditText){
	    			EditText etTemp = (EditText)view;
	    			// The tag is taken only while it is still "", so the first value seen on focus
	    			// is kept across later focus changes; refreshScreen resets every tag to "" to
	    			// start a new capture.
	    			if(etTemp.getTag().toString().equals("")){
	    				etTemp.setTag(etTemp.getText().toString());	    				
	    			}
	    		}				
	    	}
	    }
	}
	
	/**
	 * Shows "-----" in an empty field without focus and clears it when the field gains focus.
	 */
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener{
	    @Override
	    public void onFocusChange(View view, boolean hasFocus) {
	    	if(!hasFocus){
	    		// The cast here runs without an instanceof check, unlike the focus-gain branch, so
	    		// this listener must only be attached to EditText views.
	    		EditText etTemp = (EditText)view;
	    		if(etTemp.getText().toString().equals("")){
	    			etTemp.setText("-----");	    				
	    		}
	    	}else{
	    		if(view instanceof EditText){
	    			EditText etTemp = (EditText)view;
	    			// Only the exact placeholder "-----" is cleared; any other text, including a
	    			// real value, is left for editing.
	    			if(etTemp.getText().toString().equals("-----")){
	    				etTemp.setText("");	    				
	    			}
	    		}				
	    	}
	    }
	}

	public class ShowDialogClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Dialog id 0 is passed to the activity's legacy showDialog, which builds the dialog
			// through its onCreateDialog.
			EkranProgramMacR6Z0.this.showDialog(0);
		}		
	}
}
