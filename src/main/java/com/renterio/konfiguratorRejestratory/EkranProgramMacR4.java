/*
 * Shows the parameters of a device reached through the shared static deviceSession and lets the
 * user edit them: meter count, pulse weight, registration precision, PIN, password, data-server
 * phone number, send schedule with its day and hour, address and automatic clock change.
 * startSetupMode builds the screen in a fixed order: setupListeners fills the fields from device
 * records, loadData binds each parameter name to a view or a ValueSource, and refreshScreen
 * attaches watchers that later mark edited fields through their icons. Before a write,
 * programParameters compares each field with its cached record and enables only the parameters
 * that differ. startProgramming and onStatus then hand the enabled set to a ProgrammingThread.
 * Icon tags, legacyDocSupported and the static deviceSession are the state these methods share,
 * and RefreshTask re-reads the device in the background and repopulates the screen.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.FloatRangeInputFilter;
import com.renterio.konfigurator.IntRangeInputFilter;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.SpinnerVisibilityListener;
import com.renterio.konfigurator.TextChangeWatcher;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import static com.renterio.konfiguratorRejestratory.BluetoothConnectActivity.deviceSession;

public class EkranProgramMacR4 extends ProgrammingActivity implements StatusCallback {
    public static final String PIN_KEY = "PIN";
    /**
     * Parameter name of the clock write that writeClock registers; programParameters and
     * prepareSettingsWrite switch it off so their passes leave the clock alone.
     */
    protected static final String RBS_KEY = "RBs";
    public static final String PC_KEY = "PC";
    public static final String PASSWORD_KEY = "Hasło";
    public static final String DAY_KEY = "TD";
    public static final String MONTH_KEY = "TM";
    public static final String YEAR_KEY = "TY";
    protected final String userCodeMain = "USER-000";
    protected final String userCodeAlt = "USER-001";
    /**
     * Created in setTitleFromIntent and attached as the schedule spinner's selection listener,
     * together with the ids of the day-of-month, day-of-week and hour rows and the schedule icon's
     * modified drawable.
     */
    protected SpinnerVisibilityListener scheduleController;
    /**
     * Built and shown by odswiezWartosciParametrow while RefreshTask reads the device;
     * onReadResult dismisses it when the read completes.
     */
    AlertDialog refreshDialog;
    /**
     * A new task is created on each refresh request, because an AsyncTask instance can be executed
     * only once; the dialog's cancel button calls cancel(true) on the current one.
     */
    EkranProgramMacR4.RefreshTask refreshTask;
    /**
     * Built with the default locale's DecimalFormatSymbols in setTitleFromIntent; the separator is
     * copied into decimalSeparator2 at the same time.
     */
    protected DecimalFormat decimalFormat2;
    protected char decimalSeparator2;
    /**
     * Parsed in setupListeners from the program version with its last dot-separated part removed,
     * e.g. "3.1.7" becomes "3.1" and then 3.1f; it then decides legacyDocSupported.
     */
    protected float firmwareVersion;
    protected boolean syncPending = true;
    /**
     * Stays true until setupListeners compares firmwareVersion with 3.1. startSetupMode runs
     * setupListeners before loadData, so the DR registration in loadData already sees the real
     * value; programParameters uses it to gate the DR check and the phone-length check.
     */
    protected boolean legacyDocSupported = true;
    /**
     * Read and cleared by hideProgress: only its first run shows the messages about stored values
     * that differ from the device.
     */
    protected boolean firstPassPending = true;
    /**
     * Starts true, and setTitleFromIntent toggles it once, so the extra-parameters table begins
     * hidden and the flag is false after setup.
     */
    protected boolean extraParamsVisible = true;
    /**
     * Keys are the localized precision labels from the DR spinner, and values are the nominal-size
     * strings at the same array index; the DR value source looks labels up here, so a label that
     * was never stored yields null.
     */
    protected HashMap<String, String> documentNominalMap = new HashMap();
    /**
     * Filled from the LOC1 record in setupListeners, shown by showProgrammingLocation, and
     * replaced in onStatus once a location write has been started.
     */
    protected String locationCode = "";


    /**
     * Encodes the schedule spinner into the device byte: position 0 gives 0, 1 gives 2, 2 gives 5
     * and 3 gives 3, and the auto-send checkbox adds bit 0x80. For example, position 2 with the
     * box ticked yields 5 | 0x80 = 0x85, stored in the byte as -123. It is the TCT value source in
     * loadData and feeds dayOfWeekIndex in programParameters.
     */
    private byte harmonogramCode() {
        byte schedule = 0;
        // Positions outside 1..3, including 0, fall through with no match and leave the code at 0.
        switch (((Spinner) findViewById(R.id.spinHarmonogram)).getSelectedItemPosition()) {
            case 1:
                schedule = 2;
                break;
            case 2:
                schedule = 5;
                break;
            case 3:
                schedule = 3;
        }

        boolean hasAutoSend = ((CheckBox) findViewById(R.id.chkBAutomWyslDG)).isChecked();
        if (hasAutoSend) {
            // bit 0x80 marks automatic sending
            schedule = (byte) (schedule | 0x80);
        }

        return schedule;
    }

    /**
     * Yields 1 when the automatic clock change box is ticked and 0 otherwise; it is the AZC value
     * source and the value that programParameters compares with the AZC record.
     */
    private byte clockAutoSyncCode() {
        return ((CheckBox) findViewById(R.id.chkBAutomZmCzasu)).isChecked() ? (byte) 1 : 0;
    }

    /**
     * Applies the same position-to-code mapping as harmonogramCode, but reads the position from
     * the "harmust" preference and the auto-send bit from "automwys". With no stored value the
     * default "2" yields code 5. A non-numeric string makes Integer.valueOf throw, and
     * hideProgress catches that.
     */
    private byte harmonogramCodeFromPrefs() {
        byte schedule = 0;
        switch (Integer.valueOf(preferences.getString("harmust", "2"))) {
            case 1:
                schedule = 2;
                break;
            case 2:
                schedule = 5;
                break;
            case 3:
                schedule = 3;
        }

        boolean hasAutoSend = preferences.getBoolean("automwys", false);
        if (hasAutoSend) {
            schedule = (byte) (schedule | 0x80);
        }

        return schedule;
    }

    /**
     * Clears the editable fields and spinners through ViewUtils.clearView; checkboxes, icons and
     * their tags are not touched here.
     */
    @Override
    protected void clearDevice() {
        ViewUtils.clearView(R.id.etxtLicznGazom, this);
        ViewUtils.clearView(R.id.spinWagaImpGazom, this);
        ViewUtils.clearView(R.id.spinDoklRejestr, this);
        ViewUtils.clearView(R.id.etxtPIN, this);
        ViewUtils.clearView(R.id.etxtZmHaslo, this);
        ViewUtils.clearView(R.id.etxtGMADRES, this);
        ViewUtils.clearView(R.id.etxtNrTelSeweraD, this);
        ViewUtils.clearView(R.id.spinHarmonogram, this);
        ViewUtils.clearView(R.id.spinDniTygodnia, this);
        ViewUtils.clearView(R.id.spinDniMiesiaca, this);
        ViewUtils.clearView(R.id.etxtGodzina, this);
    }

    /**
     * Routes a long press on each listed field to onLongClick, which opens the context menu for
     * that view.
     */
    @Override
    protected void readAll() {
        ((EditText) this.findViewById(R.id.etxtLicznGazom)).setOnLongClickListener(this);
        ((Spinner) this.findViewById(R.id.spinWagaImpGazom)).setOnLongClickListener(this);
        ((Spinner) this.findViewById(R.id.spinDoklRejestr)).setOnLongClickListener(this);
        ((EditText) this.findViewById(R.id.etxtPIN)).setOnLongClickListener(this);
        ((EditText) this.findViewById(R.id.etxtZmHaslo)).setOnLongClickListener(this);
        ((EditText) this.findViewById(R.id.etxtNrTelSeweraD)).setOnLongClickListener(this);
        ((EditText) this.findViewById(R.id.etxtGMADRES)).setOnLongClickListener(this);
        ((Spinner) this.findViewById(R.id.spinHarmonogram)).setOnLongClickListener(this);
        ((Spinner) this.findViewById(R.id.spinDniTygodnia)).setOnLongClickListener(this);
        ((Spinner) this.findViewById(R.id.spinDniMiesiaca)).setOnLongClickListener(this);
        ((EditText) this.findViewById(R.id.etxtGodzina)).setOnLongClickListener(this);
        // openContextMenu in onLongClick shows a menu only for views registered here, so a field
        // that gets a long-click listener also needs this registration.
        this.registerForContextMenu((EditText) this.findViewById(R.id.etxtLicznGazom));
        this.registerForContextMenu((EditText) this.findViewById(R.id.etxtPIN));
        this.registerForContextMenu((EditText) this.findViewById(R.id.etxtZmHaslo));
        this.registerForContextMenu((EditText) this.findViewById(R.id.etxtNrTelSeweraD));
        this.registerForContextMenu((EditText) this.findViewById(R.id.etxtGodzina));
        this.registerForContextMenu((EditText) this.findViewById(R.id.etxtGMADRES));
        this.registerForContextMenu((Spinner) this.findViewById(R.id.spinWagaImpGazom));
        this.registerForContextMenu((Spinner) this.findViewById(R.id.spinDoklRejestr));
        this.registerForContextMenu((Spinner) this.findViewById(R.id.spinHarmonogram));
        this.registerForContextMenu((Spinner) this.findViewById(R.id.spinDniTygodnia));
        this.registerForContextMenu((Spinner) this.findViewById(R.id.spinDniMiesiaca));
    }

    /**
     * Prepares a clock-only write: every other parameter is disabled, and RBs is bound to a
     * ResultTask that computes the date and time when the programming thread executes it.
     * startProgramming calls this just before counting enabled parameters.
     */
    @Override
    protected void writeClock() throws ProtocolException {

        deviceSession.setParamEnabled("WI", false);
        deviceSession.setParamEnabled("DR", false);
        deviceSession.setParamEnabled("TCT", false);
        deviceSession.setParamEnabled("TY", false);
        deviceSession.setParamEnabled("TM", false);
        deviceSession.setParamEnabled("TD", false);
        deviceSession.setParamEnabled("TCH", false);
        deviceSession.setParamEnabled("TCD", false);

        deviceSession.setParamEnabled("Vm", false);
        deviceSession.setParamEnabled("PIN", false);
        deviceSession.setParamEnabled("PB", false);
        deviceSession.setParamEnabled("PC", false);
        deviceSession.setParamEnabled("AZC", false);
        deviceSession.setParamEnabled("LOC1", false);
        deviceSession.setParamEnabled("Erasing", false);

        // The task reads AZC directly from gm2Connection at execution time, not from the cached
        // record, so the time adjustment follows the device's setting at the moment of writing.
        deviceSession.addParamWithCallbacks("RBs", R.id.txtVData, null, new ResultTask() {
            @Override
            public void execute() throws ProtocolException {
                Parameter azcParam = DialogHelper.gm2Connection.readParameter("AZC");
                Calendar calendar = Calendar.getInstance();
                if (azcParam != null) {
                    TimeZone timeZone = calendar.getTimeZone();
                    // The AZC byte is also stored in defaultDelay for later use by other code.
                    defaultDelay = azcParam.getByte();
                    // Value 0 takes the one-hour step back during daylight time and then falls
                    // into the empty default; any other value sends the local time unchanged.
                    switch (defaultDelay) {
                        case 0:
                            // automatic time change off: send standard time
                            if (timeZone.inDaylightTime(calendar.getTime())) {
                                // Example: 14:30 local summer time is sent as 13:30.
                                calendar.add(Calendar.HOUR_OF_DAY, -1);
                            }
                        default:
                    }
                }

                // MONTH is zero-based, hence the +1.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // Sends 0 as the first argument, then minute, hour, day and month cast to bytes,
                // the year as an int, the fixed user code and the password text from
                // getProgramData.
                DialogHelper.gm2Connection.writeDateTime(Byte.valueOf((byte) 0), (byte) minute, (byte) hour, (byte) day, (byte) month, year, "USER-000", getProgramData());
            }

            @Override
            public Object getResult() {
                return null;
            }
        });
        // Enabled only after the callback is attached, so the thread finds RBs with its ResultTask
        // already in place.
        deviceSession.setParamEnabled("RBs", true);
    }

    @Override
    protected void programPhoneNumber() {
    }

    @Override
    protected void setTitleFromIntent() {
        try {
            super.setTitleFromIntent();
            this.decimalFormat2 = new DecimalFormat();
            this.decimalFormat2.setDecimalFormatSymbols(new DecimalFormatSymbols());
            this.decimalSeparator2 = this.decimalFormat2.getDecimalFormatSymbols().getDecimalSeparator();
            String[] weightLabels = getResources().getStringArray(R.array.SspinWagiImpGazom);

            // Converts each label to the local decimal separator. programParameters and the WI
            // value source reverse this with toStandardDecimal before parsing, so the two
            // conversions must stay paired.
            for (int index = 0; index < weightLabels.length; ++index) {
                weightLabels[index] = this.toLocalDecimal(weightLabels[index]);
            }

            ArrayAdapter weightAdapter = new ArrayAdapter(this, R.layout.spinner_przycisk, R.id.tvSpinner, weightLabels);
            weightAdapter.setDropDownViewResource(R.layout.spinner_wiersz);
            ((Spinner) this.findViewById(R.id.spinWagaImpGazom)).setAdapter(weightAdapter);
            ((Spinner) this.findViewById(R.id.spinWagaImpGazom)).setSelection(2);
            ((Spinner) this.findViewById(R.id.spinWagaImpGazom)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning false leaves the touch to the spinner's own handling, so the
                    // spinner opens as usual.
                    return false;
                }
            });
            String[] precisionLabels = getResources().getStringArray(R.array.SspinDokladRejestr);
            String[] nominalSizes = getResources().getStringArray(R.array.dokl_rej_nom_wlk_gaz);

            // Index 0 is kept out of the map, while every other label is paired with the nominal
            // size at the same index. The nominal-size array therefore needs at least as many
            // entries as the label array, or the loop throws.
            for (int index = 0; index < precisionLabels.length; ++index) {
                precisionLabels[index] = this.toLocalDecimal(precisionLabels[index]);
                if (index != 0) {
                    this.documentNominalMap.put(precisionLabels[index], nominalSizes[index]);
                }
            }

            ArrayAdapter precisionAdapter = new ArrayAdapter(this, R.layout.spinner_przycisk, R.id.tvSpinner, precisionLabels);
            precisionAdapter.setDropDownViewResource(R.layout.spinner_wiersz);
            ((Spinner) this.findViewById(R.id.spinDoklRejestr)).setAdapter(precisionAdapter);
            ((Spinner) this.findViewById(R.id.spinDoklRejestr)).setSelection(1);
            // Limits the address field to values from 1 to 65534.
            ViewUtils.findEditText(R.id.etxtGMADRES, this).setFilters(new InputFilter[]{new FloatRangeInputFilter(1.0F, 65534.0F)});
            ArrayAdapter scheduleAdapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, this.getResources().getStringArray(R.array.SspinHarmonogram));
            scheduleAdapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            Spinner scheduleSpinner = (Spinner) this.findViewById(R.id.spinHarmonogram);
            scheduleSpinner.setAdapter(scheduleAdapter);
            scheduleSpinner.setSelection(1);
            this.scheduleController = new SpinnerVisibilityListener(this, R.id.tabRowDzienMies, R.id.tabRowDzienTyg, R.id.tabRowGodzina, R.id.imgVEditHarmonogram, R.drawable.harmonogram_wysylki_sms_mod);
            scheduleSpinner.setOnItemSelectedListener(this.scheduleController);
            ArrayAdapter weekDayAdapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, this.getResources().getStringArray(R.array.SspinDniTygodnia));
            weekDayAdapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            ((Spinner) this.findViewById(R.id.spinDniTygodnia)).setAdapter(weekDayAdapter);
            // first entry is empty, then days 1..31
            String[] monthDays = new String[32];
            monthDays[0] = "";

            // With the empty entry at index 0, each spinner position equals its day number, e.g.
            // position 15 shows "15". setHarmonogramSelection can therefore pass the device day
            // straight to setSelection, and the TCD value source can return the position as the
            // day.
            for (int day = 1; day < monthDays.length; ++day) {
                monthDays[day] = String.valueOf(day);
            }

            ArrayAdapter monthDayAdapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, monthDays);
            monthDayAdapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            ((Spinner) this.findViewById(R.id.spinDniMiesiaca)).setAdapter(monthDayAdapter);
            ((EditText) this.findViewById(R.id.etxtGodzina)).setFilters(new InputFilter[]{new IntRangeInputFilter(0, 23)});
            // The pulse-weight checkbox is hidden (8 is View.GONE).
            this.findViewById(R.id.chkBWagaImpGazom).setVisibility(8);
            // The first call flips extraParamsVisible from true to false and hides the
            // extra-parameters table.
            this.zwinRozwReszteParamImg(this.findViewById(R.id.imBtnRozwResztParam));
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    @Override
    protected void programParameters() throws ProtocolException {
        this.parametersValid = true;
        float selectedWeight;
        // Position 0 falls back to the device's own weight, so WI stays disabled. Otherwise the
        // unit suffix is stripped and the label parsed, e.g. "0,01" becomes "0.01" and then 0.01f,
        // which equals 1f/100f for a WI record of 100, so WI is disabled.
        if (((Spinner) this.findViewById(R.id.spinWagaImpGazom)).getSelectedItemPosition() != 0) {
            selectedWeight = Float.parseFloat(this.toStandardDecimal(((Spinner) this.findViewById(R.id.spinWagaImpGazom)).getSelectedItem().toString().replaceAll(this.getString(R.string.m3_na_imp), "").trim()));
        } else {
            selectedWeight = this.reciprocalWeight(deviceSession.getParamRecord("WI").getByte());
        }

        float deviceWeight = this.reciprocalWeight(deviceSession.getParamRecord("WI").getByte());
        if (selectedWeight == deviceWeight) {
            deviceSession.setParamEnabled("WI", false);
        } else {
            deviceSession.setParamEnabled("WI", true);
        }

        // DR is compared only on firmware 3.1 and later, where loadData registered it. The spinner
        // label is compared with the label that resolveStringForCode builds for the device code.
        if (this.legacyDocSupported) {
            String selectedPrecision = ((Spinner) this.findViewById(R.id.spinDoklRejestr)).getSelectedItem().toString();
            String devicePrecision = this.resolveStringForCode(deviceSession.getParamRecord("DR").getByte());
            if (selectedPrecision.equals(devicePrecision)) {
                deviceSession.setParamEnabled("DR", false);
            } else {
                deviceSession.setParamEnabled("DR", true);
            }
        }

        if (this.legacyDocSupported) {
            EditText phoneField = ViewUtils.findEditText(R.id.etxtNrTelSeweraD, this);
            // A phone number shorter than 11 characters aborts the whole pass, before any schedule
            // check runs.
            if (phoneField.getText().length() < 11) {
                ((ImageView) this.findViewById(R.id.imgVEditSerwTel)).setImageResource(R.drawable.nr_telefon_serwera_danych_blad);
                this.parametersValid = false;
                throw new ProtocolException(this.getString(R.string.nr_tel_za_krotki));
            }
        }

        // TCT is first enabled only when the schedule positions differ; the checks below can still
        // switch it on for a changed day or auto-send bit.
        if (((Spinner) this.findViewById(R.id.spinHarmonogram)).getSelectedItemPosition() == this.harmonogramIndexFromCode(deviceSession.getParamRecord("TCT").getByte())) {
            deviceSession.setParamEnabled("TCT", false);
        } else {
            deviceSession.setParamEnabled("TCT", true);
        }

        // For the weekly and monthly positions, the chosen day is compared with the device day
        // through dayOfWeekIndex, using the code from the current screen. For example, a weekly
        // schedule with device day 0 maps to 7, so spinner position 7 counts as unchanged.
        switch (((Spinner) this.findViewById(R.id.spinHarmonogram)).getSelectedItemPosition()) {
            case 2:
                if (((Spinner) this.findViewById(R.id.spinDniTygodnia)).getSelectedItemPosition() != this.dayOfWeekIndex(this.harmonogramCode(), deviceSession.getParamRecord("TCD").getByte())) {
                    deviceSession.setParamEnabled("TCT", true);
                }
                break;
            case 3:
                if (((Spinner) this.findViewById(R.id.spinDniMiesiaca)).getSelectedItemPosition() != this.dayOfWeekIndex(this.harmonogramCode(), deviceSession.getParamRecord("TCD").getByte())) {
                    deviceSession.setParamEnabled("TCT", true);
                }
        }

        // A change in the auto-send flag alone forces TCT. For example, device code 0x85 with the
        // box unticked makes the exclusive-or true.
        if (DialogHelper.exclusiveOr(((CheckBox) this.findViewById(R.id.chkBAutomWyslDG)).isChecked(), this.isAutoSendBitSet(deviceSession.getParamRecord("TCT").getByte()))) {
            deviceSession.setParamEnabled("TCT", true);
        }

        // When TCT will be written, TCH is enabled, and TCD and the date parameters are bound to
        // suit the schedule. Position 1 sends the current year, month and day with TCD fixed at 1.
        // Positions 2 and 3 switch the date parameters off and rebind TCD to the chosen day. Any
        // other position only enables TCH.
        if (deviceSession.isParamEnabled("TCT")) {
            deviceSession.setParamEnabled("TCH", true);
            switch (ViewUtils.getSpinnerPosition(R.id.spinHarmonogram, this)) {
                case 1:
                    deviceSession.setParamEnabled("TY", true);
                    deviceSession.setParamEnabled("TM", true);
                    deviceSession.setParamEnabled("TD", true);
                    deviceSession.updateParamCallback("TCD", -1, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return 1;
                        }
                    });
                    break;
                case 2:
                    AbsSpinner weekDaySpinner = ViewUtils.findSpinner(R.id.spinDniTygodnia, this);
                    // The check uses ViewUtils.isEmpty, and a true result aborts with the "day of
                    // week" error.
                    if (ViewUtils.isEmpty(weekDaySpinner, this)) {
                        weekDaySpinner.requestFocus();
                        ((ImageView) this.findViewById(R.id.imgVEditDzienTyg)).setImageResource(R.drawable.harmonogram_wysylki_sms_blad);
                        this.parametersValid = false;
                        throw new ProtocolException(this.getString(R.string.dzien_tyg_niepusty));
                    }

                    deviceSession.setParamEnabled("TY", false);
                    deviceSession.setParamEnabled("TM", false);
                    deviceSession.setParamEnabled("TD", false);
                    deviceSession.updateParamCallback("TCD", R.id.spinDniTygodnia, new ValueSource() {
                        @Override
                        public Object getValue() {
                            // Position 7 becomes 0 through the remainder, which reverses the
                            // 0-to-7 mapping of setHarmonogramSelection; positions 1 to 6 pass
                            // unchanged.
                            return ViewUtils.getSpinnerPosition(R.id.spinDniTygodnia, EkranProgramMacR4.this) % 7;
                        }
                    });
                    break;
                case 3:
                    AbsSpinner monthDaySpinner = ViewUtils.findSpinner(R.id.spinDniMiesiaca, this);
                    if (ViewUtils.isEmpty(monthDaySpinner, this)) {
                        monthDaySpinner.requestFocus();
                        ((ImageView) this.findViewById(R.id.imgVEditDzienMies)).setImageResource(R.drawable.harmonogram_wysylki_sms_blad);
                        this.parametersValid = false;
                        throw new ProtocolException(this.getString(R.string.dzien_mies_niepusty));
                    }

                    deviceSession.setParamEnabled("TY", false);
                    deviceSession.setParamEnabled("TM", false);
                    deviceSession.setParamEnabled("TD", false);
                    deviceSession.updateParamCallback("TCD", R.id.spinDniMiesiaca, new ValueSource() {
                        @Override
                        public Object getValue() {
                            // The month spinner position is sent as the day itself, because
                            // position n shows day n.
                            return ViewUtils.getSpinnerPosition(R.id.spinDniMiesiaca, EkranProgramMacR4.this);
                        }
                    });
            }
        } else {
            deviceSession.setParamEnabled("TCH", false);
            deviceSession.setParamEnabled("TCD", false);
            deviceSession.setParamEnabled("TY", false);
            deviceSession.setParamEnabled("TM", false);
            deviceSession.setParamEnabled("TD", false);
        }

        // This comparison runs after the schedule block, and its result replaces the TCH state set
        // there. TCH is therefore enabled exactly when the hour text differs from the device
        // record.
        String hourText = ((EditText) this.findViewById(R.id.etxtGodzina)).getText().toString();
        String deviceHour = deviceSession.getParamRecord("TCH").getString();
        if (hourText.equals(deviceHour)) {
            deviceSession.setParamEnabled("TCH", false);
        } else {
            deviceSession.setParamEnabled("TCH", true);
        }

        // AZC is compared only when the install key exists, matching its registration in loadData.
        if (this.hasInstallKey("AZC")) {
            if (this.clockAutoSyncCode() == deviceSession.getParamRecord("AZC").getByte()) {
                deviceSession.setParamEnabled("AZC", false);
            } else {
                deviceSession.setParamEnabled("AZC", true);
            }
        }

        if (this.hasInstallKey("Adres GM")) {
            String addressText = ((EditText) this.findViewById(R.id.etxtGMADRES)).getText().toString();
            String deviceAddress = deviceSession.getParamRecord("Adres GM").getString();
            if (addressText.equals(deviceAddress)) {
                deviceSession.setParamEnabled("Adres GM", false);
            } else {
                deviceSession.setParamEnabled("Adres GM", true);
            }
        }

        // Location and clock stay out of this pass; writeClock and prepareSettingsWrite are where
        // RBs and LOC1 get enabled.
        deviceSession.setParamEnabled("LOC1", false);
        deviceSession.setParamEnabled("RBs", false);
        // The meter count, PIN and phone fields are decided by their icon tags, not by comparing
        // them with the records.
        this.updateEnabledStates();
    }

    /**
     * Password sent with the LOC1 write; "0000" is used when no "hasloloc1" preference is stored.
     */
    protected String readLocPassword() {
        return this.preferences.getString("hasloloc1", "0000");
    }

    /**
     * Text of the password-change field; programuj and onProgrammingDone treat an empty string as
     * no change requested.
     */
    protected String currentPassword() {
        return ((EditText) this.findViewById(R.id.etxtZmHaslo)).getText().toString();
    }

    /**
     * Runs after a successful write that had a password change. The order matters: the new
     * password is saved to the "haslo" preference and copied by setPassword into the field that
     * getProgramData reads, and only then does showMessage("") clear the change field. In the
     * reverse order an empty string would be stored.
     */
    protected void savePassword() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("haslo", this.currentPassword());
        editor.commit();
        this.setPassword(this.currentPassword());
        this.showMessage("");
        ((ImageView) this.findViewById(R.id.imgVEditZmHaslo)).setImageResource(R.drawable.haslo_caly_button_zapis);
    }

    /**
     * A parameter is enabled only when its icon's tag equals the id of its modified drawable and
     * its field is not empty. PB and PC are enabled or disabled together because both are bound to
     * the phone field.
     */
    protected void updateEnabledStates() {
        if (((ImageView) this.findViewById(R.id.imgVLiczbGazom)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.etxtLicznGazom)).equals("")) {
            deviceSession.setParamEnabled("Vm", true);
        } else {
            deviceSession.setParamEnabled("Vm", false);
        }

        if (((ImageView) this.findViewById(R.id.imgVEditPIN)).getTag().toString().equals(String.valueOf(R.drawable.pin_caly_button_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.etxtPIN)).equals("")) {
            deviceSession.setParamEnabled("PIN", true);
        } else {
            deviceSession.setParamEnabled("PIN", false);
        }

        if (((ImageView) this.findViewById(R.id.imgVEditSerwTel)).getTag().toString().equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.etxtNrTelSeweraD)).equals("")) {
            deviceSession.setParamEnabled("PB", true);
            deviceSession.setParamEnabled("PC", true);
        } else {
            deviceSession.setParamEnabled("PB", false);
            deviceSession.setParamEnabled("PC", false);
        }
    }

    /**
     * Restores the default icon of each listed field and clears its tag, so nothing counts as
     * edited after a refresh from the device.
     */
    protected void resetImageButtons() {
        ((ImageView) this.findViewById(R.id.imgVLiczbGazom)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
        ((ImageView) this.findViewById(R.id.imgVLiczbGazom)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVWagaImpGazom)).setImageResource(R.drawable.waga_impulsu_gazomierza);
        ((ImageView) this.findViewById(R.id.imgVWagaImpGazom)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVWielkosc)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
        ((ImageView) this.findViewById(R.id.imgVWielkosc)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVEditGMADRES)).setImageResource(R.drawable.parametry_wod_caly_button);
        ((ImageView) this.findViewById(R.id.imgVEditGMADRES)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVEditPIN)).setImageResource(R.drawable.pin_caly_button);
        ((ImageView) this.findViewById(R.id.imgVEditPIN)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVEditSerwTel)).setImageResource(R.drawable.nr_telefon_serwera_danych);
        ((ImageView) this.findViewById(R.id.imgVEditSerwTel)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVEditHarmonogram)).setImageResource(R.drawable.harmonogram_wysylki_sms);
        ((ImageView) this.findViewById(R.id.imgVEditHarmonogram)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVEditDzienTyg)).setImageResource(R.drawable.harmonogram_wysylki_sms);
        ((ImageView) this.findViewById(R.id.imgVEditDzienTyg)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVEditDzienMies)).setImageResource(R.drawable.harmonogram_wysylki_sms);
        ((ImageView) this.findViewById(R.id.imgVEditDzienMies)).setTag("");
        ((ImageView) this.findViewById(R.id.imgVEditGodzina)).setImageResource(R.drawable.godzina_telefon);
        ((ImageView) this.findViewById(R.id.imgVEditGodzina)).setTag("");
    }

    /**
     * Does nothing in demo mode. Otherwise it prepares the clock write and starts a
     * ProgrammingThread only if at least one parameter is enabled; if none is, it shows the "no
     * parameters" message.
     */
    public void startProgramming() throws ProtocolException {
        if (!this.mode.equals("demo")) {
            this.writeClock();
            if (deviceSession.countEnabled() != 0) {
                (new ProgrammingThread()).start();
            } else {
                DialogHelper.showMessageNoButtons(this.getString(R.string.brak_parametrow), this);
            }
        }

    }

    public void showProgrammingLocation() {
        // Opens the location dialog prefilled with the last known LOC1 value, passing this
        // activity both as the context and as the callback argument.
        DialogHelper.showLocDialog(this.getString(R.string.programowanieloc), this.locationCode, this, this);
    }

    @Override
    protected void writeSetting(byte value) {
    }

    /**
     * Moves the day spinner that matches the schedule code. Code 3 selects the day of the month,
     * and code 5 selects the weekday. For example, 0x85 with day 0 masks to 5 and selects weekday
     * position 7. Other codes leave both spinners as they are.
     */
    protected void setHarmonogramSelection(byte scheduleCode, byte day) {
        // 0x7f strips the automatic sending bit
        switch (scheduleCode & 127) {
            case 0:
                break;
            case 1:
            case 2:
            case 4:
            default:
                break;
            case 3:
                // The day is used as the spinner position directly, because position n of the
                // month spinner shows day n.
                byte monthDay = day;
                ((Spinner) this.findViewById(R.id.spinDniMiesiaca)).setSelection(monthDay);
                break;
            case 5:
                // day 0 from the device is the last entry of the week spinner
                if (day == 0) {
                    day = 7;
                }

                ((Spinner) this.findViewById(R.id.spinDniTygodnia)).setSelection(day);
        }

    }

    @Override
    protected void programWithParams(byte code, String first, String second, String third, String fourth) {
    }

    @Override
    protected void setFlag(byte code, boolean enabled) {
    }

    @Override
    public void setVersion(float version) {
    }

    @Override
    protected void setDeviceTime(String time) {
        ((TextView) this.findViewById(R.id.txtVData)).setText(time);
    }

    /**
     * Gives the spinner position that a device day should match for the schedule code: code 3
     * returns the day itself, and code 5 maps 0 to 7. Other codes give 100, which lies beyond the
     * 32 month-day entries, so programParameters never finds a match for them.
     */
    protected int dayOfWeekIndex(byte scheduleCode, byte day) {
        switch (scheduleCode & 127) {
            case 3:
                return day;
            case 5:
                if (day == 0) {
                    day = 7;
                }

                return day;
            default:
                return 100;
        }
    }

    protected void setAutoSendCheckbox(byte scheduleCode) {
        // The byte is sign-extended before masking, yet bit 7 still survives. For example, -123
        // (0x85) & 128 = 128, so the box is ticked.
        boolean autoSend = (scheduleCode & 128) > 0;
        ((CheckBox) this.findViewById(R.id.chkBAutomWyslDG)).setChecked(autoSend);
    }

    @Override
    public void setOption(byte code, boolean enabled) {
    }

    @Override
    protected void showMessage(String text) {
        ((EditText) this.findViewById(R.id.etxtZmHaslo)).setText(text);
    }

    @Override
    public void stop() {
    }

    protected void setAutoClockCheckbox(byte code) {
        // Only the value 1 ticks the box; 0 and every other value leave it unticked.
        boolean autoClock = code == 1;
        ((CheckBox) this.findViewById(R.id.chkBAutomZmCzasu)).setChecked(autoClock);
    }

    /**
     * Turns pulses per unit into the weight label and selects it by text. For example, 100 gives
     * 0.01 followed by the unit string. A value of 0 yields Infinity from the float division.
     */
    protected void setMeterPulseWeight(int pulsesPerUnit) {
        float weight = 1.0F / (float) pulsesPerUnit;
        ViewUtils.selectSpinnerItem((Spinner) this.findViewById(R.id.spinWagaImpGazom), Parameter.formatFloat(weight) + " " + this.getString(R.string.m3_na_imp));
    }

    @Override
    protected void displayStatus(String status) {
    }

    /**
     * Inverse of harmonogramCode: the auto-send bit is masked off, and 2, 5 and 3 select positions
     * 1, 2 and 3. Every other code selects 0, e.g. 0x85 masks to 5 and selects position 2.
     */
    protected void setHarmonogramFromCode(byte scheduleCode) {
        int position;
        switch (scheduleCode & 127) {
            case 2:
                position = 1;
                break;
            case 3:
                position = 3;
                break;
            case 5:
                position = 2;
                break;
            default:
                position = 0;
                break;
        }

        ((Spinner) this.findViewById(R.id.spinHarmonogram)).setSelection(position);
    }

    /**
     * Maps the DR code 1, 10 or 100 to its label and localizes it so that it matches the adapter
     * entries built in setTitleFromIntent. Any other code tries to select an empty label.
     */
    protected void setDocumentTypeFromCode(int code) {
        String label = "";
        switch (code) {
            case 1:
                label = this.getString(R.string.G65);
                break;
            case 10:
                label = this.getString(R.string.G16);
                break;
            case 100:
                label = this.getString(R.string.G1_6);
        }

        String localLabel = this.toLocalDecimal(label);
        ViewUtils.selectSpinnerItem((Spinner) this.findViewById(R.id.spinDoklRejestr), localLabel);
    }

    @Override
    protected void saveApnSettings(String settings) {
    }

    /**
     * Converts pulses per unit to the weight, e.g. 100 gives 0.01f; programParameters compares
     * weights in this form.
     */
    protected float reciprocalWeight(int pulsesPerUnit) {
        return 1.0F / (float) pulsesPerUnit;
    }

    /**
     * Gives the same position that setHarmonogramFromCode selects, without touching the spinner.
     * Codes 0, 1, 4 and unknown codes all give 0, and the auto-send bit is ignored.
     */
    protected int harmonogramIndexFromCode(byte scheduleCode) {
        byte code = scheduleCode;
        byte position = 0;
        switch (code & 127) {
            case 0:
                position = 0;
                break;
            case 1:
            case 4:
            default:
                position = 0;
                break;
            case 2:
                position = 1;
                break;
            case 3:
                position = 3;
                break;
            case 5:
                position = 2;
        }

        return position;
    }

    @Override
    protected void showError(String error) {
    }

    /**
     * Returns the same labels as setDocumentTypeFromCode but without local decimal conversion;
     * unknown codes give an empty string.
     */
    protected String resolveStringForCode(int code) {
        String label = "";
        switch (code) {
            case 1:
                String g65 = this.getString(R.string.G65);
                label = g65;
                return label;
            case 10:
                String g16 = this.getString(R.string.G16);
                label = g16;
                return label;
            case 100:
                String g1_6 = this.getString(R.string.G1_6);
                label = g1_6;
                return label;
            default:
                return label;
        }
    }

    protected boolean isAutoSendBitSet(byte scheduleCode) {
        // True when bit 0x80 is set, including for negative bytes such as -123.
        return (scheduleCode & 128) > 0;
    }

    /**
     * Restores the stored day for the weekly (position 2) or monthly (position 3) schedule from
     * "dzientyg" or "dzienmies". Other positions return without change, and a non-numeric stored
     * value throws from Integer.valueOf.
     */
    protected void restorePrefSelection(int schedulePosition) {
        Spinner daySpinner;
        String prefKey;
        switch (schedulePosition) {
            case 2:
                daySpinner = (Spinner) this.findViewById(R.id.spinDniTygodnia);
                prefKey = "dzientyg";
                break;
            case 3:
                daySpinner = (Spinner) this.findViewById(R.id.spinDniMiesiaca);
                prefKey = "dzienmies";
                break;
            default:
                return;
        }

        String storedValue = this.preferences.getString(prefKey, "0");
        int selection = Integer.valueOf(storedValue);
        daySpinner.setSelection(selection);
    }

    @Override
    protected void setPassword(String password) {
        ((EditText) this.findViewById(R.id.etxtHaslo)).setText(password);
    }

    @Override
    protected void initViews() {
        this.loadImageInto(R.drawable.pasek_fioletowy_gorny, (ImageView) this.findViewById(R.id.imgVPasekFioletowy));
        this.loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) this.findViewById(R.id.imgVLiczbGazom));
        this.loadImageInto(R.drawable.waga_impulsu_gazomierza, (ImageView) this.findViewById(R.id.imgVWagaImpGazom));
        this.loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) this.findViewById(R.id.imgVWielkosc));
        this.loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) this.findViewById(R.id.imgVEditGMADRES));
        this.loadImageInto(R.drawable.pin_caly_button, (ImageView) this.findViewById(R.id.imgVEditPIN));
        this.loadImageInto(R.drawable.haslo_caly_button, (ImageView) this.findViewById(R.id.imgVEditZmHaslo));
        this.loadImageInto(R.drawable.nr_telefon_serwera_danych, (ImageView) this.findViewById(R.id.imgVEditSerwTel));
        this.loadImageInto(R.drawable.harmonogram_wysylki_sms, (ImageView) this.findViewById(R.id.imgVEditHarmonogram));
        this.loadImageInto(R.drawable.harmonogram_wysylki_sms, (ImageView) this.findViewById(R.id.imgVEditDzienTyg));
        this.loadImageInto(R.drawable.harmonogram_wysylki_sms, (ImageView) this.findViewById(R.id.imgVEditDzienMies));
        this.loadImageInto(R.drawable.godzina_telefon, (ImageView) this.findViewById(R.id.imgVEditGodzina));
    }

    protected void setTypeText(String type) {
        ((TextView) this.findViewById(R.id.txtVTypUrz)).setText(type);
    }

    @Override
    protected void setupListeners() {
        try {
            this.setTypeText(this.getIntent().getStringExtra("TYP_URZ"));
            this.setSerialText(deviceSession.getParamRecord("Numer fabryczny").getString());
            String value = deviceSession.getParamRecord("data/godzina").getString();
            this.setDeviceTime(value);
            value = deviceSession.getParamRecord("Wersja programu").getString();
            int lastDot = value.lastIndexOf(".");
            String versionPrefix = value.substring(0, lastDot);
            this.firmwareVersion = Float.parseFloat(versionPrefix);
            this.setProgramVersionText(value);
            value = deviceSession.getParamRecord("Vm").formatValue(2);
            this.setMeterText(value);
            byte pulseWeight = deviceSession.getParamRecord("WI").getByte();
            this.setMeterPulseWeight(pulseWeight);
            String text;
            if (this.hasInstallKey("Adres GM")) {
                text = deviceSession.getParamRecord("Adres GM").getString();
                this.setAddressText(text);
            } else {
                this.findViewById(R.id.tableRowEtGMADRES).setVisibility(8);
            }

            // For example, "3.0.2" gives 3.0f, so the DR rows are hidden; "3.1.7" gives 3.1f and
            // shows them.
            this.legacyDocSupported = this.firmwareVersion >= 3.1F;
            if (this.legacyDocSupported) {
                byte precisionCode = deviceSession.getParamRecord("DR").getByte();
                this.setDocumentTypeFromCode(precisionCode);
            } else {
                this.findViewById(R.id.tabRDoklRejTxtV).setVisibility(8);
                this.findViewById(R.id.tabRDoklRejSpin).setVisibility(8);
            }

            value = deviceSession.getParamRecord("PB").getString();
            // A record of twelve dashes becomes twelve zeros, e.g. "------------" turns into
            // "000000000000", before trimming and display.
            text = value.replace("------------", "000000000000").trim();
            this.setPhoneText(text);
            byte scheduleCode = deviceSession.getParamRecord("TCT").getByte();
            this.setHarmonogramFromCode(scheduleCode);
            byte scheduleDay = deviceSession.getParamRecord("TCD").getByte();
            // The day is applied after the schedule position, using the same raw device code.
            this.setHarmonogramSelection(scheduleCode, scheduleDay);
            value = deviceSession.getParamRecord("TCH").getString();
            this.setTimeText(value);
            this.setAutoSendCheckbox(scheduleCode);
            if (this.hasInstallKey("AZC")) {
                byte autoClock = deviceSession.getParamRecord("AZC").getByte();
                this.setAutoClockCheckbox(autoClock);
            }

            this.locationCode = deviceSession.getParamRecord("LOC1").getString();
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }

    }

    protected void setSerialText(String serial) {
        ((TextView) this.findViewById(R.id.txtVNrFabr)).setText(serial);
    }

    @Override
    protected void loadData() {
        try {
            deviceSession.setActivity(this);
            deviceSession.addParamQuiet("Vm", R.id.etxtLicznGazom);
            deviceSession.addParamWithCallback("WI", R.id.spinWagaImpGazom, new ValueSource() {
                @Override
                public Object getValue() {
                    // Reverses the weight label into pulses per unit. For example, "0,01" becomes
                    // "0.01", then 0.01f, and 1/0.01f gives 100.0, cast to the int 100.
                    String weightText = ViewUtils.getViewText(EkranProgramMacR4.this.findViewById(R.id.spinWagaImpGazom));
                    weightText = weightText.replaceAll(EkranProgramMacR4.this.getString(R.string.m3_na_imp), "").trim();
                    String standardText = EkranProgramMacR4.this.toStandardDecimal(weightText);
                    float weight = Float.parseFloat(standardText);
                    int pulsesPerUnit = (int) (1.0F / weight);
                    return pulsesPerUnit;
                }
            });
            if (this.legacyDocSupported) {
                deviceSession.addParamWithCallback("DR", R.id.spinDoklRejestr, new ValueSource() {
                    @Override
                    public Object getValue() {
                        // The DR value is the nominal-size string stored for the selected label;
                        // the empty first entry has no mapping and gives null.
                        String precisionLabel = ViewUtils.getViewText(EkranProgramMacR4.this.findViewById(R.id.spinDoklRejestr));
                        String nominalSize = EkranProgramMacR4.this.documentNominalMap.get(precisionLabel);
                        return nominalSize;
                    }
                });
            }

            deviceSession.addParamQuiet("PIN", R.id.etxtPIN);
            deviceSession.addParamQuiet("PB", R.id.etxtNrTelSeweraD);
            // PB and PC both take their value from the one phone field.
            deviceSession.addParamQuiet("PC", R.id.etxtNrTelSeweraD);
            deviceSession.addParamWithCallback("TCT", R.id.spinHarmonogram, new ValueSource() {
                @Override
                public Object getValue() {
                    return EkranProgramMacR4.this.harmonogramCode();
                }
            });
            deviceSession.addParamQuiet("TCH", R.id.etxtGodzina);
            // View id -1 with a value source: the year, month and day are read from the calendar
            // when the write runs, not when this is registered.
            deviceSession.addParamWithCallback("TY", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return Calendar.getInstance().get(Calendar.YEAR);
                }
            });
            deviceSession.addParamWithCallback("TM", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return Calendar.getInstance().get(Calendar.MONTH) + 1;
                }
            });
            deviceSession.addParamWithCallback("TD", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                }
            });
            // TCD starts bound to the weekday spinner; programParameters rebinds it to suit the
            // chosen schedule.
            deviceSession.addParamQuiet("TCD", R.id.spinDniTygodnia);
            Editable newPassword = ViewUtils.findEditText(R.id.etxtZmHaslo, this).getText();
            if (!newPassword.equals("")) {
                deviceSession.addParamQuiet("Hasło", R.id.etxtZmHaslo);
            }

            if (this.hasInstallKey("AZC")) {
                deviceSession.addParamWithCallback("AZC", R.id.chkBAutomZmCzasu, new ValueSource() {
                    @Override
                    public Object getValue() {
                        return EkranProgramMacR4.this.clockAutoSyncCode();
                    }
                });
            }

            if (this.hasInstallKey("Adres GM")) {
                deviceSession.addParamQuiet("Adres GM", R.id.etxtGMADRES);
            }
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }

    }

    protected void setProgramVersionText(String version) {
        ((TextView) this.findViewById(R.id.txtVWProgr)).setText(version);
    }

    @Override
    protected void onProgrammingDone() {
        if (!this.currentPassword().equals("")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EkranProgramMacR4.this.savePassword();
                }
            });
        }

    }

    protected void setAddressText(String address) {
        ((TextView) this.findViewById(R.id.etxtGMADRES)).setText(address);
    }

    public void odswiezWartosciParametrow(View view) {
        // Outside demo mode, starts a background re-read for the fields of this device type, which
        // come from the DP_VERSION extra (0.0 when absent), and shows a non-cancellable dialog
        // with a cancel button.
        if (!this.mode.equals("demo")) {
            Float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0.0F);
            String versionText = dpVersion.toString();
            String[] versionParts = BluetoothConnectActivity.fieldsForDeviceType(versionText);
            this.refreshTask = new EkranProgramMacR4.RefreshTask();
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext());
            builder.setTitle(this.getString(R.string.refresh_data));
            builder.setMessage(this.getString(R.string.reading_data)).setCancelable(false).setNeutralButton(this.getString(R.string.anuluj), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EkranProgramMacR4.this.refreshTask.cancel(true);
                    dialog.cancel();
                }
            });
            // onPostExecute is delivered on the main thread after this method returns, so
            // refreshDialog is assigned before onReadResult dismisses it.
            this.refreshTask.execute(new String[][]{versionParts});
            this.refreshDialog = builder.create();
            this.refreshDialog.show();
        }

    }

    @Override
    public boolean onLongClick(View view) {
        this.openContextMenu(view);
        return true;
    }

    @Override
    protected void showDemoScreen() {
        try {
            String title = this.getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK");
            title = title + " (Offline)";
            this.setTitle(title);
            EditText meterField = (EditText) this.findViewById(R.id.etxtLicznGazom);
            meterField.setText("12345.6");
            meterField.setSelection(meterField.getText().length());
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }

    }

    protected void setMeterText(String meterValue) {
        ((EditText) this.findViewById(R.id.etxtLicznGazom)).setText(meterValue);
        ((EditText) this.findViewById(R.id.etxtLicznGazom)).setSelection(((EditText) this.findViewById(R.id.etxtLicznGazom)).getText().length());
    }

    public void pokazOpcjeDialog(View view) {
        // Opens the options dialog through the support fragment manager, and the user can dismiss
        // it.
        MacR4OptionsDialog optionsDialog = new MacR4OptionsDialog(this);
        optionsDialog.setCancelable(true);
        optionsDialog.show(this.getSupportFragmentManager(), "");
    }

    @Override
    public void programuj(View view) {
        try {
            if (!this.currentPassword().equals("")) {
                String message = this.getString(R.string.proba_zmiany_hasla);
                String newPassword = this.currentPassword();
                DialogHelper.showConfirmTextDialog(message, this, this, newPassword);
            } else if (!this.mode.equals("demo")) {
                this.startDeviceProgramming();
            }
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }

    }

    @Override
    protected void refreshScreen() {
        ((EditText) this.findViewById(R.id.etxtLicznGazom)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVLiczbGazom, R.drawable.licznik_gazomierza_caly_buttom_mod));
        ((Spinner) this.findViewById(R.id.spinWagaImpGazom)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVWagaImpGazom, R.drawable.waga_impulsu_gazomierza_mod));
        ((Spinner) this.findViewById(R.id.spinDoklRejestr)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVWielkosc, R.drawable.wielkosc_nominalna_gazomierza_mod));
        ((EditText) this.findViewById(R.id.etxtPIN)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditPIN, R.drawable.pin_caly_button_mod));
        ((EditText) this.findViewById(R.id.etxtGMADRES)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditGMADRES, R.drawable.parametry_wod_caly_button_mod));
        ((EditText) this.findViewById(R.id.etxtZmHaslo)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditZmHaslo, R.drawable.haslo_caly_button_mod));
        ((EditText) this.findViewById(R.id.etxtNrTelSeweraD)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSerwTel, R.drawable.nr_telefon_serwera_danych_mod));
        ((Spinner) this.findViewById(R.id.spinDniTygodnia)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienTyg, R.drawable.harmonogram_wysylki_sms_mod));
        ((Spinner) this.findViewById(R.id.spinDniMiesiaca)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienMies, R.drawable.harmonogram_wysylki_sms_mod));
        ((EditText) this.findViewById(R.id.etxtGodzina)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditGodzina, R.drawable.godzina_telefon_mod));
    }

    protected void setPinText(String pin) {
        ((EditText) this.findViewById(R.id.etxtPIN)).setText(pin);
    }

    @Override
    protected void showResults() {
    }

    protected void setPhoneText(String phone) {
        // An empty value is ignored, and identical text is not set again, because setText would
        // fire the field's text watcher and mark it as edited.
        if (!phone.equals("")) {
            TextView phoneField = (TextView) this.findViewById(R.id.etxtNrTelSeweraD);
            String currentPhone = phoneField.getText().toString();
            if (!currentPhone.equals(phone)) {
                ((EditText) this.findViewById(R.id.etxtNrTelSeweraD)).setText(phone);
            }
        }

    }

    @Override
    public void initDemo() {
        AssetManager assets = this.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets, "fonts/ITCAvantGardeProBk.otf");
        TextView label = (TextView) this.findViewById(R.id.txtVTypUrz);
        label.setTypeface(typeface);
        label = (TextView) this.findViewById(R.id.txtVNrFabr);
        label.setTypeface(typeface);
        label = (TextView) this.findViewById(R.id.txtVData);
        label.setTypeface(typeface);
        label = (TextView) this.findViewById(R.id.txtVWProgr);
        label.setTypeface(typeface);
    }

    protected void setTimeText(String time) {
        // Same guard as setPhoneText: empty values are skipped, and equal text is not rewritten,
        // so the watcher does not fire.
        if (!time.equals("")) {
            TextView timeField = (TextView) this.findViewById(R.id.etxtGodzina);
            String currentTime = timeField.getText().toString();
            if (!currentTime.equals(time)) {
                ((TextView) this.findViewById(R.id.etxtGodzina)).setText(time);
            }
        }

    }

    /**
     * Each field still tagged as edited and non-empty gets its "saved" icon and a cleared tag.
     */
    @Override
    public void finishProgress() {
        // A tag holding the modified drawable's id marks a field edited since the last reset;
        // clearing the tag stops the field from counting as edited again.
        if (((ImageView) this.findViewById(R.id.imgVLiczbGazom)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.etxtLicznGazom)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVLiczbGazom)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
            ((ImageView) this.findViewById(R.id.imgVLiczbGazom)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVWagaImpGazom)).getTag().toString().equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.spinWagaImpGazom)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVWagaImpGazom)).setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
            ((ImageView) this.findViewById(R.id.imgVWagaImpGazom)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVWielkosc)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.spinDoklRejestr)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVWielkosc)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
            ((ImageView) this.findViewById(R.id.imgVWielkosc)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVEditGMADRES)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.etxtGMADRES)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVEditGMADRES)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
            ((ImageView) this.findViewById(R.id.imgVEditGMADRES)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVEditPIN)).getTag().toString().equals(String.valueOf(R.drawable.pin_caly_button_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.etxtPIN)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVEditPIN)).setImageResource(R.drawable.pin_caly_button_zapis);
            ((ImageView) this.findViewById(R.id.imgVEditPIN)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVEditSerwTel)).getTag().toString().equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.etxtNrTelSeweraD)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVEditSerwTel)).setImageResource(R.drawable.nr_telefon_serwera_danych_zapis);
            ((ImageView) this.findViewById(R.id.imgVEditSerwTel)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVEditHarmonogram)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_sms_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.spinHarmonogram)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVEditHarmonogram)).setImageResource(R.drawable.harmonogram_wysylki_sms_zapis);
            ((ImageView) this.findViewById(R.id.imgVEditHarmonogram)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVEditDzienTyg)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_sms_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.spinDniTygodnia)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVEditDzienTyg)).setImageResource(R.drawable.harmonogram_wysylki_sms_zapis);
            ((ImageView) this.findViewById(R.id.imgVEditDzienTyg)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVEditDzienMies)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_sms_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.spinDniMiesiaca)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVEditDzienMies)).setImageResource(R.drawable.harmonogram_wysylki_sms_zapis);
            ((ImageView) this.findViewById(R.id.imgVEditDzienMies)).setTag("");
        }

        if (((ImageView) this.findViewById(R.id.imgVEditGodzina)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !ViewUtils.getViewText(this.findViewById(R.id.etxtGodzina)).equals("")) {
            ((ImageView) this.findViewById(R.id.imgVEditGodzina)).setImageResource(R.drawable.godzina_telefon_zapis);
            ((ImageView) this.findViewById(R.id.imgVEditGodzina)).setTag("");
        }

    }

    /**
     * Prepares a pass that writes only the location. All other parameters are disabled, and LOC1
     * is bound to a task that sends the given location with the fixed user code and the stored
     * LOC1 password.
     */
    protected void prepareSettingsWrite(String location) throws ProtocolException {
        deviceSession.setParamEnabled("WI", false);
        deviceSession.setParamEnabled("DR", false);
        deviceSession.setParamEnabled("TCT", false);
        deviceSession.setParamEnabled("Adres GM", false);
        deviceSession.setParamEnabled("TY", false);
        deviceSession.setParamEnabled("TM", false);
        deviceSession.setParamEnabled("TD", false);
        deviceSession.setParamEnabled("TCH", false);
        deviceSession.setParamEnabled("TCD", false);
        deviceSession.setParamEnabled("Vm", false);
        deviceSession.setParamEnabled("PIN", false);
        deviceSession.setParamEnabled("PB", false);
        deviceSession.setParamEnabled("PC", false);
        deviceSession.addParamWithCallbacks("LOC1", R.id.txtVData, null, new ResultTask() {
            @Override
            public void execute() throws ProtocolException {
                DialogHelper.gm2Connection.setParameter("LOC1", location, "USER-001", readLocPassword());
            }

            @Override
            public Object getResult() {
                return null;
            }
        });
        // Enabled only after the task is attached, so the thread runs the new callback.
        deviceSession.setParamEnabled("LOC1", true);
        deviceSession.setParamEnabled("AZC", false);
        deviceSession.setParamEnabled("RBs", false);
    }

    @Override
    protected void hideProgress() {
        try {
            // Computed from preferences before any spinner is changed, and used only for the
            // auto-send checkbox further down.
            byte scheduleCode = this.harmonogramCodeFromPrefs();
            String storedValue = this.preferences.getString("telserv", "");
            this.setPhoneText(storedValue);
            String storedSchedule = this.preferences.getString("harmust", "-");
            // The "-" default separates a missing preference from a stored one, so an unset
            // schedule leaves the device-read selection on screen.
            if (!storedSchedule.equals("-")) {
                this.setHarmonogramFromCode(this.harmonogramCodeFromPrefs());
                int schedulePosition = ((Spinner) this.findViewById(R.id.spinHarmonogram)).getSelectedItemPosition();
                // The day is restored for the position just selected, so a weekly schedule reads
                // "dzientyg" and a monthly one reads "dzienmies".
                this.restorePrefSelection(schedulePosition);
            }

            storedValue = this.preferences.getString("godzwys", "");
            this.setTimeText(storedValue);
            this.setAutoSendCheckbox(scheduleCode);
            if (this.hasInstallKey("AZC")) {
                boolean autoClock = this.preferences.getBoolean("automzmczas", false);
                this.setAutoClockCheckbox((byte) (autoClock ? 1 : 0));
            }

            // on the first pass, mark and report fields differing from the device values
            if (this.firstPassPending) {
                String phoneText = ((EditText) this.findViewById(R.id.etxtNrTelSeweraD)).getText().toString();
                // The device number is trimmed for the comparison, while the message shows the
                // untrimmed record.
                String devicePhone = deviceSession.getParamRecord("PB").getString().trim();
                if (!phoneText.equals(devicePhone)) {
                    this.setIconForView(R.id.imgVEditSerwTel, R.drawable.nr_telefon_serwera_danych_mod);
                    String phoneMessage = String.format(this.getString(R.string.wartosc_rozna_od_nastawu), this.getString(R.string.nr_tel_serw_danych), deviceSession.getParamRecord("PB").getString());
                    DialogHelper.showMessageNoButtons(phoneMessage, this);
                } else {
                    this.setIconForView(R.id.imgVEditSerwTel, R.drawable.nr_telefon_serwera_danych);
                }

                int selectedSchedule = ((Spinner) this.findViewById(R.id.spinHarmonogram)).getSelectedItemPosition();
                int deviceSchedule = this.harmonogramIndexFromCode(deviceSession.getParamRecord("TCT").getByte());
                if (selectedSchedule != deviceSchedule) {
                    this.setIconForView(R.id.imgVEditHarmonogram, R.drawable.harmonogram_wysylki_sms_mod);
                    String scheduleName = this.getString(R.string.harmonogram);
                    String[] scheduleLabels = this.getResources().getStringArray(R.array.SspinHarmonogram);
                    // The label shown is the device's schedule position looked up in the same
                    // array the spinner uses.
                    int scheduleIndex = this.harmonogramIndexFromCode(deviceSession.getParamRecord("TCT").getByte());
                    String scheduleLabel = scheduleLabels[scheduleIndex];
                    String scheduleMessage = String.format(this.getString(R.string.wartosc_rozna_od_nastawu), scheduleName, scheduleLabel);
                    DialogHelper.showMessageNoButtons(scheduleMessage, this);
                } else {
                    this.setIconForView(R.id.imgVEditHarmonogram, R.drawable.harmonogram_wysylki_sms);
                }

                String hourText = ((EditText) this.findViewById(R.id.etxtGodzina)).getText().toString();
                String deviceHour = deviceSession.getParamRecord("TCH").getString();
                if (!hourText.equals(deviceHour)) {
                    this.setIconForView(R.id.imgVEditGodzina, R.drawable.godzina_telefon_mod);
                    String hourMessage = String.format(this.getString(R.string.wartosc_rozna_od_nastawu), this.getString(R.string.godzina), deviceSession.getParamRecord("TCH").getString());
                    DialogHelper.showMessageNoButtons(hourMessage, this);
                } else {
                    this.setIconForView(R.id.imgVEditGodzina, R.drawable.godzina_telefon);
                }
            }

            // Later calls, such as from wartosciParametrow, restore the stored values without
            // repeating the difference messages.
            this.firstPassPending = false;
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }

    }

    @Override
    public void onStatus(String location) {
        if (!this.mode.equals("demo")) {
            try {
                this.prepareSettingsWrite(location);
                if (deviceSession.countEnabled() != 0) {
                    ProgrammingThread programmingThread = new ProgrammingThread();
                    programmingThread.setSilent(true);
                    programmingThread.start();
                    this.locationCode = location;
                } else {
                    DialogHelper.showMessageNoButtons(this.getString(R.string.brak_parametrow), this);
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void resetScreen() {
        if (this.hasInstallKey("AZC")) {
            ((CheckBox) this.findViewById(R.id.chkBAutomZmCzasu)).setVisibility(0);
        }

    }

    @Override
    protected void setupDemo() {
        this.setContentView(R.layout.activity_programowanie_macr4);
    }

    public void wartosciParametrow(View view) {
        // A null mode is checked first, so this handler does nothing until a mode is set.
        if (this.mode != null && !this.mode.equals("demo")) {
            this.hideProgress();
        }

    }

    @Override
    protected void startSetupMode() {
        this.setupDemo();
        this.initViews();
        this.initDemo();
        this.initDecimalFormat();
        this.setTitleFromIntent();
        this.setupListeners();
        this.resetScreen();
        this.loadData();
        this.showResults();
        this.refreshScreen();
        this.readAll();
        // Binds to the AsystentPolaczenia service, creating it if needed, and receives broadcasts
        // with the "asystent" action.
        this.bindService(new Intent(this, AsystentPolaczenia.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.registerReceiver(this.broadcastReceiver, new IntentFilter("asystent"));
    }

    @Override
    protected String getProgramData() {
        return ((EditText) this.findViewById(R.id.etxtHaslo)).getText().toString();
    }

    @Override
    protected void openSettingsScreen() {
        Intent settingsIntent = new Intent(this, UstawieniaMacR4.class);
        this.startActivity(settingsIntent);
    }

    @Override
    public void zwinRozwReszteParamImg(View view) {
        View extraParams = this.findViewById(R.id.tabLayResztaParam);
        if (this.extraParamsVisible) {
            extraParams.setVisibility(8);
            ((ImageButton) view).setImageResource(R.drawable.wiecej_parametrow);
        } else {
            extraParams.setVisibility(0);
            ((ImageButton) view).setImageResource(R.drawable.mniej_parametrow);
        }

        this.extraParamsVisible = !this.extraParamsVisible;
    }

    /**
     * Re-reads the device off the main thread in doInBackground, then repopulates the screen on
     * the main thread. A cancelled task gets no onPostExecute call from AsyncTask, so no result
     * message is shown after the user cancels.
     */
    private class RefreshTask extends AsyncTask {
        private RefreshTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Returns "OK" unless assignValues throws, in which case it logs the message and returns
         * "ERROR". Demo mode returns "OK" without reading.
         */
        protected String runReadAll(String[]... versionParts) {
            String result = "OK";
            if (!EkranProgramMacR4.this.mode.equals("demo")) {
                try {
                    deviceSession.assignValues(null, (String[]) versionParts[0]);
                } catch (Exception e) {
                    result = "ERROR";
                    Log.d("Refres Values", "Read current val: error: " + e.getMessage());
                }
            }

            return result;
        }

        /**
         * Refills the fields from the refreshed records, clears every edit mark, closes the
         * progress dialog and reports success or failure. setupListeners runs before
         * resetImageButtons, so icons marked by changes made during refilling are cleared as well.
         */
        protected void onReadResult(String result) {
            EkranProgramMacR4.this.setupListeners();
            EkranProgramMacR4.this.resetImageButtons();
            EkranProgramMacR4.this.refreshDialog.dismiss();
            int messageId;
            EkranProgramMacR4 activity;
            if (result.equals("OK")) {
                activity = EkranProgramMacR4.this;
                messageId = R.string.refresh_data_result_OK;
            } else {
                activity = EkranProgramMacR4.this;
                messageId = R.string.refresh_data_result_ERROR;
            }

            String message = activity.getString(messageId);
            DialogHelper.showMessageNoButtons(message, EkranProgramMacR4.this);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute received a String[][] as its varargs array, so this cast succeeds and
            // element 0 holds the field list for the device type.
            return this.runReadAll((String[][]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onReadResult((String) result);
        }
    }
}
