package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.FloatRangeInputFilter;
import com.renterio.konfigurator.IntRangeInputFilter;
import com.renterio.konfiguratorRejestratory.ParamStore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 
 * Ekran sesji programowania rejestratora R6-EON
 * 
 */
public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, RegistrationListener {

  /**
   * Sterownik widocznosci elementów spinnera harmonogramu
   */
  protected SpinnerExtendedVisibilityListener scheduleController;

  /**
   * Formatter przecinka
   */
  protected DecimalFormat decimalFormat9;

  /**
   * Elementy listy wyboru
   */
  protected CharSequence[] choiceItems;

  /**
   * Listener wyboru elementów listy
   */
  public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
  }

  /**
   * Listener usuwajacy znacznik "-----" przy uzyskaniu fokusu i wstawiajacy go
   * do pustego pola przy utracie fokusu
   */

  public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {

    /**
     * Zmiana stanu fokusu
     * 
     * @param v
     *          widok
     * @param hasFocus
     *          czy uzyskany focus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        // Only the gaining-focus branch checks the view type; on losing focus the view is cast to
        // EditText unchecked, so this listener must only be attached to EditText fields.
        if (!(v instanceof EditText))
          return;
        EditText editText = (EditText) v;

        // The "-----" marker stands for an empty value: it is cleared on entry so typing starts
        // from blank, and restored on exit when the field is left empty.
        if (editText.getText().toString().equals("-----")) {
          editText.setText("");
        }
      } else {
        // Any other view type here throws ClassCastException when it loses focus.
        EditText editText = (EditText) v;

        if (editText.getText().toString().equals("")) {
          editText.setText("-----");
        }
      }
    }
  }

  @Override
  protected void setTitleFromIntent() {
    try {
      super.setTitleFromIntent();

      // formatter przecinka
      decimalFormat9 = new DecimalFormat();
      // Default symbols follow the device locale, so decimalSeparator becomes ',' or '.' to match
      // what the user expects to read and type.
      decimalFormat9.setDecimalFormatSymbols(new DecimalFormatSymbols());
      decimalSeparator = decimalFormat9.getDecimalFormatSymbols().getDecimalSeparator();

      // wagi impulsu
      String[] arr4 = getResources().getStringArray(R.array.SspinWagiImpGazomZ0);
      for (int i = 0; i < arr4.length; i++) {
        // Resource values are converted to the locale separator so spinner labels match the
        // separator used elsewhere on this screen.
        arr4[i] = toLocalDecimal(arr4[i]);
      }

      // Index 2 is selected below, so this resource array must hold at least three entries or
      // setSelection has nothing valid to point at.
      ArrayAdapter aa4 = new ArrayAdapter(this, R.layout.spinner_przycisk, R.id.tvSpinner, arr4);
      aa4.setDropDownViewResource(R.layout.spinner_wiersz);
      ((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).setAdapter(aa4);
      ((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).setSelection(2);
      ((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Returning false leaves the touch unconsumed, so the spinner still opens normally.
          return false;
        }
      });

      // jeœli to rejestrator z LF2, dodajemy te waga impulsu gazu
      if (hasInstallKey("imp LF2")) {
        // A fresh copy of the array is loaded so the second gas spinner's labels are converted
        // separately from the first spinner's list.
        String[] arr = getResources().getStringArray(R.array.SspinWagiImpGazomZ0);
        for (int i = 0; i < arr.length; i++) {
          arr[i] = toLocalDecimal(arr[i]);
        }
        aa4 = new ArrayAdapter(this, R.layout.spinner_przycisk, R.id.tvSpinner, arr);
        aa4.setDropDownViewResource(R.layout.spinner_wiersz);
        ((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).setAdapter(aa4);
        ((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).setSelection(2);
        ((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return false;
          }
        });

      }

      // jeœli to rejestrator z EM - dodajemy przeplyw sms
      String flowSensorType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
      // Checking for null first avoids a NullPointerException when the intent carries no
      // connection type; any value other than "EM" keeps the layout's own adapter.
      if (flowSensorType != null && flowSensorType.equals("EM")) {
        String[] arr22 = getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms);
        ArrayAdapter aa22 = new ArrayAdapter(this, R.layout.spinner_przycisk, R.id.tvSpinner, arr22);
        aa22.setDropDownViewResource(R.layout.spinner_wiersz);
        ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).setAdapter(aa22);
        ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).setSelection(1);
        ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return false;
          }
        });
      }

      // okres rejestracji
      String[] arr = getResources().getStringArray(R.array.SspinOkresRejestr);
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      Spinner spinRegInt = (Spinner) findViewById(R.id.spinOkresRejestrMacR6EON);
      spinRegInt.setAdapter(aa4);
      // Selection 12 assumes the registration-period array has at least 13 entries.
      spinRegInt.setSelection(12);

      // harmonogram
      arr = getResources().getStringArray(R.array.SspinHarmonogram);
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      Spinner spinHarmonogram = (Spinner) findViewById(R.id.spinHarmonogramMacR6EON);
      spinHarmonogram.setAdapter(aa4);
      spinHarmonogram.setSelection(1);

      // opcja czasu
      arr = getResources().getStringArray(R.array.SspinOpcjaCzasMacR6EON);
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      Spinner spinTime = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON);
      spinTime.setAdapter(aa4);
      spinTime.setSelection(0);

      // sterownik widoczsnosci elementów harmonogramu
      scheduleController = new SpinnerExtendedVisibilityListener(this, R.id.tabRowDzienMiesMacR6EON,
          R.id.tabRowDzienTygMacR6EON, R.id.tabRowReportHourMacR6EON, R.id.tabRowReportIntervalMacR6EON,
          R.id.tabRowGodzinaMacR6EON, R.id.imgVEditHarmonogramMacR6EON,
          R.drawable.harmonogram_wysylki_danych_mod);
      // The listener is set after the adapter and the initial selection, so the visibility of the
      // schedule rows follows the chosen schedule type.
      spinHarmonogram.setOnItemSelectedListener(scheduleController);

      // dni tygodnia
      arr = getResources().getStringArray(R.array.SspinDniTygodnia);
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      ((Spinner) findViewById(R.id.spinDniTygodniaMacR6EON)).setAdapter(aa4);

      // dni miesiaca
      arr = new String[32];
      // Index 0 is left empty so that spinner positions 1..31 equal the day-of-month number, for
      // example position 15 shows "15".
      arr[0] = "";
      for (int i = 1; i < arr.length; i++) {
        arr[i] = String.valueOf(i);
      }
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      ((Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON)).setAdapter(aa4);

      // godziny
      arr = new String[24];
      // Positions 0..23 equal the hour value they display.
      for (int i = 0; i < arr.length; i++) {
        arr[i] = String.valueOf(i);
      }
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      ((Spinner) findViewById(R.id.spinReportHourMacR6EON)).setAdapter(aa4);

      // interwa³ wysy³ki danych
      ((EditText) findViewById(R.id.etxtReportIntervalMacR6EON)).setFilters(new InputFilter[]{new IntRangeInputFilter(1, 23)});

      // godzina
      ((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setFilters(new InputFilter[]{new IntRangeInputFilter(0, 23)});

      ((EditText) findViewById(R.id.etxtHSMacR6EON)).setFilters(new InputFilter[]{new FloatRangeInputFilter(0.0F, 100.0F)});

      // Runs last so that the collapse/expand state is applied after every other control has been
      // set up.
      zwinRozwReszteParamImg(findViewById(R.id.imBtnRozwResztParamMacR6EON));
    } catch (Exception e) {
      // Any setup failure, including a missing view or resource, is shown to the user and the rest
      // of the setup is skipped.
      DialogHelper.showErrorDialog(e, this, 0);
    }
  }

  // ustawienie serwera
  protected void setServerAddress(String ser) {
    // An empty address or one equal to the current text is ignored, so the cursor is not moved
    // when the text does not change.
    if (!ser.equals("") && !((TextView) findViewById(R.id.etxtAdresSerwDMacR6EON)).getText().toString().equals(ser)) {
      ((TextView) findViewById(R.id.etxtAdresSerwDMacR6EON)).setText(ser);
      ((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setSelection(((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON))
          .getText().length());
    }
  }

  // ustawienie godziny
  protected void setHourText(String hour) {
    ((TextView) findViewById(R.id.etxtGodzinaMacR6EON)).setText(hour);
  }

  // ustawienie godziny
  protected void setHourAndSelectEnd(String hour) {
    // The cursor is moved to the end even when the text is left unchanged.
    if (!hour.equals("") && !((TextView) findViewById(R.id.etxtGodzinaMacR6EON)).getText().toString().equals(hour)) {
      ((TextView) findViewById(R.id.etxtGodzinaMacR6EON)).setText(hour);
    }
    // ustaw kursor
    ((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setSelection(((EditText) findViewById(R.id.etxtGodzinaMacR6EON))
        .getText().length());
  }

  // poza trybem demo zapisuje dane i uruchamia watek programowania
  public void startSession(String imei) {
    // In demo mode nothing is saved and no programming thread is started.
    if (mode.equals("demo")) {
      return;
    }

    try {
      // Settings are saved before the parameter count is checked, so this step runs even when
      // there turn out to be no parameters to send.
      saveApnSettings(imei);

      // gdy sa parametry do wyslania, uruchamiamy watek programowania
      if (ParamStore.getCount() != 0) {
        (new ProgrammingThread()).start();
      } else {
        // With nothing queued, no thread is started and only a message is shown.
        DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
      }

    } catch (ProtocolException e) {
      // A ProtocolException is only printed; the user is not told about it.
      e.printStackTrace();
    }

  }

}
