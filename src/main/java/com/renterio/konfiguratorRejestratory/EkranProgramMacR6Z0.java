package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.content.SharedPreferences;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.content.Intent;
import android.widget.TableRow;
import android.app.Dialog;
import android.graphics.Typeface;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.FloatRangeInputFilter;
import com.renterio.konfigurator.IntRangeInputFilter;
import com.renterio.nfcreader.CodecUtils;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.TextChangeWatcher;
import com.renterio.konfigurator.AsystentPolaczenia;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.text.DecimalFormatSymbols;

/**
 * Activity for this recorder model. As a CoordinateListener it receives location fixes in
 * onCoordinates, which fill the longitude and latitude fields. It also overrides public entry
 * points such as sendLeakageAlarms, setOption and setVersion, and each of them turns its arguments
 * into queued parameter writes.
 */
public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, ProgramListener {
    /**
     * Parameter name under which writeClock registers its date-and-time task. programParameters
     * disables the same name as the literal "Work Mode", so a regular programming run does not
     * send the clock again; writeClock, called by saveConfiguration, is what enables it.
     */
    protected static final String WORK_MODE_LABEL = "Work Mode";
    /**
     * Values written for the impulse-weight spinners, indexed by the selected position minus one.
     * Position 1 gives 10000, position 2 (the default set in setTitleFromIntent) gives 1000, and
     * position 4 gives 10. The spinner must be on position 1 to 4 when the ValueSource is read.
     */
    public static final long[] DIVISORS = {10000L, 1000L, 100L, 10L};
    /**
     * Values written for "Pulse Inputs Status", indexed directly by the connection-type spinner
     * position. Position 0 sends 2, and position 1, the default for EM devices, sends 3.
     * setConnectionType maps device values back onto spinner items in the other direction.
     */
    public static final byte[] CONNECTION_MODES = {2, 3};
    /**
     * User label passed with each clock write in writeClock.
     */
    protected final String defaultUser = "USER-000";
    /**
     * A row of forty dashes. restoreApnField treats an APN field that holds exactly this text like
     * an empty one and reloads the saved APN into it.
     */
    protected final String deviceNameLabel = "----------------------------------------";
    /**
     * Refresh task created anew by each odswiezWartosciParametrow call. The dialog's Cancel button
     * cancels whichever task is stored here at that moment.
     */
    RefreshValuesTask loadTask;
    /**
     * True while the extra-parameters section is expanded. It starts true, but setTitleFromIntent
     * calls zwinRozwReszteParamImg once, which collapses the section and flips the flag to false.
     * The visibility decisions for the report-hour rows read it later.
     */
    protected boolean enabled = true;
    /**
     * Progress dialog shown while RefreshValuesTask runs; showRefreshResult dismisses it.
     */
    AlertDialog alertDialog;
    /**
     * Labels for the report-hour dialog. The index of each label equals the hour it names, from 0
     * to 23.
     */
    protected CharSequence[] choiceItems = { "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "10",  "11", "12", "13",
            "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    /**
     * Checked state for each hour; index i matches bit i of the "Registration Report Hours" mask.
     * The same array is passed to setMultiChoiceItems, and AlertDialog writes the user's taps into
     * it in place. As a result the dialog, setMultiReportHours and the ValueSource in loadData all
     * share one state.
     */
    protected boolean[] checkedItems = new boolean[choiceItems.length];

    /**
     * Visibility controller for the schedule detail rows. It is created in setTitleFromIntent and
     * attached there to the schedule spinner.
     */
    protected SpinnerExtendedVisibilityListener scheduleController;

    /**
     * Makes each editable field open its context menu on a long press: onLongClick calls
     * openContextMenu, and registerForContextMenu is what gives a view a context menu. Rows that
     * exist only on some devices are wired under the same hasInstallKey and gas-connection checks
     * that the rest of the screen uses, so fields for options the device lacks are not wired.
     */
    @Override
    protected void readAll() {
        ((EditText)findViewById(R.id.etxtLicznikMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtNrSerWodMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtNrSerNaklMacR6EON)).setOnLongClickListener(this);
        ((Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtPINMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtHSMacR6EON)).setOnLongClickListener(this);
        ((Spinner)findViewById(R.id.spinOkresRejestrMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtAPNMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtSerwerNTPMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setOnLongClickListener(this);
        ((Spinner)findViewById(R.id.spinHarmonogramMacR6EON)).setOnLongClickListener(this);
        ((Spinner)findViewById(R.id.spinDniMiesiacaMacR6EON)).setOnLongClickListener(this);
        ((Spinner)findViewById(R.id.spinDniTygodniaMacR6EON)).setOnLongClickListener(this);
        ((Spinner)findViewById(R.id.spinReportHourMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtReportIntervalMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setOnLongClickListener(this);
        ((Spinner)findViewById(R.id.spinOpcjaCzasMacR6EON)).setOnLongClickListener(this);
        ((EditText)findViewById(R.id.etxtZmHasloMacR6EON)).setOnLongClickListener(this);

        if (hasInstallKey("GM Address"))
            ((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setOnLongClickListener(this);

        String typPol;
        // The gas-connection extra decides two rows. Any non-null value wires the gas serial
        // number field, and only "EM" also wires the connection-type spinner. A null extra skips
        // both, and the same value is checked again below for the context menus.
        if ((typPol = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN")) != null) {
            if (typPol.equals("EM")) {
                ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).setOnLongClickListener(this);
            }
            ((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setOnLongClickListener(this);
        }
        ((TextView)findViewById(R.id.tvMultiReportHourMacR6EON)).setOnLongClickListener(this);

        // Registration is what gives these views a context menu; the long-click listeners above
        // only open it.
        registerForContextMenu((EditText)findViewById(R.id.etxtLicznikMacR6EON));
        registerForContextMenu((EditText)findViewById(R.id.etxtDlugoscGeograficzna));
        registerForContextMenu((EditText)findViewById(R.id.etxtSzerokoscGeograficzna));
        registerForContextMenu((EditText) findViewById(R.id.etxtNrSerWodMacR6EON));
        registerForContextMenu((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON));
        registerForContextMenu((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON));
        registerForContextMenu((EditText) findViewById(R.id.etxtPINMacR6EON));
        registerForContextMenu((EditText) findViewById(R.id.etxtHSMacR6EON));
        registerForContextMenu((Spinner) findViewById(R.id.spinHarmonogramMacR6EON));
        registerForContextMenu((Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON));
        registerForContextMenu((Spinner) findViewById(R.id.spinDniTygodniaMacR6EON));
        registerForContextMenu((EditText) findViewById(R.id.etxtAPNMacR6EON));
        registerForContextMenu((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON));
        registerForContextMenu((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON));
        registerForContextMenu((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON));
        registerForContextMenu((TextView) findViewById(R.id.tvMultiReportHourMacR6EON));

        if (typPol != null) {
            if (typPol.equals("EM")) {
                registerForContextMenu((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON));
            }
            registerForContextMenu((EditText) findViewById(R.id.etxtNrSerGazMacR6EON));
        }

        if (hasInstallKey("GM Address")) {
            registerForContextMenu((EditText) findViewById(R.id.etxtAdresGM_MacR6EON));
        }

        if (hasInstallKey("V2")) {
            ((EditText) findViewById(R.id.etxtLicznik2MacR6)).setOnLongClickListener(this);
        }

        if (hasInstallKey("imp LF2")) {
            ((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).setOnLongClickListener(this);
        }
    }

    /**
     * Runs near the end of startSetupMode. When the APN field is empty or still shows the dash
     * label, the APN saved in preferences is written into the field. Its icon is then switched
     * through setIconForView to adres_apn_mod, the drawable that validateEnteredData looks for, so
     * a later run queues the APN together with Update APN.
     */
    private void restoreApnField() {
        if (ViewUtils.isEmptyById(R.id.etxtAPNMacR6EON, this)
                || ViewUtils.findEditText(R.id.etxtAPNMacR6EON, this).getText().toString().equals(deviceNameLabel)) {
            setApn(preferences.getString("apnMacR6EON", ""));
            setIconForView(R.id.imgVEditAPNMacR6EON, R.drawable.adres_apn_mod);
        }
    }

    /**
     * Empty input is ignored, and a value equal to the current text leaves the field and its
     * cursor untouched. Otherwise the text is replaced and the cursor is placed after the last
     * character. hideProgress uses this to restore the saved APN.
     */
    protected void setApnText(String text) {
        if (!text.equals("")) {
            if (!((TextView) findViewById(R.id.etxtAPNMacR6EON)).getText().toString().equals(text)) {
                ((TextView) findViewById(R.id.etxtAPNMacR6EON)).setText(text);
                ((EditText) findViewById(R.id.etxtAPNMacR6EON)).setSelection(((EditText) findViewById(R.id.etxtAPNMacR6EON)).getText().length());
            }
        }
    }

    /**
     * Queues a single task that writes the phone's clock to the device. Every parameter is
     * switched off first, so a following run sends only this task. Calendar.getInstance is called
     * inside execute, so the time sent is the moment the task runs, not the moment it is queued.
     */
    @Override
    protected void writeClock() throws ProtocolException {
        // Every parameter is disabled before the clock action is queued, and the action is
        // enabled only after it is registered.
        EkranPowitStart.deviceSession.setAllEnabled(false);
        EkranPowitStart.deviceSession.addParamWithCallbacks(WORK_MODE_LABEL, R.id.txtVDataMacR6EON, null, new ResultTask() {
            @Override
            public void execute() throws ProtocolException {
                // shift the phone time by the device's daylight-saving mode
                Parameter parameter = DialogHelper.gm2Connection.readParameter("Time Auto Change");
                Calendar cal = Calendar.getInstance();
                // A missing "Time Auto Change" record leaves the phone time as it is. Mode 1
                // removes an hour while the phone's zone is in daylight time, mode 2 adds one
                // while it is not, and any other value changes nothing. For example, 14:30 in
                // summer with mode 1 becomes 13:30. Calendar.add carries over into the date, so
                // 23:30 in winter with mode 2 becomes 00:30 of the next day.
                if (parameter != null) {
                    TimeZone tz = cal.getTimeZone();
                    switch(parameter.getByte()) {
                        case 1:
                            if (tz.inDaylightTime(cal.getTime()))
                                cal.add(Calendar.HOUR_OF_DAY, -1);
                            break;
                        case 2:
                            if (!tz.inDaylightTime(cal.getTime()))
                                cal.add(Calendar.HOUR_OF_DAY, 1);
                            break;
                        default:
                            break;
                    }
                }
                int day = cal.get(Calendar.DATE);
                // Calendar.MONTH counts from 0, so one is added to give the range 1 to 12.
                int month = cal.get(Calendar.MONTH) + 1;
                int year = cal.get(Calendar.YEAR);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                // Minute, hour, day and month are narrowed to bytes, while the year stays an int.
                // getProgramData supplies the text of the field that setPassword fills.
                DialogHelper.gm2Connection.writeDateTime((byte)0, (byte)minute, (byte)hour, (byte)day, (byte)month, year, defaultUser, EkranProgramMacR6Z0.this.getProgramData());
            }

            @Override
            public Object getResult() {
                // The task produces no value to return.
                return null;
            }
        });
        EkranPowitStart.deviceSession.setParamEnabled(WORK_MODE_LABEL, true);
    }

    /**
     * Queues only the phone number. resetView runs first. "Tel Num" is then registered with no
     * bound view and a ValueSource that puts "+" in front of the number saved under the
     * getPhoneNumberKey preference key, so an empty preference yields just "+". This method does
     * not start the programming thread itself.
     */
    @Override
    protected void programPhoneNumber() throws ProtocolException {
        resetView();
        BluetoothConnectActivity.deviceSession.addParamWithCallback("Tel Num", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return "+"+preferences.getString("numtelMacR6EON", "");
            }
        });
        EkranPowitStart.deviceSession.setParamEnabled("Tel Num", true);
    }

    @Override
    protected String getPhoneNumberKey() {
        return "numtelMacR6EON";
    }

    /**
     * Clears each field through ViewUtils.clearView. Optional fields are cleared under the same
     * device checks that readAll uses.
     */
    @Override
    protected void clearDevice() {
        ViewUtils.clearView(R.id.etxtLicznikMacR6EON, this);
        ViewUtils.clearView(R.id.etxtDlugoscGeograficzna, this);
        ViewUtils.clearView(R.id.etxtSzerokoscGeograficzna, this);
        ViewUtils.clearView(R.id.spinWagaImpGazomMacR6EON, this);
        ViewUtils.clearView(R.id.etxtNrSerWodMacR6EON, this);
        ViewUtils.clearView(R.id.etxtNrSerNaklMacR6EON, this);
        ViewUtils.clearView(R.id.etxtPINMacR6EON, this);
        ViewUtils.clearView(R.id.etxtHSMacR6EON, this);
        ViewUtils.clearView(R.id.etxtAPNMacR6EON, this);
        ViewUtils.clearView(R.id.etxtSerwerNTPMacR6EON, this);
        ViewUtils.clearView(R.id.etxtAdresSerwDMacR6EON, this);
        ViewUtils.clearView(R.id.spinOkresRejestrMacR6EON, this);
        ViewUtils.clearView(R.id.spinHarmonogramMacR6EON, this);
        ViewUtils.clearView(R.id.spinDniMiesiacaMacR6EON, this);
        ViewUtils.clearView(R.id.spinDniTygodniaMacR6EON, this);
        ViewUtils.clearView(R.id.spinReportHourMacR6EON, this);
        ViewUtils.clearView(R.id.etxtReportIntervalMacR6EON, this);
        ViewUtils.clearView(R.id.etxtGodzinaMacR6EON, this);
        ViewUtils.clearView(R.id.spinOpcjaCzasMacR6EON, this);
        ViewUtils.clearView(R.id.etxtZmHasloMacR6EON, this);
        String typPol;
        if ((typPol = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN")) != null) {
            if (typPol.equals("EM")) {
                ViewUtils.clearView(R.id.spinTypPolaczeniaMacR6EON, this);
            }
            ViewUtils.clearView(R.id.etxtNrSerGazMacR6EON, this);
        }

        if (hasInstallKey("GM Address"))
            ViewUtils.clearView(R.id.etxtAdresGM_MacR6EON, this);
        ViewUtils.clearView(R.id.tvMultiReportHourMacR6EON, this);

        if (hasInstallKey("V2")) {
            ViewUtils.clearView(R.id.etxtLicznik2MacR6, this);
        }

        if (hasInstallKey("imp LF2")) {
            ViewUtils.clearView(R.id.spinWagaImpGazom2MacR6, this);
        }
    }

    /**
     * Same rule as setApnText, for the NTP field: empty input is ignored and identical text is not
     * rewritten.
     */
    protected void setServerNtpTextIfChanged(String text) {
        if (!text.equals("")) {
            if (!((TextView) findViewById(R.id.etxtSerwerNTPMacR6EON)).getText().toString().equals(text)) {
                ((TextView) findViewById(R.id.etxtSerwerNTPMacR6EON)).setText(text);
                ((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).setSelection(((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).getText().length());
            }
        }
    }

    /**
     * Writes the text with no checks. setupListeners uses it for the device's value, and
     * validateEnteredData uses it for the "-----" placeholder.
     */
    protected void setServerNtpText(String text) {
        ((TextView) findViewById(R.id.etxtSerwerNTPMacR6EON)).setText(text);
    }

    /**
     * Writes the text with no checks; setupListeners passes the device's data server address here.
     */
    protected void setServerAddressText(String text) {
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setText(text);
    }

    /**
     * Decimal formatter that setTitleFromIntent builds with the default locale's symbols.
     */
    protected DecimalFormat decimalFormat9;

    /**
     * Does nothing on a tap. AlertDialog already records each tap in checkedItems, the array that
     * was passed to setMultiChoiceItems.
     */
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int item, boolean state) {
        }
    }

    /**
     * On OK the hour summary text is rebuilt from checkedItems, and every button press closes the
     * dialog. When the device has the key, rewriting the summary notifies the TextChangeWatcher
     * that refreshScreen attached to that view.
     */
    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                updateReportHourText();
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Opens dialog id 0, the value of DIALOG_MULTI_CHOICE. Activity.showDialog builds the dialog
     * through onCreateDialog the first time and reuses it afterwards.
     */
    public class ShowDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showDialog(0);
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
      // The focus-loss branch casts without an instanceof check, so this listener must only be
      // attached to EditText views, as refreshScreen does. The ValueSources in loadData for APN,
      // NTP and the water serial numbers send "0" instead of this placeholder.
      if (hasFocus) {
        if (!(v instanceof EditText))
          return;
        EditText editText = (EditText) v;

        if (editText.getText().toString().equals("-----")) {
          editText.setText("");
        }
      } else {
        EditText editText = (EditText) v;

        if (editText.getText().toString().equals("")) {
          editText.setText("-----");
        }
      }
    }
  }

  /**
   * Builds the spinner adapters and input filters and sets the default selections. Everything runs
   * inside one try, so a failure shows an error dialog, and any adapters not yet set stay unset.
   */
  @Override
  protected void setTitleFromIntent() {
    try {
      super.setTitleFromIntent();

      // formatter przecinka
      decimalFormat9 = new DecimalFormat();
      decimalFormat9.setDecimalFormatSymbols(new DecimalFormatSymbols());
      // The separator is read from the same symbols and stored before toLocalDecimal is applied to
      // the labels below.
      decimalSeparator = decimalFormat9.getDecimalFormatSymbols().getDecimalSeparator();

      // wagi impulsu
      String[] arr4 = getResources().getStringArray(R.array.SspinWagiImpGazomZ0);
      // Each resource label is rewritten for the local decimal separator before it is shown.
      for (int i = 0; i < arr4.length; i++) {
        arr4[i] = toLocalDecimal(arr4[i]);
      }

      // The spinner built here is preselected at position 2, which the imp LF ValueSource sends
      // through DIVISORS as 1000.
      ArrayAdapter aa4 = new ArrayAdapter(this, R.layout.spinner_przycisk, R.id.tvSpinner, arr4);
      aa4.setDropDownViewResource(R.layout.spinner_wiersz);
      ((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).setAdapter(aa4);
      ((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).setSelection(2);
      ((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Returning false lets the touch continue to the spinner's own handling, so the listener
          // changes nothing.
          return false;
        }
      });

      // jeœli to rejestrator z LF2, dodajemy te waga impulsu gazu
      if (hasInstallKey("imp LF2")) {
        // The second impulse spinner gets its own freshly read array and adapter, with the same
        // default position 2.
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
      String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
      // Only EM devices get the connection-type adapter. Position 1 is preselected, which
      // CONNECTION_MODES turns into 3.
      if (gasConn != null && gasConn.equals("EM")) {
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
      // Default registration period position. setupListeners replaces it with the device value
      // through selectRegistrationPeriod.
      spinRegInt.setSelection(12);

      // harmonogram
      arr = getResources().getStringArray(R.array.SspinHarmonogram);
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      Spinner spinHarmonogram = (Spinner) findViewById(R.id.spinHarmonogramMacR6EON);
      spinHarmonogram.setAdapter(aa4);
      // Schedule type position 1 is the default. setHarmonogram overrides it with the device value
      // or the saved value.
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
      // From here on, choosing a schedule type lets scheduleController switch the day, hour and
      // interval rows. validateEnteredData reads the visibility of those rows to decide Report
      // Hour and Report Day.
      spinHarmonogram.setOnItemSelectedListener(scheduleController);

      // dni tygodnia
      arr = getResources().getStringArray(R.array.SspinDniTygodnia);
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      ((Spinner) findViewById(R.id.spinDniTygodniaMacR6EON)).setAdapter(aa4);

      // dni miesiaca
      arr = new String[32];
      // Day-of-month entries. Index 0 is blank, so each position equals its day number from 1 to
      // 31. programParameters checks this spinner with ViewUtils.isEmpty before it writes a
      // monthly schedule.
      arr[0] = "";
      for (int i = 1; i < arr.length; i++) {
        arr[i] = String.valueOf(i);
      }
      aa4 = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, arr);
      aa4.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
      ((Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON)).setAdapter(aa4);

      // godziny
      arr = new String[24];
      // Hour entries 0 to 23, so a position equals its hour. setReportHour relies on this when it
      // selects by the device byte.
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

      // Called while enabled is still true, so this collapses the extra-parameters section and
      // leaves enabled false.
      zwinRozwReszteParamImg(findViewById(R.id.imBtnRozwResztParamMacR6EON));
    } catch (Exception e) {
      DialogHelper.showErrorDialog(e, this, 0);
    }
  }

  // ustawienie serwera
  protected void setServerAddress(String ser) {
    // Sets the data server address only when it is non-empty and differs from the current text,
    // then moves the cursor to the end.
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
    // An empty or identical hour leaves the text unchanged, but the cursor is moved to the end in
    // every case.
    if (!hour.equals("") && !((TextView) findViewById(R.id.etxtGodzinaMacR6EON)).getText().toString().equals(hour)) {
      ((TextView) findViewById(R.id.etxtGodzinaMacR6EON)).setText(hour);
    }
    // ustaw kursor
    ((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setSelection(((EditText) findViewById(R.id.etxtGodzinaMacR6EON))
        .getText().length());
  }

  // poza trybem demo zapisuje dane i uruchamia watek programowania
  public void programServiceApn(String imei) {
    // Queues a new APN and starts programming at once. Demo mode does nothing. A ProtocolException
    // from saveApnSettings is only printed, so no thread starts and no dialog appears.
    if (mode.equals("demo")) {
      return;
    }

    try {
      saveApnSettings(imei);

      // gdy sa parametry do wyslania, uruchamiamy watek programowania
      if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
        (new ProgrammingThread()).start();
      } else {
        // When nothing is enabled, the user is told there are no parameters and no thread is
        // started.
        DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
      }

    } catch (ProtocolException e) {
      e.printStackTrace();
    }

  }

	/**
	 * Keeps a snapshot of a field's value in its tag. On focus gain, an empty tag takes the
	 * current text, so the first focus after a reset captures the value shown before any editing.
	 * On focus loss, an emptied field gets that snapshot back. validateEnteredData compares the
	 * text with the tag, and a match counts as no change. getTag().toString() needs a non-null
	 * tag, which refreshScreen and setupViews provide.
	 */
	public class TagSyncFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (v instanceof EditText) {
					final EditText editText = (EditText) v;
					// For example, a counter showing 120.50 with an empty tag gets the tag
					// "120.50" on focus; if the user clears it and leaves, "120.50" is written
					// back.
					if (editText.getText().toString().equals(""))
						editText.setText(editText.getTag().toString());
					
				}
			} else {
				if (v instanceof EditText) {
					final EditText editText = (EditText) v;
					// Only an empty tag is overwritten, so focusing the field again keeps the
					// first snapshot until finishProgress or setupViews clear the tags.
					if (editText.getTag().toString().equals(""))
						((EditText) v).setTag(editText.getText()
								.toString());
						
				}
			}
		}

	}

	/**
	 * Prepares a regular programming run. It decides whether the schedule type and its day and
	 * hour are written, and sets their value sources for the chosen type. It then disables
	 * parameters that only dedicated actions send, adds the default alarm bits, and finally lets
	 * validateEnteredData decide the remaining fields. Because validateEnteredData runs last, it
	 * can switch Report Hour and Report Day again for rows that are visible.
	 */
	@Override
	protected void programParameters() throws ProtocolException {
		// autoStart is set for this run and cleared again below if a required day field is found
		// empty.
		autoStart = true;
		
		// Schedule Type is written only when the spinner position differs from the byte read from
		// the device. An unchanged type is skipped unless an edited day or hour field below forces
		// it. getParamRecord must return a record here.
		if (((Spinner) findViewById(R.id.spinHarmonogramMacR6EON))
				.getSelectedItemPosition() == BluetoothConnectActivity.deviceSession.getParamRecord(
				"Schedule Type").getByte()) {
			EkranPowitStart.deviceSession.setParamEnabled("Schedule Type",
					false);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Schedule Type", true);
		}

		switch ((byte) ((Spinner) findViewById(R.id.spinHarmonogramMacR6EON))
				.getSelectedItemPosition()) {

		// Weekly type: an edited weekday icon forces both the type and Report Day to be written,
		// even when the type itself is unchanged.
		case 2:
			if (((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("Schedule Type",
						true);
				EkranPowitStart.deviceSession.setParamEnabled("Report Day",
						true);
			}
			break;
		// Monthly type, with the same rule applied to the day-of-month icon.
		case 3:
			if (((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("Schedule Type",
						true);
				EkranPowitStart.deviceSession.setParamEnabled("Report Day",
						true);
			}
			break;
		// Interval type: an edited report-hour spinner forces Report Hour, and an edited,
		// non-empty interval forces Report Day. Either one also forces the type.
		case 4:
			if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("Schedule Type",
						true);
				EkranPowitStart.deviceSession.setParamEnabled("Report Hour",
						true);
			}
			if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.godzina_telefon_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtReportIntervalMacR6EON))
							.equals("")) {
				EkranPowitStart.deviceSession.setParamEnabled("Schedule Type",
						true);
				EkranPowitStart.deviceSession.setParamEnabled("Report Day",
						true);
			}
			break;

		}

		// This reads the session's enabled state, set above, so the checks
		// above decide whether the schedule parameters are written at all.
		if (BluetoothConnectActivity.deviceSession.isParamEnabled("Schedule Type")) {
			// Whenever the schedule is written, Report Hour is written too. Report Day is left to
			// the branches below and to validateEnteredData.
			BluetoothConnectActivity.deviceSession.setParamEnabled("Report Hour", true);
			switch (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON, this)) {
			// Type 0 adds nothing more; Report Hour keeps whichever value source is currently
			// registered for it.
			case (0):
				break;
			// Type 1 sends a fixed Report Day of 1 and the hour text as Report Hour.
			case (1):
				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day", -1,
						new ValueSource() {

							@Override
							public Object getValue() {
								return 1;
							}

						});
				BluetoothConnectActivity.deviceSession.updateParamCallback(
						"Report Hour",
						R.id.etxtGodzinaMacR6EON,
						new ValueSource() {

							@Override
							public Object getValue() {
								return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
							}

						});
				break;
			// Weekly schedules send the weekday spinner position as Report Day and the hour text
			// as Report Hour.
			case (2):

				final AbsSpinner spinner = ViewUtils.findSpinner(
						R.id.spinDniTygodniaMacR6EON, this);
				// When isEmpty returns true, programming stops here: autoStart is cleared, the
				// icon shows the error drawable and the exception carries the message shown to the
				// user. Parameters already disabled above stay disabled.
				if (ViewUtils.isEmpty(spinner, this)) {
					spinner.requestFocus();
					((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
					autoStart = false;
					throw new ProtocolException(
							getString(R.string.dzien_tyg_niepusty));

				} else {
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",
							R.id.spinDniTygodniaMacR6EON, new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getSpinnerPosition(
											R.id.spinDniTygodniaMacR6EON,
											EkranProgramMacR6Z0.this);
								}

							});
					BluetoothConnectActivity.deviceSession.updateParamCallback(
							"Report Hour",
							R.id.etxtGodzinaMacR6EON,
							new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
								}

							});
				}
				break;
			// Monthly schedules follow the weekly branch, using the day-of-month spinner, whose
			// position equals the day number.
			case (3):
				final AbsSpinner spinner2 = ViewUtils.findSpinner(
						R.id.spinDniMiesiacaMacR6EON, this);
				if (ViewUtils.isEmpty(spinner2, this)) {
					spinner2.requestFocus();
					((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
					autoStart = false;
					throw new ProtocolException(
							getString(R.string.dzien_mies_niepusty));

				} else {
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",
							R.id.spinDniMiesiacaMacR6EON, new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getSpinnerPosition(
											R.id.spinDniMiesiacaMacR6EON,
											EkranProgramMacR6Z0.this);
								}

							});
					BluetoothConnectActivity.deviceSession.updateParamCallback(
							"Report Hour",
							R.id.etxtGodzinaMacR6EON,
							new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
								}

							});
				}
				break;
			// For the interval type the roles swap: Report Day carries the interval text and
			// Report Hour carries the hour spinner position. With an interval of "6" and hour
			// position 8, Report Day gets "6" and Report Hour gets 8.
			case (4):
				BluetoothConnectActivity.deviceSession.updateParamCallback(
						"Report Day",
						R.id.etxtReportIntervalMacR6EON,
						new ValueSource() {

							@Override
							public Object getValue() {
								return ViewUtils
										.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON));
							}

						});
				BluetoothConnectActivity.deviceSession.updateParamCallback(
						"Report Hour",
						R.id.spinReportHourMacR6EON,
						new ValueSource() {

							@Override
							public Object getValue() {
								return ViewUtils.getSpinnerPosition(
										R.id.spinReportHourMacR6EON,
										EkranProgramMacR6Z0.this);
							}

						});
				break;
			}
		} else {
			// When the type is not written, its day and hour are not written either.
			BluetoothConnectActivity.deviceSession.setParamEnabled("Report Hour", false);
			BluetoothConnectActivity.deviceSession.setParamEnabled("Report Day", false);
		}

		// These parameters are sent by their own actions, such as programPhoneNumber, writeClock,
		// writeSetting and saveAlarmSettings. Switching them off here stops a value queued by an
		// earlier action from being sent again in this run.
		EkranPowitStart.deviceSession.setParamEnabled("Tel Num", false);
		EkranPowitStart.deviceSession.setParamEnabled("Work Mode", false);
		EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", false);
		EkranPowitStart.deviceSession
				.setParamEnabled("Leakage Threshold", false);
		EkranPowitStart.deviceSession.setParamEnabled("Q Min", false);
		EkranPowitStart.deviceSession.setParamEnabled("Q Max", false);
		EkranPowitStart.deviceSession.setParamEnabled("Pw Min", false);
		EkranPowitStart.deviceSession.setParamEnabled("Pw Max", false);
		EkranPowitStart.deviceSession.setParamEnabled("Acc State", false);
		// make sure the default alarm bits are set in the alarm configuration
		if (BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg") != null) {
			// When the device reported an alarm configuration that lacks any bit of
			// DialogHelper.FLAG_DEFAULT, it is rewritten with those bits added. If all the bits
			// are present, or no record exists, Alarm Cfg is not sent. With flags of 4 and a mask
			// of 3, 4 & 3 is 0, so 4 | 3 = 7 would be written.
			int flags = BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg").getInt();
			int mask = DialogHelper.FLAG_DEFAULT;
			if ((flags & mask) != mask) {
				// Copied into a final local so the anonymous ValueSource can return it.
				final int withDefault = flags | mask;
				BluetoothConnectActivity.deviceSession
						.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {

							@Override
							public Object getValue() {
								return withDefault;
							}

						});
				EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", true);
			} else
				EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);
		// Update APN starts disabled; validateEnteredData turns it on again when the APN icon
		// shows an edit.
		EkranPowitStart.deviceSession.setParamEnabled("Update APN", false);
		// A new password is sent only when the change-password field has text; onProgrammingDone
		// stores it afterwards.
		if (!ViewUtils.findEditText(
				R.id.etxtZmHasloMacR6EON, this).getText().toString().equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", false);
		}
		
		// Runs after the schedule logic, so its row-visibility checks have the last word on Report
		// Hour and Report Day.
		validateEnteredData();
	}


	/**
	 * Text of the change-password field; savePassword and onProgrammingDone read it.
	 */
	protected String getPassword() {
		return ((EditText) findViewById(R.id.etxtZmHasloMacR6EON)).getText()
				.toString();
	}

	/**
	 * Persists the newly programmed password and resets the field. The value is stored, and copied
	 * into the field that setPassword fills, before showMessage("") empties the change-password
	 * field; in the reverse order an empty string would be saved. The icon then shows the saved
	 * drawable.
	 */
	protected void savePassword() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("hasloMacR6EON", getPassword());
		editor.commit();
		setPassword(getPassword());
		showMessage("");
		
		final ImageView imageView = (ImageView) findViewById(R.id.imgVEditZmHasloMacR6EON);
		imageView.setImageResource(R.drawable.haslo_caly_button_zapis);
	}


	/**
	 * Returns 1 when automatic report sending is ticked, otherwise 0.
	 */
	protected byte getAutoSendFlag() {
		return (byte) (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked() ? 1
				: 0);
	}

	/**
	 * Metoda odpowiedzialna za sprawdzanie poprawnosci wprowadzonych danych
	 * 
	 * @throws ProtocolException
	 */
	protected void validateEnteredData() throws ProtocolException {
		// Many blocks here share one rule: a parameter is enabled only when its icon's tag equals
		// String.valueOf of the _mod drawable id and the field is not empty. For text fields with
		// a focus snapshot, text equal to the tag counts as unchanged, so the parameter is
		// disabled and the icon returns to its plain drawable. A counter tagged "120.50" that
		// still shows "120.50" is not sent, while one showing "121.00" is.
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON))
						.equals("")) {

			
			if(ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON)).equals((((EditText)findViewById(R.id.etxtLicznikMacR6EON)).getTag().toString()))){
				EkranPowitStart.deviceSession.setParamEnabled("V", false);
				((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
			} else {
				// Writing the counter also enables "Serv Menu", which loadData registered with the
				// constant value 5.
				EkranPowitStart.deviceSession.setParamEnabled("V", true);
				EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", true);
			}
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("V", false);
		}

		// Same rule for the second counter, without the Serv Menu step.
		if (hasInstallKey("V2")) {
			if (((ImageView) findViewById(R.id.imgVLiczbGazom2MacR6))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
					&& !ViewUtils
							.getViewText(
									findViewById(R.id.etxtLicznik2MacR6))
							.equals("")) {
				if(ViewUtils.getViewText(findViewById(R.id.etxtLicznik2MacR6)).equals((((EditText)findViewById(R.id.etxtLicznik2MacR6)).getTag().toString()))){
					EkranPowitStart.deviceSession.setParamEnabled("V2", false);
					((ImageView) findViewById(R.id.imgVLiczbGazom2MacR6)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
				} else {
					EkranPowitStart.deviceSession.setParamEnabled("V2", true);
				}
				
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("V2", false);
			}
		}
		// Spinner fields have no focus snapshot, so only the icon tag and a non-empty selection
		// count.
		if (hasInstallKey("imp LF2")) {
			if (((ImageView) findViewById(R.id.imgVWagaImpGazom2MacR6))
					.getTag()
					.toString()
					.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
					&& !ViewUtils
							.getViewText(
									findViewById(R.id.spinWagaImpGazom2MacR6))
							.equals("")) {
				EkranPowitStart.deviceSession.setParamEnabled("imp LF2", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("imp LF2", false);
			}
		}

		// The maximum counters are judged only while their checkbox is ticked. While it is
		// unticked, their enabled state stays as loadData or an earlier run left it.
		if (hasInstallKey("V1 max")) {
			if (((CheckBox) findViewById(R.id.chkBProgV1MaxMacR6Z0))
					.isChecked()) {
				if (((ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0))
						.getTag()
						.toString()
						.equals(String
								.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
						&& !ViewUtils
								.getViewText(
										findViewById(R.id.etxtLicznik1MaxMacR6Z0))
								.equals("")) {

					ViewUtils.getViewText(findViewById(R.id.etxtLicznik1MaxMacR6Z0));
					((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).getTag().toString();
					if(ViewUtils.getViewText(findViewById(R.id.etxtLicznik1MaxMacR6Z0)).equals((((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).getTag().toString()))){
						EkranPowitStart.deviceSession.setParamEnabled("V1 max", false);
						((ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0))
								.setImageResource(R.drawable.licznik_gazomierza_caly_button);
					} else {
						EkranPowitStart.deviceSession.setParamEnabled("V1 max", true);
					}
				} else {
					EkranPowitStart.deviceSession.setParamEnabled("V1 max", false);
				}
			}
		}

		if (hasInstallKey("V2 max")) {
			if (((CheckBox) findViewById(R.id.chkBProgV2MaxMacR6Z0))
					.isChecked()) {
				if (((ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0))
						.getTag()
						.toString()
						.equals(String
								.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
						&& !ViewUtils
								.getViewText(
										findViewById(R.id.etxtLicznik2MaxMacR6Z0))
								.equals("")) {
					if(ViewUtils.getViewText(findViewById(R.id.etxtLicznik2MaxMacR6Z0)).equals((((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).getTag().toString()))){
						EkranPowitStart.deviceSession.setParamEnabled("V2 max", false);
						((ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0))
						.setImageResource(R.drawable.licznik_gazomierza_caly_button);
					} else {
						EkranPowitStart.deviceSession.setParamEnabled("V2 max", true);
					}
				} else {
					EkranPowitStart.deviceSession.setParamEnabled("V2 max", false);
				}
			}
		}

		// Longitude and latitude are checked for every device, with no hasInstallKey guard, and
		// follow the same compare-with-tag rule as the counters.
		if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {

			if(ViewUtils.getViewText(
					findViewById(R.id.etxtDlugoscGeograficzna)).equals((((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getTag().toString()))){
				EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);
				((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Longitude", true);
			}
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Longitude", false);
		}

		if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
				.getTag()
				.toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {

			if(ViewUtils.getViewText(
					findViewById(R.id.etxtSzerokoscGeograficzna)).equals((((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).getTag().toString()))){
				EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);
				((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Latitude", true);
			}
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Latitude", false);
		}

		// The water serial number has no empty check. An empty field is filled with "-----" and
		// still enabled, and the ValueSource in loadData turns that placeholder into "0" when the
		// value is read.
		if (hasInstallKey("Watermeter S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if(ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("")) {
					setWaterSerialNumber("-----");
				}
				EkranPowitStart.deviceSession.setParamEnabled("Watermeter S/N", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Watermeter S/N", false);
			}
		}

		// Same rule for the overlay serial number.
		if (hasInstallKey("Watermeter Overlay S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if(ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("")) {
					setOverlaySerialNumber("-----");
				}
				EkranPowitStart.deviceSession.setParamEnabled("Watermeter Overlay S/N", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Watermeter Overlay S/N", false);
			}
		}

		// The Hs field uses the tag-and-snapshot rule, and only on devices with the Hs key.
		if (hasInstallKey("Hs")) {
			if (((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.cieplo_spalania_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtHSMacR6EON)).equals("")) {
				if(ViewUtils.getViewText(
						findViewById(R.id.etxtHSMacR6EON)).equals((((EditText)findViewById(R.id.etxtHSMacR6EON)).getTag().toString()))){
					EkranPowitStart.deviceSession.setParamEnabled("Hs", false);
					((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).setImageResource(R.drawable.cieplo_spalania);
				} else {
					EkranPowitStart.deviceSession.setParamEnabled("Hs", true);
				}
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Hs", false);
			}
		}

		// "imp LF" has no hasInstallKey guard, unlike "imp LF2".
		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.spinWagaImpGazomMacR6EON)).equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("imp LF", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("imp LF", false);
		}

		// A null gas-connection extra skips both the connection type and the gas serial number.
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if (gasConn != null) {
			if (gasConn.equals("EM")) {
				// Besides an empty selection, the ten-dash entry also counts as no selection for
				// the connection type.
				if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON))
						.getTag()
						.toString()
						.equals(String
								.valueOf(R.drawable.parametry_wod_caly_button_mod))
						&& !ViewUtils
								.getViewText(
										findViewById(R.id.spinTypPolaczeniaMacR6EON))
								.equals("")
						&& !ViewUtils.getViewText(
								findViewById(R.id.spinTypPolaczeniaMacR6EON))
								.equals("----------")) {
					EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", true);
				} else {
					EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
				}
			}

			// The gas serial number is checked only when the extra is present and the device has
			// the key; it has no snapshot comparison.
			if (hasInstallKey("Gasmeter S/N")) {
				if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON))
						.getTag()
						.toString()
						.equals(String
								.valueOf(R.drawable.parametry_wod_caly_button_mod))
						&& !ViewUtils
								.getViewText(
										findViewById(R.id.etxtNrSerGazMacR6EON))
								.equals("")) {
					EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", true);
				} else {
					EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", false);
				}
			}
		}

		// PIN is sent when its icon shows an edit and the field is not empty; there is no snapshot
		// comparison.
		if (((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.pin_caly_button_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6EON))
						.equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("PIN", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("PIN", false);
		}

		if (((ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6EON))
				.getTag()
				.toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.spinOkresRejestrMacR6EON)).equals(
						"")) {
			EkranPowitStart.deviceSession.setParamEnabled("Registration period", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Registration period", false);
		}

		// The APN block has no empty check. An empty field becomes "-----", which its ValueSource
		// sends as "0". An edited APN enables both APN and Update APN, and addParamQuiet binds
		// Update APN to the same APN field before it is enabled.
		if (((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.adres_apn_mod))) {
				if(ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("")) {
					setApn("-----");
				}
				EkranPowitStart.deviceSession.setParamEnabled("APN", true);
				EkranPowitStart.deviceSession.addParamQuiet("Update APN", R.id.etxtAPNMacR6EON);
			EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("APN", false);
		}
		// NTP follows the APN rule, without the Update APN step.
		if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.adres_ntp_mod))) {
				if(ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("")) {
					setServerNtpText("-----");
				}
				EkranPowitStart.deviceSession.setParamEnabled("NTP Server", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("NTP Server", false);
		}
		if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON))
				.getTag()
				.toString()
				.equals(String.valueOf(R.drawable.adres_serwera_danych_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.etxtAdresSerwDMacR6EON)).equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("Data Server Address", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Data Server Address", false);
		}

		// Report Hour is reconsidered only while its row is visible; a hidden row keeps the
		// decision made in programParameters.
		if (findViewById(R.id.tabRowGodzinaMacR6EON).getVisibility() == View.VISIBLE) {

			if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.godzina_telefon_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtGodzinaMacR6EON)).equals("")) {
				EkranPowitStart.deviceSession.setParamEnabled("Report Hour", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Report Hour", false);
			}
		}

		// The interval row decides Report Day in the same way.
		if (findViewById(R.id.tabRowReportIntervalMacR6EON).getVisibility() == View.VISIBLE) {

			if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.godzina_telefon_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtReportIntervalMacR6EON)).equals("")) {
				EkranPowitStart.deviceSession.setParamEnabled("Report Day", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Report Day", false);
			}
		}
		
		if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.opcja_synchronizacji_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.spinOpcjaCzasMacR6EON)).equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", false);
		}

		// The flowmeter switch is kept out of a regular run; sendFlowmeterToggle enables it on its
		// own.
		if (hasInstallKey("Flowmeter On/Off")) {
			EkranPowitStart.deviceSession.setParamEnabled("Flowmeter On/Off", false);
		}
		if (hasInstallKey("GM Address")) {

			// The GM address uses the tag-and-snapshot rule; unchanged text disables it and resets
			// the icon.
			if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtAdresGM_MacR6EON)).equals("")) {
					
					if(ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON)).equals((((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).getTag().toString()))){
						EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
						((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button);
						
					} else {
						// A changed address must parse as an int from 1 to 65535. "70000" and "0"
						// are out of range and "abc" fails to parse, and each of them leaves GM
						// Address disabled.
						String temp = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON));
						try {
							int temp2 = Integer.parseInt(temp);
							if((temp2 > 0) && (temp2 <= 65535)) {
								EkranPowitStart.deviceSession.setParamEnabled("GM Address", true);
							} else { // liczba spoza zakresu
								EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
							}
						} catch (Exception e) { // blad konwersji
							EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
						}
					}
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("GM Address", false);
			}

			// This switch is decided only inside the GM Address block, so on devices without that
			// key its enabled state is left as it was. No text check applies; the edited icon
			// alone enables it.
			if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.godzina_telefon_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("Registration Report Hours", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Registration Report Hours", false);
			}
		}
		
		if (hasInstallKey("Install Key")) {
			// Install Key is always cleared.
			EkranPowitStart.deviceSession.setParamEnabled("Install Key", false);
		}		
	}

	/**
	 * Single-purpose actions call this first, so the welcome screen is hidden before their
	 * parameter is queued.
	 */
	protected void resetView() {
		hideWelcomeScreen();
	}
	
	/**
	 * Opens the service APN dialog seeded with the last Update APN value, or with null when there
	 * is no session or no record. The title is the same in both branches, and exceptions are only
	 * printed.
	 */
	public void showApnDialog(){
		try{
			String lastKnowValue = null;
			String title;

			if (BluetoothConnectActivity.deviceSession != null) {
				title = getString(R.string.opcja_apn_serwis_tytul);
			 	if(BluetoothConnectActivity.deviceSession.getParamRecord("Update APN") != null)
					lastKnowValue = BluetoothConnectActivity.deviceSession.getParamRecord("Update APN").getString();
			} else {
				title = getString(R.string.opcja_apn_serwis_tytul);
			}
			
			DialogHelper.showServiceApnDialog(title, lastKnowValue, this, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same pattern for the "Acc State" switch, which defaults to 0 when nothing was read.
	 */
	public void showTamperDialog(){
		try{
			byte lastKnowValue = 0;
			String title;

			if (BluetoothConnectActivity.deviceSession != null) {
				title = getString(R.string.opcja_czujnik_demont_tytul);
				if(BluetoothConnectActivity.deviceSession.getParamRecord("Acc State") != null)
					lastKnowValue = BluetoothConnectActivity.deviceSession.getParamRecord("Acc State").getByte();
			} else {
				title = getString(R.string.opcja_czujnik_demont_tytul);
			}
			
			DialogHelper.showAccOnOffDialog(title, lastKnowValue, this, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Seeds the flowmeter dialog with the last "Flowmeter On/Off" byte, or 0 if there is none. Any
	 * exception is only printed.
	 */
	public void showFlowmeterDialog(){
		try{
			String title = getString(R.string.opcja_obsluga_przeplywomierzy_tytul);
			byte lastKnowValue = 0;
			if(BluetoothConnectActivity.deviceSession.getParamRecord("Flowmeter On/Off") != null)
				lastKnowValue = BluetoothConnectActivity.deviceSession.getParamRecord("Flowmeter On/Off").getByte();
			DialogHelper.showFlowmeterDialog(title, lastKnowValue, this, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the device serial number string to DialogHelper.showPasswordDialog. Exceptions are
	 * swallowed with no output.
	 */
	public void showSerialNumberDialog(){
		try{
			DialogHelper.showPasswordDialog(BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString(), this, this);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * The dialog gets the same title either way; only hasUserKey follows whether the device has an
	 * Install Key.
	 */
	public void showClearKeyDialog(){
		String title;
		boolean hasUserKey;
		if(hasInstallKey("Install Key")){
			title = getString(R.string.kasowanie);
			hasUserKey = true;
		}else{
			title = getString(R.string.kasowanie);
			hasUserKey = false;
		}
		
		DialogHelper.showEraseDialog(title, hasUserKey, this, this);
	}
	
	/**
	 * Builds three status lines, each null when its record is missing, and passes them with the ID
	 * extra to the info dialog. Modem temperature is printed as an int followed by °C.
	 */
	public void showStatusDialog(){
		try{
			String devId = getIntent().getStringExtra("ID");
			
			String[] logs = {
					BluetoothConnectActivity.deviceSession.getParamRecord("Battery Lvl") == null ? null : 
								"Battery levl: " + BluetoothConnectActivity.deviceSession.getParamRecord("Battery Lvl").getString(),
					BluetoothConnectActivity.deviceSession.getParamRecord("CSQ") == null ? null :
								"CSQ: " + BluetoothConnectActivity.deviceSession.getParamRecord("CSQ").getString(),
					BluetoothConnectActivity.deviceSession.getParamRecord("Modem Temp.") == null ? null :
							"Modem Temp.: " + BluetoothConnectActivity.deviceSession.getParamRecord("Modem Temp.").getInt() + " °C"
				};
			DialogHelper.showInfoDialog(getString(R.string.identyfikator), devId == null ? null : devId, 
								logs,
								this, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Seeds the repeat-cycle dialog with the device byte, or 0 when it is missing.
	 */
	public void showReportRepeatCycleDialog(){
		
		try
		{
		DialogHelper.showFirstByteLimitDialog(getString(R.string.opcja_report_repeat_cycle), (BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Cycle") == null) ? (byte)0
				: BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Cycle").getByte(), this, this);
		}
		catch(
		Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Seeds the repeat-number dialog in the same way.
	 */
	public void showReportRepeatNumberDialog(){
		try
		{
		DialogHelper.showSecondByteLimitDialog(getString(R.string.opcja_report_repeat_number), (BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Number") == null) ? (byte)0
				: BluetoothConnectActivity.deviceSession.getParamRecord("Report Repeat Number").getByte(), this, this);
		}
		catch(
		Exception e){
			e.printStackTrace();
		}
		}
	
	
	/**
	 * Seeds the Limit OC dialog with the device float, or 0.0 when it is missing.
	 */
	public void showLimitOcDialog(){
		try
		{
		DialogHelper.showLimitOcDialog(getString(R.string.opcja_limit_oc), (BluetoothConnectActivity.deviceSession.getParamRecord("Limit OC") == null) ? 0.0f
				: BluetoothConnectActivity.deviceSession.getParamRecord("Limit OC").getFloat(), this, this);
		}
		catch(
		Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Queues only "Acc State" with the given byte; the callers start the programming thread.
	 */
	@Override
	protected void writeSetting(final byte byte2send) throws ProtocolException {
		resetView();
		BluetoothConnectActivity.deviceSession.addParamWithCallback("Acc State", -1, new ValueSource() {
			@Override
			public Object getValue() {
				return byte2send;
			}
		});
		EkranPowitStart.deviceSession.setParamEnabled("Acc State", true);
	}
	
	
	/**
	 * The firmware version and device model are handed to DialogHelper before the alarm limits
	 * dialog opens. Each limit is passed as the device string or null, and Alarm Cfg as the device
	 * int or -1. saveAlarmSettings does not send null limits or a negative configuration. The
	 * trailing nulls fill arguments for which this screen has no values.
	 */
	public void showAlarmSettings(){
		try
		{	
			
			float version = getIntent().getFloatExtra("DP_VERSION", 0);
			String dt_name = getIntent().getStringExtra("TYP_URZ");

			DialogHelper.setFirmwareVersion(version);
			DialogHelper.setDeviceModel(dt_name);
			
			DialogHelper.showAlarmLimitsDialog(getString(R.string.alarmyTyt),
				(BluetoothConnectActivity.deviceSession.getParamRecord("Leakage Threshold") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParamRecord("Leakage Threshold").getString(),
				(BluetoothConnectActivity.deviceSession.getParamRecord("Q Min") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParamRecord("Q Min").getString(),
				(BluetoothConnectActivity.deviceSession.getParamRecord("Q Max") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParamRecord("Q Max").getString(),
				(BluetoothConnectActivity.deviceSession.getParamRecord("Pw Min") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParamRecord("Pw Min").getString(),
				(BluetoothConnectActivity.deviceSession.getParamRecord("Pw Max") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParamRecord("Pw Max").getString(),
				(BluetoothConnectActivity.deviceSession.getParamRecord("Paw Min") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParamRecord("Paw Min").getString(),
				(BluetoothConnectActivity.deviceSession.getParamRecord("Paw Max") == null) ? null
						: BluetoothConnectActivity.deviceSession.getParamRecord("Paw Max").getString(),
				(BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg") == null) ? -1
						: BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg").getInt(),
				null, null, null, null, null, null,
				null, null, null, null, null, null, null,
				this, this);
		}
		catch(
		Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Selects the impulse-weight label for a device value given in thousandths. For example, 100
	 * becomes 0.1 and 10000 becomes 10.0, each formatted by Parameter.formatFloat and followed by
	 * the unit string. Only exactly 1000.0 takes the special branch, and the resulting text is
	 * matched against the items by ViewUtils.selectSpinnerItem.
	 */
	protected void showImpulseWeight(long impulse) {

		float impulseFloat = impulse / 1000.0f;
		String selected = Parameter.formatFloat(impulseFloat) + " " + getString(R.string.m3_na_imp);

		if (impulseFloat == 1000.0f) {
			Spinner spin = (Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON);
			String m3_na_imp_item = spin.getItemAtPosition(1).toString();
			byte[] impulse_bytes = selected.getBytes();
			byte[] item_bytes = m3_na_imp_item.getBytes();
			// use the spinner's own label unless its second byte matches the formatted value
			if (impulse_bytes[1] != item_bytes[1]) {
				selected = m3_na_imp_item;
			}

		}
		ViewUtils.selectSpinnerItem((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON), selected);
	}	

	/**
	 * For weekly schedules a device day of 0 selects position 7, so 0 and 7 reach the same item.
	 * For monthly schedules the day selects its own position directly.
	 */
	protected void setSpinnerSelection(final byte field, final byte selected) {
		
		Spinner sped = null;
		// Only fields 2 and 3 are handled; any other field leaves
		// every spinner as it was.
		switch (field) {
		
		case 3:
			sped = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON);
			
			sped.setSelection(selected);
			
				break;
			
		case 2:
			sped = (Spinner) findViewById(R.id.spinDniTygodniaMacR6EON);
			
			sped.setSelection((selected == 0) ? 7 : selected);
			
			break;
		}
	}
	
	/**
	 * Outside demo mode, applies setOption and starts programming if anything ended up enabled. A
	 * ProtocolException is only printed.
	 */
	@Override
	protected void setFlag(final byte flag, final boolean set) {
		if (!mode.equals("demo")) {
			try
			{	
				setOption(flag, set);
			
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

	/**
	 * Shows the date string read from the device.
	 */
	@Override
	protected void setDeviceTime(final String time) {
		final TextView deviceTimeTextView = (TextView) findViewById(R.id.txtVDataMacR6EON);
		deviceTimeTextView.setText(time);
	}
	
	
	/**
	 * Queues each alarm limit the caller supplied: a non-null string is registered and enabled,
	 * and a null one is disabled. Alarm Cfg is sent only for a value of zero or more, always with
	 * DialogHelper.FLAG_DEFAULT OR-ed in, the same bits that programParameters adds.
	 */
	protected void saveAlarmSettings(final String leakageThreshold, final String qMin, final String qMax,
			final String pwMin, final String pwMax, final String pawMin, final String pawMax, final int alarmCfg)
			throws ProtocolException {

		resetView();

		if (leakageThreshold != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Leakage Threshold", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return leakageThreshold;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Leakage Threshold", true);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Leakage Threshold", false);

		if (qMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Q Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return qMin;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Q Min", true);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Q Min", false);

		if (qMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Q Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return qMax;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Q Max", true);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Q Max", false);

		if (pwMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Pw Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pwMin;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Pw Min", true);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Pw Min", false);

		if (pwMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Pw Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pwMax;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Pw Max", true);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Pw Max", false);

		if (pawMin != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Paw Min", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pawMin;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Paw Min", true);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Paw Min", false);

		if (pawMax != null) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Paw Max", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return pawMax;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Paw Max", true);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Paw Max", false);
		
		if (alarmCfg >= 0) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return alarmCfg | DialogHelper.FLAG_DEFAULT;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", true);
		} else
			EkranPowitStart.deviceSession.setParamEnabled("Alarm Cfg", false);


	}
	
	/**
	 * Only the first eight arguments are used; the rest are accepted and ignored. The programming
	 * thread is started in silent mode.
	 */
	@Override
	public void sendLeakageAlarms(final String leakageThreshold, final String qMin, final String qMax, final String pwMin,
			final String pwMax, final String pawMin, final String pawMax, final int alarmCfg, final String cONCCIC,
			final String psCiScMi, final String modSiptLimit, final String tPradMin, final String auxLogicInput,
			final String negPuEStop, final String alarmCfg2, final String emergStop, final String roomLight01Mode,
			final String roomLight02Mode, final String alarmCfgFlags, final String mobMinLevel,
			final String fmDirectionMode) {

	
		if (!mode.equals("demo")) {
			try {
				saveAlarmSettings(leakageThreshold, qMin, qMax, pwMin, pwMax, pawMin, pawMax, alarmCfg);

				if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
					ProgrammingThread pt = new ProgrammingThread();
					pt.setSilent(true);
					pt.start();
				}else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch(ProtocolException e){
				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Queues "Limit OC" with the given float, but only when the device has that key. Without the
	 * key nothing is queued, and programLimitOc then reports that there are no parameters.
	 */
	@Override
	public void setVersion(final float version) throws ProtocolException {
		resetView();
		if (hasInstallKey("Limit OC")) {
			BluetoothConnectActivity.deviceSession.addParamWithCallback("Limit OC", -1, new ValueSource() {
				@Override
				public Object getValue() {
					return version;
				}
			});
			EkranPowitStart.deviceSession.setParamEnabled("Limit OC", true);
		}
	}
	
	
	
	/**
	 * Writes the phone clock on its own. writeClock switches every parameter off and enables only
	 * its task, so the run sends just that task. Demo mode does nothing.
	 */
	public void saveConfiguration() throws ProtocolException {

		if (!mode.equals("demo")) {
			writeClock();

			if (BluetoothConnectActivity.deviceSession.countEnabled() != 0)
				new ProgrammingThread().start();
			else {
				final String message = getString(R.string.brak_parametrow);
				DialogHelper.showMessageNoButtons(message, this);
			}
		}
	}
	
	/**
	 * Both coordinates are replaced when either one differs from its field and is non-zero. With
	 * latitude 52.1, longitude 0.0 and a different latitude on screen, both are written and the
	 * longitude field shows "0.0". A fix of 0.0, 0.0 changes nothing.
	 */
	@Override
	public void onCoordinates(double latitude, double longitude) {
		final String szer = String.valueOf(latitude);
		final String dlug = String.valueOf(longitude);

		if ((!((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getText().toString().equals(dlug) && longitude != 0D)
				|| (!((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().toString().equals(szer) && latitude != 0D)) {
			setLongitude(dlug);
			setLatitude(szer);
		}
	}

	/**
	 * Has no effect on this screen.
	 */
	@Override
	protected void programWithParams(byte programming, String timer1, String timer2, String timer3, String magnetDate) {
		
	}

      /**
       * Returns each icon to its plain drawable and each tag to "", so after a refresh no field
       * counts as edited and the next focus takes a fresh snapshot. Icons for optional rows are
       * reset only when the device has their key.
       */
      public void setupViews() {
            ((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
            ((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
            ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");

            ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
            ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");

            if (hasInstallKey("Watermeter S/N")) {
                  ((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");
            }

            if (hasInstallKey("Watermeter S/N")) {
                  ((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");
            }
            if (hasInstallKey("V1 max")) {
                  ((ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).setTag("");
            }
            if (hasInstallKey("V2 max")) {
                  ((ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).setTag("");
            }

            ((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).setImageResource(R.drawable.waga_impulsu_gazomierza);
            ((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).setTag("");

            Intent intent = getIntent();
            String deviceGasConn = intent.getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceGasConn != null) {
                  if (deviceGasConn.equals("EM")) {
                        ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON))
                          .setImageResource(R.drawable.parametry_wod_caly_button);
                        ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON)).setTag("");
                  }

                  ((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON))
                    .setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON)).setTag("");
            }

            ((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).setImageResource(R.drawable.pin_caly_button);
            ((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).setImageResource(R.drawable.adres_apn);
            ((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).setImageResource(R.drawable.cieplo_spalania);
            ((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setImageResource(R.drawable.adres_ntp);
            ((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setImageResource(R.drawable.adres_serwera_danych);
            ((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych);
            ((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych);
            ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych);
            ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setImageResource(R.drawable.opcja_synchronizacji);
            ((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setTag("");

            if (hasInstallKey("GM Address")) {
                  ((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).setTag("");
            }
            ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setTag("");

            ((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
            ((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
            ((EditText) findViewById(R.id.etxtHSMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtAPNMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setTag("");
            ((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).setTag("");

            if (hasInstallKey("V2")) {
                  ((ImageView) findViewById(R.id.imgVLiczbGazom2MacR6)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
                  ((ImageView) findViewById(R.id.imgVLiczbGazom2MacR6)).setTag("");
            }
            if (hasInstallKey("imp LF2")) {
                  ((ImageView) findViewById(R.id.imgVWagaImpGazom2MacR6)).setImageResource(R.drawable.waga_impulsu_gazomierza);
                  ((ImageView) findViewById(R.id.imgVWagaImpGazom2MacR6)).setTag("");
            }

      }

      /**
       * Messages are written into the change-password field, which is why savePassword's
       * showMessage("") empties it.
       */
      @Override
      protected void showMessage(final String message) {
            EditText etxt = ((EditText) findViewById(R.id.etxtZmHasloMacR6EON));
            etxt.setText(message);
      }

      /**
       * Status and error texts are not shown on this screen.
       */
      @Override
      protected void displayStatus(final String status) {
      }

      @Override
      protected void showError(final String error) {
      }

      /**
       * Lists the checked hours, each followed by "; ". Hours 2 and 14 give "2; 14; ", and when no
       * hour is checked the brak string is shown.
       */
      protected void updateReportHourText() {
            String text = "";
            for (int i = 0; i < choiceItems.length; i++) {
                  if (checkedItems[i]) {
                        text += Integer.toString(i) + "; ";
                  }
            }

            if (text.length() > 0) {
                  ((TextView) findViewById(R.id.tvMultiReportHourMacR6EON)).setText(text);
            } else {
                  ((TextView) findViewById(R.id.tvMultiReportHourMacR6EON)).setText(getString(R.string.brak));
            }

      }

      /**
       * Queues "Update APN" with the given value. For EM devices, "Pulse Inputs Status" is
       * disabled first so that it is not sent along.
       */
      @Override
      protected void saveApnSettings(String apn) throws ProtocolException {
            resetView();

            Intent intent = getIntent();
            String deviceGasConn = intent.getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceGasConn != null) {
                  if (deviceGasConn.equals("EM")) {
                        EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
                  }
            }

            BluetoothConnectActivity.deviceSession.addParamWithCallback("Update APN", -1, new ValueSource() { @Override public Object getValue() { return apn; } });
            EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);
      }

      /**
       * Queues the erase option and, when enableStop is true, an "Install Key" update whose data
       * is CodecUtils.encode of receivedData and extraData and whose value is 0. Erasing is
       * registered whenever the device has that key but enabled only for an option above zero. The
       * byte is signed, so 0 and unsigned values from 128 up leave it disabled.
       */
      @Override
      public void setOption(final byte option, boolean enableStop) throws ProtocolException {
            resetView();

            if (hasInstallKey("Erasing")) {

                  BluetoothConnectActivity.deviceSession.addParamWithCallback("Erasing", -1, new ValueSource() {
                        @Override
                        public Object getValue() {
                              return option;
                        }
                  });

                  if (option > 0) {
                        EkranPowitStart.deviceSession.setParamEnabled("Erasing", true);
                  } else {
                        EkranPowitStart.deviceSession.setParamEnabled("Erasing", false);
                  }
            }

            if (enableStop) {
                  BluetoothConnectActivity.deviceSession.updateParam("Install Key", -1, "INSTALL", CodecUtils.encode(receivedData, extraData), new ValueSource() {
                        @Override
                        public Object getValue() {
                              return 0;
                        }
                  });

                  EkranPowitStart.deviceSession.setParamEnabled("Install Key", true);
            }

      }

      /**
       * Selects the hour spinner by position, which equals the hour.
       */
      protected void setReportHour(final byte hour) {
            Spinner spin = (Spinner) findViewById(R.id.spinReportHourMacR6EON);
            spin.setSelection(hour);
      }

      /**
       * Shows the interval as decimal text. The byte is signed, so an unsigned 200 arrives here as
       * -56.
       */
      protected void setReportInterval(final byte interval) {
            TextView txt = (TextView) findViewById(R.id.etxtReportIntervalMacR6EON);
            txt.setText("" + interval);
      }

      /**
       * Decodes the hour mask: bit i checks hour i and adds it to the text. A mask of 4100 has
       * bits 2 and 12 set and gives "2; 12; ". Bits above 23 are ignored, and a mask of zero or
       * below clears every hour and shows the brak string.
       */
      protected void setMultiReportHours(final int hours) {
            if (hours > 0) {
                  String text = "";
                  for (int i = 0; i < checkedItems.length; i++) {
                        if ((hours & (1 << i)) != 0) {
                              text += Integer.toString(i) + "; ";
                              checkedItems[i] = true;
                        } else {
                              checkedItems[i] = false;
                        }
                  }

                  ((TextView) findViewById(R.id.tvMultiReportHourMacR6EON)).setText(text);
            } else {
                  ((TextView) findViewById(R.id.tvMultiReportHourMacR6EON)).setText(getString(R.string.brak));
                  for(int i=0; i<checkedItems.length; i++) {
                        checkedItems[i] = false;
                  }
            }
      }

      /**
       * Selects the time option by index. An index not below the length of the resource array
       * falls back to 0.
       */
      protected void setTimeSyncOption(final byte option) {
            String[] r = getResources().getStringArray(R.array.SspinOpcjaCzasMacR6EON);
            if (option < r.length) {
                  Spinner spin = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON);
                  spin.setSelection(option);
            } else {
                  Spinner spin = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON);
                  spin.setSelection(0);
            }
      }


      /**
       * Counterpart of showImpulseWeight for the second impulse spinner, with the same thousandths
       * scaling and the same special case.
       */
      protected void setImpulseWeight(int weight) {

            float f = (float) weight/1000f;
            String format = Parameter.formatFloat(f) + " " + getString(R.string.m3_na_imp);
            if (f == 1000.0f) {
                  String s = ((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).getItemAtPosition(1).toString();

                  // the formatted label is kept only when its second byte matches the spinner entry
                  if(format.getBytes()[1] != s.getBytes()[1]) {
                        format = s;
                  }
            }


            ViewUtils.selectSpinnerItem((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6), format);

      }

      /**
       * Maps a device day byte to a spinner position for the schedule kind given in key. Key 3
       * passes the day through, key 2 turns 0 into 7 and keeps other days, and any other key gives
       * 0.
       */
      protected int convertByte(byte key, byte value) {
            switch (key) {
                  case 0x03:
                        return value;
                  case 0x02:
                        if (value == 0) {
                              return 7;
                        } else {
                              return value;
                        }

            }

            return 0;
      }

      /**
       * Maps a device connection value to a spinner item: 0, 1 and 3 select item 1, 2 selects item
       * 0, and anything else selects item 2. CONNECTION_MODES sends 2 for item 0 and 3 for item 1,
       * so a device value of 0 or 1 read here is written back as 3 if the field is sent. The item
       * is selected by its text.
       */
      protected void setConnectionType(byte con) {
            String[] spinCon = getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms);

            int sId = 2;

            switch (con) {
                  case 3:
                  case 0:
                  case 1:
                        sId = 1;
                        break;
                  case 2:
                        sId = 0;
                        break;
                  default:
                        break;
            }

            Spinner spin = (Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON);
            ViewUtils.selectSpinnerItem(spin, spinCon[sId]);
      }

      @Override
      public void stop() {

      }

      /**
       * Selects the schedule spinner position given by the device or saved byte;
       * scheduleController then reacts to the new selection.
       */
      protected void setHarmonogram(byte option) {
            Spinner spin = (Spinner) findViewById(R.id.spinHarmonogramMacR6EON);
            spin.setSelection(option);
      }


      /**
       * Outside demo mode, queues Limit OC through setVersion and starts programming, or reports
       * that nothing is enabled.
       */
      public void programLimitOc(float version) {
            if (!mode.equals("demo")) {
                  try {
                        setVersion(version);

                        if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
                              ProgrammingActivity.ProgrammingThread thread = new ProgrammingActivity.ProgrammingThread();
                              thread.start();
                        } else {
                              DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow),
                                      this);
                        }
                  } catch (final ProtocolException e) {
                        e.printStackTrace();
                  }
            }
      }

      /**
       * Float reciprocal: 4 gives 0.25, and 0 gives Infinity rather than throwing.
       */
      protected float reciprocalOf(final int i) {
            return 1f / i;
      }

	protected void setDeviceType(String val) {
		((TextView)findViewById(R.id.txtVTypUrzMacR6EON)).setText(val);
	}

	// Restores the saved selections that belong to the given schedule type.
	protected void restoreSpinner(int scheduleType) {
		Spinner spinner;
		String key;
		switch(scheduleType) {
		// Interval schedules restore both the hour spinner and the interval text, then return.
		// Types 2 and 3 restore their day spinner below, and any other type restores nothing.
		// Integer.valueOf throws on non-numeric text, and hideProgress catches it.
		case 4:
			((Spinner)findViewById(R.id.spinReportHourMacR6EON)).setSelection(Integer.valueOf(preferences.getString("godzwysMacR6EON", "0")));
			((TextView)findViewById(R.id.etxtReportIntervalMacR6EON)).setText(preferences.getString("interwalrepMacR6EON", ""));
			return;
		case 2:
			spinner = (Spinner)findViewById(R.id.spinDniTygodniaMacR6EON);
			key = "dzientygMacR6EON";
			break;
		case 3:
			spinner = (Spinner)findViewById(R.id.spinDniMiesiacaMacR6EON);
			key = "dzienmiesMacR6EON";
			break;
		default:
			return;
		}
		spinner.setSelection(Integer.valueOf(preferences.getString(key, "0")));
	}

	protected void setAutoSendChecked(int val) {
		((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).setChecked((val != 0) ? true : false);
	}

	/**
	 * Queues only the repeat cycle. Report Repeat Number and, for EM devices, Pulse Inputs Status
	 * are disabled so they do not go out in the same run.
	 */
	protected void sendReportRepeatCycle(final byte value) throws ProtocolException {
		resetView();
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((gasConn!=null) && gasConn.equals("EM"))
			EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Number", false);

		BluetoothConnectActivity.deviceSession.addParamWithCallback("Report Repeat Cycle", -1, new ValueSource() {
			@Override
			public Object getValue() {
				return value;
			}
		});
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Cycle", true);
	}

	/**
	 * Mirror of sendReportRepeatCycle for the repeat number, which disables the cycle instead.
	 */
	protected void sendReportRepeatNumber(final byte value) throws ProtocolException {
		resetView();
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((gasConn!=null) && gasConn.equals("EM"))
			EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Cycle", false);

		BluetoothConnectActivity.deviceSession.addParamWithCallback("Report Repeat Number", -1, new ValueSource() {
			@Override
			public Object getValue() {
				return value;
			}
		});
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Number", true);
	}

	/**
	 * Demo mode does nothing. Otherwise it queues Acc State and starts programming when anything
	 * is enabled.
	 */
	public void programAccOn(byte param) {
		if (!mode.equals("demo")) {
			try {
				writeSetting(param);
				if( BluetoothConnectActivity.deviceSession.countEnabled() != 0 )
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch(ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Outside demo mode, every device error code shows the no-parameters message.
	 */
	@Override
	public void onDeviceError(int error) {
		if (!mode.equals("demo")) {
			DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
		}
	}

	protected void setGmAddress(int gmAddress) {
		((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setText(Integer.toString(gmAddress));
	}

	/**
	 * A null or empty password leaves the field as it is.
	 */
	@Override
	protected void setPassword(String password) {
		if(password != null && !password.equals(""))
			((EditText)findViewById(R.id.etxtHasloMacR6EON)).setText(password);
	}

	/**
	 * Queues only the flowmeter switch and keeps Pulse Inputs Status out for EM devices.
	 */
	protected void sendFlowmeterToggle(final byte value) throws ProtocolException {
		resetView();
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((gasConn!=null) && gasConn.equals("EM"))
			EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);

		BluetoothConnectActivity.deviceSession.addParamWithCallback("Flowmeter On/Off", -1, new ValueSource() {
			@Override
			public Object getValue() {
				return value;
			}
		});
		EkranPowitStart.deviceSession.setParamEnabled("Flowmeter On/Off", true);
	}

	/**
	 * Same demo check and start logic as programAccOn, applied to the repeat cycle.
	 */
	public void programFirstLimit(byte param) {
		if (!mode.equals("demo")) {
			try {
				sendReportRepeatCycle(param);
				if( BluetoothConnectActivity.deviceSession.countEnabled() != 0 )
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch(ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Despite its name, fills the views from the session's parameter records and attaches no
	 * listeners. The records are read in a fixed order inside one try. A missing record makes the
	 * chained call throw, which stops the filling at that point, leaves later fields untouched and
	 * shows an error dialog. RefreshValuesTask calls it again after the values are read again.
	 */
	@Override
	protected void setupListeners() {
        try {
			setDeviceType(getIntent().getStringExtra("TYP_URZ"));

			// showFactoryNumber does not use the serial number it is given.
			showFactoryNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString());
			setDeviceTime(BluetoothConnectActivity.deviceSession.getParamRecord("Date/Time").getString());
			setCounterValue(BluetoothConnectActivity.deviceSession.getParamRecord("V").formatValue(2));
			// The maximum counters are filled only when versionZ0Vmax is set and the device has
			// each key. A non-zero value ticks the box and shows both rows.
			if (versionZ0Vmax) {
				if (hasInstallKey("V1 max")) {
					if( !BluetoothConnectActivity.deviceSession.getParamRecord("V1 max").formatValue(2).equals("0")) {
						((CheckBox)findViewById(R.id.chkBProgV1MaxMacR6Z0)).setChecked(true);
						((TableRow)findViewById(R.id.tabRowLicznik1MaxTvMacR6Z0)).setVisibility(View.VISIBLE);
						((TableRow)findViewById(R.id.tabRowLicznik1MaxEtMacR6Z0)).setVisibility(View.VISIBLE);
					} else {
						((CheckBox)findViewById(R.id.chkBProgV1MaxMacR6Z0)).setChecked(false);
					}
					setCounter1MaxText(BluetoothConnectActivity.deviceSession.getParamRecord("V1 max").formatValue(2));
				}

				if (hasInstallKey("V2 max")) {
					if( !BluetoothConnectActivity.deviceSession.getParamRecord("V2 max").formatValue(2).equals("0")) {
						((CheckBox)findViewById(R.id.chkBProgV2MaxMacR6Z0)).setChecked(true);
						((TableRow)findViewById(R.id.tabRowLicznik2MaxTvMacR6Z0)).setVisibility(View.VISIBLE);
						((TableRow)findViewById(R.id.tabRowLicznik2MaxEtMacR6Z0)).setVisibility(View.VISIBLE);
					} else {
						((CheckBox)findViewById(R.id.chkBProgV2MaxMacR6Z0)).setChecked(false);
					}
					setCounter2MaxText(BluetoothConnectActivity.deviceSession.getParamRecord("V2 max").formatValue(2));
				}
			}

			setLongitude(BluetoothConnectActivity.deviceSession.getParamRecord("Longitude").getString());
			setLatitude(BluetoothConnectActivity.deviceSession.getParamRecord("Latitude").getString());
			if(hasInstallKey("Watermeter S/N"))
				setWaterSerialNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Watermeter S/N").getString());
			if(hasInstallKey("Watermeter Overlay S/N"))
				setOverlaySerialNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Watermeter Overlay S/N").getString());
			if(hasInstallKey("Hs"))
				setHs(BluetoothConnectActivity.deviceSession.getParamRecord("Hs").getString());

			// The impulse weight is always read, in thousandths, and mapped to a spinner label.
			showImpulseWeight(BluetoothConnectActivity.deviceSession.getParamRecord("imp LF").getLong());
			
			if(hasInstallKey("V2"))
				setCounterValue2(BluetoothConnectActivity.deviceSession.getParamRecord("V2").formatValue(2));

			if(hasInstallKey("imp LF2"))
				setImpulseWeight(BluetoothConnectActivity.deviceSession.getParamRecord("imp LF2").getInt());
			
			if(hasInstallKey("Pulse Inputs Status"))
				setConnectionType(BluetoothConnectActivity.deviceSession.getParamRecord("Pulse Inputs Status").getByte());			
			
			if(hasInstallKey("Gasmeter S/N"))
				setGasSerialNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Gasmeter S/N").getString());
			
			// The registration period is selected by its text.
			selectRegistrationPeriod(EkranPowitStart.deviceSession.getParamRecord("Registration period").getString());
			
			setApn(BluetoothConnectActivity.deviceSession.getParamRecord("APN").getString());
			setServerNtpText(BluetoothConnectActivity.deviceSession.getParamRecord("NTP Server").getString());
			setServerAddressText(BluetoothConnectActivity.deviceSession.getParamRecord("Data Server Address").getString());
			
			// Schedule type 4 reads Report Hour as a spinner position and Report Day as the
			// interval. Other types read Report Day as a day for setSpinnerSelection and Report
			// Hour as text. This mirrors the way programParameters writes them.
			byte hVal = BluetoothConnectActivity.deviceSession.getParamRecord("Schedule Type").getByte();
			setHarmonogram(hVal);
			if(hVal==4) {
				setReportHour(BluetoothConnectActivity.deviceSession.getParamRecord("Report Hour").getByte());
				setReportInterval(BluetoothConnectActivity.deviceSession.getParamRecord("Report Day").getByte());
			} else {
				setSpinnerSelection(hVal, BluetoothConnectActivity.deviceSession.getParamRecord("Report Day").getByte());
				setHourText(BluetoothConnectActivity.deviceSession.getParamRecord("Report Hour").getString());
			}
				
			setTimeSyncOption(BluetoothConnectActivity.deviceSession.getParamRecord("Time Auto Change").getByte());
			// The same mask drives both the auto-send checkbox, ticked when the mask is non-zero,
			// and the list of checked hours.
			setAutoSendChecked(BluetoothConnectActivity.deviceSession.getParamRecord("Registration Report Hours").getInt());
			setMultiReportHours(BluetoothConnectActivity.deviceSession.getParamRecord("Registration Report Hours").getInt());
			
			// The hour rows are shown only when auto-send is ticked and the extra section is
			// expanded.
			if (hasInstallKey("Registration Report Hours")) {
				if(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()) {
					if(enabled) {
						((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
						((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
					} else {
						((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
						((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
					}	
				} else {
					((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
					((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
				}
			}
			if (hasInstallKey("GM Address")) {
				setGmAddress(BluetoothConnectActivity.deviceSession.getParamRecord("GM Address").getInt());
			}
		} catch(Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
    }

	/**
	 * Loads the starting drawable for each icon. The gas-connection and GM address icons follow
	 * the same conditions as their rows.
	 */
	@Override
	protected void initViews() {
		loadImageInto(R.drawable.pasek_fioletowy_gorny, (ImageView) findViewById(R.id.imgVPasekFioletowyMacR6EON));

		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON));
		loadImageInto(R.drawable.waga_impulsu_gazomierza, (ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON));
			
		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0));
		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0));
		
		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczbGazom2MacR6));
		loadImageInto(R.drawable.waga_impulsu_gazomierza, (ImageView) findViewById(R.id.imgVWagaImpGazom2MacR6));
		
		loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVDlugoscGeograficzna));
		loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVSzerokoscGeograficzna));
		
		loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerWodMacR6EON));
		loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON));
		
		loadImageInto(R.drawable.pin_caly_button, (ImageView) findViewById(R.id.imgVEditPINMacR6EON));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6EON));
		loadImageInto(R.drawable.cieplo_spalania, (ImageView) findViewById(R.id.imgVEditHSMacR6EON));
		
		loadImageInto(R.drawable.adres_apn, (ImageView) findViewById(R.id.imgVEditAPNMacR6EON));
		loadImageInto(R.drawable.adres_ntp, (ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON));
		loadImageInto(R.drawable.adres_serwera_danych, (ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON));
		
		loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON));
		loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON));
		loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportHourMacR6EON));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON));
		
		loadImageInto(R.drawable.opcja_synchronizacji, (ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON));
		loadImageInto(R.drawable.haslo_caly_button, (ImageView) findViewById(R.id.imgVEditZmHasloMacR6EON));
		
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON));
		
		String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if( gasConn!=null) {
			if (gasConn.equals("EM"))
				loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON));
			loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerGazMacR6EON));
		}

		if (hasInstallKey("GM Address")) {
			loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVAdresGM_MacR6EON));
		}
	}

	/**
	 * Same demo check and start logic, applied to the repeat number.
	 */
	public void programSecondLimit(byte param) {
		if (!mode.equals("demo")) {
			try {
				sendReportRepeatNumber(param);
				if( BluetoothConnectActivity.deviceSession.countEnabled() != 0 )
					new ProgrammingThread().start();
				else
					DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
			} catch(ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Id that ShowDialogClickListener passes to showDialog.
     */
    private final static int DIALOG_MULTI_CHOICE = 0;

    /**
     * Queues the flowmeter switch with the given value and starts programming outside demo mode.
     */
    public void startSession(byte flowmeterEnablingValue) {
        if (!mode.equals("demo")) {
            try {
                sendFlowmeterToggle(flowmeterEnablingValue);
                if (BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
                    (new ProgrammingThread()).start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument is ignored. The text comes from an intent extra and is set only when that extra
     * exists.
     */
    protected void showFactoryNumber(String factoryNumber) {
        if (this.getIntent().getStringExtra("") != null) {
            TextView tvFabrNumber = (TextView) findViewById(R.id.txtVNrFabrMacR6EON);
            tvFabrNumber.setText(this.getIntent().getStringExtra(""));
        }
    }

    /**
     * Registers each parameter this screen can write. addParamQuiet binds a parameter to a view
     * id, while addParamWithCallback adds a ValueSource whose getValue reads the view when it is
     * called, so the value reflects the screen at that moment. programParameters and
     * validateEnteredData decide which registered parameters are enabled.
     */
    @Override
    protected void loadData() {
        try {
            BluetoothConnectActivity.deviceSession.setActivity(this);
            // Constant 5; it is enabled only when the main counter is written.
            BluetoothConnectActivity.deviceSession.addParamWithCallback("Serv Menu", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return 5;
                }
            });
            // Position minus one indexes DIVISORS, so the default position 2 sends 1000.
            BluetoothConnectActivity.deviceSession.addParamWithCallback("imp LF", R.id.spinWagaImpGazomMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    return DIVISORS[((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).getSelectedItemPosition() - 1];
                }
            });
            // Pulse Inputs Status is registered only when the device reports gas connection "EM".
            // A missing extra counts as a connection other than "EM".
            if("EM".equals(getIntent().getStringExtra("DEVICE_INFO_GAS_CONN")))
            BluetoothConnectActivity.deviceSession.addParamWithCallback("Pulse Inputs Status", R.id.spinTypPolaczeniaMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // Position 0 sends 2 and position 1 sends 3.
                    return CONNECTION_MODES[((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).getSelectedItemPosition()];
                }
            });
            if (hasInstallKey("Gasmeter S/N"))
                BluetoothConnectActivity.deviceSession.addParamQuiet("Gasmeter S/N", R.id.etxtNrSerGazMacR6EON);
            BluetoothConnectActivity.deviceSession.addParamQuiet("V", R.id.etxtLicznikMacR6EON);
            BluetoothConnectActivity.deviceSession.addParamQuiet("Longitude", R.id.etxtDlugoscGeograficzna);
            BluetoothConnectActivity.deviceSession.addParamQuiet("Latitude", R.id.etxtSzerokoscGeograficzna);
            if (hasInstallKey("Watermeter S/N"))
                BluetoothConnectActivity.deviceSession.addParamWithCallback("Watermeter S/N", R.id.etxtNrSerWodMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {
                        // Sends the field text, or "0" when the field is empty or holds the
                        // "-----" placeholder.
                        return (!ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("") && !ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("-----"))?ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6Z0.this).getText():"0";
                    }
                });
            if (hasInstallKey("Watermeter Overlay S/N"))
                BluetoothConnectActivity.deviceSession.addParamWithCallback("Watermeter Overlay S/N", R.id.etxtNrSerNaklMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {
                        // Same placeholder rule as the water serial number.
                        return (!ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("") && !ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("-----"))?ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6Z0.this).getText():"0";
                    }
                });
            if (hasInstallKey("Hs"))
                BluetoothConnectActivity.deviceSession.addParamQuiet("Hs", R.id.etxtHSMacR6EON);
            BluetoothConnectActivity.deviceSession.addParamQuiet("PIN", R.id.etxtPINMacR6EON);
            BluetoothConnectActivity.deviceSession.addParamQuiet("GM Pass", R.id.etxtZmHasloMacR6EON);
            BluetoothConnectActivity.deviceSession.addParamWithCallback("APN", R.id.etxtAPNMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // An empty APN or one showing "-----" is sent as "0".
                    return (!ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("") && !ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("-----"))?ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6Z0.this).getText():"0";
                }
            });
            BluetoothConnectActivity.deviceSession.addParamWithCallback("NTP Server",R.id.etxtSerwerNTPMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // Same placeholder rule for the NTP server.
                    return (!ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("") && !ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("-----"))?ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6Z0.this).getText():"0";
                }
            });
            BluetoothConnectActivity.deviceSession.addParamQuiet("Data Server Address",R.id.etxtAdresSerwDMacR6EON);
            // The schedule type sent is the spinner position.
            BluetoothConnectActivity.deviceSession.addParamWithCallback("Schedule Type",R.id.spinHarmonogramMacR6EON,new ValueSource() {
                @Override
                public Object getValue() {
                    return ((Spinner)findViewById(R.id.spinHarmonogramMacR6EON)).getSelectedItemPosition();
                }
            });
            // Default bindings: Report Day to the weekday spinner and Report Hour to the hour
            // text. programParameters replaces these value sources to suit the chosen schedule
            // type.
            BluetoothConnectActivity.deviceSession.addParamQuiet("Report Day",R.id.spinDniTygodniaMacR6EON);
            BluetoothConnectActivity.deviceSession.addParamQuiet("Report Hour",R.id.etxtGodzinaMacR6EON);
            // The time option sent is the spinner position; setTimeSyncOption uses the same index
            // in the other direction.
            BluetoothConnectActivity.deviceSession.addParamWithCallback("Time Auto Change", R.id.spinOpcjaCzasMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    return ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON)).getSelectedItemPosition();
                }
            });

            // Text that fails to parse, or exceeds 65535, is sent as 0, and the result is also
            // stored in errorCode. validateEnteredData enables the parameter only for values from
            // 1 to 65535.
            if (hasInstallKey("GM Address"))
                BluetoothConnectActivity.deviceSession.addParamWithCallback("GM Address",-1, new ValueSource() {
                    @Override
                    public Object getValue() {
                        String tString;
                        int gmAddress;
                        tString = ViewUtils.findEditText(R.id.etxtAdresGM_MacR6EON, EkranProgramMacR6Z0.this).getText().toString();
                        try {
                            gmAddress = Integer.parseInt(tString);
                        }
                        catch (Exception e) {
                            gmAddress = 0;
                        }
                        if (gmAddress > 65535)
                            gmAddress = 0;
                        errorCode = gmAddress;
                        return gmAddress;
                    }
                });
            // With auto-send unticked, the hour checks are cleared and 0 is sent. Otherwise each
            // checked hour i sets bit i: hours 0 and 23 give 1 | 8388608 = 8388609.
            BluetoothConnectActivity.deviceSession.addParamWithCallback("Registration Report Hours", R.id.tvMultiReportHourMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    int result = 0;
                    if (!((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()) {
                        for (int i = 0; i < checkedItems.length; i++) {
                            checkedItems[i] = false;
                        }
                    } else {
                        // each checked hour sets the bit at its position
                        for (int i = 0; i < checkedItems.length; i++) {
                            if (checkedItems[i]) {
                                result |= 1 << i;
                            }
                        }
                        return result;
                    }
                    return result;

                }
            });
            if (hasInstallKey("V2"))
                BluetoothConnectActivity.deviceSession.addParamQuiet("V2", R.id.etxtLicznik2MacR6);
            if (hasInstallKey("imp LF2"))
                BluetoothConnectActivity.deviceSession.addParamWithCallback("imp LF2", R.id.spinWagaImpGazom2MacR6, new ValueSource() {
                    @Override
                    public Object getValue() {
                        return DIVISORS[((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).getSelectedItemPosition() - 1];
                    }
                });
            BluetoothConnectActivity.deviceSession.addParamQuiet("Registration period", R.id.spinOkresRejestrMacR6EON);
            // Install Key has no bound view; setOption supplies its data.
            if (hasInstallKey("Install Key"))
                BluetoothConnectActivity.deviceSession.addParamQuiet("Install Key", -1);
            // The maximum counters start disabled and are enabled only by validateEnteredData
            // while their checkbox is ticked.
            if (hasInstallKey("V1 max")){
                BluetoothConnectActivity.deviceSession.addParamQuiet("V1 max", R.id.etxtLicznik1MaxMacR6Z0);
                EkranPowitStart.deviceSession.setParamEnabled("V1 max", false);
            }
            if (hasInstallKey("V2 max")){
                BluetoothConnectActivity.deviceSession.addParamQuiet("V2 max", R.id.etxtLicznik2MaxMacR6Z0);
                EkranPowitStart.deviceSession.setParamEnabled("V2 max", false);
            }
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void onParameterNotified(String paramName) {
        // do nothing
    }

    /**
     * Click handler that starts phone number programming outside demo mode; errors show a dialog.
     */
    public void numerTelefonuInst(View v) {
        try {
            if (!mode.equals("demo"))
                startPhoneProgramming();
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    /**
     * Runs after programming. When a new password was typed, it is saved on the UI thread, since
     * savePassword touches views. The length check itself runs on the calling thread.
     */
    @Override
    protected void onProgrammingDone() {
        if(((EditText) findViewById(R.id.etxtZmHasloMacR6EON)).getText().length() > 0)
        runOnUiThread( new Runnable() {
            public void run() {
                savePassword();
            }
        });
    }

    /**
     * Sets the counter text with the cursor at the end.
     */
    protected void setCounterValue(String value) {
        ((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setText(value);
        ((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setSelection(((EditText) findViewById(R.id.etxtLicznikMacR6EON)).getText().length());
    }

    /**
     * Starts reading the values again in the background for this firmware version, under a
     * progress dialog that the back key cannot close. The float DP_VERSION extra is turned into
     * text with Float.toString, so 1.5 becomes "1.5". alertDialog is assigned right after execute,
     * which is early enough because onPostExecute runs on the UI thread only after this method
     * returns.
     */
    public void odswiezWartosciParametrow(View v) {
        if (!mode.equals("demo")) {
            String[] keyNames = EkranPowitStart.fieldsForDeviceType(Float.valueOf(this.getIntent().getFloatExtra("DP_VERSION", 0.0F)).toString());
            loadTask = new RefreshValuesTask();
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle(getString(R.string.refresh_data));
            builder.setMessage(getString(R.string.reading_data))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.anuluj), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // After cancel(true), AsyncTask calls onCancelled instead of
                            // onPostExecute, so the views are not refilled.
                            loadTask.cancel(true);
                            dialog.cancel();
                        }
                    });
            loadTask.execute(new String[][]{keyNames});
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows the hour rows only when auto-send is ticked and the section is expanded. Unticking
     * also clears every hour through setMultiReportHours(0).
     */
    public void onClickAutoWysylkaDanychLF(View v) {
        if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()) {
            if (enabled) {
                ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
                ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
            } else {
                ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            }
        } else {
            ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            setMultiReportHours(0);
        }
    }

    /**
     * Shows or removes the two V1 max rows to match the checkbox; validateEnteredData skips V1 max
     * while the box is unticked.
     */
    public void onClickProgV1Max(View view){
        int chceck = View.GONE;
        if (((CheckBox) findViewById(R.id.chkBProgV1MaxMacR6Z0)).isChecked())
            chceck = View.VISIBLE;
        ((TableRow) findViewById(R.id.tabRowLicznik1MaxTvMacR6Z0)).setVisibility(chceck);
        ((TableRow) findViewById(R.id.tabRowLicznik1MaxEtMacR6Z0)).setVisibility(chceck);
    }

    /**
     * Same as onClickProgV1Max, for the V2 max rows.
     */
    public void onClickProgV2Max(View view){
        int chceck = View.GONE;
        if (((CheckBox) findViewById(R.id.chkBProgV2MaxMacR6Z0)).isChecked())
            chceck = View.VISIBLE;
        ((TableRow) findViewById(R.id.tabRowLicznik2MaxTvMacR6Z0)).setVisibility(chceck);
        ((TableRow) findViewById(R.id.tabRowLicznik2MaxEtMacR6Z0)).setVisibility(chceck);
    }

    /**
     * Builds the hour dialog for any id, bound to choiceItems and checkedItems; OK rebuilds the
     * summary text.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.autorephour))
                .setMultiChoiceItems(choiceItems, checkedItems, new MultiChoiceListener())
                .setPositiveButton("OK", new ConfirmClickListener()).create();
    }

    /**
     * Opens the context menu registered in readAll and consumes the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        openContextMenu(view);
        return true;
    }

    /**
     * Offline display: the title gets an "(Offline)" suffix and the counter shows a sample value.
     */
    @Override
    protected void showDemoScreen() {
        try {
            setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");
            EditText flowMeasure = (EditText) findViewById(R.id.etxtLicznikMacR6EON);
            flowMeasure.setText("12345.6");
            flowMeasure.setSelection(flowMeasure.getText().length());
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void setCounterValue2(String value) {
        ((EditText) findViewById(R.id.etxtLicznik2MacR6)).setText(value);
        ((EditText) findViewById(R.id.etxtLicznik2MacR6)).setSelection(((EditText) findViewById(R.id.etxtLicznik2MacR6)).getText().length());
    }


    /**
     * Shows the options menu fragment through the support fragment manager.
     */
    public void pokazOpcjeDialog(View v) {
        OptionsDialogFragment optionsDialog = new OptionsDialogFragment();
        optionsDialog.setCancelable(true);
        optionsDialog.show(this.getSupportFragmentManager(), "");
    }

    /**
     * Starts device programming outside demo mode; a ProtocolException shows an error dialog.
     */
    @Override
    public void programuj(View view) {
        try {
            if (!mode.equals("demo"))
                startDeviceProgramming();
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

	/**
	 * Attaches change tracking after the values are filled. Each TextChangeWatcher or
	 * SpinnerSkipFirstListener is given the icon view and its _mod drawable, which
	 * validateEnteredData and finishProgress compare against. Fields that keep a snapshot also get
	 * TagSyncFocusListener, and placeholder fields get DashPlaceholderFocusListener. Every field
	 * with a focus listener starts with an empty tag, and optional fields are wired only when the
	 * device has their key.
	 */
	@Override
	protected void refreshScreen() 
	{
		EditText etxtTemp;
		Spinner spinTemp;
		TextView tvTemp;
		
		EditText etxtCounter1 = (EditText)findViewById(R.id.etxtLicznikMacR6EON);
		etxtCounter1.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVLiczbGazomMacR6EON,R.drawable.licznik_gazomierza_caly_buttom_mod));
		etxtCounter1.setOnFocusChangeListener(new TagSyncFocusListener());
		
		// The empty tag lets the first focus capture the value shown.
		etxtCounter1.setTag("");
			    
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
		// The connection-type spinner gets its listener whatever the gas connection is.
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
		if(hasInstallKey("Registration Report Hours")){
			tvTemp = (TextView)findViewById(R.id.tvMultiReportHourMacR6EON);
			// Tapping the hour summary opens the hour dialog, and rewriting the summary text
			// notifies this watcher.
			tvTemp.addTextChangedListener(new TextChangeWatcher(this,R.id.imgVEditMuliReportHourMacR6EON,R.drawable.godzina_telefon_mod));
			tvTemp.setOnClickListener(new ShowDialogClickListener());
		}
	}
	
	protected void setCounter1MaxText(String text)
	{
		((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).setText(text);
		((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).setSelection(((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).getText().length());
	}
	
	protected void setCounter2MaxText(String text)
	{		
		((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).setText(text);
		((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).setSelection(((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).getText().length());
	}

	/**
	 * Sets the asset font on the device type, factory number and date views.
	 */
	@Override
	public void initDemo(){
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
		
		((TextView)findViewById(R.id.txtVTypUrzMacR6EON)).setTypeface(tf);
		((TextView)findViewById(R.id.txtVNrFabrMacR6EON)).setTypeface(tf);
		((TextView)findViewById(R.id.txtVDataMacR6EON)).setTypeface(tf);
	}
	
	protected void selectRegistrationPeriod(String val){
		ViewUtils.selectSpinnerItem((Spinner)findViewById(R.id.spinOkresRejestrMacR6EON), val);
	}

	@Override
	protected void showResults(){
		
	}

	// Switches the icons of modified fields to the saved state and clears the edit markers
	@Override
	public void finishProgress() {
		// A field counts as saved when its icon's tag still names the _mod drawable and the field
		// is not empty. Its icon then gets the _zapis drawable and the tag is cleared, so a second
		// call changes nothing for it.
		if (((ImageView)findViewById(R.id.imgVLiczbGazomMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVLiczbGazomMacR6EON)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
				((ImageView)findViewById(R.id.imgVLiczbGazomMacR6EON)).setTag("");
			}
		}
		// Optional fields are checked only when hasInstallKey reports them present for this device.
		// Inactive fields are skipped entirely, so their tags are never read and need not be set.
		if (hasInstallKey("V2")) {
			if (((ImageView)findViewById(R.id.imgVLiczbGazom2MacR6)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtLicznik2MacR6));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVLiczbGazom2MacR6)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
					((ImageView)findViewById(R.id.imgVLiczbGazom2MacR6)).setTag("");
				}
			}
		}
		if (hasInstallKey("imp LF2")) {
			if (((ImageView)findViewById(R.id.imgVWagaImpGazom2MacR6)).getTag().toString().equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazom2MacR6));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVWagaImpGazom2MacR6)).setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
					((ImageView)findViewById(R.id.imgVWagaImpGazom2MacR6)).setTag("");
				}
			}
		}
		if (hasInstallKey("V1 max")) {
			if (((ImageView)findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtLicznik1MaxMacR6Z0));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
					((ImageView)findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).setTag("");
				}
			}
		}
		if (hasInstallKey("V2 max")) {
			if (((ImageView)findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtLicznik2MaxMacR6Z0));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
					((ImageView)findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).setTag("");
				}
			}
		}

		if (((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
				((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
				((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
			}
		}
		if (hasInstallKey("Watermeter S/N")) {
			if (((ImageView)findViewById(R.id.imgVNrSerWodMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtNrSerWodMacR6EON));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVNrSerWodMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView)findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");
				}
			}
		}
		if (hasInstallKey("Watermeter Overlay S/N")) {
			if (((ImageView)findViewById(R.id.imgVNrSerNaklMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtNrSerNaklMacR6EON));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVNrSerNaklMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView)findViewById(R.id.imgVNrSerNaklMacR6EON)).setTag("");
				}
			}
		}


		if (((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6EON)).setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
				((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6EON)).setTag("");
			}
		}
		Intent intent = getIntent();
		String connectType = intent.getStringExtra("DEVICE_INFO_GAS_CONN");
		if (connectType != null) {
			if (connectType.equals("EM")) {
				if (((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
					String value = ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON));
					if (value.equals("") == false  && value.equals("----------") == false) {
						((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
						((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6EON)).setTag("");
					}
				}
			}

			if (((ImageView)findViewById(R.id.imgVNrSerGazMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6EON));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVNrSerGazMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView)findViewById(R.id.imgVNrSerGazMacR6EON)).setTag("");
				}
			}
		}

		if (((ImageView)findViewById(R.id.imgVEditPINMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.pin_caly_button_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditPINMacR6EON)).setImageResource(R.drawable.pin_caly_button_zapis);
				((ImageView)findViewById(R.id.imgVEditPINMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditOkresRejestracjiMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinOkresRejestrMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditOkresRejestracjiMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView)findViewById(R.id.imgVEditOkresRejestracjiMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditAPNMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.adres_apn_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtAPNMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditAPNMacR6EON)).setImageResource(R.drawable.adres_apn_zapis);
				((ImageView)findViewById(R.id.imgVEditAPNMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditHSMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.cieplo_spalania_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditHSMacR6EON)).setImageResource(R.drawable.cieplo_spalania_zapis);
				((ImageView)findViewById(R.id.imgVEditHSMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.adres_ntp_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtSerwerNTPMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setImageResource(R.drawable.adres_ntp_zapis);
				((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.adres_serwera_danych_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setImageResource(R.drawable.adres_serwera_danych_zapis);
				((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinHarmonogramMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditDzienTygMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinDniTygodniaMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditDzienTygMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView)findViewById(R.id.imgVEditDzienTygMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinDniMiesiacaMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditReportHourMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinReportHourMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditReportHourMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView)findViewById(R.id.imgVEditReportHourMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditGodzinaMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditGodzinaMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView)findViewById(R.id.imgVEditGodzinaMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.opcja_synchronizacji_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setImageResource(R.drawable.opcja_synchronizacji_zapis);
				((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setTag("");
			}
		}
		// The GM address is gated on hasInstallKey, while its EditText tag further down is cleared
		// regardless.
		if (hasInstallKey("GM Address")) {
			if (((ImageView)findViewById(R.id.imgVAdresGM_MacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVAdresGM_MacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView)findViewById(R.id.imgVAdresGM_MacR6EON)).setTag("");
				}
			}
		}	
		// The hour summary has no text check; an edited icon alone is switched. Afterwards every
		// snapshot tag is cleared, so the next focus captures the newly programmed value.
		if (((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setTag("");
		}

		((EditText)findViewById(R.id.etxtLicznikMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerWodMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerNaklMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText)findViewById(R.id.etxtHSMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtAPNMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtSerwerNTPMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerGazMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).setTag("");
		((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).setTag("");
	}

	protected CharSequence opcjeChoice[];
	protected boolean[] opcjeList;

	/**
	 * The order of setup matters. The layout must be set before any findViewById, and the adapters
	 * must exist before setupListeners selects items by text. refreshScreen attaches its watchers
	 * only after setupListeners and loadData, so filling in the device values does not pass
	 * through them. restoreApnField runs once the watchers are in place, followed by the
	 * long-click wiring, the binding to AsystentPolaczenia and the registration of the "asystent"
	 * broadcast receiver.
	 */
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
		bindService(new Intent(this, AsystentPolaczenia.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(broadcastReceiver, new IntentFilter("asystent"));
	}
	
	
	/**
	 * Only shows rows, for the keys the device has; it never hides one.
	 */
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
        // The connection-type rows need both an EM connection and the Pulse Inputs Status key.
        if ("EM".equals(getIntent().getStringExtra("DEVICE_INFO_GAS_CONN")) && hasInstallKey("Pulse Inputs Status")){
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
	
	
	/**
	 * Outside demo mode, restores the saved settings through hideProgress; a null mode does
	 * nothing.
	 */
	public void wartosciParametrow(View view){
		if (mode != null && !mode.equals("demo")) {
			hideProgress();
		}
	}


	/**
	 * Sets the layout that every later findViewById depends on.
	 */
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

	/**
	 * Text of the field that setPassword fills; writeClock sends it with the date.
	 */
	@Override
	protected String getProgramData() {
	
		return ((EditText) findViewById(R.id.etxtHasloMacR6EON)).getText().toString();
	}

	

	@Override

	protected void openSettingsScreen() {
		Intent intent = new Intent(this, UstawieniaMacR6Z0.class);
		startActivity(intent);
	}

	/**
	 * Toggles the extra-parameters section and flips enabled. Expanding first shows all four
	 * views, then hides the two hour rows again when auto-send is not ticked.
	 */
	@Override
	public void zwinRozwReszteParamImg(View view) {
		View descriptionLayoutView = findViewById(R.id.tabLayResztaParamMacR6EON);		
		View reportTableRow = findViewById(R.id.tabRowAutoWysylkaDanychMacR6EON);
		View reportNameRow = findViewById(R.id.tabRowNameMuliReportHourMacR6EON);
		View reportsHours = findViewById(R.id.tabRowMuliReportHourMacR6EON);
		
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

	/**
	 * Restores the screen from saved preferences. APN, NTP and server are set only when the saved
	 * text is non-empty and differs. Then come the schedule type (default "1") and its day or
	 * interval, the hour unless the type is 4, the time option (default "1"), the password and the
	 * hour mask. A parsing error, such as a non-numeric saved value, shows an error dialog and
	 * skips the rest.
	 */
	@Override
	protected void hideProgress() {
		try {
			setApnText(preferences.getString("apnMacR6EON", ""));
			setServerNtpTextIfChanged(preferences.getString("ntpserwMacR6EON", ""));
			setServerAddress(preferences.getString("serwdanychMacR6EON", ""));		
			setHarmonogram(Byte.valueOf(preferences.getString("harmustMacR6EON", "1")));
			int harmonogramPos = ((Spinner) findViewById(R.id.spinHarmonogramMacR6EON))
					.getSelectedItemPosition();
			restoreSpinner(harmonogramPos);		
			if (harmonogramPos != 4) {				
				setHourAndSelectEnd(preferences.getString("godzwysMacR6EON", ""));
			}
			setTimeSyncOption(Byte.valueOf(preferences.getString(
					"opcjaczasMacR6EON", "1")).byteValue());
			setPassword(preferences.getString("hasloMacR6EON", "4096"));

			// An empty saved mask becomes "0", because Integer.valueOf("") would throw.
			String czasRap = preferences.getString("autogodzrapMacR6EON", "0");
			if (czasRap == null) {
				czasRap = "0";
			}
			if (czasRap.equals("")) {
				czasRap = "0";
			}
			setMultiReportHours(Integer.valueOf(czasRap));
			// The hour rows stay hidden while auto-send is off; with it on, their visibility
			// depends on enabled.
			if (getAutoSendFlag() == 0) {
				((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
				((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
			} else {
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

	/**
	 * Reads the device values again on a background thread and refreshes the screen afterwards.
	 * doInBackground returns "OK" or "ERROR". onPostExecute, on the UI thread, refills the views,
	 * resets icons and tags, closes the progress dialog and reports the outcome. In demo mode
	 * nothing is read and "OK" is reported.
	 */
	public class RefreshValuesTask extends AsyncTask {

		protected String refreshValues(String[]... refValues) {
			String result = "OK";
			if (!mode.equals("demo")) {
				try {
					// A failure in this read, or in assignValues, sets the result to "ERROR"; the
					// version value itself is only logged.
					Log.d("Refres Values", "Read DP ver.: " + DialogHelper.gm2Connection.readParameter("DP Ver").getString() + " OK; " );
				
					// refValues[0] is the keyNames array passed by odswiezWartosciParametrow.
					BluetoothConnectActivity.deviceSession.assignValues(null, refValues[0]);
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
			return refreshValues((String[][]) params);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			showRefreshResult((String) result);
		}

		protected void showRefreshResult(String RefreshResult) {
			// setupViews runs after the refill, so the icons and tags end in their plain state
			// whatever the refill triggered.
			setupListeners();
			setupViews();
			alertDialog.dismiss();
			if (RefreshResult.equals("OK"))
				DialogHelper.showMessageNoButtons(
						getString(R.string.refresh_data_result_OK), EkranProgramMacR6Z0.this);
			else
				DialogHelper.showMessageNoButtons(
						getString(R.string.refresh_data_result_ERROR), EkranProgramMacR6Z0.this);
		}
	}
	
	/**
	 * Options menu. Item indices come from the selectOpcjeMacR6EON array, and the switch handles
	 * them out of numeric order.
	 */
	@SuppressLint("ValidFragment")
	public class OptionsDialogFragment extends android.support.v4.app.DialogFragment {
	
		int selectedopcjeChoice=-1;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder selectBuilder = new AlertDialog.Builder(getActivity());
			selectBuilder.setTitle(R.string.opcje);
			selectBuilder.setItems(R.array.selectOpcjeMacR6EON,		
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface,
						int itemSelected) {
					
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
						
					// Toggles location updates. The first tap creates the GPS service, unless GPS
					// is off, in which case the settings dialog is shown and the reference is
					// dropped. The next tap stops the updates and drops the reference.
					case 2:
						// Toggles GPS location updates
						if (exitListener==null) {
							exitListener = new GpsLocationService(
									EkranProgramMacR6Z0.this);
							exitListener.setActivity(EkranProgramMacR6Z0.this);
							if (!exitListener.isGpsEnabled()) {
								exitListener.showGpsSettingsDialog();							
								exitListener = null;
								break;
							} 
							Toast.makeText(getApplicationContext(), getString(R.string.gps_enable), Toast.LENGTH_LONG).show();
						}	else {
							
							exitListener.stopLocationUpdates();
							exitListener = null;							
							
							Toast.makeText(getApplicationContext(), getString(R.string.gps_disable), Toast.LENGTH_LONG).show();
						}						
						
						
						break;
					// Writes only the clock; see saveConfiguration.
					case 3:
						try {
							saveConfiguration();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						break;

					case 5:
						showApnDialog();
						break;

					// Limit OC is offered only when the DEVICE_INFO_OC extra is "OC" and the
					// device has the Limit OC key.
					case 6:
						String operator = getIntent().getStringExtra(
								"DEVICE_INFO_OC");
						if (operator != null && operator.equals("OC")
								&& hasInstallKey("Limit OC")) {
							showLimitOcDialog();
						} else {
							DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable),
									EkranProgramMacR6Z0.this);
						}
						break;

					case 7:
						
							if (hasInstallKey("Report Repeat Cycle")) {
								showReportRepeatCycleDialog();							
							} else {
								DialogHelper.showMessageNoButtons(
										getString(R.string.configuration_unavailable),										
										EkranProgramMacR6Z0.this);
							}						
												
						break;

					case 8:								
							
							if (hasInstallKey("Report Repeat Number")) {
								showReportRepeatNumberDialog();	
							} else {
								DialogHelper.showMessageNoButtons(
										getString(R.string.configuration_unavailable),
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
							
							dismiss();		
						}
					});

			return selectBuilder.create();	
		}	
	}	
}
