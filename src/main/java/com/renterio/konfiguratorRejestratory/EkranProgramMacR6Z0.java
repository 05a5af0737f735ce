package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class EkranProgramMacR6Z0 extends EkranProgramBase implements CoordinateListener, RegistrationListener {
    protected static final String WORK_MODE_LABEL = "Work Mode";
    /**
     * Descending powers of ten, from 10000 down to 10.
     */
    public static final long[] DIVISORS = {10000L, 1000L, 100L, 10L};
    public static final byte[] DAY_AND_MONTH_FIELDS = {2, 3};
    protected final String defaultUser = "USER-000";
    protected final String deviceNameLabel = "----------------------------------------";
    RefreshValuesTask loadTask;
    protected boolean enabled = true;
    AlertDialog alertDialog;
    protected CharSequence[] choiceItems = { "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "10",  "11", "12", "13",
            "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    /**
     * There is one flag per hour offered in choiceItems, 24 in all, and they all start unchecked.
     */
    protected boolean[] checkedItems = new boolean[choiceItems.length];

    protected SpinnerExtendedVisibilityListener scheduleController;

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

        // The GM address field is handled only when that install key is present, and the same
        // guard is repeated in the context menu registration and in clearDevice.
        if (hasInstallKey("GM Address"))
            ((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setOnLongClickListener(this);

        String typPol;
        // The gas serial field is wired only when the intent carries a gas connection type. The
        // connection type spinner is wired only when that type is "EM", and clearDevice and the
        // context menu registration below follow the same rule.
        if ((typPol = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN")) != null) {
            if (typPol.equals("EM")) {
                ((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).setOnLongClickListener(this);
            }
            ((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setOnLongClickListener(this);
        }
        ((TextView)findViewById(R.id.tvMultiReportHourMacR6EON)).setOnLongClickListener(this);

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

        // The second counter and the second impulse weight get a long click listener but are never
        // registered for the context menu, unlike the other optional fields.
        if (hasInstallKey("V2")) {
            ((EditText) findViewById(R.id.etxtLicznik2MacR6)).setOnLongClickListener(this);
        }

        if (hasInstallKey("imp LF2")) {
            ((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).setOnLongClickListener(this);
        }
    }

    private void restoreApnField() {
        // The saved APN is restored when the field is filled, or when it still shows the dashed
        // placeholder. The APN edit icon is then set to its modified form.
        if (ViewUtils.isFilledById(R.id.etxtAPNMacR6EON, this)
                || ViewUtils.findEditText(R.id.etxtAPNMacR6EON, this).getText().toString().equals(deviceNameLabel)) {
            setApn(preferences.getString("apnMacR6EON", ""));
            setIconForView(R.id.imgVEditAPNMacR6EON, R.drawable.adres_apn_mod);
        }
    }

    /**
     * An empty string is ignored, and the text is replaced only when it differs. This leaves the
     * cursor alone when nothing changes, and otherwise moves it to the end.
     */
    protected void setApnText(String text) {
        if (!text.equals("")) {
            if (!((TextView) findViewById(R.id.etxtAPNMacR6EON)).getText().toString().equals(text)) {
                ((TextView) findViewById(R.id.etxtAPNMacR6EON)).setText(text);
                ((EditText) findViewById(R.id.etxtAPNMacR6EON)).setSelection(((EditText) findViewById(R.id.etxtAPNMacR6EON)).getText().length());
            }
        }
    }

    @Override
    protected void writeClock() throws ProtocolException {
        // The runner is marked not busy before the action is queued, and the step is marked done
        // only after runAction returns.
        EkranPowitStart.taskRunner.setBusy(false);
        EkranPowitStart.taskRunner.runAction(WORK_MODE_LABEL, R.id.txtVDataMacR6EON, null, new ResultTask() {
            @Override
            public void execute() throws ProtocolException {
                // shift the phone time by the device's daylight-saving mode
                Parameter parameter = DialogHelper.gm2Connection.getParameter("Time Auto Change");
                Calendar cal = Calendar.getInstance();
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
                // Calendar.MONTH counts from zero, so one is added; for example, March is read as
                // 2 and sent as 3.
                int day = cal.get(Calendar.DATE);
                int month = cal.get(Calendar.MONTH) + 1;
                int year = cal.get(Calendar.YEAR);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                // Minute, hour, day and month are cast to byte, which is lossless because every
                // calendar value fits in a byte. The year is passed as an int, and the first
                // argument is always zero.
                DialogHelper.gm2Connection.sendDateTime((byte)0, (byte)minute, (byte)hour, (byte)day, (byte)month, year, defaultUser, EkranProgramMacR6Z0.this.getProgramData());
            }

            @Override
            public Object getResult() {
                return null;
            }
        });
        EkranPowitStart.taskRunner.setDone(WORK_MODE_LABEL, true);
    }

    @Override
    protected void programPhoneNumber() throws ProtocolException {
        resetView();
        BluetoothConnectActivity.deviceSession.runAction("Tel Num", -1, new ValueSource() {
            @Override
            public Object getValue() {
                // A plus sign is always prepended, so the stored preference holds the number
                // without it. An empty preference sends just "+".
                return "+"+preferences.getString("numtelMacR6EON", "");
            }
        });
        EkranPowitStart.taskRunner.setDone("Tel Num", true);
    }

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
     * This follows the same rule as setApnText: empty input is ignored, and the cursor moves to
     * the end only when the text actually changes.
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
     * Unlike setServerNtpTextIfChanged, this writes empty text too and does not move the cursor.
     */
    protected void setServerNtpText(String text) {
        ((TextView) findViewById(R.id.etxtSerwerNTPMacR6EON)).setText(text);
    }

    protected void setServerAddressText(String text) {
        ((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setText(text);
    }

    protected DecimalFormat decimalFormat9;

    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int item, boolean state) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Only the positive button applies the chosen hours to the report hour text. Every
            // button, including that one, dismisses the dialog.
            if (i == DialogInterface.BUTTON_POSITIVE) {
                updateReportHourText();
            }
            dialogInterface.dismiss();
        }
    }

    public class ShowDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Dialog id 0 is the only one this listener opens.
            showDialog(0);
        }
    }

}
