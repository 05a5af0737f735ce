package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.TextChangeWatcher;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.nfcreader.ProtocolException;

/**
 * Programming screen for the MacR6EON recorder; wires each input field to a watcher that swaps its
 * indicator image once the value changes.
 */
public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, RegistrationListener {
	
	protected final String deviceTypeName;
    
    public class TagRestoreFocusListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				if(v instanceof EditText){
					EditText et = (EditText)v;
					// Restores the value saved in the tag when focus leaves an emptied field, so
					// clearing a field and moving on keeps its previous value rather than leaving
					// it blank.
					if(et.getText().toString().equals("")){
						// getTag() must be non-null here; every field given this listener in
						// refreshScreen has setTag("") called on it, otherwise toString() would
						// throw.
						et.setText(et.getTag().toString());
					}
				}
			}else{
				if(v instanceof EditText){
					EditText et = (EditText)v;
					// The tag is captured only while it is still empty, so the first value seen on
					// focus is kept across later focus changes; refreshScreen resets the tag to ""
					// to start this over.
					if(et.getTag().toString().equals("")){
						et.setTag(et.getText().toString());
					}
				}
			}
		}
    	
    }
    
    public class ShowDialogClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			 // Opens dialog id 0 of the activity; used by the multi-hour report field to pick
			 // several hours.
			 showDialog(0);
		}
    	
    }
    
    public class PlaceholderFocusListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The five-dash placeholder stands for "no value"; it is cleared on focus so typing
			// starts from an empty field, and put back on blur when the field is left empty.
			String text = "-----";
			if(hasFocus){
				// Views that are not EditText are ignored when gaining focus.
				if(!(v instanceof EditText)) return;
				EditText textFld = (EditText)v;
				if(textFld.getText().toString().equals(text)){
					textFld.setText("");
				}
			}else{
				// Unlike the focus branch, this cast is not guarded by instanceof, so the listener
				// must only be attached to EditText views or losing focus throws
				// ClassCastException.
				EditText textFld = (EditText)v;
				if(textFld.getText().toString().equals("")){
					textFld.setText(text);
				}
			}
		}
    	
    }
    
    protected boolean[] checkedItems;
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener{

		@Override
		public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
		}
    	
    }

    /**
     * Shows the options dialog; the fragment can be dismissed with back or an outside tap.
     */
    public void pokazOpcjeDialog(View view)
    {
    	OptionsDialogFragment ode = new OptionsDialogFragment();
    	ode.setCancelable(true);
    	ode.show(getSupportFragmentManager(), "");
    }

	/**
	 * Rozpoczyna programowanie urządzenia, o ile nie jest to tryb "demo"
	 */
	@Override
	public void programuj(View view) {
		try {
			// In "demo" mode nothing is sent to the device; mode must be non-null or equals()
			// throws.
			if(!mode.equals("demo"))
				startDeviceProgramming();
		} catch (ProtocolException e) {
			// Protocol failures are shown to the user as an error dialog instead of propagating.
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	/**
	 * Attaches change and focus listeners to every field. Fields tied to an install key are wired
	 * only when that key is present, so their views are left without listeners otherwise.
	 */
	@Override
	protected void refreshScreen() {
		
		// Wskaźnik "Licznik gazomierza"
		((EditText) findViewById(R.id.etxtLicznikMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVLiczbGazomMacR6EON, R.drawable.licznik_gazomierza_caly_buttom_mod));
		((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setOnFocusChangeListener(new TagRestoreFocusListener());
		((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setTag(""); 
		// Wskaźnik "Długość geograficzna"
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVDlugoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnFocusChangeListener(new TagRestoreFocusListener());
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		// Wskaźnik "Nr serii urządzenia (wody - Watermeter S/N)"

		if(hasInstallKey("Watermeter S/N")){
			((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
			((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerWodMacR6EON, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).setTag("");
		}
		
		// The overlay serial field gets the placeholder behaviour and the same indicator image as
		// the water meter serial.
		if(hasInstallKey("Watermeter Overlay S/N")){
			((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
			((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerNaklMacR6EON, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).setTag("");
		}

		// EditText dla szerokości geograficznej
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVSzerokoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnFocusChangeListener(new TagRestoreFocusListener());
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		
		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVWagaImpGazomMacR6EON, R.drawable.waga_impulsu_gazomierza_mod));

		((EditText) findViewById(R.id.etxtPINMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditPINMacR6EON, R.drawable.pin_caly_button_mod));
		
		// The Hs field is wired only when the "Hs" install key is present.
		if(hasInstallKey("Hs"))
		{
			((EditText) findViewById(R.id.etxtHSMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditHSMacR6EON, R.drawable.cieplo_spalania_mod));
			((EditText) findViewById(R.id.etxtHSMacR6EON)).setOnFocusChangeListener(new TagRestoreFocusListener());
			((EditText) findViewById(R.id.etxtHSMacR6EON)).setTag("");
		}

		((EditText) findViewById(R.id.etxtAPNMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtAPNMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAPNMacR6EON, R.drawable.adres_apn_mod));
		((EditText) findViewById(R.id.etxtAPNMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSerwerNTPMacR6EON, R.drawable.adres_ntp_mod));
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).setTag("");

		((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAdresSerwDanychMacR6EON, R.drawable.adres_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setTag("");
		((Spinner) findViewById(R.id.spinDniTygodniaMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienTygMacR6EON, R.drawable.harmonogram_wysylki_danych_mod));
		((Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienMiesMacR6EON, R.drawable.harmonogram_wysylki_danych_mod));
		((Spinner) findViewById(R.id.spinReportHourMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditReportHourMacR6EON, R.drawable.godzina_telefon_mod));
		((EditText) findViewById(R.id.etxtReportIntervalMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditReportIntervalMacR6EON, R.drawable.godzina_telefon_mod));
		
		((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditGodzinaMacR6EON, R.drawable.godzina_telefon_mod));
		((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setOnFocusChangeListener(new TagRestoreFocusListener());
		((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setTag("");
		((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditOpcjaCzasMacR6EON, R.drawable.opcja_synchronizacji_mod));

		((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgTypPolaczeniaMacR6EON, R.drawable.parametry_wod_caly_button_mod));
		// The gas meter serial uses the placeholder listener, so an empty value shows the five
		// dashes after focus leaves.
		if(hasInstallKey("Gasmeter S/N"))
		{
			((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerGazMacR6EON, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setOnFocusChangeListener(new PlaceholderFocusListener());
			((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setTag("");
		}
		((EditText) findViewById(R.id.etxtZmHasloMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditZmHasloMacR6EON, R.drawable.haslo_caly_button_mod));

		// The GM address keeps its previous value when cleared, through the tag restore listener.
		if(hasInstallKey("GM Address"))
		{
			((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVAdresGM_MacR6EON, R.drawable.parametry_wod_caly_button_mod));
			((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).setOnFocusChangeListener(new TagRestoreFocusListener());
			((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).setTag("");
		}
		
		// The multi-hour field is a TextView chosen through a dialog, so a click opens dialog 0
		// rather than accepting typed text.
		if(hasInstallKey("Registration Report Hours")){
			((TextView)findViewById(R.id.tvMultiReportHourMacR6EON)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditMuliReportHourMacR6EON, R.drawable.godzina_telefon_mod));
			((TextView)findViewById(R.id.tvMultiReportHourMacR6EON)).setOnClickListener(new ShowDialogClickListener());
		}
	
	}
	
	@Override
	public void initDemo() {
		// The font file must exist under assets/fonts or createFromAsset throws at runtime.
		Typeface czcionka = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
		((TextView) findViewById(R.id.txtVTypUrzMacR6EON)).setTypeface(czcionka);
		((TextView) findViewById(R.id.txtVNrFabrMacR6EON)).setTypeface(czcionka);
		((TextView) findViewById(R.id.txtVDataMacR6EON)).setTypeface(czcionka);
	}

	/**
	 * No results are shown on this screen.
	 */
	@Override
	protected void showResults(){
	}
	
	/**
	 * Metoda ustawia szerokość geograficzną i przesuwa kursor na koniec tekstu
	 */
	protected void setLatitudeText(String latitudeString) {
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setText(latitudeString);	
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().length());
	}
	
	/**
	 * Metoda ustawia "Nr serii urządzenia (gazu - Gasmeter S/N)"
	 */
	protected void setGasMeterSerial(String serialString) {
		((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setText(serialString);
	}
	
	/**
	 * Metoda ustawia "Nr serii urządzenia (wody - Watermeter S/N)"
	 */
	protected void setWaterMeterSerial(String serialString){
		((TextView) findViewById(R.id.etxtNrSerWodMacR6EON)).setText(serialString);
	}

}
