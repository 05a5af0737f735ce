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
import com.renterio.nfcreader.ProtocolException;

/**
 * Programming screen for the MacR6LF device; refreshScreen wires each input to a watcher that
 * swaps its icon to a modified drawable once the value changes.
 */
public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener {
	protected final String tekst;
	protected boolean[] checkedItems;


	// Restores the previous value (kept in the tag) when the field is left empty
	public class EditTextFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					// An empty field on focus loss gets back the text saved in the tag, so
					// clearing a value and leaving reverts it instead of sending an empty value.
					if (editText.getText().toString().equals("")) {
						// getTag() must be non-null here, which is why refreshScreen sets every
						// field using this listener to "" before any focus change.
						editText.setText(editText.getTag().toString());
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					// The tag is saved only while it is still "", so it keeps the first value the
					// field showed; later focus gains do not overwrite it with edited text.
					if (editText.getTag().toString().equals("")) {
						editText.setTag(editText.getText().toString());
					}
				}
			}
		}
	}
	
	// Shows "-----" in an empty field while it has no focus
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Unlike the branch below, this cast has no instanceof check, so this listener must
			// only be attached to EditText views.
			if (!hasFocus) {
				EditText editText = (EditText) v;
				if (editText.getText().toString().equals("")) {
					editText.setText("-----");
				}
			} else {
				if (!(v instanceof EditText)) {
					return;
				}
				EditText editText = (EditText) v;
				// The placeholder is cleared on focus so the user starts typing into an empty
				// field and "-----" never ends up inside an entered value.
				if (editText.getText().toString().equals("-----")) {
					editText.setText("");
				}
			}
		}
	}

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}
	
	public class ShowDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dialog id 0 is the only id this class passes to showDialog.
			showDialog(0);
		}
	}
	
	public void pokazOpcjeDialog(View v) {
		MacR6OptionsDialog opcjeDialog = new MacR6OptionsDialog();
		opcjeDialog.e(true);
		opcjeDialog.a(j(), "");
	}

	@Override
	public void initDemo() {
		Typeface customFromAssets = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
		((TextView) findViewById(R.id.txtVTypUrzMacR6LF)).setTypeface(customFromAssets);
		((TextView) findViewById(R.id.txtVNrFabrMacR6LF)).setTypeface(customFromAssets);
		((TextView) findViewById(R.id.txtVDataMacR6LF)).setTypeface(customFromAssets);
	}

	/**
	 * Each listener is added on every call, so calling this more than once stacks duplicate
	 * watchers on the same fields.
	 */
	@Override
	protected void refreshScreen() {
		((EditText) findViewById(R.id.etxtLicznikMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVLiczbGazomMacR6LF, R.drawable.licznik_gazomierza_caly_buttom_mod));
        ((EditText) findViewById(R.id.etxtLicznikMacR6LF)).setOnFocusChangeListener(new EditTextFocusListener());
        ((EditText) findViewById(R.id.etxtLicznikMacR6LF)).setTag("");

		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVDlugoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnFocusChangeListener(new EditTextFocusListener());
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");

        // Optional fields are wired only when their install key is present; without the key they
        // get no watcher, focus listener or tag.
        if (hasInstallKey("Watermeter S/N")) {
        	((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        	((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerWodMacR6LF, R.drawable.parametry_wod_caly_button_mod));
        	((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).setTag("");
        }
        if (hasInstallKey("Watermeter Overlay S/N")) {
        	((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        	((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerNaklMacR6LF, R.drawable.parametry_wod_caly_button_mod));
        	((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).setTag("");
        }

		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVSzerokoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnFocusChangeListener(new EditTextFocusListener());
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");

		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVWagaImpGazomMacR6LF, R.drawable.waga_impulsu_gazomierza_mod));

		((EditText) findViewById(R.id.etxtPINMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditPINMacR6LF, R.drawable.pin_caly_button_mod));

        if (hasInstallKey("Hs")) {
	        ((EditText) findViewById(R.id.etxtHSMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditHSMacR6LF, R.drawable.cieplo_spalania_mod));
	        ((EditText) findViewById(R.id.etxtHSMacR6LF)).setOnFocusChangeListener(new EditTextFocusListener());
	        ((EditText) findViewById(R.id.etxtHSMacR6LF)).setTag("");
        }
        ((EditText) findViewById(R.id.etxtAPNMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        ((EditText) findViewById(R.id.etxtAPNMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAPNMacR6LF, R.drawable.adres_apn_mod));
        ((EditText) findViewById(R.id.etxtAPNMacR6LF)).setTag("");
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSerwerNTPMacR6LF, R.drawable.adres_ntp_mod));
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).setTag("");
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAdresSerwDanychMacR6LF, R.drawable.adres_serwera_danych_mod));
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setTag("");
        ((Spinner) findViewById(R.id.spinDniTygodniaMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienTygMacR6LF, R.drawable.harmonogram_wysylki_danych_mod));
        ((Spinner) findViewById(R.id.spinDniMiesiacaMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienMiesMacR6LF, R.drawable.harmonogram_wysylki_danych_mod));
        ((Spinner) findViewById(R.id.spinReportHourMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditReportHourMacR6LF, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtReportIntervalMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditReportIntervalMacR6LF, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditGodzinaMacR6LF, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setOnFocusChangeListener(new EditTextFocusListener());
        ((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setTag("");
        ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditOpcjaCzasMacR6LF, R.drawable.opcja_synchronizacji_mod));
        ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6LF)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgTypPolaczeniaMacR6LF, R.drawable.parametry_wod_caly_button_mod));
        if (hasInstallKey("Gasmeter S/N")) {
	        ((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVNrSerGazMacR6LF, R.drawable.parametry_wod_caly_button_mod));
	        ((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setOnFocusChangeListener(new DashPlaceholderFocusListener());
	        ((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setTag("");
	    }
        ((EditText) findViewById(R.id.etxtZmHasloMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditZmHasloMacR6LF, R.drawable.haslo_caly_button_mod));

        if (hasInstallKey("GM Address")) {
	        ((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVAdresGM_MacR6LF, R.drawable.parametry_wod_caly_button_mod));
	        ((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).setOnFocusChangeListener(new EditTextFocusListener());
	        ((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).setTag("");
        }

        // This is a TextView, not an EditText: its value is picked through the dialog opened by
        // the click listener, and the text watcher still marks it as changed.
        if (hasInstallKey("Registration Report Hours")) {
	        ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditMuliReportHourMacR6LF, R.drawable.godzina_telefon_mod));
	        ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setOnClickListener(new ShowDialogClickListener());
        }
	}


	/**
	 * The cast is to TextView rather than EditText; setText works on either, since EditText
	 * extends TextView.
	 */
	protected void setWaterSerial(String value) {
		((TextView) findViewById(R.id.etxtNrSerWodMacR6LF)).setText(value);
	}

	protected void setGasSerial(String value) {
		((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setText(value);
	}

	/**
	 * After the text is replaced, the cursor is moved to its end so further typing appends to the
	 * new latitude.
	 */
	protected void setLatitude(String value) {
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setText(value);
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().length());
	}

	@Override
	protected void showResults() {

	}

    /**
     * Programming starts only outside demo mode; in demo mode a press does nothing.
     */
    @Override
    public void programuj(View view) {
        try {
            if (!mode.equals("demo")) {
                startDeviceProgramming();
            }
        } catch (ProtocolException e) {
            ErrorReporter.report(e, this, 0);
        }
    }

}
