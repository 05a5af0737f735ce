/*
 * Runs the programming screen for one device type. It fills form fields from parameter records
 * held in a device session, tracks which fields the user edited, and marks the matching session
 * keys as enabled before programming starts. startSetupMode fixes the call order (layout,
 * adapters, data, session bindings, edit listeners), and later steps depend on it: loadSchedules,
 * for example, needs the radioButtonIds that loadData assigns. A field counts as edited when its
 * icon's tag holds the id of its "_mod" drawable as text; programParameters and
 * selectChangedParameters read these tags, and finishProgress and resetImages clear them. Eight
 * send schedules live in parallel arrays indexed by row 0–7, are edited through the inner
 * listeners, and are turned into hex strings by setDefaultSchedules; the registered value sources
 * read those strings when the parameters are written.
 */
package com.renterio.konfiguratorRejestratory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.FloatRangeInputFilter;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.TextChangeWatcher;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fills in the template methods of ProgrammingActivity, such as clearDevice, readAll, loadData,
 * refreshScreen and finishProgress. Fields such as mode, preferences, decimalSeparator,
 * programmingIncomplete, exitListener, receivedData and extraData are used here but declared
 * outside this class.
 */
public class EkranProgramMacR6SMART extends ProgrammingActivity
    implements CoordinateListener, ProgramListener {

  /**
   * Session key under which writeClock registers its clock-writing task. programParameters
   * disables the same key by its literal text "Work Mode", so the two spellings must stay equal.
   */
  protected static final String workModeKey = "Work Mode";

  /**
   * Wagi impulsu gazomierza wg pozycji w spinnerze (pozycja 0 jest pomijana)
   */
  public static final long[] impulseWeightValues = { 1000L, 100L, 10L };
  /**
   * Values written for "Pulse Inputs Status" by spinner position: position 0 writes 2 and position
   * 1 writes 3. showPulseType maps 2 back to position 0 and 3 back to position 1, so both values
   * survive a write followed by a reload.
   */
  public static final byte[] pulseTypeValues = { 2, 3 };

  /**
   * Dialog shown while a refresh runs. odswiezWartosciParametrow assigns it and
   * RefreshValuesTask.showRefreshResult dismisses it.
   */
  AlertDialog refreshDialog;
  /**
   * The most recent refresh task. The dialog's cancel button cancels whichever task this field
   * holds at the moment of the click.
   */
  RefreshValuesTask refreshTask;
  /**
   * Created in setTitleFromIntent with the default locale's symbols; only its decimal separator is
   * taken from it.
   */
  protected DecimalFormat decimalFormat;
  /**
   * Listener on the schedule type spinner, created in setTitleFromIntent. It shows or hides the
   * hour, minute and day rows and updates scheduleTypes for the current row.
   */
  protected HarmonogramRowListener harmonogramRowListener;
  /**
   * Radio button ids for schedule rows 0–7, filled in loadData. loadSchedules, showScheduleRow and
   * HarmonogramRowListener index into it by row, so it must be set before any of them runs.
   */
  protected int[] radioButtonIds;
  /**
   * Starts as true so that the single call in setTitleFromIntent collapses the extra parameter
   * block; each later call to zwinRozwReszteParamImg flips it.
   */
  protected boolean restVisible = true;
  /**
   * Fixed user id that writeClock sends with every date and time write.
   */
  protected final String defaultUserId2 = "USER-000";
  /**
   * Per-row schedule string as it is written to the device. "FFFFFFFFFFFF0000" is the off pattern,
   * which scheduleTypeOf maps to type 1; loadSchedules resets every row to it before reading
   * stored values.
   */
  protected String[] scheduleData = new String[] {"FFFFFFFFFFFF0000", "FFFFFFFFFFFF0000", "FFFFFFFFFFFF0000", "FFFFFFFFFFFF0000",
      "FFFFFFFFFFFF0000", "FFFFFFFFFFFF0000", "FFFFFFFFFFFF0000", "FFFFFFFFFFFF0000"};
  /**
   * Per-row edit flag set by the schedule listeners. setDefaultSchedules rebuilds and enables only
   * flagged rows, and loadSchedules clears every flag.
   */
  protected boolean[] scheduleChanged = new boolean[] {false, false, false, false, false, false, false, false};
  /**
   * Hour text per row, in decimal, as typed or as loaded; it is converted to hex only in
   * setDefaultSchedules.
   */
  protected String[] scheduleHours = new String[] {"", "", "", "", "", "", "", ""};
  /**
   * Minute text per row, in decimal, as typed or as loaded; setDefaultSchedules treats empty text
   * as 0.
   */
  protected String[] scheduleMinutes = new String[] {"", "", "", "", "", "", "", ""};
  /**
   * Day type per row as a position of the day spinner. parseDayType gives 1 for a string ending in
   * "020511", 2 for one ending in "020512", and 0 otherwise.
   */
  protected int[] scheduleDayTypes = new int[] {0, 0, 0, 0, 0, 0, 0, 0};
  /**
   * Schedule type per row as a position of the type spinner. Type 0 is built from hour, minute and
   * day type, type 1 writes the off pattern, and type 2 leaves the row unwritten.
   */
  protected int[] scheduleTypes = new int[] {0, 0, 0, 0, 0, 0, 0, 0};
  /**
   * Session keys of the eight schedules. Index i here matches index i in the other schedule
   * arrays, the radio buttons and the row spinner.
   */
  protected String[] scheduleKeys = new String[] {"S Schedule 0", "S Schedule 1", "S Schedule 2", "S Schedule 3",
      "S Schedule 4", "S Schedule 5", "S Schedule 6", "S Schedule 7"};

  /**
   * Passes the main input views to ViewUtils.clearView. The connection type spinner is included
   * only when the intent extra DEVICE_INFO_GAS_CONN equals "EM", the same condition under which
   * setTitleFromIntent gives it an adapter.
   */
  @Override
  protected void clearDevice() {
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART, this);
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART, this);
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.etxtPINMacR6SMART, this);
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.spinReportHourMacR6SMART, this);
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.etxtZmHasloMacR6SMART, this);

    String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    if(gasConn != null && gasConn.equals("EM")) {
      ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART, this);
    }
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.etxtPbMacR6SMART, this);
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART, this);
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART, this);
    ViewUtils.clearView(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART, this);
  }

  /**
   * Routes long clicks to onLongClick, which opens the pressed view's context menu, and registers
   * views for context menus. Gas connection views are handled only when DEVICE_INFO_GAS_CONN is
   * present, and the connection type spinner only when it equals "EM".
   */
  @Override
  protected void readAll() {
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).setOnLongClickListener(this);
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART)).setOnLongClickListener(this);
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPINMacR6SMART)).setOnLongClickListener(this);
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinReportHourMacR6SMART)).setOnLongClickListener(this);
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtZmHasloMacR6SMART)).setOnLongClickListener(this);

    String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    if(gasConn != null) {
      if (gasConn.equals("EM")) {
        ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).setOnLongClickListener(this);
      }
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART)).setOnLongClickListener(this);
    }

    registerForContextMenu((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART));
    registerForContextMenu((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPINMacR6SMART));
    registerForContextMenu((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART));

    if(gasConn != null) {
      if (gasConn.equals("EM")) {
        registerForContextMenu((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART));
      }
      registerForContextMenu((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART));
    }

    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPbMacR6SMART)).setOnLongClickListener(this);
    registerForContextMenu((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART)).setOnLongClickListener(this);
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART)).setOnLongClickListener(this);
    registerForContextMenu((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART));
  }

  /**
   * Zapis aktualnego czasu telefonu do urzadzenia, z korekta wg opcji "Time Auto Change".
   */
  @Override
  protected void writeClock() throws ProtocolException {
    // Clears earlier selections, so only this clock task is pending when readAllParams checks
    // countEnabled.
    refreshState();
    // Registers a task under workModeKey, bound to the date text view. The time is taken inside
    // execute, so it reflects the moment the session runs the task, not the moment this method was
    // called.
    EkranPowitStart.deviceSession.addParamWithCallbacks(workModeKey, com.renterio.konfiguratorRejestratory.R.id.txtVDataMacR6SMART, null, new ResultTask() {

      @Override
      public void execute() throws ProtocolException {
        // Reads the device's Time Auto Change setting directly over the connection. If the read
        // returns null, the phone's local time is written unchanged.
        Parameter m3 = DialogHelper.gm2Connection.readParameter("Time Auto Change");
        Calendar cal = Calendar.getInstance();
        if (m3 != null) {
          byte value = m3.getByte();
          TimeZone tz = cal.getTimeZone();
          // Value 1 subtracts an hour while daylight saving time is in effect, so 14:30 in summer
          // is written as 13:30. Value 2 adds an hour outside daylight saving time, so 14:30 in
          // winter becomes 15:30. Any other value leaves the time as it is.
          switch (value) {
            case 1:
              if (tz.inDaylightTime(cal.getTime())) {
                cal.add(Calendar.HOUR_OF_DAY, -1);
              }
              break;
            case 2:
              if (!tz.inDaylightTime(cal.getTime())) {
                cal.add(Calendar.HOUR_OF_DAY, 1);
              }
              break;
            default:
              break;
          }
        }
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so January is sent as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The first argument is always 0. Minute, hour, day and month fit in a byte (at most 59,
        // 23, 31 and 12). The current-password text from getProgramData is sent with the fixed
        // user id.
        DialogHelper.gm2Connection.writeDateTime((byte) 0, (byte) minute, (byte) hour, (byte) day, (byte) month, year,
            defaultUserId2, getProgramData());
      }

      @Override
      public Object getResult() {
        // The task produces no result; writing the date and time is its whole effect.
        return null;
      }
    });
    // Enabling the key is what puts the task in the set the session runs. programParameters
    // disables "Work Mode" again for ordinary programming.
    EkranPowitStart.deviceSession.setParamEnabled(workModeKey, true);
  }

  @Override
  protected void programPhoneNumber() {
    refreshState();
  }

  /**
   * Builds every spinner adapter and input filter. It runs before loadData in startSetupMode
   * because loadData selects spinner items by text and by position. An exception goes to
   * DialogHelper.showErrorDialog and skips the rest of the block.
   */
  @Override
  protected void setTitleFromIntent() {
    try {
      super.setTitleFromIntent();
      decimalFormat = new DecimalFormat();
      decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols());
      decimalSeparator = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();

      // Each weight label from resources is passed through toLocalDecimal before the adapter is
      // built, so the labels use the separator set just above.
      String[] weights = getResources().getStringArray(com.renterio.konfiguratorRejestratory.R.array.SspinWagiImpGazom);
      for (int i = 0; i < weights.length; i++) {
        weights[i] = toLocalDecimal(weights[i]);
      }
      ArrayAdapter<String> weightAdapter = new ArrayAdapter<String>(this, com.renterio.konfiguratorRejestratory.R.layout.spinner_przycisk,
          com.renterio.konfiguratorRejestratory.R.id.tvSpinner, weights);
      weightAdapter.setDropDownViewResource(com.renterio.konfiguratorRejestratory.R.layout.spinner_wiersz);
      ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART)).setAdapter(weightAdapter);
      ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART)).setSelection(2);
      ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART)).setOnTouchListener(new View.OnTouchListener() {
        // Returning false lets the spinner handle the touch in its normal way.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          return false;
        }
      });

      String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
      if (gasConn != null && gasConn.equals("EM")) {
        // The connection type adapter is built only for "EM"; for other connections this spinner
        // has no adapter, and showPulseType and the Pulse Inputs Status value source are not
        // reached through the "EM" checks.
        String[] types = getResources().getStringArray(com.renterio.konfiguratorRejestratory.R.array.SspinTypPolaczeniaMacR6sms);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, com.renterio.konfiguratorRejestratory.R.layout.spinner_przycisk,
            com.renterio.konfiguratorRejestratory.R.id.tvSpinner, types);
        typeAdapter.setDropDownViewResource(com.renterio.konfiguratorRejestratory.R.layout.spinner_wiersz);
        ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).setAdapter(typeAdapter);
        ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).setSelection(1);
        ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent event) {
            return false;
          }
        });
      }

      // Labels run from "0" to "23", so a position equals the hour it shows. The "S Report Hour"
      // value source writes the position, and setHourSelection selects it back from the stored
      // byte.
      String[] hours = new String[24];
      for (int i = 0; i < hours.length; i++) {
        hours[i] = String.valueOf(i);
      }
      ArrayAdapter<String> hourAdapter = new ArrayAdapter<String>(this, com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_przycisk,
          com.renterio.konfiguratorRejestratory.R.id.tvSpinnerDodatkowe, hours);
      hourAdapter.setDropDownViewResource(com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_wiersz);
      ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinReportHourMacR6SMART)).setAdapter(hourAdapter);

      zwinRozwReszteParamImg(findViewById(com.renterio.konfiguratorRejestratory.R.id.imBtnRozwResztParamMacR6SMART));
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART))
          .setFilters(new InputFilter[] { new FloatRangeInputFilter(0.0F, 100.0F) });

      // Time option labels come from resources; setTimeSyncOption falls back to position 0 for
      // stored values beyond the length of this array.
      ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this, com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_przycisk,
          com.renterio.konfiguratorRejestratory.R.id.tvSpinnerDodatkowe,
          getResources().getStringArray(com.renterio.konfiguratorRejestratory.R.array.SspinOpcjaCzasMacR6SMART));
      timeAdapter.setDropDownViewResource(com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_wiersz);
      Spinner timeSpinner = (Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART);
      timeSpinner.setAdapter(timeAdapter);
      timeSpinner.setSelection(0);

      ((RadioGroup) findViewById(com.renterio.konfiguratorRejestratory.R.id.radioGroupHarmonogram))
          .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        // Maps the checked radio button to row 0–7 and selects that row in the schedule spinner;
        // HarmonogramSelectListener then loads the row into the editors. An unknown id returns
        // without changing anything.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          int position;
          switch (checkedId) {
            case com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg0MacR6SMART:
              position = 0;
              break;
            case com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg1MacR6SMART:
              position = 1;
              break;
            case com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg2MacR6SMART:
              position = 2;
              break;
            case com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg3MacR6SMART:
              position = 3;
              break;
            case com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg4MacR6SMART:
              position = 4;
              break;
            case com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg5MacR6SMART:
              position = 5;
              break;
            case com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg6MacR6SMART:
              position = 6;
              break;
            case com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg7MacR6SMART:
              position = 7;
              break;
            default:
              return;
          }
          ((Spinner) EkranProgramMacR6SMART.this.findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART)).setSelection(position);
        }
      });

      // Row spinner for the eight schedules. Its position is the row index that every schedule
      // listener reads.
      String[] schedules = getResources().getStringArray(com.renterio.konfiguratorRejestratory.R.array.SspinHarmMacR6Smart);
      ArrayAdapter<String> scheduleAdapter = new ArrayAdapter<String>(this, com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_przycisk,
          com.renterio.konfiguratorRejestratory.R.id.tvSpinnerDodatkowe, schedules);
      scheduleAdapter.setDropDownViewResource(com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_wiersz);
      ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART)).setAdapter(scheduleAdapter);
      ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART)).setSelection(0);

      // Type spinner whose position is stored in scheduleTypes: 0 for a set time, 1 for the off
      // pattern, 2 for leaving the row unwritten.
      ArrayAdapter<String> scheduleTypeAdapter = new ArrayAdapter<String>(this, com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_przycisk,
          com.renterio.konfiguratorRejestratory.R.id.tvSpinnerDodatkowe,
          getResources().getStringArray(com.renterio.konfiguratorRejestratory.R.array.SspinHarmonogramMacR6Smart));
      scheduleTypeAdapter.setDropDownViewResource(com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_wiersz);
      Spinner scheduleTypeSpinner = (Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramTypMacR6SMART);
      scheduleTypeSpinner.setAdapter(scheduleTypeAdapter);
      scheduleTypeSpinner.setSelection(0);
      // The listener receives the hour, minute and day rows, which it shows only while the
      // selected type is 0.
      harmonogramRowListener = new HarmonogramRowListener(this, com.renterio.konfiguratorRejestratory.R.id.tabRowHarmGodzMacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.tabRowHarmMinMacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.tabRowHarmDaneMacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramTypMacR6SMART,
          com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_mod);
      scheduleTypeSpinner.setOnItemSelectedListener(harmonogramRowListener);

      // Day type spinner; HarmonogramDataListener stores its position in scheduleDayTypes.
      String[] dayTypes = getResources().getStringArray(com.renterio.konfiguratorRejestratory.R.array.SspinHarmDaneMacR6Smart);
      ArrayAdapter<String> dayTypeAdapter = new ArrayAdapter<String>(this, com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_przycisk,
          com.renterio.konfiguratorRejestratory.R.id.tvSpinnerDodatkowe, dayTypes);
      dayTypeAdapter.setDropDownViewResource(com.renterio.konfiguratorRejestratory.R.layout.spinner_dodatkowe_wiersz);
      ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmDaneMacR6SMART)).setAdapter(dayTypeAdapter);
      ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmDaneMacR6SMART)).setSelection(0);

      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHarmMinMacR6SMART))
          .setFilters(new InputFilter[] { new FloatRangeInputFilter(0.0F, 59.0F) });
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHarmGodzMacR6SMART))
          .setFilters(new InputFilter[] { new FloatRangeInputFilter(0.0F, 23.0F) });
    } catch (Exception e) {
      // Any setup failure is reported in the error dialog and the rest of the setup is skipped.
      DialogHelper.showErrorDialog(e, this, 0);
    }
  }

  /**
   * Sprawdzenie pol i zaznaczenie parametrow do zaprogramowania.
   */
  @Override
  protected void programParameters() throws ProtocolException {
    // Set to false only by the phone number check below, just before it throws.
    parametersValid = true;
    // The value source for this key always supplies 1, so the parameter is written only when the
    // stored byte differs from 1.
    if (hasInstallKey("S Report Hour Type")) {
      if (BluetoothConnectActivity.deviceSession.getParamRecord("S Report Hour Type").getByte() != 1) {
        EkranPowitStart.deviceSession.setParamEnabled("S Report Hour Type", true);
      } else {
        EkranPowitStart.deviceSession.setParamEnabled("S Report Hour Type", false);
      }
    }
    // A number shorter than 11 characters stops programming with an error icon and an exception,
    // unless it is the "-----" placeholder or "0". The Tel Num value source turns "0" into eleven
    // zeros. An empty field fails too, because length 0 is under 11. Example: "48123456789" has 11
    // characters and passes; "4812345678" throws.
    if (ViewUtils.findEditText(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART, this).getText().length() < 11
        && !ViewUtils.findEditText(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART, this).getText().toString().equals("-----")
        && !ViewUtils.findEditText(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART, this).getText().toString().equals("0")) {
      ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART))
          .setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_blad);
      parametersValid = false;
      throw new ProtocolException(getString(com.renterio.konfiguratorRejestratory.R.string.nr_tel_za_krotki));
    }

    // Each of these blocks starts disabled and is enabled only when its row is visible and its
    // icon tag marks an edit.
    EkranPowitStart.deviceSession.setParamEnabled("S Report Hour", false);
    if (findViewById(com.renterio.konfiguratorRejestratory.R.id.tabRowReportHourMacR6SMART).getVisibility() == View.VISIBLE
        && ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportHourMacR6SMART)).getTag().toString()
        .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon_mod))) {
      EkranPowitStart.deviceSession.setParamEnabled("S Report Hour", true);
    }

    EkranPowitStart.deviceSession.setParamEnabled("S Report Day", false);
    if (findViewById(com.renterio.konfiguratorRejestratory.R.id.tabRowReportDayMacR6SMART).getVisibility() == View.VISIBLE
        && ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART)).getTag().toString()
        .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon_mod))) {
      // Days 1–31 are accepted. "32" or non-numeric text puts the stored device value back into
      // the field and resets the icon, so the rejected text is not written.
      String dayText = ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtReportDayMacR6SMART));
      try {
        int day = Integer.parseInt(dayText);
        if (day >= 1 && day <= 31) {
          EkranPowitStart.deviceSession.setParamEnabled("S Report Day", true);
        } else {
          ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtReportDayMacR6SMART))
              .setText(Integer.toString(BluetoothConnectActivity.deviceSession.getParamRecord("S Report Day").getByte()));
          ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART))
              .setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon);
        }
      } catch (Exception e) {
        // Reached when the text is not an integer; the stored value is restored in the same way as
        // for an out-of-range day.
        EkranPowitStart.deviceSession.setParamEnabled("S Report Day", false);
        ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtReportDayMacR6SMART))
            .setText(Integer.toString(BluetoothConnectActivity.deviceSession.getParamRecord("S Report Day").getByte()));
        ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART))
            .setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon);
      }
    }

    // PB follows the same rule: visible row and edited icon.
    EkranPowitStart.deviceSession.setParamEnabled("PB", false);
    if (findViewById(com.renterio.konfiguratorRejestratory.R.id.tabRowPbMacR6SMART).getVisibility() == View.VISIBLE
        && ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPbMacR6SMART)).getTag().toString()
        .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_mod))) {
      EkranPowitStart.deviceSession.setParamEnabled("PB", true);
    }
    // Work Mode and Serv Menu start disabled. selectChangedParameters enables Serv Menu again when
    // the counter or any other parameter is to be written.
    EkranPowitStart.deviceSession.setParamEnabled("Work Mode", false);
    EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", false);
    // Any text in the new-password field causes it to be written; onProgrammingDone later stores
    // the same text locally.
    if (!ViewUtils.findEditText(com.renterio.konfiguratorRejestratory.R.id.etxtZmHasloMacR6SMART, this).getText().toString().equals("")) {
      EkranPowitStart.deviceSession.setParamEnabled("GM Pass", true);
    } else {
      EkranPowitStart.deviceSession.setParamEnabled("GM Pass", false);
    }
    // Handles the remaining fields and the schedules; it also decides Serv Menu, the SMS report
    // timer and Install Key.
    selectChangedParameters();
  }

  /**
   * Pobranie hasla.
   */
  protected String getPassword() {
    // Reads the new-password field, not the current-password field that getProgramData reads.
    return ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtZmHasloMacR6SMART)).getText().toString();
  }

  /**
   * Zapisanie hasla zarowno w opcjach jak i w ustawieniach.
   */
  protected void savePassword() {
    // Stores the new password under "haslomacr6smart", which hideProgress reads back with "4096"
    // as the default. commit writes synchronously.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("haslomacr6smart", getPassword());
    editor.commit();
    // Copies the new password into the current-password field; getProgramData sends that text with
    // later clock writes.
    setPassword(getPassword());
    // Clears the new-password field, so a later onProgrammingDone finds it empty and does not
    // save again.
    showMessage("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditZmHasloMacR6SMART))
        .setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.haslo_caly_button_zapis);
  }

  /**
   * Rebuilds the in-memory schedule state from the session. Every row starts as the off pattern
   * and is replaced by its stored string when the install key lists that row's key. Needs
   * radioButtonIds, so it can run only after loadData has set it.
   */
  protected void loadSchedules() {
    for(int i = 0; i < scheduleChanged.length; i++) {
      scheduleChanged[i] = false;
      scheduleData[i] = "FFFFFFFFFFFF0000";
    }
    // All reads share one try block, so the first failure skips the remaining rows; rows not
    // reached keep the off pattern.
    try {
      if(hasInstallKey(scheduleKeys[0])) {
        scheduleData[0] = BluetoothConnectActivity.deviceSession.getParamRecord(scheduleKeys[0]).getString();
      }
      if(hasInstallKey(scheduleKeys[1])) {
        scheduleData[1] = BluetoothConnectActivity.deviceSession.getParamRecord(scheduleKeys[1]).getString();
      }
      if(hasInstallKey(scheduleKeys[2])) {
        scheduleData[2] = BluetoothConnectActivity.deviceSession.getParamRecord(scheduleKeys[2]).getString();
      }
      if(hasInstallKey(scheduleKeys[3])) {
        scheduleData[3] = BluetoothConnectActivity.deviceSession.getParamRecord(scheduleKeys[3]).getString();
      }
      if(hasInstallKey(scheduleKeys[4])) {
        scheduleData[4] = BluetoothConnectActivity.deviceSession.getParamRecord(scheduleKeys[4]).getString();
      }
      if(hasInstallKey(scheduleKeys[5])) {
        scheduleData[5] = BluetoothConnectActivity.deviceSession.getParamRecord(scheduleKeys[5]).getString();
      }
      if(hasInstallKey(scheduleKeys[6])) {
        scheduleData[6] = BluetoothConnectActivity.deviceSession.getParamRecord(scheduleKeys[6]).getString();
      }
      if(hasInstallKey(scheduleKeys[7])) {
        scheduleData[7] = BluetoothConnectActivity.deviceSession.getParamRecord(scheduleKeys[7]).getString();
      }
    } catch(Exception e) {
    }

    // Derives type, hour, minute and day type for each row. Example: "FFFFFFFF071e01020511" gives
    // type 0, hour 7, minute 30 and day type 1. The off pattern gives type 1, hour 255, minute 255
    // and day type 0.
    for(int increment = 0; increment < scheduleChanged.length; increment++) {
      scheduleTypes[increment] = scheduleTypeOf(scheduleData[increment]);
      RadioButton button;
      // Type 1 rows get the off background and all others the on background.
      // HarmonogramRowListener applies the same rule when the type is edited.
      if(scheduleTypes[increment] == 1) {
        button = (RadioButton)findViewById(radioButtonIds[increment]);
        button.setBackgroundResource(com.renterio.konfiguratorRejestratory.R.drawable.chkbtnharmonogramoff);
      } else {
        button = (RadioButton)findViewById(radioButtonIds[increment]);
        button.setBackgroundResource(com.renterio.konfiguratorRejestratory.R.drawable.chkbtnharmonogramon);
      }
      int hour = parseHour(scheduleData[increment]);
      scheduleHours[increment] = Integer.toString(hour);
      int minute = parseMinute(scheduleData[increment]);
      scheduleMinutes[increment] = Integer.toString(minute);
      int dayType = parseDayType(scheduleData[increment]);
      scheduleDayTypes[increment] = dayType;
    }
  }

  /**
   * Skladanie danych zmienionych harmonogramow: "FFFFFFFF" + godzina i minuta (hex) + "01" + kod typu dnia.
   */
  protected void setDefaultSchedules() {
    // Local buffers for the two-digit hex hour and minute of each row.
    String[] hours = {"", "", "", "", "", "", "", ""};
    String[] minutes = {"", "", "", "", "", "", "", ""};
    for(int i = 0; i < scheduleChanged.length; i++) {
      // Rows without an edit flag are disabled in the else branch, so only edited rows reach the
      // device.
      if(scheduleChanged[i]) {
        switch(scheduleTypes[i]) {
          case 0:
            try {
              hours[i] = scheduleHours[i];
              minutes[i] = scheduleMinutes[i];
              // Empty hour or minute text counts as 0.
              if(hours[i].length() == 0) {
                hours[i] = "00";
              }
              if(minutes[i].length() == 0) {
                minutes[i] = "00";
              }

              // Converts decimal text to lowercase hex: "23" becomes "17" and "59" becomes "3b".
              // With input inside the 0–23 and 0–59 ranges given to the field filters, the result
              // fits in two digits.
              hours[i] = Integer.toString(Integer.parseInt(hours[i]), 16);
              minutes[i] = Integer.toString(Integer.parseInt(minutes[i]), 16);

              if(hours[i].length() == 0) {
                hours[i] = "00";
              }
              if(minutes[i].length() == 0) {
                minutes[i] = "00";
              }

              // Pads single hex digits to two, so 9 becomes "09".
              if(hours[i].length() == 1) {
                hours[i] = "0" + hours[i];
              }
              if(minutes[i].length() == 1) {
                minutes[i] = "0" + minutes[i];
              }
            } catch(Exception ex) {
              // Text that is not an integer, such as "1.5", disables the row and leaves its stored
              // string unchanged; break leaves the switch.
              EkranPowitStart.deviceSession.setParamEnabled(scheduleKeys[i], false);
              break;
            }

            // Example: hour 7, minute 30 and day type 1 build "FFFFFFFF071e01020511". Any day type
            // other than 1 gets "020512", which parseDayType reads back as 2.
            scheduleData[i] = "FFFFFFFF";
            scheduleData[i] += hours[i];
            scheduleData[i] += minutes[i];
            scheduleData[i] += "01";
            if(scheduleDayTypes[i] == 1) {
              scheduleData[i] += "020511";
            } else {
              scheduleData[i] += "020512";
            }
            EkranPowitStart.deviceSession.setParamEnabled(scheduleKeys[i], true);
            break;
          // Type 1 replaces the row with the off pattern and writes it.
          case 1:
            scheduleData[i] = "FFFFFFFFFFFF0000";
            EkranPowitStart.deviceSession.setParamEnabled(scheduleKeys[i], true);
            break;
          // Type 2 is never written, so the row keeps whatever the device already holds.
          case 2:
            EkranPowitStart.deviceSession.setParamEnabled(scheduleKeys[i], false);
            break;
          default:
            break;
        }
      } else {
        EkranPowitStart.deviceSession.setParamEnabled(scheduleKeys[i], false);
      }
    }
  }

  /**
   * Zaznaczenie do zaprogramowania parametrow zmienionych na ekranie.
   */
  protected void selectChangedParameters() {
    // Disabled first; it is enabled again at the end only if some other parameter is to be
    // written.
    EkranPowitStart.deviceSession.setParamEnabled("S Sms Report Timer", false);
    // The counter is written when its icon marks an edit, the field is not empty, and the text
    // differs from the field tag. RestoreValueFocusListener sets that tag to the value seen on
    // first focus. Typing a new value and then restoring the original therefore writes nothing and
    // resets the icon.
    if (((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART)).getTag().toString()
        .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.licznik_gazomierza_caly_buttom_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).equals("")) {
      if (ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART))
          .equals(((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).getTag().toString())) {
        EkranPowitStart.deviceSession.setParamEnabled("V", false);
        ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART))
            .setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.licznik_gazomierza_caly_button);
      } else {
        EkranPowitStart.deviceSession.setParamEnabled("V", true);
        // Writing the counter also enables Serv Menu.
        EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", true);
      }
    } else {
      EkranPowitStart.deviceSession.setParamEnabled("V", false);
    }

    // The impulse weight is written when its icon marks an edit and the spinner shows text; the
    // value comes from impulseWeightValues.
    if (((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVWagaImpGazomMacR6SMART)).getTag().toString()
        .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.waga_impulsu_gazomierza_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART)).equals("")) {
      EkranPowitStart.deviceSession.setParamEnabled("imp LF", true);
    } else {
      EkranPowitStart.deviceSession.setParamEnabled("imp LF", false);
    }

    String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    if (gasConn != null && gasConn.equals("EM")) {
      // The connection type is written only for "EM" connections, and not while the spinner shows
      // the "----------" text.
      if (((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgTypPolaczeniaMacR6SMART)).getTag().toString()
          .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button_mod))
          && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).equals("")
          && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).equals("----------")) {
        EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", true);
      } else {
        EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
      }
    }

    if (((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPINMacR6SMART)).getTag().toString()
        .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.pin_caly_button_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPINMacR6SMART)).equals("")) {
      EkranPowitStart.deviceSession.setParamEnabled("PIN", true);
    } else {
      EkranPowitStart.deviceSession.setParamEnabled("PIN", false);
    }

    // Flowmeter On/Off is never written from this screen, even when the install key lists it.
    if (hasInstallKey("Flowmeter On/Off")) {
      EkranPowitStart.deviceSession.setParamEnabled("Flowmeter On/Off", false);
    }

    if (hasInstallKey("Gasmeter S/N")) {
      if (((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVNrSerGazMacR6SMART)).getTag().toString()
          .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button_mod))
          && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART)).equals("")) {
        EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", true);
      } else {
        EkranPowitStart.deviceSession.setParamEnabled("Gasmeter S/N", false);
      }
    }

    // The "-----" placeholder set by DashFocusListener counts as no number, so the phone number is
    // not written.
    if (((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART)).getTag().toString()
        .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART)).equals("")
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART)).equals("-----")) {
      EkranPowitStart.deviceSession.setParamEnabled("Tel Num", true);
    } else {
      EkranPowitStart.deviceSession.setParamEnabled("Tel Num", false);
    }

    // The heat value follows the counter's rule: unchanged text compared with its tag writes
    // nothing and resets the icon.
    if (hasInstallKey("Hs")) {
      if (((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART)).getTag().toString()
          .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.cieplo_spalania_mod))
          && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART)).equals("")) {
        if (ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART))
            .equals(((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART)).getTag().toString())) {
          EkranPowitStart.deviceSession.setParamEnabled("Hs", false);
          ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART))
              .setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.cieplo_spalania);
        } else {
          EkranPowitStart.deviceSession.setParamEnabled("Hs", true);
        }
      } else {
        EkranPowitStart.deviceSession.setParamEnabled("Hs", false);
      }
    }

    // Time Auto Change writes the selected spinner position.
    if (((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditOpcjaCzasMacR6SMART)).getTag().toString()
        .equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.opcja_synchronizacji_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART)).equals("")) {
      EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", true);
    } else {
      EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", false);
    }

    // Runs after all single fields so that countEnabled below also counts the schedule keys.
    setDefaultSchedules();
    // Serv Menu (value 5) and the SMS report timer (value 30) are written only when at least one
    // other parameter is enabled. The timer is skipped when the device already holds 30.
    if (EkranPowitStart.deviceSession.countEnabled() != 0) {
      EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", true);
      if (hasInstallKey("S Sms Report Timer")) {
        if (BluetoothConnectActivity.deviceSession.getParamRecord("S Sms Report Timer").getByte() != 30) {
          EkranPowitStart.deviceSession.setParamEnabled("S Sms Report Timer", true);
        } else {
          EkranPowitStart.deviceSession.setParamEnabled("S Sms Report Timer", false);
        }
      }
    }
    // Install Key is always left out of ordinary programming; setOption enables it on its own
    // path.
    if (hasInstallKey("Install Key")) {
      BluetoothConnectActivity.deviceSession.setParamEnabled("Install Key", false);
    }
  }

  /**
   * Every method that queues a separate write calls this first.
   */
  protected void refreshState() {
    hideWelcomeScreen();
  }

  /**
   * Collects up to five status lines from session records. A missing record leaves its entry null
   * in the array passed to the info dialog, and any exception is only printed.
   */
  public void showIdentification() {
    try {
      String identString = getIntent().getStringExtra("ID");

      String batterLvlStr = null;
      Parameter batterLvlParam = BluetoothConnectActivity.deviceSession.getParamRecord("Battery Lvl");
      if(batterLvlParam != null) {
        batterLvlStr = "Battery levl: " + batterLvlParam.getString();
      }

      String csqStr = null;
      Parameter csqParam = BluetoothConnectActivity.deviceSession.getParamRecord("CSQ");
      if(csqParam != null) {
        csqStr = "CSQ: " + csqParam.getString();
      }

      String timeDateStr = null;
      Parameter timeDateParam = BluetoothConnectActivity.deviceSession.getParamRecord("Date/Time");
      if(timeDateParam != null) {
        timeDateStr = "Date/Time: " + timeDateParam.getString();
      }

      String ssnStr = null;
      Parameter ssnParam = BluetoothConnectActivity.deviceSession.getParamRecord("S SSN");
      if(ssnParam != null) {
        ssnStr = "SSN: " + ssnParam.getString();
      }

      String moduleTempStr = null;
      Parameter moduleTempParam = BluetoothConnectActivity.deviceSession.getParamRecord("Modem Temp.");
      if(moduleTempParam != null) {
        // The temperature is read as an integer and shown with a degree Celsius sign.
        moduleTempStr = "Modem Temp.: " + moduleTempParam.getInt() + " \u00b0C ";
      }

      String[] messages = new String[] {batterLvlStr, csqStr, timeDateStr, ssnStr, moduleTempStr};
      DialogHelper.showInfoDialog(getString(com.renterio.konfiguratorRejestratory.R.string.identyfikator),
          identString == null ? null : identString, messages, this, this);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void showSerialNumber() {
    try {
      // If the record is null this call throws, the exception is swallowed, and no dialog appears.
      String sn = BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString();
      DialogHelper.showPasswordDialog(sn, this, this);
    } catch(Exception e) {
    }
  }

  /**
   * Odpowiedzialnosc za kasowanie pamieci.
   */
  public void unlockService() {
    // The erase dialog is told whether the install key lists "Install Key"; the message text is
    // the same in both cases.
    String eraseMsg;
    boolean withInstallKey;
    if(hasInstallKey("Install Key")) {
      eraseMsg = getString(com.renterio.konfiguratorRejestratory.R.string.kasowanie);
      withInstallKey = true;
    } else {
      eraseMsg = getString(com.renterio.konfiguratorRejestratory.R.string.kasowanie);
      withInstallKey = false;
    }
    DialogHelper.showEraseDialog(eraseMsg, withInstallKey, this, this);
  }

  /**
   * Queues the clock write and starts a programming thread; in demo mode nothing happens. If no
   * parameter ended up enabled, the no-parameters message is shown instead.
   */
  public void readAllParams() throws ProtocolException {
    if(!mode.equals("demo")) {
      writeClock();
      if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
        ProgrammingThread progThread = new ProgrammingThread();
        progThread.start();
      } else {
        DialogHelper.showMessageNoButtons(getString(com.renterio.konfiguratorRejestratory.R.string.brak_parametrow), this);
      }
    }
  }

  /**
   * Puts every icon back to its unedited drawable and clears the image and EditText tags, so no
   * field counts as edited and RestoreValueFocusListener stores fresh values. Called after a
   * refresh, once loadData has reloaded the fields.
   */
  protected void resetImages() {
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.licznik_gazomierza_caly_button);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVWagaImpGazomMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.waga_impulsu_gazomierza);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVWagaImpGazomMacR6SMART)).setTag("");

    String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    if(gasConn != null) {
      if(gasConn.equals("EM")) {
        ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgTypPolaczeniaMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button);
        ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgTypPolaczeniaMacR6SMART)).setTag("");
      }
      ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVNrSerGazMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button);
      ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVNrSerGazMacR6SMART)).setTag("");
    }

    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPINMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pin_caly_button);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPINMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportHourMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportHourMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPbMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPbMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART)).setTag("");
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).setTag("");
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART)).setTag("");
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.cieplo_spalania);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditOpcjaCzasMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.opcja_synchronizacji);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditOpcjaCzasMacR6SMART)).setTag("");
    //Harmonogram
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.harmonogram_wysylki_danych);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramTypMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramTypMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmGodzMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmGodzMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmMinMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmMinMacR6SMART)).setTag("");
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmDaneMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe);
    ((ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmDaneMacR6SMART)).setTag("");
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART)).setTag("");
    // Reloading the schedules discards unsaved schedule edits and clears their flags; row 0 is
    // then shown.
    loadSchedules();
    showScheduleRow(0, false);
  }

  @Override
  protected void writeSetting(byte command) {
  }

  @Override
  protected void programWithParams(byte code, String first, String second, String third, String fourth) {
  }

  /**
   * Queues the erase or install key writes through setOption and starts programming, following the
   * same pattern as readAllParams. A ProtocolException is only printed.
   */
  @Override
  protected void setFlag(byte action, boolean callback) {
    if (!mode.equals("demo")) {
      try {
        setOption(action, callback);
        if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
          ProgrammingThread progThread = new ProgrammingThread();
          progThread.start();
        } else {
          DialogHelper.showMessageNoButtons(getString(com.renterio.konfiguratorRejestratory.R.string.brak_parametrow), this);
        }
      } catch (ProtocolException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCoordinates(double latitude, double longitude) {
  }

  /**
   * When the install key lists "Limit OC", registers it with the given version as its value and
   * enables it.
   */
  @Override
  public void setVersion(final float version) throws ProtocolException {
    refreshState();
    if(hasInstallKey("Limit OC")) {
      BluetoothConnectActivity.deviceSession.addParamWithCallback("Limit OC", -1, new ValueSource() {
        @Override public Object getValue() {return version;}
      });
      EkranPowitStart.deviceSession.setParamEnabled("Limit OC", true);
    }
  }

  /**
   * Loads row pos into the schedule editors and checks its radio button; a negative pos does
   * nothing. remainPosition true leaves the row spinner alone, which HarmonogramSelectListener
   * needs because it is itself responding to that spinner.
   */
  public void showScheduleRow(int pos, boolean remainPosition) {
    // The values shown here are the stored ones, so the schedule listeners fired by these setters
    // find no difference and flag nothing.
    if(pos >= 0) {
      if(!remainPosition) {
        ((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART)).setSelection(pos);
      }
      ((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramTypMacR6SMART)).setSelection(scheduleTypes[pos]);
      ((TextView)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHarmGodzMacR6SMART)).setText(scheduleHours[pos]);
      ((TextView)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHarmMinMacR6SMART)).setText(scheduleMinutes[pos]);
      ((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmDaneMacR6SMART)).setSelection(scheduleDayTypes[pos]);
      ((RadioButton)findViewById(radioButtonIds[pos])).setChecked(true);
    }
  }

  /**
   * Pokazywanie wagi impulsu gazomierza
   */
  protected void showImpulseWeight(long weight) {
    // Divides the stored weight by 1000, so 100 gives 0.1 and 10 gives 0.01, then appends the
    // per-impulse unit string.
    float weightM3 = weight / 1000.0F;
    String formatted = Parameter.formatFloat(Float.valueOf(weightM3)) + " " + getString(com.renterio.konfiguratorRejestratory.R.string.m3_na_imp);
    String weightString;
    // Only a stored weight of 1000000 reaches this branch. It takes the text of spinner item 1 and
    // replaces it with the formatted text when the second bytes of the two texts match.
    if(weightM3 == 1000.0F) {
      weightString = ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART)).getItemAtPosition(1).toString();
      byte[] formattedBytes = formatted.getBytes();
      byte[] itemBytes = weightString.getBytes();
      if(formattedBytes[1] == itemBytes[1]) {
        weightString = formatted;
      }
    } else {
      weightString = formatted;
    }
    // Selection is by matching text. The text therefore has to equal a spinner item exactly,
    // including the local decimal separator applied in setTitleFromIntent.
    ViewUtils.selectSpinnerItem((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART), weightString);
  }

  public void onSpinnerSelected(AdapterView<?> parent, View v, int position, long id) {
  }

  /**
   * Ustawienie daty i czasu urzadzenia.
   */
  @Override
  protected void setDeviceTime(String value) {
    ((TextView) findViewById(com.renterio.konfiguratorRejestratory.R.id.txtVDataMacR6SMART)).setText(value);
  }

  /**
   * Every argument is ignored; outside demo mode only the no-parameters message is shown.
   */
  @Override
  public void sendLeakageAlarms(String info, String serialNr, String dpVersion, String programVersion, String gm2Version,
      String errorCode, String additionalInfo, int errorIBBCode, String imei, String imsi, String iccid,
      String currentGasMeterReading, String satelliteNr, String accuraccy, String CIILng, String antennaPower,
      String limitOCMin, String limitOCMax, String tcpIPAddres, String tcpIPAddresMO, String ipSw) {
    if (!mode.equals("demo")) {
      DialogHelper.showMessageNoButtons(getString(com.renterio.konfiguratorRejestratory.R.string.brak_parametrow), this);
    }
  }

  /**
   * Wybor typu polaczenia: 2 -> pozycja 0, 0/1/3 -> pozycja 1, pozostale -> pozycja 2.
   */
  protected void showPulseType(byte type) {
    // Example: a stored 3 selects position 1, 2 selects position 0, and 5 selects position 2. The
    // label is found by text in the same array the "EM" adapter was built from.
    int toIndex = 2;
    if (type != 3 && type != 0 && type != 1) {
      if (type == 2) {
        toIndex = 0;
      }
    } else {
      toIndex = 1;
    }
    ViewUtils.selectSpinnerItem((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART),
        getResources().getStringArray(com.renterio.konfiguratorRejestratory.R.array.SspinTypPolaczeniaMacR6sms)[toIndex]);
  }

  /**
   * Registers "Erasing" with the given value and enables it only when the value is positive, so 0
   * is registered but not written.
   */
  @Override
  public void setOption(final byte value, boolean installKey) throws ProtocolException {
    refreshState();
    if (hasInstallKey("Erasing")) {
      BluetoothConnectActivity.deviceSession.addParamWithCallback("Erasing", -1, new ValueSource() {
        @Override public Object getValue() {return value;}
      });
      if (value > 0) {
        EkranPowitStart.deviceSession.setParamEnabled("Erasing", true);
      } else {
        EkranPowitStart.deviceSession.setParamEnabled("Erasing", false);
      }
    }
    // The install key path fills "Install Key" with the "INSTALL" entry and data that CodecUtils
    // encodes from receivedData and extraData, then enables it.
    if (installKey) {
      BluetoothConnectActivity.deviceSession.updateParam("Install Key", -1, "INSTALL", CodecUtils.encode(receivedData, extraData), new ValueSource() {
        @Override public Object getValue() {return 0;}
      });
      EkranPowitStart.deviceSession.setParamEnabled("Install Key", true);
    }
  }

  /**
   * Writes into the new-password field; savePassword passes an empty string here.
   */
  @Override
  protected void showMessage(String fullMsg) {
    ((EditText)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtZmHasloMacR6SMART)).setText(fullMsg);
  }

  @Override
  public void stop() {
  }

  /**
   * The stored byte is used directly as a position, which equals the hour because the labels run
   * from 0 to 23.
   */
  protected void setHourSelection(byte selectedPos) {
    ((Spinner)(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinReportHourMacR6SMART))).setSelection(selectedPos);
  }

  @Override
  protected void showError(String error) {
  }

  protected void setReportDay(byte reportDay) {
    ((EditText)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtReportDayMacR6SMART)).setText(Byte.toString(reportDay));
  }

  /**
   * Disables Pulse Inputs Status for "EM" connections, then registers and enables Update APN with
   * the given text.
   */
  @Override
  protected void saveApnSettings(final String apn) throws ProtocolException {
    refreshState();
    String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    if (gasConn != null && gasConn.equals("EM")) {
      EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
    }
    BluetoothConnectActivity.deviceSession.addParamWithCallback("Update APN", -1, new ValueSource() {
      @Override public Object getValue() {return apn;}
    });
    EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);
  }

  protected void setTimeSyncOption(byte selectedPos) {
    // A stored value equal to or larger than the number of time option labels selects position 0.
    if (selectedPos < getResources().getStringArray(com.renterio.konfiguratorRejestratory.R.array.SspinOpcjaCzasMacR6SMART).length) {
      ((Spinner)(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART))).setSelection(selectedPos);
    } else {
      ((Spinner)(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART))).setSelection(0);
    }
  }

  @Override
  protected void displayStatus(String status) {
  }

  /**
   * The result code is ignored; outside demo mode the no-parameters message is shown.
   */
  @Override
  public void onDeviceError(int result) {
    if(!mode.equals("demo")) {
      DialogHelper.showMessageNoButtons(getString(com.renterio.konfiguratorRejestratory.R.string.brak_parametrow), this);
    }
  }

  @Override
  protected void setPassword(String value) {
    // Null or empty values leave the current-password field untouched, so an empty preference
    // cannot blank it.
    if(value != null && !value.equals("")) {
      ((EditText)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHasloMacR6SMART)).setText(value);
    }
  }

  /**
   * Sets the starting icon of each field through loadImageInto. The gas connection icons are set
   * only when the extra is present, matching the views that readAll and resetImages handle.
   */
  @Override
  protected void initViews() {
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.pasek_fioletowy_gorny,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVPasekFioletowyMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.licznik_gazomierza_caly_button,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.waga_impulsu_gazomierza,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVWagaImpGazomMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.pin_caly_button,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPINMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.pin_caly_button,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditZmHasloMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportHourMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPbMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART));
    String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    if (gasConn != null) {
      if (gasConn.equals("EM")) {
        loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button,
            (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgTypPolaczeniaMacR6SMART));
      }
      loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button,
          (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVNrSerGazMacR6SMART));
    }
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.cieplo_spalania,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.opcja_synchronizacji,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditOpcjaCzasMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.harmonogram_wysylki_danych,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramTypMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmGodzMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmMinMacR6SMART));
    loadImageInto(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe,
        (ImageView) findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmDaneMacR6SMART));
  }

  protected void setDeviceType(String value) {
    ((TextView) findViewById(com.renterio.konfiguratorRejestratory.R.id.txtVTypUrzMacR6SMART)).setText(value);
  }

  /**
   * Fills the fields from the session's parameter records. An exception stops the load at that
   * point and goes to the error dialog; later steps, including radioButtonIds and the schedules,
   * are then skipped.
   */
  @Override
  protected void loadData() {
    try {
      setDeviceType(getIntent().getStringExtra("TYP_URZ"));
      setSerialNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Serial Number").getString());
      setDeviceTime(BluetoothConnectActivity.deviceSession.getParamRecord("Date/Time").getString());
      setCounterText(BluetoothConnectActivity.deviceSession.getParamRecord("V").formatValue(2));
      // The stored weight is shown as text and selected by matching that text, so the adapter from
      // setTitleFromIntent must already be in place.
      showImpulseWeight(BluetoothConnectActivity.deviceSession.getParamRecord("imp LF").getLong());
      if(hasInstallKey("Pulse Inputs Status")) {
        showPulseType(BluetoothConnectActivity.deviceSession.getParamRecord("Pulse Inputs Status").getByte());
      }
      // Selects the report hour by using the stored byte as a spinner position.
      setHourSelection(BluetoothConnectActivity.deviceSession.getParamRecord("S Report Hour").getByte());
      setReportDay(BluetoothConnectActivity.deviceSession.getParamRecord("S Report Day").getByte());
      setPbNumber(BluetoothConnectActivity.deviceSession.getParamRecord("PB").getString());
      setPhoneNumber(BluetoothConnectActivity.deviceSession.getParamRecord("Tel Num").getString());
      // Optional parameters are read only when the install key lists them. Otherwise getParamRecord
      // might have no value, and the whole load would end in the error dialog.
      if(hasInstallKey("Gasmeter S/N")) {
        setGasmeterSerial(BluetoothConnectActivity.deviceSession.getParamRecord("Gasmeter S/N").getString());
      }
      if(hasInstallKey("Hs")) {
        setHeatValue(BluetoothConnectActivity.deviceSession.getParamRecord("Hs").getString());
      }
      setTimeSyncOption(BluetoothConnectActivity.deviceSession.getParamRecord("Time Auto Change").getByte());

      // Assigned before loadSchedules below, which indexes it while setting radio backgrounds.
      radioButtonIds = new int[] {
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg0MacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg1MacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg2MacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg3MacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg4MacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg5MacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg6MacR6SMART,
          com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramImg7MacR6SMART};
      loadSchedules();
      showScheduleRow(0, false);
    } catch(Exception e) {
      DialogHelper.showErrorDialog(e, this, 0);
    }
  }

  protected void setSerialNumber(String value) {
    if(getIntent().getStringExtra("") != null) {
      ((TextView) findViewById(com.renterio.konfiguratorRejestratory.R.id.txtVNrFabrMacR6SMART)).setText(getIntent().getStringExtra(""));
    }
  }

  @Override
  protected void setupListeners() {
    // Binds each session key to its view and, where given, to a ValueSource that is asked for the
    // value when it is written. Selection happens separately through setParamEnabled in
    // programParameters and selectChangedParameters.
    try {
      BluetoothConnectActivity.deviceSession.setActivity(this);
      if(hasInstallKey("S Sms Report Timer")) {
        // The timer value is always 30; selectChangedParameters skips the write when the device
        // already holds 30.
        BluetoothConnectActivity.deviceSession.addParamWithCallback("S Sms Report Timer", -1, new ValueSource() {
          @Override public Object getValue() {return 30;}
        });
      }

      BluetoothConnectActivity.deviceSession.addParamWithCallback("Serv Menu", -1, new ValueSource() {
        @Override public Object getValue() {return 5;}
      });

      BluetoothConnectActivity.deviceSession.addParamWithCallback("S Report Hour Type", -1, new ValueSource() {
        @Override public Object getValue() {return 1;}
      });

      // Writes the weight at the selected position minus one, so position 1 gives 1000 and
      // position 3 gives 10.
      BluetoothConnectActivity.deviceSession.addParamWithCallback("imp LF", com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART, new ValueSource() {
        @Override public Object getValue() {
          return EkranProgramMacR6SMART.impulseWeightValues[((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART)).getSelectedItemPosition() - 1];
        }
      });

      // Only "EM" connections get a connection type binding; its value comes from pulseTypeValues.
      if("EM".equals(getIntent().getStringExtra("DEVICE_INFO_GAS_CONN"))) {
        BluetoothConnectActivity.deviceSession.addParamWithCallback("Pulse Inputs Status", com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART, new ValueSource() {
          @Override public Object getValue() {
            return EkranProgramMacR6SMART.pulseTypeValues[((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).getSelectedItemPosition()];
          }
        });
      }

      // The value is the spinner position, which equals the hour shown.
      BluetoothConnectActivity.deviceSession.addParamWithCallback("S Report Hour", com.renterio.konfiguratorRejestratory.R.id.spinReportHourMacR6SMART, new ValueSource() {
        @Override public Object getValue() {
          return ViewUtils.getSpinnerPosition(com.renterio.konfiguratorRejestratory.R.id.spinReportHourMacR6SMART, EkranProgramMacR6SMART.this);
        }
      });
      // These registrations give only a view id and no ValueSource.
      BluetoothConnectActivity.deviceSession.addParamQuiet("S Report Day", com.renterio.konfiguratorRejestratory.R.id.etxtReportDayMacR6SMART);
      BluetoothConnectActivity.deviceSession.addParamQuiet("V", com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART);
      BluetoothConnectActivity.deviceSession.addParamQuiet("PIN", com.renterio.konfiguratorRejestratory.R.id.etxtPINMacR6SMART);
      BluetoothConnectActivity.deviceSession.addParamQuiet("GM Pass", com.renterio.konfiguratorRejestratory.R.id.etxtZmHasloMacR6SMART);
      BluetoothConnectActivity.deviceSession.addParamQuiet("PB", com.renterio.konfiguratorRejestratory.R.id.etxtPbMacR6SMART);

      // Optional keys are bound only when the install key lists them, the same check used by
      // loadData, refreshScreen and resetScreen.
      if(hasInstallKey("Gasmeter S/N")) {
        BluetoothConnectActivity.deviceSession.addParamQuiet("Gasmeter S/N", com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART);
      }
      if(hasInstallKey("Hs")) {
        BluetoothConnectActivity.deviceSession.addParamQuiet("Hs", com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART);
      }

      // The value is the spinner position, which setTimeSyncOption selects back from the stored
      // byte.
      BluetoothConnectActivity.deviceSession.addParamWithCallback("Time Auto Change", com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART, new ValueSource() {
        @Override public Object getValue() {
          return ((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART)).getSelectedItemPosition();
        }
      });

      // Each ValueSource reads its scheduleData element at write time, so the strings rebuilt by
      // setDefaultSchedules are the ones sent.
      BluetoothConnectActivity.deviceSession.addParamWithCallback(scheduleKeys[0], -1, new ValueSource() {
        @Override public Object getValue() {return scheduleData[0];}
      });
      BluetoothConnectActivity.deviceSession.addParamWithCallback(scheduleKeys[1], -1, new ValueSource() {
        @Override public Object getValue() {return scheduleData[1];}
      });
      BluetoothConnectActivity.deviceSession.addParamWithCallback(scheduleKeys[2], -1, new ValueSource() {
        @Override public Object getValue() {return scheduleData[2];}
      });
      BluetoothConnectActivity.deviceSession.addParamWithCallback(scheduleKeys[3], -1, new ValueSource() {
        @Override public Object getValue() {return scheduleData[3];}
      });
      BluetoothConnectActivity.deviceSession.addParamWithCallback(scheduleKeys[4], -1, new ValueSource() {
        @Override public Object getValue() {return scheduleData[4];}
      });
      BluetoothConnectActivity.deviceSession.addParamWithCallback(scheduleKeys[5], -1, new ValueSource() {
        @Override public Object getValue() {return scheduleData[5];}
      });
      BluetoothConnectActivity.deviceSession.addParamWithCallback(scheduleKeys[6], -1, new ValueSource() {
        @Override public Object getValue() {return scheduleData[6];}
      });
      BluetoothConnectActivity.deviceSession.addParamWithCallback(scheduleKeys[7], -1, new ValueSource() {
        @Override public Object getValue() {return scheduleData[7];}
      });

      // "0" oznacza brak numeru
      BluetoothConnectActivity.deviceSession.addParamWithCallback("Tel Num", com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART, new ValueSource() {
        @Override public Object getValue() {
          // "0" is sent as eleven zeros. Any other text is sent with a leading "+", the sign
          // setPhoneNumber removes for display: "+48123456789" is shown as "48123456789" and
          // written back unchanged.
          if(ViewUtils.findEditText(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART, EkranProgramMacR6SMART.this).getText().toString().equals("0")) {
            return "00000000000";
          }
          return "+" + ViewUtils.findEditText(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART, EkranProgramMacR6SMART.this).getText();
        }
      });

      // Registered with -1 in place of a view id; setOption later supplies its data.
      if(hasInstallKey("Install Key")) {
        BluetoothConnectActivity.deviceSession.addParamQuiet("Install Key", -1);
      }
    } catch(Exception e) {
      DialogHelper.showErrorDialog(e, this, 0);
    }
  }

  /**
   * Moves the cursor to the end of the new text.
   */
  protected void setCounterText(String count) {
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).setText(count);
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).setSelection(((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).getText().length());
  }

  @Override
  protected void onProgrammingDone() {
    // Runs savePassword on the UI thread because it changes views; runOnUiThread runs it at once
    // if the caller is already on that thread.
    if (((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtZmHasloMacR6SMART)).getText().length() > 0) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          EkranProgramMacR6SMART.this.savePassword();
        }
      });
    }
  }

  protected void setPhoneNumber(String phoneNumber) {
    if(phoneNumber != null && !phoneNumber.equals("")) {
      // Removes every "+" when the first character is one. Null or empty input leaves the field as
      // it was.
      String number = phoneNumber.charAt(0) == '+' ? phoneNumber.replace("+", "") : phoneNumber;
      ((EditText)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART)).setText(number);
    }
  }

  /**
   * Starts a background refresh of the parameter set for the device's DP_VERSION, behind a
   * non-cancelable dialog whose only button cancels the task. Does nothing in demo mode.
   */
  public void odswiezWartosciParametrow(View view) {
    if(!mode.equals("demo")) {
      // The float extra becomes text such as "2.5", or "0.0" when the extra is absent, and that
      // text picks the field list.
      String[] defaultParams = BluetoothConnectActivity.fieldsForDeviceType(Float.valueOf(getIntent().getFloatExtra("DP_VERSION", 0.0F)).toString());
      refreshTask = new RefreshValuesTask();
      AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
      builder.setTitle(getString(com.renterio.konfiguratorRejestratory.R.string.refresh_data));
      builder.setMessage(getString(com.renterio.konfiguratorRejestratory.R.string.reading_data))
          .setCancelable(false)
          .setNegativeButton(getString(com.renterio.konfiguratorRejestratory.R.string.anuluj),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // cancel(true) may interrupt the background read. A cancelled AsyncTask calls
                  // onCancelled instead of onPostExecute, so this button dismisses the dialog
                  // itself.
                  EkranProgramMacR6SMART.this.refreshTask.cancel(true);
                  dialog.cancel();
                }
              });
      // The task starts before refreshDialog is assigned. onPostExecute runs on the UI thread only
      // after this method returns, so the dialog exists by the time showRefreshResult dismisses
      // it.
      refreshTask.execute(new String[][] { defaultParams });
      refreshDialog = builder.create();
      refreshDialog.show();
    }
  }

  public void onClickEnableACL1(View view) {
  }

  @Override
  public boolean onLongClick(View v) {
    // Consumes the long click after opening the view's context menu.
    openContextMenu(v);
    return true;
  }

  /**
   * Ekran w trybie offline.
   */
  @Override
  protected void showDemoScreen() {
    try {
      // Offline mode appends " (Offline)" to the title from the intent and shows a sample counter
      // value.
      setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");
      EditText txt = (EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART);
      txt.setText("12345.6");
      txt.setSelection(txt.getText().length());
    } catch (Exception e) {
      DialogHelper.showErrorDialog(e, this, 0);
    }
  }

  protected void setPbNumber(String pbNumber) {
    ((EditText)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPbMacR6SMART)).setText(pbNumber);
  }

  public void pokazOpcjeDialog(View view) {
    OptionsDialogFragment fragment = new OptionsDialogFragment();
    fragment.setCancelable(true);
    fragment.show(getSupportFragmentManager(), "");
  }

  @Override
  public void programuj(View view) {
    // Demo mode never programs; errors from startDeviceProgramming are shown in the error dialog.
    try {
      if(!mode.equals("demo")) {
        startDeviceProgramming();
      }
    } catch (ProtocolException e) {
      DialogHelper.showErrorDialog(e, this, 0);
    }
  }

  /**
   * Attaches the edit-tracking listeners after loadData has filled the fields, so the loaded text
   * never reaches the text watchers. Each listener gets an icon view and its "_mod" drawable id,
   * which selectChangedParameters and finishProgress later compare against the icon tags. Fields
   * with RestoreValueFocusListener get an empty tag here so their first focus stores the loaded
   * value.
   */
  @Override
  protected void refreshScreen() {
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART))
        .addTextChangedListener(new TextChangeWatcher(this, com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.licznik_gazomierza_caly_buttom_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART))
        .setOnFocusChangeListener(new RestoreValueFocusListener());
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).setTag("");
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART))
        .setOnItemSelectedListener(new SpinnerSkipFirstListener(this, com.renterio.konfiguratorRejestratory.R.id.imgVWagaImpGazomMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.waga_impulsu_gazomierza_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPINMacR6SMART))
        .addTextChangedListener(new TextChangeWatcher(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditPINMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.pin_caly_button_mod));
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinReportHourMacR6SMART))
        .setOnItemSelectedListener(new SpinnerSkipFirstListener(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditReportHourMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtReportDayMacR6SMART))
        .addTextChangedListener(new TextChangeWatcher(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon_mod));
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART))
        .setOnItemSelectedListener(new SpinnerSkipFirstListener(this, com.renterio.konfiguratorRejestratory.R.id.imgTypPolaczeniaMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtZmHasloMacR6SMART))
        .addTextChangedListener(new TextChangeWatcher(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditZmHasloMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.haslo_caly_button_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPbMacR6SMART))
        .addTextChangedListener(new TextChangeWatcher(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditPbMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_mod));
    // The gas serial field gets the dash placeholder behaviour and is wired only when its
    // parameter is listed.
    if (hasInstallKey("Gasmeter S/N")) {
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART))
          .addTextChangedListener(new TextChangeWatcher(this, com.renterio.konfiguratorRejestratory.R.id.imgVNrSerGazMacR6SMART,
              com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button_mod));
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART))
          .setOnFocusChangeListener(new DashFocusListener());
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART)).setTag("");
    }
    // The heat value field is wired only when "Hs" is listed. The schedule listeners attached
    // below write into the per-row arrays instead of marking icons through tags.
    if (hasInstallKey("Hs")) {
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART))
          .addTextChangedListener(new TextChangeWatcher(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART,
              com.renterio.konfiguratorRejestratory.R.drawable.cieplo_spalania_mod));
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART))
          .setOnFocusChangeListener(new RestoreValueFocusListener());
      ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART)).setTag("");
    }
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART))
        .setOnItemSelectedListener(new SpinnerSkipFirstListener(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditOpcjaCzasMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.opcja_synchronizacji_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART))
        .addTextChangedListener(new TextChangeWatcher(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART))
        .setOnFocusChangeListener(new DashFocusListener());
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART)).setTag("");
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART))
        .setOnItemSelectedListener(new HarmonogramSelectListener(this, com.renterio.konfiguratorRejestratory.R.id.imgVEditDzienTygMacR6LF,
            com.renterio.konfiguratorRejestratory.R.drawable.harmonogram_wysylki_danych_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHarmGodzMacR6SMART))
        .addTextChangedListener(new HarmonogramTextWatcher(this, com.renterio.konfiguratorRejestratory.R.id.etxtHarmGodzMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmGodzMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_mod));
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHarmMinMacR6SMART))
        .addTextChangedListener(new HarmonogramTextWatcher(this, com.renterio.konfiguratorRejestratory.R.id.etxtHarmMinMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmMinMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_mod));
    ((Spinner) findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmDaneMacR6SMART))
        .setOnItemSelectedListener(new HarmonogramDataListener(this, com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmDaneMacR6SMART,
            com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_mod));
  }

  protected void setGasmeterSerial(String number) {
    ((EditText)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART)).setText(number);
  }

  @Override
  protected void showResults() {
  }

  protected void setHeatValue(String heatValue) {
    ((TextView)findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART)).setText(heatValue);
  }

  /**
   * Typ harmonogramu: 1 - wylaczony, 0 - godzina i minuta ustawione, 2 - inny.
   */
  protected int scheduleTypeOf(String scheduleData) {
    // Example: "FFFFFFFF071e01020511" starts with eight F characters and has "07" as its hour, so
    // it is type 0. A string with "FF" in the hour position, other than the off pattern, is type
    // 2.
    if(scheduleData.equals("FFFFFFFFFFFF0000")) {
      return 1;
    }
    if(scheduleData.substring(0, 8).equals("FFFFFFFF") && !scheduleData.substring(8, 10).equals("FF")) {
      return 0;
    }
    return 2;
  }

  @Override
  public void initDemo() {
    // Applies the font file from assets to the device type, serial number and date labels.
    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
    ((TextView) findViewById(com.renterio.konfiguratorRejestratory.R.id.txtVTypUrzMacR6SMART)).setTypeface(font);
    ((TextView) findViewById(com.renterio.konfiguratorRejestratory.R.id.txtVNrFabrMacR6SMART)).setTypeface(font);
    ((TextView) findViewById(com.renterio.konfiguratorRejestratory.R.id.txtVDataMacR6SMART)).setTypeface(font);
  }

  /**
   * Reads the two hex characters at positions 8–9, so "07" gives 7; characters that are not hex
   * give 0. The off pattern gives 255.
   */
  protected int parseHour(String scheduleData) {
    String hexNumber = scheduleData.substring(8, 10);
    try {
      return Integer.parseInt(hexNumber, 16);
    } catch(Exception ex) {
      return 0;
    }
  }

  /**
   * Oznaczenie zaprogramowanych pol.
   */
  @Override
  public void finishProgress() {
    // After a write, switches each edited field's icon to its "_zapis" drawable and clears the
    // icon tag, so the field no longer counts as edited. Fields left empty keep their edit mark.
    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.licznik_gazomierza_caly_buttom_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.licznik_gazomierza_caly_buttom_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVLiczbGazomMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVWagaImpGazomMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.waga_impulsu_gazomierza_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinWagaImpGazomMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVWagaImpGazomMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.waga_impulsu_gazomierza_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVWagaImpGazomMacR6SMART)).setTag("");
    }

    String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
    if(gasConn != null) {
      if(gasConn.equals("EM")
          && ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgTypPolaczeniaMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button_mod))
          && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).equals("")
          && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinTypPolaczeniaMacR6SMART)).equals("----------")) {
        ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgTypPolaczeniaMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button_zapis);
        ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgTypPolaczeniaMacR6SMART)).setTag("");
      }

      if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVNrSerGazMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button_mod))
          && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART)).equals("")) {
        ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVNrSerGazMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.parametry_wod_caly_button_zapis);
        ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVNrSerGazMacR6SMART)).setTag("");
      }
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPINMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.pin_caly_button_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPINMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPINMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pin_caly_button_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPINMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportHourMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinReportHourMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportHourMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportHourMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtReportDayMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.godzina_telefon_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditReportDayMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPbMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtPbMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPbMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditPbMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.cieplo_spalania_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.cieplo_spalania_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHSMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditOpcjaCzasMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.opcja_synchronizacji_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinOpcjaCzasMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditOpcjaCzasMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.opcja_synchronizacji_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditOpcjaCzasMacR6SMART)).setTag("");
    }

    // The phone number icon is marked as saved only when programmingIncomplete is false. Clearing
    // the EditText tags afterwards lets RestoreValueFocusListener store the written values on the
    // next focus.
    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART)).equals("") && !programmingIncomplete) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.nr_telefon_serwera_danych_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditNrTelDiagMacR6SMART)).setTag("");
    }

    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtLicznikMacR6SMART)).setTag("");
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrSerGazMacR6SMART)).setTag("");
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHSMacR6SMART)).setTag("");
    ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtNrTelDiagSeweraDMacR6SMART)).setTag("");

    // The schedule icons are marked as saved in the same way as the single fields.
    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.harmonogram_wysylki_danych_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.harmonogram_wysylki_danych_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramTypMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramTypMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramTypMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmonogramTypMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmGodzMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHarmGodzMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmGodzMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmGodzMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmMinMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHarmMinMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmMinMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmMinMacR6SMART)).setTag("");
    }

    if(((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmDaneMacR6SMART)).getTag().toString().equals(String.valueOf(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_mod))
        && !ViewUtils.getViewText(findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmDaneMacR6SMART)).equals("")) {
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmDaneMacR6SMART)).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.pole_dodatkowe_zapis);
      ((ImageView)findViewById(com.renterio.konfiguratorRejestratory.R.id.imgVEditHarmDaneMacR6SMART)).setTag("");
    }
  }

  /**
   * Reads the two hex characters at positions 10–11, so "1e" gives 30; characters that are not hex
   * give 0.
   */
  protected int parseMinute(String scheduleData) {
    String hexNumber = scheduleData.substring(10, 12);
    try {
      return Integer.parseInt(hexNumber, 16);
    } catch(Exception ex) {
      return 0;
    }
  }

  /**
   * Przywrocenie zapisanego hasla.
   */
  @Override
  protected void hideProgress() {
    // Restores the saved password into the current-password field, using "4096" when none was
    // saved.
    try {
      setPassword(preferences.getString("haslomacr6smart", "4096"));
    } catch (Exception e) {
      DialogHelper.showErrorDialog(e, this, 0);
    }
  }

  /**
   * Only the last six characters decide the result; the off pattern ends in "0000" and gives 0.
   */
  protected int parseDayType(String scheduleData) {
    if(scheduleData.endsWith("020511")) {
      return 1;
    }
    if(scheduleData.endsWith("020512")) {
      return 2;
    }
    return 0;
  }

  @Override
  protected void resetScreen() {
    // Makes optional rows visible only for parameters the install key lists; the connection type
    // rows also require an "EM" connection.
    if ("EM".equals(getIntent().getStringExtra("DEVICE_INFO_GAS_CONN")) && hasInstallKey("Pulse Inputs Status")) {
      ((TableRow) findViewById(com.renterio.konfiguratorRejestratory.R.id.tableRowTvTypPolaczeniaMacR6SMART)).setVisibility(View.VISIBLE);
      ((TableRow) findViewById(com.renterio.konfiguratorRejestratory.R.id.tabRowTypPolaczeniaSpinMacR6SMART)).setVisibility(View.VISIBLE);
    }
    if (hasInstallKey("Gasmeter S/N")) {
      ((TableRow) findViewById(com.renterio.konfiguratorRejestratory.R.id.tableRowTvNrSerGazMacR6SMART)).setVisibility(View.VISIBLE);
      ((TableRow) findViewById(com.renterio.konfiguratorRejestratory.R.id.tableRowEtNrSerGazMacR6SMART)).setVisibility(View.VISIBLE);
    }
    if (hasInstallKey("Hs")) {
      ((TableRow) findViewById(com.renterio.konfiguratorRejestratory.R.id.tableRowHSMacR6SMART)).setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void setupDemo() {
    // Sets the layout; every later lookup in startSetupMode depends on this having run first.
    setContentView(com.renterio.konfiguratorRejestratory.R.layout.activity_programowanie_macr6smart);
  }

  public void setServiceApn(String s) {
    // Queues the APN update and starts programming, following the same pattern as setFlag; a
    // ProtocolException is only printed.
    if (!mode.equals("demo")) {
      try {
        saveApnSettings(s);
        if(BluetoothConnectActivity.deviceSession.countEnabled() != 0) {
          ProgrammingThread progThread = new ProgrammingThread();
          progThread.start();
        } else {
          DialogHelper.showMessageNoButtons(getString(com.renterio.konfiguratorRejestratory.R.string.brak_parametrow), this);
        }
      } catch (ProtocolException e) {
        e.printStackTrace();
      }
    }
  }

  public void wartosciParametrow(View view) {
    // Outside demo mode, reloads the saved password through hideProgress.
    if ((mode != null) && !mode.equals("demo")) {
      hideProgress();
    }
  }

  /**
   * Inicjalizacja ekranu: layout, kontrolki, dane, sluchacze i polaczenie z asystentem.
   */
  @Override
  protected void startSetupMode() {
    // setContentView comes first because every later step looks up views in this layout.
    setupDemo();
    resetScreen();
    initViews();
    initDemo();
    initDecimalFormat();
    // Adapters must exist before loadData selects items in them.
    setTitleFromIntent();
    loadData();
    // Session bindings come after loadData, which reads the records they refer to.
    setupListeners();
    // Edit listeners come after the fields are filled, so loading does not count as editing.
    refreshScreen();
    readAll();
    // Binds the AsystentPolaczenia service and listens for broadcasts with the "asystent" action;
    // serviceConnection and broadcastReceiver are declared outside this class.
    bindService(new Intent(this, AsystentPolaczenia.class), serviceConnection, Context.BIND_AUTO_CREATE);
    registerReceiver(broadcastReceiver, new IntentFilter("asystent"));
  }

  @Override
  protected String getProgramData() {
    // Returns the current-password field; writeClock sends this text with the date and time.
    return ((EditText) findViewById(com.renterio.konfiguratorRejestratory.R.id.etxtHasloMacR6SMART)).getText().toString();
  }

  @Override
  protected void openSettingsScreen() {
    startActivity(new Intent(this, UstawieniaMacR6SMART.class));
  }

  @Override
  public void zwinRozwReszteParamImg(View view) {
    View layout = findViewById(com.renterio.konfiguratorRejestratory.R.id.tabLayResztaParamMacR6SMART);
    // Toggles the extra parameter block and swaps the button image. setTitleFromIntent calls this once,
    // which starts the block hidden, because restVisible begins as true.
    if(restVisible) {
      layout.setVisibility(View.GONE);
      ((ImageButton)view).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.wiecej_parametrow);
    } else {
      layout.setVisibility(View.VISIBLE);
      ((ImageButton)view).setImageResource(com.renterio.konfiguratorRejestratory.R.drawable.mniej_parametrow);
    }
    restVisible = !restVisible;
  }

  /**
   * Used on the counter and heat value fields. Example: the counter shows "12345.6"; focusing it
   * stores that text in the tag, and clearing the field and leaving puts it back.
   * selectChangedParameters compares against the same tag to tell a real change from a restored
   * value.
   */
  public class RestoreValueFocusListener implements View.OnFocusChangeListener {

    /**
     * zapamietywanie wartosci pola oraz przywracanie jej, kiedy jest ono puste
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if(!hasFocus) {
        if(v instanceof EditText) {
          EditText editText = (EditText)v;
          // The tag must be non-null here. refreshScreen and resetImages set it to "" for
          // the fields that use this listener.
          if(editText.getText().toString().equals("")) {
            editText.setText(editText.getTag().toString());
          }
        }
      } else if(v instanceof EditText) {
        EditText editText = (EditText)v;
        // Only an empty tag is replaced, so later focus changes keep the first remembered value
        // until finishProgress or resetImages clears it.
        if(editText.getTag().toString().equals("")) {
          editText.setTag(editText.getText().toString());
        }
      }
    }
  }

  /**
   * Zamiana pustego pola na "-----" po utracie fokusu i odwrotnie.
   */
  public class DashFocusListener implements View.OnFocusChangeListener {

    /**
     * Example: leaving an empty phone field shows "-----", and focusing it again clears the
     * placeholder for typing. programParameters and selectChangedParameters treat "-----" as no
     * number.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if(hasFocus) {
        if(v instanceof EditText) {
          EditText editText = (EditText)v;
          if(editText.getText().toString().equals("-----")) {
            editText.setText("");
          }
        }
      } else {
        EditText editText = (EditText)v;
        if(editText.getText().toString().equals("")) {
          editText.setText("-----");
        }
      }
    }
  }

  @SuppressLint("ValidFragment")
  public class OptionsDialogFragment extends android.support.v4.app.DialogFragment {
    int selectedIndex = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Lists the options array; the click handler below acts on the position of the chosen item.
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(com.renterio.konfiguratorRejestratory.R.string.opcje);
      builder.setItems(com.renterio.konfiguratorRejestratory.R.array.selectOpcjeMacR6SMART, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Position 0 enters the install key, 1 shows identification, 2 toggles GPS tracking, 3
          // runs readAllParams and 4 shows the serial number.
          switch (which) {
            case 0:
              enterInstallKey();
              break;
            case 1:
              showIdentification();
              break;
            case 2:
              // exitListener also serves as the on/off state, with null meaning off. When GPS is
              // disabled, the settings dialog is shown and the listener is dropped, so the next
              // tap tries again.
              if(exitListener == null) {
                exitListener = new GpsLocationService(EkranProgramMacR6SMART.this);
                exitListener.setActivity(EkranProgramMacR6SMART.this);
                if(!exitListener.isGpsEnabled()) {
                  exitListener.showGpsSettingsDialog();
                  exitListener = null;
                  break;
                }
                Toast.makeText(EkranProgramMacR6SMART.this.getApplicationContext(),
                    OptionsDialogFragment.this.getString(com.renterio.konfiguratorRejestratory.R.string.gps_enable), Toast.LENGTH_LONG).show();
              } else {
                // Turning tracking off stops location updates and clears the field, so the next
                // tap creates a new listener.
                exitListener.stopLocationUpdates();
                exitListener = null;
                Toast.makeText(EkranProgramMacR6SMART.this.getApplicationContext(),
                    OptionsDialogFragment.this.getString(com.renterio.konfiguratorRejestratory.R.string.gps_disable), Toast.LENGTH_LONG).show();
              }
              break;
            case 3:
              try {
                readAllParams();
              } catch (ProtocolException e) {
                e.printStackTrace();
              }
              break;
            case 4:
              showSerialNumber();
              break;
            default:
              break;
          }
        }
      });

      // The cancel button only closes the options dialog.
      builder.setNegativeButton(com.renterio.konfiguratorRejestratory.R.string.anuluj, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          OptionsDialogFragment.this.dismiss();
        }
      });
      return builder.create();
    }
  }

  /**
   * Runs the refresh read on a worker thread and updates the screen afterwards on the UI thread.
   */
  public class RefreshValuesTask extends AsyncTask<String[], String, String> {

    /**
     * Returns "OK" or "ERROR". The DP Ver read only feeds a log line; assignValues then loads the
     * given field list into the session. Any exception gives "ERROR". In demo mode nothing is read
     * and the result is "OK".
     */
    protected String readParamsInBackground(String[]... args) {
      String result = "OK";
      if(!mode.equals("demo")) {
        try {
          Log.d("Refres Values", "Read DP ver.: " + DialogHelper.gm2Connection.readParameter("DP Ver").getString() + " OK; ");
          BluetoothConnectActivity.deviceSession.assignValues(null, args[0]);
        } catch(Exception e) {
          result = "ERROR";
          Log.d("Refres Values", "Read current val: error: " + e.getMessage());
        }
      }
      return result;
    }

    /**
     * Reloads the fields, then resetImages clears edit marks and reloads the schedules, the dialog
     * is dismissed, and the result message is shown.
     */
    protected void showRefreshResult(String result) {
      loadData();
      resetImages();
      refreshDialog.dismiss();
      int id;
      if(result.equals("OK")) {
        id = com.renterio.konfiguratorRejestratory.R.string.refresh_data_result_OK;
      } else {
        id = com.renterio.konfiguratorRejestratory.R.string.refresh_data_result_ERROR;
      }
      DialogHelper.showMessageNoButtons(getString(id), EkranProgramMacR6SMART.this);
    }

    @Override
    protected String doInBackground(String[]... args) {
      return readParamsInBackground(args);
    }

    @Override
    protected void onPostExecute(String result) {
      showRefreshResult(result);
    }

    @Override
    protected void onPreExecute() {
    }
  }

  /**
   * Responds to the schedule type spinner for the row currently selected in the row spinner.
   */
  public class HarmonogramRowListener implements AdapterView.OnItemSelectedListener {

    private boolean enabled = true;
    private int firstRowId = 0;
    private int secondRowId = 0;
    private int thirdRowId = 0;
    boolean initialized = false;
    private Activity activity;
    int offDrawableId;
    int onDrawableId;

    public HarmonogramRowListener(Activity activity, int first, int second, int third, int offDrawable, int onDrawable) {
      this.activity = activity;
      this.firstRowId = first;
      this.secondRowId = second;
      this.thirdRowId = third;
      this.offDrawableId = offDrawable;
      this.onDrawableId = onDrawable;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      View firstRow = activity.findViewById(firstRowId);
      View secondRow = activity.findViewById(secondRowId);
      View thirdRow = activity.findViewById(thirdRowId);
      int visibility;
      // For an ArrayAdapter the item id equals the position, so id 0 is the set-time type; the
      // hour, minute and day rows are shown only for it.
      if(id == 0L) {
        visibility = View.VISIBLE;
      } else {
        visibility = View.GONE;
      }
      firstRow.setVisibility(visibility);
      secondRow.setVisibility(visibility);
      thirdRow.setVisibility(visibility);
      // pos2 is the schedule row. A type that differs from the stored one is saved, flags the row
      // and repaints its radio button. showScheduleRow sets this spinner to the stored type, so
      // switching rows flags nothing.
      int pos2 = ((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART)).getSelectedItemPosition();
      if(pos2 >= 0 && scheduleTypes[pos2] != id) {
        scheduleTypes[pos2] = (int) id;
        scheduleChanged[pos2] = true;
        RadioButton button;
        if(scheduleTypes[pos2] == 1) {
          button = (RadioButton)findViewById(radioButtonIds[pos2]);
          button.setBackgroundResource(com.renterio.konfiguratorRejestratory.R.drawable.chkbtnharmonogramoff);
        } else {
          button = (RadioButton)findViewById(radioButtonIds[pos2]);
          button.setBackgroundResource(com.renterio.konfiguratorRejestratory.R.drawable.chkbtnharmonogramon);
        }
      }
      initialized = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  /**
   * Loads the newly selected schedule row into the editors. Passing true keeps showScheduleRow
   * from selecting the row spinner again from inside this listener.
   */
  public class HarmonogramSelectListener implements AdapterView.OnItemSelectedListener {

    boolean initialized = false;
    Activity activity;
    int rowId;
    int viewId;

    public HarmonogramSelectListener(Activity activity, int rowId, int viewId) {
      this.activity = activity;
      this.rowId = rowId;
      this.viewId = viewId;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      initialized = true;
      int selection = ((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART)).getSelectedItemPosition();
      if(selection >= 0) {
        showScheduleRow(selection, true);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  /**
   * Stores the selected day type for the current schedule row and flags the row only when the
   * value differs, so redisplaying a row through showScheduleRow leaves the flag alone.
   */
  public class HarmonogramDataListener implements AdapterView.OnItemSelectedListener {

    boolean initialized = false;
    Activity activity;
    int firstViewId;
    int secondViewId;

    public HarmonogramDataListener(Activity activity, int rowId, int firstViewId, int secondViewId) {
      this.activity = activity;
      this.firstViewId = firstViewId;
      this.secondViewId = secondViewId;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      if(initialized) {
        initialized = true;
      }
      int spinnerId = ((Spinner)findViewById(com.renterio.konfiguratorRejestratory.R.id.spinHarmonogramMacR6SMART)).getSelectedItemPosition();
      if(spinnerId >= 0 && scheduleDayTypes[spinnerId] != pos) {
        scheduleDayTypes[spinnerId] = pos;
        scheduleChanged[spinnerId] = true;
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  /**
   * Copies typed hour or minute text into the per-row arrays for the row chosen in
   * associatedSpinnerId; the text stays decimal until setDefaultSchedules converts it.
   */
  public class HarmonogramTextWatcher implements TextWatcher {
    Activity activity;
    int editTextId;
    int associatedSpinnerId;
    int imageViewId;
    int imageResId;

    public HarmonogramTextWatcher(Activity activityp, int editTextId, int associatedSpinnerId, int imageViewId, int imageResId) {
      activity = activityp;
      this.editTextId = editTextId;
      this.associatedSpinnerId = associatedSpinnerId;
      this.imageViewId = imageViewId;
      this.imageResId = imageResId;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Runs before each edit and moves the cursor of the watched field to its end.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      ViewUtils.moveCursorToEnd(activity, editTextId);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
      // editTextId decides whether the minute or the hour array is updated. An equal value changes
      // nothing, so text set by showScheduleRow does not flag the row.
      int selectionId = ((Spinner)activity.findViewById(associatedSpinnerId)).getSelectedItemPosition();
      if(selectionId >= 0) {
        String data = text.toString();
        if(com.renterio.konfiguratorRejestratory.R.id.etxtHarmMinMacR6SMART == editTextId) {
          if(!scheduleMinutes[selectionId].equals(data)) {
            scheduleMinutes[selectionId] = data;
            scheduleChanged[selectionId] = true;
          }
        } else if(com.renterio.konfiguratorRejestratory.R.id.etxtHarmGodzMacR6SMART == editTextId
            && !scheduleHours[selectionId].equals(data)) {
          scheduleHours[selectionId] = data;
          scheduleChanged[selectionId] = true;
        }
      }
    }
  }
}
