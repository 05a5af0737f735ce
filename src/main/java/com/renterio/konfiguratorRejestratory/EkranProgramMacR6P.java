/*
 * Drives one Android screen that shows a recorder's parameters, lets the user edit them and writes
 * the changed ones back through the shared deviceSession. Setup runs in the order fixed by
 * startSetupMode: layout, spinner adapters, field values copied from the session's records,
 * parameter bindings, then change watchers, so the first fill happens before any watcher is
 * attached. Most fields pair with an icon whose tag is compared with the id of a "_mod" drawable
 * to tell whether the field was edited; updateFieldStatuses turns those marks into enabled
 * parameters and finishProgress swaps them for "_zapis" icons after a write. Actions started from
 * dialogs first disable every parameter, enable only their own, then start a ProgrammingThread, or
 * show the no-parameters message when countEnabled is zero.
 */
package com.renterio.konfiguratorRejestratory;

import android.annotation.SuppressLint;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.TextChangeWatcher;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.IntRangeInputFilter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.TimeZone;

import static com.renterio.konfigurator.ViewUtils.clearView;
import static com.renterio.konfigurator.ViewUtils.findEditText;
import static com.renterio.konfigurator.ViewUtils.findSpinner;
import static com.renterio.konfigurator.ViewUtils.getSpinnerPosition;
import static com.renterio.konfigurator.ViewUtils.getViewText;
import static com.renterio.konfigurator.ViewUtils.isEmpty;
import static com.renterio.konfigurator.ViewUtils.isEmptyById;
import static com.renterio.konfigurator.ViewUtils.selectSpinnerItem;
import static com.renterio.konfiguratorRejestratory.BluetoothConnectActivity.deviceSession;

/**
 * Serves as its own CoordinateListener, receiving GPS fixes in onCoordinates, and as the
 * ProgramListener handed to the dialogs opened here. The public program and send methods below
 * take a dialog's choices, build a parameter set in deviceSession and start writing. Nearly every
 * method reads and writes views by id, so none of them may run before setupDemo has set the
 * content view.
 */
public class EkranProgramMacR6P extends ProgrammingActivity implements CoordinateListener, ProgramListener {

    /**
     * Session key under which writeClock registers its clock-writing task; programParameters
     * disables it, so a full programming run does not also send the clock.
     */
    protected static final String workModeKey = "Work Mode";
    ImageButton moreParamsButton;
    AlertDialog refreshDialog;
    RefreshTask refreshTask;
    /**
     * Flipped by every call to zwinRozwReszteParamImg. It starts true, and the first call made in
     * setTitleFromIntent hides the extra section and sets it to false. From then on it is true
     * while the extra section is shown, and setupListeners and onClickAutoWysylkaDanychLF read it
     * in that sense when deciding whether the multi-hour rows become visible.
     */
    protected boolean paramsCollapsed = true;
    protected boolean enabledFlag = true;
    protected boolean visibleFlag = true;
    protected boolean activeFlag = true;
    /**
     * Listener for the schedule spinner, built in setTitleFromIntent with the day, hour, interval
     * and report-hour rows and the schedule icon it works on.
     */
    protected SpinnerExtendedVisibilityListener scheduleController;
    protected DecimalFormat decimalFormat7;
    protected char decimalSeparator4;
    public static final int[] powersOfTen = {1, 10, 100, 1000};
    public static final long[] decimalWeights = {1000000, 100000, 10000, 1000, 100, 10, 1};
    public static final long[] smallWeights = {1, 10, 100};
    public static final long[] largeWeights = {1000, 100, 10};
    protected float flowScale;
    /**
     * User string passed with every clock write in writeClock.
     */
    protected final String defaultUser = "USER-000";
    /**
     * Value that restoreApnIfEmpty treats the same as an empty APN field, replacing it with the
     * saved APN.
     */
    protected final String emptyMarker = "----------------------------------------";
    /**
     * Maps the connection type spinner's position to the value written for "Pulse Inputs Status":
     * position 0 sends 2 and position 1 sends 3. setConnectionTypeSpinner maps read values back to
     * a position, so 2 and 3 survive a read and write unchanged.
     */
    public static final byte[] pulseInputCodes = {2, 3};
    /** MacR6-Z0-P's P1 and P2 limits, in the order the alarm-limits dialog hands them */
    static final String[] pressureLimitNames = {"P1 Min Warning", "P1 Max Warning", "P1 Min Alarm", "P1 Max Alarm", "P2 Min Warning", "P2 Max Warning", "P2 Min Alarm", "P2 Max Alarm"};
    /**
     * Labels for the 24 report hours in the multi-choice dialog; position i is hour i, which is
     * also bit i of the "Registration Report Hours" mask.
     */
    protected CharSequence[] hourLabels = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "10", "11", "12", "13",
            "14", "15", "16", "17", "18", "19",
            "20", "21", "22", "23"};
    /**
     * Check state per hour, one entry per label. The dialog from onCreateDialog writes ticks
     * straight into this array, setMultiReportHours rebuilds it from a device mask,
     * updateMultiHoursSummary prints it, and the callback in loadData packs it into the mask that
     * is written.
     */
    protected boolean[] selectedHours = new boolean[hourLabels.length];

    /**
     * Fills the APN field from the saved "apnmacr6" preference when the field is empty or holds
     * the dashed marker, then switches the APN icon to its modified drawable, so the restored
     * value is picked up when updateFieldStatuses checks the APN icon.
     */
    private void restoreApnIfEmpty() {
        if (isEmptyById(R.id.etxtAPNMacR6, this) ||
                findEditText(R.id.etxtAPNMacR6, this).getText().toString().equals(emptyMarker)) {
            setApnFieldText(preferences.getString("apnmacr6", ""));
            setIconForView(R.id.imgVEditAPNMacR6, R.drawable.adres_apn_mod);
        }
    }

    @Override
    protected void clearDevice() {
        // Blanks every editable field that this screen always shows; the optional ones below are
        // blanked only when their condition holds.
        clearView(R.id.etxtDlugoscGeograficzna, this);
        clearView(R.id.etxtSzerokoscGeograficzna, this);
        clearView(R.id.etxtPINMacR6, this);
        clearView(R.id.etxtZmHasloMacR6, this);
        clearView(R.id.etxtAPNMacR6, this);
        clearView(R.id.etxtSerwerNTPMacR6, this);
        clearView(R.id.etxtAdresSerwDMacR6, this);
        clearView(R.id.spinOkresRejestrMacR6, this);
        clearView(R.id.spinHarmonogramMacR6, this);
        clearView(R.id.spinDniMiesiacaMacR6, this);
        clearView(R.id.spinDniTygodniaMacR6, this);
        clearView(R.id.spinReportHourMacR6, this);
        clearView(R.id.etxtReportIntervalMacR6, this);
        clearView(R.id.etxtGodzinaMacR6, this);
        clearView(R.id.spinOpcjaCzasMacR6, this);

        // The connection type spinner is in use only when the device type is not the excluded one,
        // the intent reports an "EM" gas connection and the DP version is at least 1.27. The same
        // three-part test gates that spinner, its icon, its parameter and its listeners throughout
        // this class, so a change to the rule has to be made at each copy.
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn;
            deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                // A missing DP_VERSION extra reads as 0, which fails the 1.27 test, so the spinner
                // is then left alone.
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    clearView(R.id.spinTypPolaczeniaMacR6, this);
                }
            }
        }

        // Optional fields are touched only when hasInstallKey reports their parameter; resetScreen
        // reveals their rows only in that case as well.
        if (hasInstallKey("GM Address")) {
            clearView(R.id.etxtAdresGM_MacR6,this);
        }
    }

    protected void setApnText(String value) {
        // Writes only a non-empty value that differs from the current text, then moves the cursor
        // to the end, so an empty preference leaves whatever the field already shows.
        if (!value.equals("") && !((TextView) findViewById(R.id.etxtAPNMacR6)).getText().toString().equals(value)) {
            ((TextView) findViewById(R.id.etxtAPNMacR6)).setText(value);
            ((EditText) findViewById(R.id.etxtAPNMacR6)).setSelection(((EditText) findViewById(R.id.etxtAPNMacR6)).getText().length());
        }
    }

    @Override
    protected void readAll() {
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnLongClickListener(this);
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnLongClickListener(this);
        ((EditText) findViewById(R.id.etxtPINMacR6)).setOnLongClickListener(this);
        ((EditText) findViewById(R.id.etxtZmHasloMacR6)).setOnLongClickListener(this);
        ((Spinner) findViewById(R.id.spinOkresRejestrMacR6)).setOnLongClickListener(this);
        ((EditText) findViewById(R.id.etxtAPNMacR6)).setOnLongClickListener(this);
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6)).setOnLongClickListener(this);
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).setOnLongClickListener(this);
        ((Spinner) findViewById(R.id.spinHarmonogramMacR6)).setOnLongClickListener(this);
        ((Spinner) findViewById(R.id.spinDniMiesiacaMacR6)).setOnLongClickListener(this);
        ((Spinner) findViewById(R.id.spinDniTygodniaMacR6)).setOnLongClickListener(this);
        ((Spinner) findViewById(R.id.spinReportHourMacR6)).setOnLongClickListener(this);
        ((EditText) findViewById(R.id.etxtReportIntervalMacR6)).setOnLongClickListener(this);
        ((EditText) findViewById(R.id.etxtGodzinaMacR6)).setOnLongClickListener(this);
        ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6)).setOnLongClickListener(this);
        if (hasInstallKey("GM Address")) {
            ((EditText) findViewById(R.id.etxtAdresGM_MacR6)).setOnLongClickListener(this);
        }
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn;
            deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6)).setOnLongClickListener(this);
                }
            }
        }

        // Registers fields for the context menu that onLongClick opens; a view that is not
        // registered here gets no menu from that call.
        registerForContextMenu((EditText) findViewById(R.id.etxtDlugoscGeograficzna));
        registerForContextMenu((EditText) findViewById(R.id.etxtSzerokoscGeograficzna));
        registerForContextMenu((EditText) findViewById(R.id.etxtPINMacR6));
        registerForContextMenu((EditText) findViewById(R.id.etxtAPNMacR6));
        registerForContextMenu((EditText) findViewById(R.id.etxtSerwerNTPMacR6));
        registerForContextMenu((EditText) findViewById(R.id.etxtAdresSerwDMacR6));
        registerForContextMenu((Spinner) findViewById(R.id.spinHarmonogramMacR6));
        registerForContextMenu((Spinner) findViewById(R.id.spinDniMiesiacaMacR6));
        registerForContextMenu((Spinner) findViewById(R.id.spinDniTygodniaMacR6));
        registerForContextMenu((Spinner) findViewById(R.id.spinOpcjaCzasMacR6));
        registerForContextMenu((Spinner) findViewById(R.id.spinOkresRejestrMacR6));
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn;
            deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    registerForContextMenu((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6));
                }
            }
        }
        if (hasInstallKey("GM Address")) {
            registerForContextMenu((EditText) findViewById(R.id.etxtAdresGM_MacR6));
        }
    }

    protected void setNtpServerText(String value) {
        ((TextView) findViewById(R.id.etxtSerwerNTPMacR6)).setText(value);
    }

    @Override
    protected void writeClock() throws ProtocolException {
        // Disables all parameters first, so the run started after this only carries the clock task
        // enabled at the end.
        disableAllParams();
        // Explicitly turned off again, since loadData queues "Serv Menu" with a fixed value and it
        // must not go out with a clock write.
        deviceSession.setParamEnabled("Serv Menu", false);
        if (hasInstallKey("Flowmeter On/Off")) {
            deviceSession.setParamEnabled("Flowmeter On/Off", false);
        }
        // The date text view id ties the task to the screen's time display. The time is read
        // inside execute, so it reflects the moment the session runs this task rather than when
        // writeClock was called.
        deviceSession.addParamWithCallbacks(workModeKey, R.id.txtVDataMacR6, null, new ResultTask() {
            @Override
            public void execute() throws ProtocolException {
                // The daylight-saving mode is read live from the recorder, not from the spinner on
                // screen, so an unsaved spinner change does not affect this write.
                Parameter p = DialogHelper.gm2Connection.readParameter("Time Auto Change");
                Calendar c = Calendar.getInstance();
                if (p != null) {
                    byte timeAuto = p.getByte();
                    TimeZone tz = c.getTimeZone();
                    // Mode 1 keeps standard time: during daylight saving a local 14:30 is sent as
                    // 13:30. Mode 2 keeps summer time: outside daylight saving a local 14:30 is
                    // sent as 15:30. Any other mode, or a missing parameter, sends the local time
                    // unchanged.
                    switch (timeAuto) {
                        case 1:
                            if (tz.inDaylightTime(c.getTime()))
                                c.add(Calendar.HOUR_OF_DAY, -1);
                            break;
                        case 2:
                            if (!tz.inDaylightTime(c.getTime()))
                                c.add(Calendar.HOUR_OF_DAY, 1);
                            break;
                    }
                }
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Calendar months count from 0, so January is read as 0 and sent as 1.
                int month = c.get(Calendar.MONTH) + 1;
                int year = c.get(Calendar.YEAR);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int min = c.get(Calendar.MINUTE);
                // The minute, hour, day and month all fit in a byte without loss. getProgramData
                // supplies the text of the password field, so the password shown there is the one
                // used for this write.
                DialogHelper.gm2Connection.writeDateTime(Byte.valueOf((byte) 0), (byte) min, (byte) hour, (byte) day, (byte) month, year, defaultUser, getProgramData());
            }

            @Override
            public Object getResult() {
                // The clock write produces no value to report back.
                return null;
            }
        });
        // The only parameter enabled after this method, which is why sendAndSync always finds
        // something to program.
        deviceSession.setParamEnabled(workModeKey, true);
    }

    protected void setNtpServerTextIfChanged(String value) {
        if (!value.equals("") && !((TextView) findViewById(R.id.etxtSerwerNTPMacR6)).getText().toString().equals(value)) {
            ((TextView) findViewById(R.id.etxtSerwerNTPMacR6)).setText(value);
            ((EditText) findViewById(R.id.etxtSerwerNTPMacR6)).setSelection(((EditText) findViewById(R.id.etxtSerwerNTPMacR6)).getText().length());
        }
    }

    @Override
    protected void programPhoneNumber() throws ProtocolException {
        disableAllParams();
        // Queued without a view binding; the value is built when the session asks for it, so a
        // preference changed after this call is still picked up.
        deviceSession.addParamWithCallback("Tel Num", -1, new ValueSource() {
            @Override
            public Object getValue() {
                // Prefixes the stored number with a plus sign: a saved "123" is sent as "+123",
                // and an empty preference sends just "+".
                return "+" + preferences.getString("numtelmacr6", "");
            }
        });
        deviceSession.setParamEnabled("Tel Num", true);
    }

    protected void setDataServerAddress(String value) {
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).setText(value);
    }

    @Override
    protected void setTitleFromIntent() {
        try {
            // The base class sets the title first; everything after it builds the spinner adapters
            // and input filters. This has to run before setupListeners, which selects items inside
            // these adapters. Any exception stops the rest of the setup and shows the error
            // dialog.
            super.setTitleFromIntent();

            decimalFormat7 = new DecimalFormat();
            decimalFormat7.setDecimalFormatSymbols(new DecimalFormatSymbols());
            // DecimalFormatSymbols built without a locale use the default locale, so the separator
            // is "," or "." depending on the phone's settings.
            decimalSeparator4 = decimalFormat7.getDecimalFormatSymbols().getDecimalSeparator();

            String deviceInfoGasConn;
            float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
            if (!deviceType.equals("MacR6-W")) {

                deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
                if (deviceInfoGasConn != null) {
                    dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                    // Only under the connection type condition does the spinner receive its items;
                    // position 1 is selected until setupListeners applies the recorder's value.
                    if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                        String[] items = getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms);
                        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_przycisk, R.id.tvSpinner, items);
                        adapter.setDropDownViewResource(R.layout.spinner_wiersz);
                        ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6)).setAdapter(adapter);

                        ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6)).setSelection(1);

                        ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6)).setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                // Returning false leaves the touch unconsumed, so the spinner
                                // still opens as usual.
                                return false;
                            }
                        });
                    }
                }
            }
            String items[] = getResources().getStringArray(R.array.SspinOkresRejestr);
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, items);
            adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            Spinner spinner = (Spinner) findViewById(R.id.spinOkresRejestrMacR6);
            spinner.setAdapter(adapter);
            // Default registration period position, shown until setupListeners selects the
            // recorder's value.
            spinner.setSelection(12);

            items = getResources().getStringArray(R.array.SspinHarmonogram);
            adapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, items);
            adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            spinner = (Spinner) findViewById(R.id.spinHarmonogramMacR6);
            spinner.setAdapter(adapter);
            // The schedule spinner starts at position 1; setupListeners and hideProgress later
            // replace it with the recorder's or the saved schedule.
            spinner.setSelection(1);

            items = getResources().getStringArray(R.array.SspinOpcjaCzas);
            adapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, items);
            adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            spinner = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6);
            spinner.setAdapter(adapter);
            spinner.setSelection(0);

            // Built after the schedule adapter exists and attached to the schedule spinner below,
            // together with the rows and the icon it works on.
            scheduleController = new SpinnerExtendedVisibilityListener(this,
                    R.id.tabRowDzienMiesMacR6,
                    R.id.tabRowDzienTygMacR6,
                    R.id.tabRowReportHourMacR6,
                    R.id.tabRowReportIntervalMacR6,
                    R.id.tabRowGodzinaMacR6,
                    R.id.imgVEditHarmonogramMacR6,
                    R.drawable.harmonogram_wysylki_danych_mod);
            ((Spinner) findViewById(R.id.spinHarmonogramMacR6)).setOnItemSelectedListener(scheduleController);

            items = getResources().getStringArray(R.array.SspinDniTygodnia);
            adapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, items);
            adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            ((Spinner) findViewById(R.id.spinDniTygodniaMacR6)).setAdapter(adapter);

            // Thirty-two entries with a blank at position 0, so a position equals its day number:
            // position 15 shows "15". selectDaySpinner and the "Report Day" callback rely on that.
            items = new String[32];
            items[0] = "";
            for (int i = 1; i < items.length; i++)
                items[i] = String.valueOf(i);
            adapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, items);
            adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            ((Spinner) findViewById(R.id.spinDniMiesiacaMacR6)).setAdapter(adapter);

            // Twenty-four entries, "0" to "23", so a position equals its hour.
            items = new String[24];
            for (int i = 0; i < items.length; i++)
                items[i] = String.valueOf(i);
            adapter = new ArrayAdapter(this, R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, items);
            adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
            ((Spinner) findViewById(R.id.spinReportHourMacR6)).setAdapter(adapter);

            ((EditText) findViewById(R.id.etxtReportIntervalMacR6)).setFilters(new InputFilter[]{new IntRangeInputFilter(1, 23)});
            ((EditText) findViewById(R.id.etxtGodzinaMacR6)).setFilters(new InputFilter[]{new IntRangeInputFilter(0, 23)});
            // paramsCollapsed starts true, so this first call hides the extra section and flips
            // the flag to false.
            zwinRozwReszteParamImg(findViewById(R.id.imBtnRozwResztParamMacR6));
        } catch (Exception e) {
            // Any failure while building adapters lands here; the spinners set up before the
            // failure keep their adapters.
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void setDataServerAddressIfChanged(String value) {
        // Same rule as setApnText: an empty value or an unchanged one leaves the field alone.
        if (!value.equals("") && !((TextView) findViewById(R.id.etxtAdresSerwDMacR6)).getText().toString().equals(value)) {
            ((TextView) findViewById(R.id.etxtAdresSerwDMacR6)).setText(value);
            ((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).setSelection(((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).getText().length());
        }
    }

    protected void setReportHourText(String reportHour) {
        ((TextView) findViewById(R.id.etxtGodzinaMacR6)).setText(reportHour);
    }

    protected void setReportHourTextIfChanged(String value) {
        // Unlike the other IfChanged setters, the cursor is moved to the end even when the text
        // was not replaced.
        if (!value.equals("") && !((TextView) findViewById(R.id.etxtGodzinaMacR6)).getText().toString().equals(value)) {
            ((TextView) findViewById(R.id.etxtGodzinaMacR6)).setText(value);
        }
        ((EditText) findViewById(R.id.etxtGodzinaMacR6)).setSelection(((EditText) findViewById(R.id.etxtGodzinaMacR6)).getText().length());
    }

    /**
     * Called by the service APN dialog. Outside demo mode it queues only "Update APN" through
     * saveApnSettings and starts programming, or shows the no-parameters message when nothing
     * ended up enabled.
     */
    public void programServiceApn(String apn) {
        if (!mode.equals("demo")) {
            try {
                saveApnSettings(apn);
                // countEnabled counts the parameters left enabled after saveApnSettings; zero
                // means there is nothing to send.
                if (deviceSession.countEnabled() != 0) {
                    new ProgrammingActivity.ProgrammingThread().start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                // A protocol error here is only printed; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the parameter set for a full programming run. The schedule fields are resolved first
     * because a validation failure throws before anything else is changed; parametersValid tells the
     * caller which case occurred.
     */
    @Override
    protected void programParameters() throws ProtocolException {
        // Reset at the start so a value left over from an earlier failed run does not stick; only
        // the two empty-day checks below set it to false.
        parametersValid = true;

        int scheduleType = ((Spinner) findViewById(R.id.spinHarmonogramMacR6)).getSelectedItemPosition();

        // The type is sent only when the spinner differs from the recorder's stored value: with 2
        // stored and 2 selected it stays off unless a case below turns it on, with 3 selected it
        // goes out.
        if (scheduleType == deviceSession.getParamRecord("Schedule Type").getByte())
            deviceSession.setParamEnabled("Schedule Type", false);
        else deviceSession.setParamEnabled("Schedule Type", true);

        // An edited day or hour field re-enables "Schedule Type", so changing only the weekday
        // still sends the type together with the new day.
        switch (((Spinner) findViewById(R.id.spinHarmonogramMacR6)).getSelectedItemPosition()) {
            case 2: {
                if (((ImageView) findViewById(R.id.imgVEditDzienTygMacR6)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
                    deviceSession.setParamEnabled("Schedule Type", true);
                    deviceSession.setParamEnabled("Report Day", true);
                }
                break;
            }
            case 3: {
                if (((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
                    deviceSession.setParamEnabled("Schedule Type", true);
                    deviceSession.setParamEnabled("Report Day", true);
                }
                break;
            }
            case 4: {
                if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
                    deviceSession.setParamEnabled("Schedule Type", true);
                    deviceSession.setParamEnabled("Report Hour", true);
                }
                // The interval needs both the edited mark and non-empty text; an empty interval
                // field does not force the type out.
                if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !getViewText(findViewById(R.id.etxtReportIntervalMacR6)).equals("")) {
                    deviceSession.setParamEnabled("Schedule Type", true);
                    deviceSession.setParamEnabled("Report Day", true);
                }
                break;
            }
        }
        // Once the type is sent, "Report Hour" always goes with it, and "Report Day" and "Report
        // Hour" are rebound to the widgets of the chosen schedule. loadData bound them to the
        // weekday spinner and the hour field, which only fits the weekly case.
        if (deviceSession.isParamEnabled("Schedule Type")) {
            deviceSession.setParamEnabled("Report Hour", true);
            switch (getSpinnerPosition(R.id.spinHarmonogramMacR6, this)) {
                // Schedule position 1 sends a fixed day value of 1 and the hour typed into the
                // hour field.
                case 1:
                    deviceSession.updateParamCallback("Report Day", -1, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return 1;
                        }
                    });
                    deviceSession.updateParamCallback("Report Hour", R.id.etxtGodzinaMacR6, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return getViewText(findViewById(R.id.etxtGodzinaMacR6));
                        }
                    });
                    break;
                case 2://weekly
                    AbsSpinner potentialSpinner = (AbsSpinner) findSpinner(R.id.spinDniTygodniaMacR6, this);
                    // An empty weekday stops the run: focus goes to the spinner, its icon shows
                    // the error drawable, parametersValid becomes false and the exception leaves
                    // this method, so nothing further in it runs, including updateFieldStatuses.
                    if (isEmpty(potentialSpinner, this)) {
                        potentialSpinner.requestFocus();
                        ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
                        parametersValid = false;
                        throw new ProtocolException(getString(R.string.dzien_tyg_niepusty));
                    } else {
                        deviceSession.updateParamCallback("Report Day", R.id.spinDniTygodniaMacR6, new ValueSource() {
                            @Override
                            public Object getValue() {
                                // The spinner position is sent as the day. A stored 0 is shown at
                                // position 7 by selectDaySpinner, so reading 0 and writing it back
                                // sends 7.
                                return getSpinnerPosition(R.id.spinDniTygodniaMacR6, EkranProgramMacR6P.this);
                            }
                        });
                    }
                    deviceSession.updateParamCallback("Report Hour", R.id.etxtGodzinaMacR6, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return getViewText(findViewById(R.id.etxtGodzinaMacR6));
                        }
                    });
                    break;
                case 3://monthly
                    // Same check as the weekly case, with the month-day spinner and its own error
                    // message.
                    potentialSpinner = (AbsSpinner) findSpinner(R.id.spinDniMiesiacaMacR6, this);
                    if (isEmpty(potentialSpinner, this)) {
                        potentialSpinner.requestFocus();
                        ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
                        parametersValid = false;
                        throw new ProtocolException(getString(R.string.dzien_mies_niepusty));
                    }
                    deviceSession.updateParamCallback("Report Day", R.id.spinDniMiesiacaMacR6, new ValueSource() {
                        @Override
                        public Object getValue() {
                            // Thanks to the blank first entry, the position equals the day of the
                            // month, so position 15 sends 15.
                            return getSpinnerPosition(R.id.spinDniMiesiacaMacR6, EkranProgramMacR6P.this);
                        }
                    });
                    deviceSession.updateParamCallback("Report Hour", R.id.etxtGodzinaMacR6, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return getViewText(findViewById(R.id.etxtGodzinaMacR6));
                        }
                    });
                    break;
                // The interval schedule swaps roles: "Report Day" carries the interval text,
                // limited to 1 to 23 by its input filter, and "Report Hour" carries the hour
                // spinner position.
                case 4:
                    deviceSession.updateParamCallback("Report Day", R.id.etxtReportIntervalMacR6, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return getViewText(findViewById(R.id.etxtReportIntervalMacR6));
                        }
                    });
                    deviceSession.updateParamCallback("Report Hour", R.id.spinReportHourMacR6, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return getSpinnerPosition(R.id.spinReportHourMacR6, EkranProgramMacR6P.this);
                        }
                    });
                    break;
            }
        } else {
            // With the type unchanged and no edited day or hour, both dependent parameters stay
            // off; updateFieldStatuses may still turn them on for a visible, edited row.
            deviceSession.setParamEnabled("Report Hour", false);
            deviceSession.setParamEnabled("Report Day", false);
        }

        // Parameters that belong to single actions are switched off, so a full run does not resend
        // values queued earlier by the phone number, clock, service menu or alarm actions.
        deviceSession.setParamEnabled("Tel Num", false);
        deviceSession.setParamEnabled(workModeKey, false);
        deviceSession.setParamEnabled("Serv Menu", false);
        deviceSession.setParamEnabled("Leakage Threshold", false);
        deviceSession.setParamEnabled("Q Min", false);
        deviceSession.setParamEnabled("Q Max", false);
        deviceSession.setParamEnabled("Pw Min", false);
        deviceSession.setParamEnabled("Pw Max", false);
        for (String name : pressureLimitNames)
            deviceSession.setParamEnabled(name, false);

        // Off by default; turned on below only when the flag bits are missing on the recorder.
        deviceSession.setParamEnabled("Alarm Cfg", false);
        if (deviceSession.getParamRecord("Alarm Cfg") != null) {
            int alarmCfg = deviceSession.getParamRecord("Alarm Cfg").getInt();
            int mask = DialogHelper.FLAG_DEFAULT;
            float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
            String TYP_URZ = getIntent().getStringExtra("TYP_URZ");
            // A DP version of 2.28 or later on the device type named here uses FLAG_CLEAR_MASK
            // instead of FLAG_DEFAULT; a missing TYP_URZ extra is not handled here.
            if (TYP_URZ.equals("MacR6-W") && dpVersion >= 2.28f)
                mask = DialogHelper.FLAG_CLEAR_MASK;
            // Sent only when some bit of the mask is clear. The OR sets the missing bits and keeps
            // all bits the recorder already has, so repeated runs send nothing once the bits are
            // set.
            if ((alarmCfg & mask) != mask) {
                final int newCfg = alarmCfg | mask;
                deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {
                    @Override
                    public Object getValue() {
                        return newCfg;
                    }
                });
                deviceSession.setParamEnabled("Alarm Cfg", true);
            }
        }

        // Off here; updateFieldStatuses queues and enables it again when the APN icon shows the
        // edited mark.
        deviceSession.setParamEnabled("Update APN", false);

        // The password change goes out only when the change field holds text; onProgrammingDone
        // later stores that text as the new password.
        if (!findEditText(R.id.etxtZmHasloMacR6, this).getText().toString().equals("")) {
            deviceSession.setParamEnabled("GM Pass", true);
        } else
            deviceSession.setParamEnabled("GM Pass", false);

        // Runs last because it decides each field's parameter from its icon mark, and for visible
        // rows it can override the "Report Hour" and "Report Day" choices made above.
        updateFieldStatuses();
    }

    protected String getPasswordText() {
        // Reads the change-password field, not the current password field that getProgramData
        // returns.
        return ((EditText) findViewById(R.id.etxtZmHasloMacR6)).getText().toString();
    }

    protected void savePassword() {
        // commit writes the preference before returning. The new password is copied into the
        // current password field through setPassword, so getProgramData returns it for later
        // writes; showMessage("") then clears the change field and the icon switches to the saved
        // drawable.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("haslomacr6", getPasswordText());
        editor.commit();
        setPassword(getPasswordText());
        showMessage("");
        ((ImageView) findViewById(R.id.imgVEditZmHasloMacR6)).setImageResource(R.drawable.haslo_caly_button_zapis);
    }

    /**
     * For each field, the parameter is enabled only when its icon tag equals the id of the field's
     * "_mod" drawable and, for most fields, the field is not empty. Otherwise the parameter is
     * disabled, so an untouched field is not written.
     */
    protected void updateFieldStatuses() throws ProtocolException {
        // Text equal to the field's tag, which TagFocusListener fills with the value seen when
        // focus arrived, counts as an edit that was undone: the parameter stays off and the icon
        // returns to its plain drawable.
        if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod)) && !getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
            if (getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals(((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getTag().toString())) {
                deviceSession.setParamEnabled("Longitude", false);
                ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
            } else
                deviceSession.setParamEnabled("Longitude", true);
        } else
            deviceSession.setParamEnabled("Longitude", false);
        if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod)) && !getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
            if (getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getTag().toString())) {
                deviceSession.setParamEnabled("Latitude", false);
                ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
            } else
                deviceSession.setParamEnabled("Latitude", true);
        } else
            deviceSession.setParamEnabled("Latitude", false);
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    // The "----------" entry and an empty text both count as no choice and leave
                    // "Pulse Inputs Status" off.
                    if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod)) && !getViewText(findViewById(R.id.spinTypPolaczeniaMacR6)).equals("----------") && !getViewText(findViewById(R.id.spinTypPolaczeniaMacR6)).equals("")) {
                        deviceSession.setParamEnabled("Pulse Inputs Status", true);
                    } else
                        deviceSession.setParamEnabled("Pulse Inputs Status", false);
                }
            }
        }
        if (((ImageView) findViewById(R.id.imgVEditPINMacR6)).getTag().toString().equals(String.valueOf(R.drawable.pin_caly_button_mod)) && !getViewText(findViewById(R.id.etxtPINMacR6)).equals("")) {
            deviceSession.setParamEnabled("PIN", true);
        } else
            deviceSession.setParamEnabled("PIN", false);

        if (((ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !getViewText(findViewById(R.id.spinOkresRejestrMacR6)).equals("")) {
            deviceSession.setParamEnabled("Registration period", true);
        } else
            deviceSession.setParamEnabled("Registration period", false);

        // An edited APN is sent even when empty: the field gets the "-----" placeholder, which the
        // APN callback in loadData turns into "0". "Update APN" is queued bound to the same field
        // and enabled next to it.
        if (((ImageView) findViewById(R.id.imgVEditAPNMacR6)).getTag().toString().equals(String.valueOf(R.drawable.adres_apn_mod))) {
            if (findEditText(R.id.etxtAPNMacR6, this).getText().toString().equals(""))
                setApnFieldText("-----");
            deviceSession.setParamEnabled("APN", true);
            deviceSession.addParamQuiet("Update APN", R.id.etxtAPNMacR6);
            deviceSession.setParamEnabled("Update APN", true);
        } else
            deviceSession.setParamEnabled("APN", false);

        // Same placeholder rule as the APN, without an update parameter.
        if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6)).getTag().toString().equals(String.valueOf(R.drawable.adres_ntp_mod))) {
            if (findEditText(R.id.etxtSerwerNTPMacR6, this).getText().toString().equals(""))
                setNtpServerText("-----");
            deviceSession.setParamEnabled("NTP Server", true);
        } else
            deviceSession.setParamEnabled("NTP Server", false);

        if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6)).getTag().toString().equals(String.valueOf(R.drawable.adres_serwera_danych_mod)) && !getViewText(findViewById(R.id.etxtAdresSerwDMacR6)).equals("")) {
            deviceSession.setParamEnabled("Data Server Address", true);
        } else
            deviceSession.setParamEnabled("Data Server Address", false);

        // Rows hidden by the schedule choice are skipped, leaving whatever programParameters
        // decided for that parameter.
        if (findViewById(R.id.tabRowGodzinaMacR6).getVisibility() == View.VISIBLE) {
            if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !getViewText(findViewById(R.id.etxtGodzinaMacR6)).equals("")) {
                deviceSession.setParamEnabled("Report Hour", true);
            } else deviceSession.setParamEnabled("Report Hour", false);
        }
        if (findViewById(R.id.tabRowReportIntervalMacR6).getVisibility() == View.VISIBLE) {
            if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !getViewText(findViewById(R.id.etxtReportIntervalMacR6)).equals("")) {
                deviceSession.setParamEnabled("Report Day", true);
            } else deviceSession.setParamEnabled("Report Day", false);
        }

        // "Time Auto Change" goes out when its spinner has been marked edited and shows a
        // non-empty item.
        if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6)).getTag().toString().equals(String.valueOf(R.drawable.opcja_synchronizacji_mod)) && !getViewText(findViewById(R.id.spinOpcjaCzasMacR6)).equals("")) {
            deviceSession.setParamEnabled("Time Auto Change", true);
        } else deviceSession.setParamEnabled("Time Auto Change", false);

        // Turned off on a full run; only sendFlowmeterOnOff enables it.
        if (hasInstallKey("Flowmeter On/Off")) {
            deviceSession.setParamEnabled("Flowmeter On/Off", false);
        }
        if (hasInstallKey("GM Address")) {
            // Same undo rule as the coordinates: text equal to the tag keeps the parameter off and
            // resets the icon.
            if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod)) && !getViewText(findViewById(R.id.etxtAdresGM_MacR6)).equals("")) {
                if (getViewText(findViewById(R.id.etxtAdresGM_MacR6)).equals(((EditText) findViewById(R.id.etxtAdresGM_MacR6)).getTag().toString())) {
                    deviceSession.setParamEnabled("GM Address", false);
                    ((ImageView) findViewById(R.id.imgVAdresGM_MacR6)).setImageResource(R.drawable.parametry_wod_caly_button);
                } else {
                    String textGmAddres = getViewText(findViewById(R.id.etxtAdresGM_MacR6));
                    // only addresses 1..65535 are sent
                    try {
                        // "1200" is sent, "0" and "70000" are not, and text that does not parse,
                        // such as "" or "abc", lands in the catch and keeps the parameter off.
                        int dec = Integer.parseInt(textGmAddres);
                        if (dec > 0 && dec <= 65535)
                            deviceSession.setParamEnabled("GM Address", true);
                        else
                            deviceSession.setParamEnabled("GM Address", false);
                    } catch (Exception e) {
                        deviceSession.setParamEnabled("GM Address", false);
                    }

                }
            } else {
                deviceSession.setParamEnabled("GM Address", false);
            }
        }

        if (hasInstallKey("Registration Report Hours")) {
            // Only the edited mark is checked, with no emptiness test, so an unticked box still
            // sends the mask 0 produced by the loadData callback.
            if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
                deviceSession.setParamEnabled("Registration Report Hours", true);
            } else deviceSession.setParamEnabled("Registration Report Hours", false);
        }

        if (hasInstallKey("Install Key")) {
            // The install key is written only through setOption.
            deviceSession.setParamEnabled("Install Key", false);
        }

        if (hasInstallKey("P Min") || hasInstallKey("P Max")) {
            // Pressure limits are written only through sendPressureAlarms.
            deviceSession.setParamEnabled("P Min", false);
            deviceSession.setParamEnabled("P Max", false);
        }
    }

    protected void disableAllParams() {
        // Every single-purpose action starts here so that only the parameters it enables
        // afterwards are written.
        deviceSession.setAllEnabled(false);
    }

    public void showAlarmDialog() {
        try {
            if (false) {
                throw (ProtocolException) null;
            }
            float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
            String TYP_URZ = getIntent().getStringExtra("TYP_URZ");
            // The firmware version and model are handed to DialogHelper before the dialog is
            // shown.
            DialogHelper.setFirmwareVersion(dpVersion);
            DialogHelper.setDeviceModel(TYP_URZ);
            // Values come in pressureLimitNames order, with null for any limit the recorder does
            // not report; the dialog hands them back in the same order to sendLeakageAlarms.
            String[] p = new String[pressureLimitNames.length];
            for (int i = 0; i < p.length; i++)
                p[i] = deviceSession.getParamRecord(pressureLimitNames[i]) != null ? deviceSession.getParamRecord(pressureLimitNames[i]).getString() : null;

            // A missing record gives null for that limit and -1 for "Alarm Cfg";
            // setLeakageAlarmParams skips nulls and negative values when the dialog returns them.
            DialogHelper.showAlarmLimitsDialog(getString(R.string.alarmyTyt),
                    ((deviceSession.getParamRecord("Leakage Threshold") != null) ? deviceSession.getParamRecord("Leakage Threshold").getString() : null),
                    ((deviceSession.getParamRecord("Q Min") != null) ? deviceSession.getParamRecord("Q Min").getString() : null),
                    ((deviceSession.getParamRecord("Q Max") != null) ? deviceSession.getParamRecord("Q Max").getString() : null),
                    ((deviceSession.getParamRecord("Pw Min") != null) ? deviceSession.getParamRecord("Pw Min").getString() : null),
                    ((deviceSession.getParamRecord("Pw Max") != null) ? deviceSession.getParamRecord("Pw Max").getString() : null),
                    ((deviceSession.getParamRecord("Paw Min") != null) ? deviceSession.getParamRecord("Paw Min").getString() : null),
                    ((deviceSession.getParamRecord("Paw Max") != null) ? deviceSession.getParamRecord("Paw Max").getString() : null),
                    ((deviceSession.getParamRecord("Alarm Cfg") != null) ? deviceSession.getParamRecord("Alarm Cfg").getInt() : -1),
                    // in kPa the P1 / P2 limits (MacR6-Z0-P) show as the recorder holds them
                    null, null, null, null, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], "kPa",
                    this, this);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    public void showPressureAlarmDialog() {
        try {
            if (false) {
                throw (ProtocolException) null;
            }
            float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
            String TYP_URZ = getIntent().getStringExtra("TYP_URZ");
            DialogHelper.setFirmwareVersion(dpVersion);
            DialogHelper.setDeviceModel(TYP_URZ);

            // Missing records give null limits and -1 for "Alarm Cfg", which sendPressureAlarms
            // then leaves off.
            DialogHelper.showLeakLimitsDialog(getString(R.string.alarmyTyt),
                    ((deviceSession.getParamRecord("P Min") != null) ? deviceSession.getParamRecord("P Min").getString() : null),
                    ((deviceSession.getParamRecord("P Max") != null) ? deviceSession.getParamRecord("P Max").getString() : null),
                    ((deviceSession.getParamRecord("Alarm Cfg") != null) ? deviceSession.getParamRecord("Alarm Cfg").getInt() : -1),
                    this, this);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    public void showApnServiceDialog() {
        try {
            if (false) {
                throw (ProtocolException) null;
            }
            String apn = null;
            // The title comes from resources; only the APN value depends on the session.
            String title = getString(R.string.opcja_apn_serwis_tytul);
            // A missing "Update APN" record gives a null value for the dialog.
            if (deviceSession != null && deviceSession.getParamRecord("Update APN") != null) {
                apn = deviceSession.getParamRecord("Update APN").getString();
            }
            DialogHelper.showServiceApnDialog(title, apn, this, this);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    public void showDeviceInfoDialog() {
        try {
            String identyfikator = getIntent().getStringExtra("ID");
            // One line per reading, null where the recorder lacks that record; the modem
            // temperature is printed as a whole number followed by a degree sign.
            String[] body = new String[]{
                    (deviceSession.getParamRecord("Battery Lvl") != null) ? "Battery levl: " + deviceSession.getParamRecord("Battery Lvl").getString() : null,
                    (deviceSession.getParamRecord("CSQ") != null) ? "CSQ: " + deviceSession.getParamRecord("CSQ").getString() : null,
                    (deviceSession.getParamRecord("Modem Temp.") != null) ? "Modem Temp.: " + deviceSession.getParamRecord("Modem Temp.").getInt() + " \u00B0C" : null};
            // Passes null when the intent carries no "ID" extra.
            DialogHelper.showInfoDialog(getString(R.string.identyfikator), (identyfikator == null) ? null : identyfikator, body, this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSerialDialog() {
        try {
            // Any exception, such as a missing "Serial Number" record, is swallowed and no dialog
            // appears.
            DialogHelper.showPasswordDialog(deviceSession.getParamRecord("Serial Number").getString(), this, this);
        } catch (Exception e) {
        }
    }

    public void unlockService() {
        boolean isInstallKey = false;
        // The title is the same resource either way; only the install-key flag passed to the erase
        // dialog changes.
        String title = getString(R.string.kasowanie);
        if (hasInstallKey("Install Key")) {
            isInstallKey = true;
            title = getString(R.string.kasowanie);
        }
        DialogHelper.showEraseDialog(title, isInstallKey, this, this);
    }

    public void showFlowmeterDialog() {
        try {
            // Without a "Flowmeter On/Off" record the dialog starts from 0.
            DialogHelper.showFlowmeterDialog(getString(R.string.opcja_obsluga_przeplywomierzy_tytul),
                    (deviceSession.getParamRecord("Flowmeter On/Off") != null) ? deviceSession.getParamRecord("Flowmeter On/Off").getByte() : 0,
                    this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLimitOcDialog() {
        try {
            if (false) {
                throw (ProtocolException) null;
            }
            // Without a "Limit OC" record the dialog starts from 0.
            DialogHelper.showLimitOcDialog(getString(R.string.opcja_limit_oc),
                    (deviceSession.getParamRecord("Limit OC") != null) ? deviceSession.getParamRecord("Limit OC").getFloat() : 0, this, this);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void writeSetting(byte command) {

    }

    /**
     * Selects the recorded day in the spinner matching the schedule type. Weekly maps a stored 0
     * to position 7 and keeps 1 to 6, so 0 selects the seventh entry. Monthly uses the stored day
     * as the position. Any other type leaves both spinners unchanged.
     */
    protected void selectDaySpinner(byte scheduleType, byte reportDay) {
        Spinner spinner;
        switch (scheduleType) {
            case 2: {//weekly
                spinner = (Spinner) findViewById(R.id.spinDniTygodniaMacR6);
                reportDay = (byte) ((reportDay == 0) ? 7 : reportDay);
                break;
            }
            case 3: {//monthly
                spinner = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6);
                break;
            }
            default:
                spinner = null;
                break;
        }
        if (spinner != null) {
            spinner.setSelection(reportDay);
        }
    }

    @Override
    protected void programWithParams(byte command, String user, String timeoutCode, String passWord, String apn) {

    }

    /**
     * Queues the erase option, with the install key when ticked, and starts programming.
     */
    @Override
    protected void setFlag(final byte flagCode, boolean activation) {
        // Outside demo mode, setOption queues the erase value and the install key, and a run
        // starts only when at least one of them ended up enabled.
        if (!mode.equals("demo")) {
            try {
                setOption(flagCode, activation);
                if (deviceSession.countEnabled() != 0) {
                    new ProgrammingActivity.ProgrammingThread().start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                // A protocol error is only printed; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCoordinates(double latitude, double longitude) {
        // String.valueOf of a double gives text such as "52.2297".
        String lat = String.valueOf(latitude);
        String lng = String.valueOf(longitude);
        // A change counts only for a non-zero coordinate whose text differs. When it does, both
        // fields are overwritten: a fix with latitude 0 and a new longitude also puts "0.0" into
        // the latitude field.
        boolean changed = (!((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getText().toString().equals(lng) && longitude != 0) ||
                (!((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().toString().equals(lat) && latitude != 0);
        if (changed) {
            setLongitudeText(lng);
            setLatitudeText(lat);
        }
    }

    @Override
    public void setVersion(final float limitOc) throws ProtocolException {
        // Queues only "Limit OC", and only when the recorder reports it; otherwise nothing is
        // enabled and programLimitOc shows the no-parameters message.
        disableAllParams();
        if (hasInstallKey("Limit OC")) {
            deviceSession.addParamWithCallback("Limit OC", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return limitOc;
                }
            });
            deviceSession.setParamEnabled("Limit OC", true);
        }
    }

    /**
     * Turns the raw pulse weight into the cubic-metres-per-pulse label and selects it in the first
     * weight spinner.
     */
    protected void updateImpulseWeight(long pulseWeight) {
        float weight1;
        float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
        // Older firmware stores the reciprocal: 100 gives 0.01. Newer firmware stores thousandths:
        // 2500 gives 2.5. The threshold is DP 2.26 for the device type named here and DP 1.27 for
        // the rest.
        if (deviceType.equals("MacR6-W") ? dpVersion < 2.26f : dpVersion < 1.27f)
            weight1 = 1 / (float) pulseWeight;
        else
            weight1 = (float) pulseWeight / 1000;
        String value = Parameter.formatFloat(weight1) + " " + getString(R.string.m3_na_imp);
        // At exactly 1000 the second byte of the built label is compared with the label of spinner
        // item 1, and that item's label is used when they differ, so selectSpinnerItem is given
        // text the spinner holds.
        if (weight1 == 1000) {
            String tmp = ((Spinner) findViewById(R.id.spinWagaImpGazomMacR6)).getItemAtPosition(1).toString();
            byte tmpb[] = value.getBytes(), tmpb2[] = tmp.getBytes();
            if (tmpb[1] != tmpb2[1]) value = tmp;
        }
        selectSpinnerItem((Spinner) findViewById(R.id.spinWagaImpGazomMacR6), value);
    }

    @Override
    protected void setDeviceTime(String dateTime) {
        ((TextView) findViewById(R.id.txtVDataMacR6)).setText(dateTime);
    }

    /**
     * Queues the low and high pressure limits and "Alarm Cfg" for programPressureAlarms. A null
     * limit or a negative config stays off, and the config is sent as given, unlike
     * setLeakageAlarmParams, which adds FLAG_DEFAULT.
     */
    protected void sendPressureAlarms(final String pMin, final String pMax, final int alarmCfg) throws ProtocolException {
        disableAllParams();
        if (pMin != null) {
            deviceSession.addParamWithCallback("P Min", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return pMin;
                }
            });
            deviceSession.setParamEnabled("P Min", true);
        } else deviceSession.setParamEnabled("P Min", false);
        if (pMax != null) {
            deviceSession.addParamWithCallback("P Max", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return pMax;
                }
            });
            deviceSession.setParamEnabled("P Max", true);
        } else deviceSession.setParamEnabled("P Max", false);
        if (alarmCfg >= 0) {
            deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return alarmCfg;
                }
            });
            deviceSession.setParamEnabled("Alarm Cfg", true);
        } else deviceSession.setParamEnabled("Alarm Cfg", false);
    }

    /**
     * Disables everything, then queues each non-null leak, flow and pressure limit with a callback
     * returning the dialog's string. A negative config, as passed when the recorder had no "Alarm
     * Cfg" record, keeps that parameter off.
     */
    protected void setLeakageAlarmParams(final String leakageThr, final String qMin, final String qMax,
                                         final String pwMin, final String pwMax, final String pawMin, final String pawMax,
                                         final int alarmCfg) throws ProtocolException {
        disableAllParams();
        if (leakageThr != null) {
            deviceSession.addParamWithCallback("Leakage Threshold", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return leakageThr;
                }
            });
            deviceSession.setParamEnabled("Leakage Threshold", true);
        } else deviceSession.setParamEnabled("Leakage Threshold", false);
        if (qMin != null) {
            deviceSession.addParamWithCallback("Q Min", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return qMin;
                }
            });
            deviceSession.setParamEnabled("Q Min", true);
        } else deviceSession.setParamEnabled("Q Min", false);
        if (qMax != null) {
            deviceSession.addParamWithCallback("Q Max", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return qMax;
                }
            });
            deviceSession.setParamEnabled("Q Max", true);
        } else deviceSession.setParamEnabled("Q Max", false);
        if (pwMin != null) {
            deviceSession.addParamWithCallback("Pw Min", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return pwMin;
                }
            });
            deviceSession.setParamEnabled("Pw Min", true);
        } else deviceSession.setParamEnabled("Pw Min", false);
        if (pwMax != null) {
            deviceSession.addParamWithCallback("Pw Max", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return pwMax;
                }
            });
            deviceSession.setParamEnabled("Pw Max", true);
        } else deviceSession.setParamEnabled("Pw Max", false);
        if (pawMin != null) {
            deviceSession.addParamWithCallback("Paw Min", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return pawMin;
                }
            });
            deviceSession.setParamEnabled("Paw Min", true);
        } else deviceSession.setParamEnabled("Paw Min", false);
        if (pawMax != null) {
            deviceSession.addParamWithCallback("Paw Max", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return pawMax;
                }
            });
            deviceSession.setParamEnabled("Paw Max", true);
        } else deviceSession.setParamEnabled("Paw Max", false);
        if (alarmCfg >= 0) {
            deviceSession.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    // OR keeps the dialog's bits and adds the FLAG_DEFAULT bits, so the default
                    // flags are set on every write from this path.
                    return alarmCfg | DialogHelper.FLAG_DEFAULT;
                }
            });
            deviceSession.setParamEnabled("Alarm Cfg", true);
        } else deviceSession.setParamEnabled("Alarm Cfg", false);
    }

    /**
     * Outside demo mode, queues the alarm limits from the alarm dialog and starts a silent
     * programming run.
     */
    @Override
    public void sendLeakageAlarms(String leakageThr, String qMin, String qMax, String pwMin, String pwMax, String pawMin, String pawMax, int alarmCfg, String options8, String options9String, String options10, String options11, String options12, String options13, String options14, String options18, String options19, String options20, String options21, String options22, String options23) {
        if (!mode.equals("demo")) {
            try {
                setLeakageAlarmParams(leakageThr, qMin, qMax, pwMin, pwMax, pawMin, pawMax, alarmCfg);
                // The eight P1 and P2 values are placed in pressureLimitNames order, so limits[i]
                // is written under pressureLimitNames[i]; a null entry keeps that limit off.
                final String[] limits = {options12, options13, options14, options18, options19, options20, options21, options22};
                for (int i = 0; i < limits.length; i++)
                    if (limits[i] != null) {
                        final String limit = limits[i];
                        deviceSession.addParamWithCallback(pressureLimitNames[i], -1, new ValueSource() {
                            @Override
                            public Object getValue() {
                                return limit;
                            }
                        });
                        deviceSession.setParamEnabled(pressureLimitNames[i], true);
                    }
                if (deviceSession.countEnabled() != 0) {
                    ProgrammingActivity.ProgrammingThread thread = new ProgrammingActivity.ProgrammingThread();
                    // Started silent, unlike the full programming run.
                    thread.setSilent(true);
                    thread.start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * writeClock enables the clock task, so the count is non-zero and a run starts; a protocol
     * error from writeClock reaches the caller.
     */
    public void sendAndSync() throws ProtocolException {
        if (!mode.equals("demo")) {
            writeClock();
            if (deviceSession.countEnabled() != 0) {
                new ProgrammingActivity.ProgrammingThread().start();
            } else
                DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
        }
    }

    /**
     * Returns every edit icon to its plain drawable and clears its tag, so updateFieldStatuses
     * sees no edits. The text fields' tags are cleared too, so TagFocusListener captures a fresh
     * original value on the next focus. Called after a refresh so values just read are not treated
     * as edits.
     */
    public void resetImageStates() {
        ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
        ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
        ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
        ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6)).setImageResource(R.drawable.parametry_wod_caly_button);
                    ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6)).setTag("");
                }
            }
        }

        ((ImageView) findViewById(R.id.imgVEditPINMacR6)).setImageResource(R.drawable.pin_caly_button);
        ((ImageView) findViewById(R.id.imgVEditPINMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6)).setImageResource(R.drawable.godzina_telefon);
        ((ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditAPNMacR6)).setImageResource(R.drawable.adres_apn);
        ((ImageView) findViewById(R.id.imgVEditAPNMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6)).setImageResource(R.drawable.adres_ntp);
        ((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6)).setImageResource(R.drawable.adres_serwera_danych);
        ((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6)).setImageResource(R.drawable.harmonogram_wysylki_danych);
        ((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6)).setImageResource(R.drawable.harmonogram_wysylki_danych);
        ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6)).setImageResource(R.drawable.harmonogram_wysylki_danych);
        ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditReportHourMacR6)).setImageResource(R.drawable.godzina_telefon);
        ((ImageView) findViewById(R.id.imgVEditReportHourMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6)).setImageResource(R.drawable.godzina_telefon);
        ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditGodzinaMacR6)).setImageResource(R.drawable.godzina_telefon);
        ((ImageView) findViewById(R.id.imgVEditGodzinaMacR6)).setTag("");
        ((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6)).setImageResource(R.drawable.opcja_synchronizacji);
        ((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6)).setTag("");
        if (hasInstallKey("GM Address")) {
            ((ImageView) findViewById(R.id.imgVAdresGM_MacR6)).setImageResource(R.drawable.parametry_wod_caly_button);
            ((ImageView) findViewById(R.id.imgVAdresGM_MacR6)).setTag("");
        }
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
        ((EditText) findViewById(R.id.etxtAPNMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtGodzinaMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtAdresGM_MacR6)).setTag("");
        if (hasInstallKey("Registration Report Hours")) {
            ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF)).setTag("");
        }
    }

    /**
     * Builds the summary from selectedHours, each hour followed by "; ": hours 3 and 14 give "3;
     * 14; ". With nothing ticked the "brak" string is shown instead.
     */
    protected void updateMultiHoursSummary() {
        String checked = "";
        for (int hour = 0; hour < hourLabels.length; hour++) {
            if (selectedHours[hour])
                checked = checked + Integer.toString(hour) + "; ";
        }
        if (checked.length() > 0) {
            ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setText(checked);
        } else {
            ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setText(getString(R.string.brak));
        }
    }

    /**
     * Gives the spinner position for a stored day, mirroring selectDaySpinner: weekly 0 becomes 7
     * and 3 stays 3, monthly 15 stays 15, and any other schedule type returns 0.
     */
    protected int computeDayIndex(byte scheduleType, byte reportDay) {
        int dayIndex = 0;
        switch (scheduleType) {
            case 2:
                dayIndex = reportDay == 0 ? 7 : reportDay;
                break;
            case 3:
                dayIndex = reportDay;
                break;
        }
        return dayIndex;
    }

    protected void setConnectionTypeSpinner(byte connectionType) {
        // Maps the recorder's value to a spinner position: 0, 1 and 3 select position 1, 2 selects
        // position 0, and anything else selects position 2. Read values of 0 or 1 therefore show
        // as position 1, which writes back as 3 through pulseInputCodes.
        int selection = ((connectionType == 0) || (connectionType == 1) ? 1 : ((connectionType == 2) ? 0 : ((connectionType == 3) ? 1 : 2)));
        String[] phoneTypeItems = getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms);
        selectSpinnerItem((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6), phoneTypeItems[selection]);
    }

    @Override
    public void setOption(final byte erasing, boolean installKey) throws ProtocolException {
        // Queues only the erase value and, when requested, the install key.
        disableAllParams();
        if (hasInstallKey("Erasing")) {
            deviceSession.addParamWithCallback("Erasing", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return erasing;
                }
            });
            // The erase parameter is always added when the recorder reports it, but only a
            // positive value enables it; 0 or a negative byte sends nothing.
            if (erasing > 0) {
                deviceSession.setParamEnabled("Erasing", true);
            } else
                deviceSession.setParamEnabled("Erasing", false);
        }
        if (installKey) {
            // Uses an encoding of receivedData and extraData produced by CodecUtils, with a fixed
            // value of 0 from the callback.
            deviceSession.updateParam("Install Key", -1, "INSTALL", CodecUtils.encode(receivedData, extraData), new ValueSource() {
                @Override
                public Object getValue() {
                    return (0);
                }
            });
            deviceSession.setParamEnabled("Install Key", true);
        }
    }

    /**
     * Called by the limit dialog; outside demo mode it queues the limit through setVersion and
     * starts a run, or shows the no-parameters message.
     */
    public void programLimitOc(float limitOc) {
        if (!mode.equals("demo")) {
            try {
                setVersion(limitOc);
                if (deviceSession.countEnabled() != 0) {
                    new ProgrammingActivity.ProgrammingThread().start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showMessage(String value) {
        ((EditText) findViewById(R.id.etxtZmHasloMacR6)).setText(value);
    }

    /**
     * Called by the pressure limits dialog; the run is silent, as in sendLeakageAlarms.
     */
    public void programPressureAlarms(String pMin, String pMax, int alarmCfg) {
        if (!mode.equals("demo")) {
            try {
                sendPressureAlarms(pMin, pMax, alarmCfg);
                if (deviceSession.countEnabled() != 0) {
                    ProgrammingActivity.ProgrammingThread t = new ProgrammingActivity.ProgrammingThread();
                    t.setSilent(true);
                    t.start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues only "P offset st." with the mode chosen in the pressure zero dialog and starts
     * programming.
     */
    public void programPressureZero(final int zeroMode) {
        if (!mode.equals("demo")) {
            try {
                disableAllParams();
                // Without the "P offset st." parameter nothing is enabled, so the no-parameters
                // message appears instead of a run.
                if (hasInstallKey("P offset st.")) {
                    deviceSession.addParamWithCallback("P offset st.", -1, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return zeroMode;
                        }
                    });
                    deviceSession.setParamEnabled("P offset st.", true);
                }
                if (deviceSession.countEnabled() != 0) {
                    new ProgrammingActivity.ProgrammingThread().start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
    }

    protected void setReportHourSelection(byte reportHour) {
        ((Spinner) findViewById(R.id.spinReportHourMacR6)).setSelection(reportHour);
    }

    protected void setImpulseWeight2(int impulseWeight2) {
        // The second weight is always read as thousandths: 2500 shows as 2.5. The 1000 case copies
        // the label of spinner item 1 by the same byte comparison as updateImpulseWeight.
        float weight2 = (float) impulseWeight2 / 1000;
        String value2 = Parameter.formatFloat(weight2) + " " + getString(R.string.m3_na_imp);
        if (weight2 == 1000) {
            String tmp = ((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).getItemAtPosition(1).toString();
            byte tmpb[] = value2.getBytes(), tmpb2[] = tmp.getBytes();
            if (tmpb[1] != tmpb2[1]) value2 = tmp;
        }
        selectSpinnerItem((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6), value2);
    }

    @Override
    protected void displayStatus(String str) {
    }

    protected void setReportIntervalText(byte reportDay) {
        ((TextView) findViewById(R.id.etxtReportIntervalMacR6)).setText(reportDay + "");
    }

    protected void setAutoSendCheck(int registrationReportHours) {
        ((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6LF)).setChecked(registrationReportHours != 0);
    }

    @Override
    protected void saveApnSettings(final String apn) throws ProtocolException {
        // Queues only "Update APN" with the given text for programServiceApn.
        disableAllParams();
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn;
            deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    deviceSession.setParamEnabled("Pulse Inputs Status", false);
                }
            }
        }
        deviceSession.addParamWithCallback("Update APN", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return apn;
            }
        });
        deviceSession.setParamEnabled("Update APN", true);
    }

    protected void setScheduleSelection(byte scheduleType) {
        ((Spinner) findViewById(R.id.spinHarmonogramMacR6)).setSelection(scheduleType);
    }

    /**
     * Reads bits 0 to 23 of the recorder's mask into selectedHours and prints the ticked hours: 33
     * (bits 0 and 5) shows "0; 5; ". A value of 0 or below clears every hour and shows the "brak"
     * string, which also covers a mask with bit 31 set.
     */
    protected void setMultiReportHours(int hours) {
        if (hours > 0) {
            String text = "";
            for (int i = 0; i < selectedHours.length; i++) {
                if ((hours & (1 << i)) != 0) {
                    text += Integer.toString(i) + "; ";
                    selectedHours[i] = true;
                } else {
                    selectedHours[i] = false;
                }
            }
            ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setText(text);
        } else {
            ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setText(getString(R.string.brak));
            for (int i = 0; i < selectedHours.length; i++) {
                selectedHours[i] = false;
            }
        }
    }

    @Override
    protected void showError(String str) {
    }

    protected float reciprocalOf(int i) {
        // Float division: 4 gives 0.25, and 0 gives Infinity rather than an exception.
        return (float) 1 / i;
    }

    protected void setTimeAutoSelection(byte timeAutoChange) {
        ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6)).setSelection(timeAutoChange);
    }

    protected void sendFlowmeterOnOff(final byte flowmeterOnOff) throws ProtocolException {
        // Queues only "Flowmeter On/Off" with the given byte, for programFlowmeter.
        disableAllParams();
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn;
            deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    deviceSession.setParamEnabled("Pulse Inputs Status", false);
                }
            }
        }
        deviceSession.addParamWithCallback("Flowmeter On/Off", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return flowmeterOnOff;
            }
        });
        deviceSession.setParamEnabled("Flowmeter On/Off", true);
    }

    /**
     * Restores the day or interval widgets from preferences for the schedule type just selected. A
     * non-numeric saved value makes Integer.valueOf throw, which hideProgress catches and shows as
     * an error.
     */
    protected void restoreSpinnerFromPrefs(int scheduleType) {
        Spinner spinner = null;
        switch (scheduleType) {
            case 2:
                spinner = (Spinner) findViewById(R.id.spinDniTygodniaMacR6);
                spinner.setSelection(Integer.valueOf(preferences.getString("dzientygmacr6", "0")));
                break;
            case 3:
                spinner = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6);
                spinner.setSelection(Integer.valueOf(preferences.getString("dzienmiesmacr6", "0")));
                break;
            case 4:
                ((Spinner) findViewById(R.id.spinReportHourMacR6)).setSelection(Integer.valueOf(preferences.getString("godzwysmacr6", "0")));
                ((TextView) findViewById(R.id.etxtReportIntervalMacR6)).setText(preferences.getString("interwalrepmacr6", ""));
                break;
        }
    }

    /**
     * Called by the flowmeter dialog; same demo check and no-parameters fallback as the other
     * single actions.
     */
    public void programFlowmeter(byte flowmeterOnOff) {
        if (!mode.equals("demo")) {
            try {
                sendFlowmeterOnOff(flowmeterOnOff);
                if (deviceSession.countEnabled() != 0) {
                    new ProgrammingActivity.ProgrammingThread().start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setGmAddressText(int GmAddress) {
        ((EditText) findViewById(R.id.etxtAdresGM_MacR6)).setText(Integer.toString(GmAddress));
    }

    @Override
    public void onDeviceError(int code) {
        // Shows the no-parameters message for every error code outside demo mode.
        if (!mode.equals("demo")) {
            DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
        }
    }

    @Override
    protected void setPassword(String password) {
        // A null or empty password leaves the field as it is.
        if (password != null && !password.equals("")) {
            ((EditText) findViewById(R.id.etxtHasloMacR6)).setText(password);
        }
    }

    @Override
    protected void initViews() {
        // Loads the plain icon for every field; the optional icons follow only when their
        // condition holds.
        loadImageInto(R.drawable.pasek_fioletowy_gorny, (ImageView) findViewById(R.id.imgVPasekFioletowyMacR6));
        loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVDlugoscGeograficzna));
        loadImageInto(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVSzerokoscGeograficzna));
        loadImageInto(R.drawable.pin_caly_button, (ImageView) findViewById(R.id.imgVEditPINMacR6));
        loadImageInto(R.drawable.haslo_caly_button, (ImageView) findViewById(R.id.imgVEditZmHasloMacR6));
        loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6));
        loadImageInto(R.drawable.adres_apn, (ImageView) findViewById(R.id.imgVEditAPNMacR6));
        loadImageInto(R.drawable.adres_ntp, (ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6));
        loadImageInto(R.drawable.adres_serwera_danych, (ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6));
        loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditHarmonogramMacR6));
        loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditDzienTygMacR6));
        loadImageInto(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditDzienMiesMacR6));
        loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportHourMacR6));
        loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportIntervalMacR6));
        loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditGodzinaMacR6));
        loadImageInto(R.drawable.opcja_synchronizacji, (ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6));
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn;
            deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgTypPolaczeniaMacR6));
                }
            }
        }
        if (hasInstallKey("GM Address"))
            loadImageInto(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVAdresGM_MacR6));
        if (hasInstallKey("Registration Report Hours"))
            loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF));
    }

    /**
     * Shows the device type from the intent.
     */
    protected void setTypeUrzText(String TYP_URZ) {
        ((TextView) findViewById(R.id.txtVTypUrzMacR6)).setText(TYP_URZ);
    }

    @Override
    protected void setupListeners() {
        // Copies the recorder's values from the session records into the screen. A missing record
        // raises an exception that stops the copy and shows the error dialog, so fields after it
        // keep their previous text. RefreshTask calls this again after re-reading the recorder.
        try {
            setTypeUrzText(getIntent().getStringExtra("TYP_URZ"));
            setSerialNumberText(deviceSession.getParamRecord("Serial Number").getString());
            setDeviceTime(deviceSession.getParamRecord("Date/Time").getString());
            setLongitudeText(deviceSession.getParamRecord("Longitude").getString());
            setLatitudeText(deviceSession.getParamRecord("Latitude").getString());
            if (hasInstallKey("V"))
                setCounterText(deviceSession.getParamRecord("V").formatValue(2));
            if (hasInstallKey("imp LF"))
                updateImpulseWeight(deviceSession.getParamRecord("imp LF").getLong());
            if (!deviceType.equals("MacR6-W")) {
                String deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
                if (deviceInfoGasConn != null && deviceInfoGasConn.equals("EM") && getIntent().getFloatExtra("DP_VERSION", 0) >= 1.27f)
                    setConnectionTypeSpinner(deviceSession.getParamRecord("Pulse Inputs Status").getByte());
            }
            if (hasInstallKey("Gasmeter S/N"))
                setGasSerialText(deviceSession.getParamRecord("Gasmeter S/N").getString());
            if (hasInstallKey("Hs"))
                setHsText(deviceSession.getParamRecord("Hs").getString());
            setSpinnerOkresRejestr(deviceSession.getParamRecord("Registration period").getString());

            setApnFieldText(deviceSession.getParamRecord("APN").getString());
            setNtpServerText(deviceSession.getParamRecord("NTP Server").getString());
            setDataServerAddress(deviceSession.getParamRecord("Data Server Address").getString());
            // The schedule is selected before the day spinner because the type decides which
            // widget receives "Report Day".
            byte scheduleType = deviceSession.getParamRecord("Schedule Type").getByte();
            setScheduleSelection(scheduleType);

            // Every type except the interval keeps the day in "Report Day" and the hour as text.
            // For the interval type, "Report Hour" is the hour spinner position and "Report Day"
            // holds the interval count.
            if (scheduleType != 4) {
                selectDaySpinner(scheduleType, deviceSession.getParamRecord("Report Day").getByte());
                setReportHourText(deviceSession.getParamRecord("Report Hour").getString());
            } else {//interval
                setReportHourSelection(deviceSession.getParamRecord("Report Hour").getByte());
                setReportIntervalText(deviceSession.getParamRecord("Report Day").getByte());
            }

            setTimeAutoSelection(deviceSession.getParamRecord("Time Auto Change").getByte());

            if (hasInstallKey("GM Address")) {
                setGmAddressText(deviceSession.getParamRecord("GM Address").getInt());
            }

            if (hasInstallKey("Registration Report Hours")) {
                // The same mask sets the checkbox and the hour list.
                setAutoSendCheck(deviceSession.getParamRecord("Registration Report Hours").getInt());
                setMultiReportHours(deviceSession.getParamRecord("Registration Report Hours").getInt());
                // The hour rows become visible only when the box is ticked and the extra section
                // is shown, the same rule onClickAutoWysylkaDanychLF applies.
                if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()) {
                    if (paramsCollapsed) {
                        ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
                        ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
                    } else {
                        ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
                        ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
                    }
                } else {
                    ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
                    ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
                }
            }
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void setSerialNumberText(String numerFabryczny) {
        if (getIntent().getStringExtra("") != null)
            ((TextView) findViewById(R.id.txtVNrFabrMacR6)).setText(getIntent().getStringExtra(""));
    }

    @Override
    protected void loadData() {
        try {
            // Points the session at this activity before any parameter is added.
            deviceSession.setActivity(this);
            try {
                // A failure to add "Serv Menu" is ignored, so the remaining bindings still run.
                deviceSession.addParamWithCallback("Serv Menu", -1, new ValueSource() {
                    @Override
                    public Object getValue() {
                        return 5;
                    }
                });
            } catch (Exception e) {
            }
            if (!deviceType.equals("MacR6-W")) {
                String deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn != null && deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    // The value is the code for the selected position in pulseInputCodes, read
                    // when the session asks for it.
                    deviceSession.addParamWithCallback("Pulse Inputs Status", R.id.spinTypPolaczeniaMacR6, new ValueSource() {
                        @Override
                        public Object getValue() {
                            return pulseInputCodes[((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6)).getSelectedItemPosition()];
                        }
                    });
                }
            }
            // Quiet bindings tie each parameter to its view without a callback; whether they are
            // written is decided later by the enabled flags.
            deviceSession.addParamQuiet("Longitude", R.id.etxtDlugoscGeograficzna);
            deviceSession.addParamQuiet("Latitude", R.id.etxtSzerokoscGeograficzna);
            deviceSession.addParamQuiet("PIN", R.id.etxtPINMacR6);
            deviceSession.addParamQuiet("GM Pass", R.id.etxtZmHasloMacR6);
            deviceSession.addParamQuiet("Registration period", R.id.spinOkresRejestrMacR6);
            // An empty field or the "-----" placeholder is sent as "0"; otherwise the field's text
            // is returned.
            deviceSession.addParamWithCallback("APN", R.id.etxtAPNMacR6, new ValueSource() {
                @Override
                public Object getValue() {
                    if (findEditText(R.id.etxtAPNMacR6, EkranProgramMacR6P.this).getText().toString().equals("") ||
                            findEditText(R.id.etxtAPNMacR6, EkranProgramMacR6P.this).getText().toString().equals("-----"))
                        return "0";
                    else
                        return findEditText(R.id.etxtAPNMacR6, EkranProgramMacR6P.this).getText();
                }
            });
            deviceSession.addParamWithCallback("NTP Server", R.id.etxtSerwerNTPMacR6, new ValueSource() {
                @Override
                public Object getValue() {
                    if (findEditText(R.id.etxtSerwerNTPMacR6, EkranProgramMacR6P.this).getText().toString().equals("") ||
                            findEditText(R.id.etxtSerwerNTPMacR6, EkranProgramMacR6P.this).getText().toString().equals("-----"))
                        return "0";
                    else
                        return findEditText(R.id.etxtSerwerNTPMacR6, EkranProgramMacR6P.this).getText();
                }
            });
            deviceSession.addParamQuiet("Data Server Address", R.id.etxtAdresSerwDMacR6);
            // The spinner position is the type number sent.
            deviceSession.addParamWithCallback("Schedule Type", R.id.spinHarmonogramMacR6, new ValueSource() {
                @Override
                public Object getValue() {
                    return ((Spinner) findViewById(R.id.spinHarmonogramMacR6)).getSelectedItemPosition();
                }
            });
            // Bound to the weekday spinner and the hour field here; programParameters rebinds both
            // to the widgets of the chosen schedule.
            deviceSession.addParamQuiet("Report Day", R.id.spinDniTygodniaMacR6);
            deviceSession.addParamQuiet("Report Hour", R.id.etxtGodzinaMacR6);
            deviceSession.addParamWithCallback("Time Auto Change", R.id.spinOpcjaCzasMacR6, new ValueSource() {
                @Override
                public Object getValue() {
                    return ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6)).getSelectedItemPosition();
                }
            });

            if (hasInstallKey("GM Address")) {
                // Parses the field into the inherited errorCode field. Unparseable text gives 0
                // and so does anything above 65535: "70000" sends 0. Out-of-range values are kept
                // off by updateFieldStatuses anyway.
                deviceSession.addParamWithCallback("GM Address", -1, new ValueSource() {
                    @Override
                    public Object getValue() {
                        String textGmAddres = findEditText(R.id.etxtAdresGM_MacR6, EkranProgramMacR6P.this).getText().toString();
                        try {
                            errorCode = Integer.parseInt(textGmAddres);
                        } catch (Exception e) {
                            errorCode = 0;
                        }
                        if (errorCode > 65535)
                            errorCode = 0;
                        return errorCode;
                    }
                });
            }

            if (hasInstallKey("Registration Report Hours")) {
                deviceSession.addParamWithCallback("Registration Report Hours", R.id.tvMultiReportHourMacR6LF, new ValueSource() {
                    @Override
                    public Object getValue() {
                        // An unticked box clears every hour and sends 0.
                        if (!((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()) {
                            for (int i = 0; i < selectedHours.length; i++) {
                                selectedHours[i] = false;
                            }
                            return 0;
                        } else {
                            // bit i set for each selected hour i
                            int hour = 0;
                            // Sets bit i for each ticked hour i: hours 0 and 5 give 1 | 32 = 33,
                            // the mask setMultiReportHours decodes on the next read.
                            for (int i = 0; i < selectedHours.length; i++) {
                                if (selectedHours[i])
                                    hour = hour | (1 << i);
                            }
                            return hour;
                        }
                    }
                });
            }

            if (hasInstallKey("Install Key")) {
                // Registered without a view; setOption fills in its value when an erase asks for
                // the install key.
                deviceSession.addParamQuiet("Install Key", -1);
            }
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void onNoOp(String str) {
    }

    /**
     * Button handler for the phone number action; demo mode does nothing, and a protocol error
     * opens the error dialog.
     */
    public void numerTelefonuInst(View button) {
        try {
            if (!mode.equals("demo"))
                startPhoneProgramming();
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    @Override
    protected void onProgrammingDone() {
        // A non-empty change field means a password change was just written. savePassword touches
        // views, so it is posted to the UI thread.
        if (((EditText) findViewById(R.id.etxtZmHasloMacR6)).getText().length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savePassword();
                }
            });
        }
    }

    protected void setCounterText(String counter) {
        ((EditText) findViewById(R.id.etxtLicznikMacR6)).setText(counter);
        ((EditText) findViewById(R.id.etxtLicznikMacR6)).setSelection(((EditText) findViewById(R.id.etxtLicznikMacR6)).getText().length());
    }

    /**
     * Re-reads the recorder in the background, with a modal dialog that can only be closed through
     * its cancel button.
     */
    public void odswiezWartosciParametrow(View button) {
        if (!mode.equals("demo")) {
            // The field list is chosen by "DP" plus the version text: DP 1.27 looks up "DP1.27".
            String[] items = EkranPowitStart.fieldsForDeviceType("DP" + Float.valueOf(getIntent().getFloatExtra("DP_VERSION", 0)).toString());
            refreshTask = new RefreshTask();
            AlertDialog.Builder refreshDialogBuilder = new AlertDialog.Builder(button.getContext());
            refreshDialogBuilder.setTitle(getString(R.string.refresh_data));
            refreshDialogBuilder.setMessage(getString(R.string.reading_data))
                    .setCancelable(false).setNegativeButton(getString(R.string.anuluj), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling the task means onPostExecute is not called, so the dialog
                            // is closed here instead.
                            refreshTask.cancel(true);
                            dialog.cancel();
                        }
                    });
            // The task is started before the dialog is created, but onPostExecute runs later on
            // the UI thread, after this method has returned and refreshDialog has been assigned.
            refreshTask.execute(new String[][]{items});
            refreshDialog = refreshDialogBuilder.create();
            refreshDialog.show();
        }
    }

    public void onClickAutoWysylkaDanychLF(View view) {
        // The hour rows show only while the box is ticked and the extra section is visible.
        if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()) {
            if (paramsCollapsed) {
                ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
                ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
            } else {
                ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
                ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
            }
        } else {
            ((TableRow) findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
            ((TableRow) findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
            // Unticking clears every selected hour and sets the summary to the "brak" string.
            setMultiReportHours(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog writes each tick straight into selectedHours. Dialogs opened through
        // showDialog are created once and reused, so the same array backs it each time.
        return new AlertDialog.Builder(this).setTitle(getString(R.string.autorephour))
                .setMultiChoiceItems(hourLabels, selectedHours, new MultiChoiceListener())
                .setPositiveButton("OK", new DialogOkListener()).create();
    }

    /**
     * Re-reads the recorder off the UI thread and then repaints the screen with the new values.
     */
    private class RefreshTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread; only the "OK" or "ERROR" status string goes back to the
            // UI thread.
            return readParams((String[][]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRefreshDone((String) result);
        }

        protected String readParams(String[]... params) {
            String status = "OK";
            if (!mode.equals("demo")) {
                try {
                    // Reading "DP Ver" first doubles as a connection check: a failure there skips
                    // assignValues and returns "ERROR".
                    Log.d("Refres Values", "Read DP ver.: " + DialogHelper.gm2Connection.readParameter("DP Ver").getString() + " OK; ");
                    // Reads the current values of the listed fields into the session's records;
                    // any exception turns the status into "ERROR".
                    deviceSession.assignValues(null, params[0]);
                } catch (Exception e) {
                    status = "ERROR";
                    Log.d("Refres Values", "Read current val: error: " + e.getMessage());
                }
            }
            return status;
        }

        protected void onRefreshDone(String response) {
            // Copies the new record values into the fields, then clears every edit mark so the
            // fresh values do not count as user edits.
            setupListeners();
            resetImageStates();
            refreshDialog.dismiss();
            if (response.equals("OK"))
                DialogHelper.showMessageNoButtons(getString(R.string.refresh_data_result_OK), EkranProgramMacR6P.this);
            else
                DialogHelper.showMessageNoButtons(getString(R.string.refresh_data_result_ERROR), EkranProgramMacR6P.this);
        }
    }


    /**
     * On OK, rebuilds the summary text from the ticks, which fires the summary's change watcher;
     * the dialog is dismissed for any button.
     */
    public class DialogOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                updateMultiHoursSummary();
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Opens the hour dialog created by onCreateDialog with id 0.
     */
    public class ShowDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDialog(0);
        }

    }

    /**
     * Left empty because the dialog updates selectedHours itself; nothing else reacts to single
     * ticks.
     */
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press after the context menu opens.
        openContextMenu(view);
        return true;
    }

    @Override
    protected void showDemoScreen() {
        // Demo mode: marks the title as offline, shows a fixed sample counter and hides the report
        // hours table.
        try {
            setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");
            EditText txtLicznik = (EditText) findViewById(R.id.etxtLicznikMacR6);
            txtLicznik.setText("12345.6");
            txtLicznik.setSelection(txtLicznik.getText().length());
            ((TableLayout) findViewById(R.id.repHoursTable)).setVisibility(View.GONE);
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void setCounter2Text(String counter2) {
        ((EditText) findViewById(R.id.etxtLicznik2MacR6)).setText(counter2);
        ((EditText) findViewById(R.id.etxtLicznik2MacR6)).setSelection(((EditText) findViewById(R.id.etxtLicznik2MacR6)).getText().length());
    }

    /**
     * Not opened: the menu opens MacR6OptionsDialog, which holds every item of this one.
     */
    @SuppressLint("ValidFragment")
    public class OptionsDialogFragment extends android.support.v4.app.DialogFragment {
        int checkedItem = -1;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read once per dialog build; it picks both the item list and the listener that
            // interprets the item positions.
            float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.opcje);
            int options;
            DialogInterface.OnClickListener optionsListener;
            // The positions in each listener match the item array chosen for it, so reordering an
            // array means reordering its switch too.
            if (deviceType.equals("MacR6-P") && dpVersion == 16.36f) {
                options = R.array.selectOpcjeMacR6P;
                optionsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                enterInstallKey();
                                break;
                            case 1:
                                showDeviceInfoDialog();
                                break;
                            case 2:
                                // toggles GPS location updates
                                if (exitListener == null) {
                                    // exitListener being null means location updates are off; a
                                    // new listener is created and started here.
                                    exitListener = new GpsLocationService(EkranProgramMacR6P.this);
                                    exitListener.setActivity(EkranProgramMacR6P.this);
                                    // With GPS disabled the settings dialog opens and the listener
                                    // is dropped; this break leaves the switch without the enabled
                                    // toast.
                                    if (!exitListener.isGpsEnabled()) {
                                        exitListener.showGpsSettingsDialog();
                                        exitListener = null;
                                        break;
                                    }
                                    Toast.makeText(getApplicationContext(), getString(R.string.gps_enable), Toast.LENGTH_LONG).show();
                                } else {
                                    exitListener.stopLocationUpdates();
                                    exitListener = null;
                                    Toast.makeText(getApplicationContext(), getString(R.string.gps_disable), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 3:
                                try {
                                    sendAndSync();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4: {
                                try {
                                    if (!mode.equals("demo"))
                                        startPhoneProgramming();
                                } catch (ProtocolException e) {
                                    DialogHelper.showErrorDialog(e, EkranProgramMacR6P.this, 0);
                                }
                            }
                            break;
                            case 5:
                                showPressureAlarmDialog();
                                break;
                            case 6:
                                showApnServiceDialog();
                                break;
                            case 7: {
                                String deviceModel = getIntent().getStringExtra("DEVICE_INFO_OC");
                                // The limit dialog opens only for an "OC" device model that also
                                // reports "Limit OC"; otherwise an unavailable message is shown.
                                if (deviceModel != null && deviceModel.equals("OC") && hasInstallKey("Limit OC")) {
                                    showLimitOcDialog();
                                } else {
                                    DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), EkranProgramMacR6P.this);
                                }
                            }
                            break;
                            case 8:
                                showSerialDialog();
                                break;
                        }
                    }
                };
            } else {
                // The leak-alarm menu is chosen for this device type only when the recorder
                // reports "Leakage Threshold"; DP 2.28 or later gets the second variant.
                if (deviceType != null && deviceType.equals("MacR6-W") && hasInstallKey("Leakage Threshold"))
                    options = dpVersion < 2.28f ? R.array.selectOpcjeMacR6W : R.array.selectOpcjeMacR6W_v2_28;
                else if (deviceType.equals("MacR6-PT"))
                    options = R.array.selectOpcjeMacR6PT;
                else
                    options = R.array.selectOpcjeMacR6;

                optionsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                showDeviceInfoDialog();
                                break;
                            case 1: {
                                // toggles GPS location updates
                                if (exitListener == null) {
                                    exitListener = new GpsLocationService(EkranProgramMacR6P.this);
                                    exitListener.setActivity(EkranProgramMacR6P.this);
                                    if (!exitListener.isGpsEnabled()) {
                                        exitListener.showGpsSettingsDialog();
                                        exitListener = null;
                                        break;
                                    }
                                    Toast.makeText(getApplicationContext(), getString(R.string.gps_enable), Toast.LENGTH_LONG).show();
                                } else {
                                    exitListener.stopLocationUpdates();
                                    exitListener = null;
                                    Toast.makeText(getApplicationContext(), getString(R.string.gps_disable), Toast.LENGTH_LONG).show();
                                }
                                break;
                            }
                            case 2:
                                try {
                                    sendAndSync();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3: {
                                try {
                                    if (!mode.equals("demo"))
                                        startPhoneProgramming();
                                } catch (ProtocolException e) {
                                    DialogHelper.showErrorDialog(e, EkranProgramMacR6P.this, 0);
                                }
                            }
                            break;
                            case 4:
                                showApnServiceDialog();
                                break;
                            case 5: {
                                String deviceModel = getIntent().getStringExtra("DEVICE_INFO_OC");
                                if (deviceModel != null && deviceModel.equals("OC") && hasInstallKey("Limit OC")) {
                                    showLimitOcDialog();
                                } else {
                                    DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), EkranProgramMacR6P.this);
                                }
                            }
                            break;
                            case 6:
                                showSerialDialog();
                                break;
                            case 7:
                                enterInstallKey();
                                break;
                        }
                    }
                };
            }
            builder.setItems(options, optionsListener);
            builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
            return builder.create();
        }
    }

    /**
     * Opens the current options menu, the standalone dialog, with this activity passed in.
     */
    public void pokazOpcjeDialog(View view) {
        MacR6OptionsDialog newFragment = new MacR6OptionsDialog(this);
        newFragment.setCancelable(true);
        newFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void programuj(View button) {
        try {
            // A non-empty change-password field first asks for confirmation. Without it,
            // programming starts directly outside demo mode.
            if (!getPasswordText().equals(""))
                DialogHelper.showConfirmTextDialog(getString(R.string.proba_zmiany_hasla), this, this, getPasswordText());
            else if (!mode.equals("demo"))
                startDeviceProgramming();
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    /**
     * Attaches change watchers that mark each field's icon with its "_mod" drawable, and focus
     * listeners that manage the original-value tags. It runs after setupListeners, so the initial
     * fill happens before any watcher is attached. The tags start empty here.
     */
    @Override
    protected void refreshScreen() {
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVDlugoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setOnFocusChangeListener(new TagFocusListener());
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVSzerokoscGeograficzna, R.drawable.wielkosc_nominalna_gazomierza_mod));
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setOnFocusChangeListener(new TagFocusListener());
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
        ((EditText) findViewById(R.id.etxtPINMacR6)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditPINMacR6, R.drawable.pin_caly_button_mod));
        ((EditText) findViewById(R.id.etxtZmHasloMacR6)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditZmHasloMacR6, R.drawable.haslo_caly_button_mod));
        ((Spinner) findViewById(R.id.spinOkresRejestrMacR6)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditOkresRejestracjiMacR6, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtAPNMacR6)).setOnFocusChangeListener(new ApnFocusListener());
        ((EditText) findViewById(R.id.etxtAPNMacR6)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAPNMacR6, R.drawable.adres_apn_mod));
        ((EditText) findViewById(R.id.etxtAPNMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6)).setOnFocusChangeListener(new ApnFocusListener());
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSerwerNTPMacR6, R.drawable.adres_ntp_mod));
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).setOnFocusChangeListener(new ApnFocusListener());
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditAdresSerwDanychMacR6, R.drawable.adres_serwera_danych_mod));
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).setTag("");
        ((Spinner) findViewById(R.id.spinDniTygodniaMacR6)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienTygMacR6, R.drawable.harmonogram_wysylki_danych_mod));
        ((Spinner) findViewById(R.id.spinDniMiesiacaMacR6)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditDzienMiesMacR6, R.drawable.harmonogram_wysylki_danych_mod));
        ((Spinner) findViewById(R.id.spinReportHourMacR6)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditReportHourMacR6, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtReportIntervalMacR6)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditReportIntervalMacR6, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtGodzinaMacR6)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditGodzinaMacR6, R.drawable.godzina_telefon_mod));
        ((EditText) findViewById(R.id.etxtGodzinaMacR6)).setOnFocusChangeListener(new TagFocusListener());
        ((EditText) findViewById(R.id.etxtGodzinaMacR6)).setTag("");
        ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVEditOpcjaCzasMacR6, R.drawable.opcja_synchronizacji_mod));
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null && deviceInfoGasConn.equals("EM") && getIntent().getFloatExtra("DP_VERSION", 0) >= 1.27f)
                ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6)).setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgTypPolaczeniaMacR6, R.drawable.parametry_wod_caly_button_mod));
        }
        if (hasInstallKey("GM Address")) {
            ((EditText) findViewById(R.id.etxtAdresGM_MacR6)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVAdresGM_MacR6, R.drawable.parametry_wod_caly_button_mod));
            ((EditText) findViewById(R.id.etxtAdresGM_MacR6)).setOnFocusChangeListener(new TagFocusListener());
            ((EditText) findViewById(R.id.etxtAdresGM_MacR6)).setTag("");
        }
        if (hasInstallKey("Registration Report Hours")) {
            ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditMuliReportHourMacR6LF, R.drawable.godzina_telefon_mod));
            ((TextView) findViewById(R.id.tvMultiReportHourMacR6LF)).setOnClickListener(new ShowDialogClickListener());
        }
    }

    /**
     * The cursor is placed at the end so the last digits of a long coordinate are visible.
     */
    protected void setLongitudeText(final String value) {
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setText(value);
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getText().length());
    }

    @Override
    protected void showResults() {
    }

    public class TagFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On leaving a field left empty, the value saved in its tag is restored, so clearing a
            // field and moving on undoes the clear.
            if (!hasFocus) {
                if (v instanceof EditText) {
                    String value = ((EditText) v).getText().toString();
                    if (value.equals(""))
                        ((EditText) v).setText(((EditText) v).getTag().toString());
                }
            } else {
                // On entering, the current text is saved in the tag, but only if the tag is empty,
                // so the value seen on first focus stays the reference until finishProgress or
                // resetImageStates clears it.
                if (v instanceof EditText) {
                    String tag = ((EditText) v).getTag().toString();
                    if (tag.equals(""))
                        ((EditText) v).setTag(((EditText) v).getText().toString());
                }
            }
        }
    }

    /**
     * Hides the "-----" placeholder while the field has focus and puts it back when the field is
     * left empty.
     */
    public class ApnFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (!(v instanceof EditText))
                    return;
                String value = ((EditText) v).getText().toString();
                if (value.equals("-----"))
                    ((EditText) v).setText("");
            } else {
                String value = ((EditText) v).getText().toString();
                if (value.equals(""))
                    ((EditText) v).setText("-----");
            }
        }
    }

    protected void setLatitudeText(String value) {
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setText(value);
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setSelection(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getText().length());
    }

    @Override
    public void initDemo() {
        // Loads the font from the app's assets and applies it to the header text views.
        Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/ITCAvantGardeProBk.otf");
        ((TextView) findViewById(R.id.txtVTypUrzMacR6)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.txtVNrFabrMacR6)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.txtVDataMacR6)).setTypeface(typeFace);
    }

    /**
     * Shows the gas meter serial number.
     */
    protected void setGasSerialText(String value) {
        ((EditText) findViewById(R.id.etxtNrSerGazMacR6)).setText(value);
    }

    /**
     * After a successful write, each field that was marked edited and is not empty gets its
     * "_zapis" icon and an empty tag. The text fields' tags are cleared too, so the next edit is
     * compared with the value now on the recorder.
     */
    @Override
    public void finishProgress() {
        if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod)) && !getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
            ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
            ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod)) && !getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
            ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
            ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
        }

        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn;
            deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceInfoGasConn != null) {
                float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
                if (deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                    // The same "----------" and empty-text exclusion used by updateFieldStatuses.
                    if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod)) && !getViewText(findViewById(R.id.spinTypPolaczeniaMacR6)).equals("") && !getViewText(findViewById(R.id.spinTypPolaczeniaMacR6)).equals("----------")) {
                        ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
                        ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6)).setTag("");
                    }
                }
            }
        }
        if (((ImageView) findViewById(R.id.imgVEditPINMacR6)).getTag().toString().equals(String.valueOf(R.drawable.pin_caly_button_mod)) && !getViewText(findViewById(R.id.etxtPINMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditPINMacR6)).setImageResource(R.drawable.pin_caly_button_zapis);
            ((ImageView) findViewById(R.id.imgVEditPINMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !getViewText(findViewById(R.id.spinOkresRejestrMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6)).setImageResource(R.drawable.godzina_telefon_zapis);
            ((ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditAPNMacR6)).getTag().toString().equals(String.valueOf(R.drawable.adres_apn_mod)) && !getViewText(findViewById(R.id.etxtAPNMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditAPNMacR6)).setImageResource(R.drawable.adres_apn_zapis);
            ((ImageView) findViewById(R.id.imgVEditAPNMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6)).getTag().toString().equals(String.valueOf(R.drawable.adres_ntp_mod)) && !getViewText(findViewById(R.id.etxtSerwerNTPMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6)).setImageResource(R.drawable.adres_ntp_zapis);
            ((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6)).getTag().toString().equals(String.valueOf(R.drawable.adres_serwera_danych_mod)) && !getViewText(findViewById(R.id.etxtAdresSerwDMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6)).setImageResource(R.drawable.adres_serwera_danych_zapis);
            ((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod)) && !getViewText(findViewById(R.id.spinHarmonogramMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
            ((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditDzienTygMacR6)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod)) && !getViewText(findViewById(R.id.spinDniTygodniaMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
            ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod)) && !getViewText(findViewById(R.id.spinDniMiesiacaMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
            ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !getViewText(findViewById(R.id.spinReportHourMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditReportHourMacR6)).setImageResource(R.drawable.godzina_telefon_zapis);
            ((ImageView) findViewById(R.id.imgVEditReportHourMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !getViewText(findViewById(R.id.etxtReportIntervalMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6)).setImageResource(R.drawable.godzina_telefon_zapis);
            ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !getViewText(findViewById(R.id.etxtGodzinaMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditGodzinaMacR6)).setImageResource(R.drawable.godzina_telefon_zapis);
            ((ImageView) findViewById(R.id.imgVEditGodzinaMacR6)).setTag("");
        }
        if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6)).getTag().toString().equals(String.valueOf(R.drawable.opcja_synchronizacji_mod)) && !getViewText(findViewById(R.id.spinOpcjaCzasMacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6)).setImageResource(R.drawable.opcja_synchronizacji_zapis);
            ((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6)).setTag("");
        }
        if (hasInstallKey("GM Address") && ((ImageView) findViewById(R.id.imgVAdresGM_MacR6)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod)) && !getViewText(findViewById(R.id.etxtAdresGM_MacR6)).equals("")) {
            ((ImageView) findViewById(R.id.imgVAdresGM_MacR6)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
            ((ImageView) findViewById(R.id.imgVAdresGM_MacR6)).setTag("");
        }
        // No emptiness check, matching the rule updateFieldStatuses uses for this parameter.
        if (hasInstallKey("Registration Report Hours") && ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
            ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF)).setImageResource(R.drawable.godzina_telefon_zapis);
            ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF)).setTag("");
        }
        ((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
        ((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
        ((EditText) findViewById(R.id.etxtAPNMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtSerwerNTPMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtGodzinaMacR6)).setTag("");
        ((EditText) findViewById(R.id.etxtAdresGM_MacR6)).setTag("");
    }

    protected void setSpinnerOkresRejestr(String period) {
        // Selects the item whose text matches the given period.
        selectSpinnerItem((Spinner) findViewById(R.id.spinOkresRejestrMacR6), period);
    }

    @Override
    protected void hideProgress() {
        // Restores the last saved values from preferences. The setters used here skip empty saved
        // values, so an unsaved field keeps what setupListeners put there. Any exception, such as
        // a non-numeric saved number, opens the error dialog and skips the rest.
        try {
            setSpinnerOkresRejestr(preferences.getString("okresrejmacr6", ""));
            setApnText(preferences.getString("apnmacr6", ""));
            setNtpServerTextIfChanged(preferences.getString("ntpserwmacr6", ""));
            setDataServerAddressIfChanged(preferences.getString("serwdanychmacr6", ""));
            // The device type picks which saved schedule key is read; both default to 1.
            setScheduleSelection(deviceType.equals("MacR6-W") ? Byte.valueOf(preferences.getString("harmustmacr6w", "1")) : Byte.valueOf(preferences.getString("harmustmacr6", "1")));
            // The position is read back from the spinner rather than the preference, so the
            // restored widgets match what the spinner actually shows.
            int scheduleType = ((Spinner) findViewById(R.id.spinHarmonogramMacR6)).getSelectedItemPosition();
            restoreSpinnerFromPrefs(scheduleType);
            // The interval schedule keeps its hour in the hour spinner, already set by
            // restoreSpinnerFromPrefs, so the hour text is left alone.
            if (scheduleType != 4) {
                setReportHourTextIfChanged(preferences.getString("godzwysmacr6", ""));
            }
            setTimeAutoSelection(Byte.valueOf(preferences.getString("opcjaczasmacr6", "1")));
            setPassword(preferences.getString("haslomacr6", "4096"));
            String passConf = preferences.getString("haslomacr6", "");
            if (passConf != null && passConf.length() > 0)
                setPassword(passConf);
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    /**
     * Shows the water meter serial number.
     */
    protected void setWaterSerialText(String value) {
        ((TextView) findViewById(R.id.etxtNrSerWodMacR6)).setText(value);
    }

    @Override
    protected void resetScreen() {
        // Reveals rows that the layout does not show on its own: the connection type rows need
        // both the condition and the "Pulse Inputs Status" key, and the address rows need "GM
        // Address".
        if (!deviceType.equals("MacR6-W")) {
            String deviceInfoGasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
            float dpVersion = getIntent().getFloatExtra("DP_VERSION", 0);
            if (deviceInfoGasConn != null && deviceInfoGasConn.equals("EM") && dpVersion >= 1.27f) {
                if (hasInstallKey("Pulse Inputs Status")) {
                    ((TableRow) findViewById(R.id.tableRowTvTypPolaczeniaMacR6)).setVisibility(TableRow.VISIBLE);
                    ((TableRow) findViewById(R.id.tabRowTypPolaczeniaSpinMacR6)).setVisibility(TableRow.VISIBLE);
                }
            }
        }
        if (hasInstallKey("GM Address")) {
            ((TableRow) findViewById(R.id.tableRowTvAdresGM_MacR6)).setVisibility(TableRow.VISIBLE);
            ((TableRow) findViewById(R.id.tableRowEtAdresGM_MacR6)).setVisibility(TableRow.VISIBLE);
        }
    }

    /**
     * Shows the second water meter serial number.
     */
    protected void setWaterSerial2Text(String value) {
        ((TextView) findViewById(R.id.etxtNrSerWod2MacR6)).setText(value);
    }

    @Override
    protected void setupDemo() {
        // Sets the layout; every findViewById call in this class depends on it.
        setContentView(R.layout.activity_programowanie_macr6p);
    }

    /**
     * Shows the invoice serial number.
     */
    protected void setInvoiceSerialText(String value) {
        ((TextView) findViewById(R.id.etxtNrSerNaklMacR6)).setText(value);
    }

    /**
     * Button handler that reloads the saved preference values into the screen outside demo mode.
     */
    public void wartosciParametrow(View button) {
        if (mode != null && !mode.equals("demo"))
            hideProgress();
    }

    @Override
    protected void startSetupMode() {
        // The order matters: layout first, then rows, icons, fonts and formats, adapters before
        // values are selected, values before parameter bindings, and watchers last so the initial
        // fill marks nothing as edited.
        setupDemo();
        resetScreen();
        initViews();
        initDemo();
        initDecimalFormat();
        setTitleFromIntent();
        setupListeners();
        loadData();
        refreshScreen();
        restoreApnIfEmpty();
        readAll();
        // Binds the connection helper service, creating it if needed, and then listens for its
        // broadcasts with the "asystent" action.
        bindService(new Intent(this, AsystentPolaczenia.class), serviceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver(broadcastReceiver, new IntentFilter("asystent"));
    }

    /**
     * Shows the second invoice serial number.
     */
    protected void setInvoiceSerial2Text(String numerFabrycznyNaklejki) {
        ((TextView) findViewById(R.id.etxtNrSerNakl2MacR6)).setText(numerFabrycznyNaklejki);
    }

    @Override
    protected String getProgramData() {
        // The current password, taken from the field that setPassword fills; writeClock passes it
        // with each clock write.
        return ((EditText) findViewById(R.id.etxtHasloMacR6)).getText().toString();
    }

    protected void setApnFieldText(String APN) {
        ((TextView) findViewById(R.id.etxtAPNMacR6)).setText(APN);
    }

    @Override
    protected void openSettingsScreen() {
        // Opens the settings screen for this device.
        startActivity(new Intent(this, UstawieniaMacR6P.class));
    }

    /**
     * Shows the Hs value.
     */
    protected void setHsText(String numerCyfrowyZaworu) {
        ((TextView) findViewById(R.id.etxtHSMacR6)).setText(numerCyfrowyZaworu);
    }

    @Override
    public void zwinRozwReszteParamImg(View view) {
        // Hides or shows the extra parameter section and the multi-hour rows, swaps the button
        // icon, and flips paramsCollapsed.
        View tabLayResztaParamMacR6 = findViewById(R.id.tabLayResztaParamMacR6);
        View tabRowAutoWysylkaDanychMacR6LF = findViewById(R.id.tabRowAutoWysylkaDanychMacR6LF);
        View tabRowTvNameMuliReportHourMacR6LF = findViewById(R.id.tabRowNameMuliReportHourMacR6LF);
        View tabRowMuliReportHourMacR6LF = findViewById(R.id.tabRowMuliReportHourMacR6LF);
        if (paramsCollapsed) {
            tabLayResztaParamMacR6.setVisibility(View.GONE);
            tabRowAutoWysylkaDanychMacR6LF.setVisibility(View.GONE);
            tabRowTvNameMuliReportHourMacR6LF.setVisibility(View.GONE);
            tabRowMuliReportHourMacR6LF.setVisibility(View.GONE);

            ((ImageButton) view).setImageResource(R.drawable.wiecej_parametrow);
        } else {
            tabLayResztaParamMacR6.setVisibility(View.VISIBLE);
            // The multi-hour rows appear only when the recorder reports "Registration Report
            // Hours".
            if (hasInstallKey("Registration Report Hours")) {
                tabRowAutoWysylkaDanychMacR6LF.setVisibility(View.VISIBLE);
                tabRowTvNameMuliReportHourMacR6LF.setVisibility(View.VISIBLE);
                tabRowMuliReportHourMacR6LF.setVisibility(View.VISIBLE);
            }
            // An unticked box hides the hour rows again, even when the recorder has the parameter.
            if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()) {
                if (hasInstallKey("Registration Report Hours")) {
                    tabRowTvNameMuliReportHourMacR6LF.setVisibility(View.VISIBLE);
                    tabRowMuliReportHourMacR6LF.setVisibility(View.VISIBLE);
                }
            } else {
                tabRowTvNameMuliReportHourMacR6LF.setVisibility(View.GONE);
                tabRowMuliReportHourMacR6LF.setVisibility(View.GONE);
            }
            ((ImageButton) view).setImageResource(R.drawable.mniej_parametrow);
        }
        // Flipped last, so the branch taken above always reflects the state before this call.
        paramsCollapsed = !paramsCollapsed;
    }
}
