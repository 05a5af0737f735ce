package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, ProgramListener {
    protected CharSequence[] cA;
    protected boolean[] cAL;
    AlertDialog aD;

    protected void restoreSpinnerFromPrefs(int tabPosition) {
        Spinner spiner;
        SharedPreferences prefs;
        String key;

        // Only tabs 2, 3 and 4 have saved selections, and every other tab returns without change.
        // The positions are stored as strings, so a non-numeric saved value makes Integer.valueOf
        // throw NumberFormatException.
        switch (tabPosition) {
            case 2:
                spiner = (Spinner) findViewById(R.id.spinDniTygodniaMacR6EON); prefs = preferences; key="dzientygMacR6EON";
                break;
            case 3:
                spiner = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON); prefs = preferences; key="dzienmiesMacR6EON";
                break;
            case 4:
                spiner = (Spinner) findViewById(R.id.spinReportHourMacR6EON);
                // The default "0" selects the first hour when nothing has been saved yet.
                String sH = preferences.getString("godzwysMacR6EON", "0");
                spiner.setSelection(Integer.valueOf(sH));
                TextView eText = (TextView) findViewById(R.id.etxtReportIntervalMacR6EON);
                eText.setText(preferences.getString("interwalrepMacR6EON", ""));
                return;
            default:
                return;
        }

        String ses = prefs.getString(key, "0");
        spiner.setSelection(Integer.valueOf(ses));
    }

    @Override
    protected void showError(String message) {
        // Do nothing
    }

    public void onSyncRequested(float ver) {
        // Demo mode never queues or sends anything. Outside demo mode, the programming thread
        // starts only when at least one parameter is queued; otherwise the "no parameters" message
        // is shown. A ProtocolException is only printed.
        if (!mode.equals("demo")) {
            try {
                setVersion(ver);
                if (BluetoothConnectActivity.deviceSession.parameterCount() != 0)
                    new ProgrammingThread().start();
                else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setDeviceTypeText(String text) {
        TextView vTypUr = (TextView) findViewById(R.id.txtVTypUrzMacR6EON);
        vTypUr.setText(text);
    }

    @Override
    protected void loadImages() {
        loadImage(R.drawable.pasek_fioletowy_gorny, (ImageView) findViewById(R.id.imgVPasekFioletowyMacR6EON));
        loadImage(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON));
        loadImage(R.drawable.waga_impulsu_gazomierza, (ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON));
        loadImage(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVDlugoscGeograficzna));
        loadImage(R.drawable.wielkosc_nominalna_gazomierza, (ImageView) findViewById(R.id.imgVSzerokoscGeograficzna));
        loadImage(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerWodMacR6EON));
        loadImage(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON));
        loadImage(R.drawable.pin_caly_button, (ImageView) findViewById(R.id.imgVEditPINMacR6EON));
        loadImage(R.drawable.cieplo_spalania, (ImageView) findViewById(R.id.imgVEditHSMacR6EON));
        loadImage(R.drawable.adres_apn, (ImageView) findViewById(R.id.imgVEditAPNMacR6EON));
        loadImage(R.drawable.adres_ntp, (ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON));
        loadImage(R.drawable.adres_serwera_danych, (ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON));
        loadImage(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON));
        loadImage(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON));
        loadImage(R.drawable.harmonogram_wysylki_danych, (ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON));
        loadImage(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportHourMacR6EON));
        loadImage(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON));
        loadImage(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON));
        loadImage(R.drawable.opcja_synchronizacji, (ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON));
        loadImage(R.drawable.haslo_caly_button, (ImageView) findViewById(R.id.imgVEditZmHasloMacR6EON));
        loadImage(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON));
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        // The connection-type and gas serial images are loaded only when the launching intent
        // carries DEVICE_INFO_GAS_CONN. The connection-type image is loaded only for "EM".
        if (connType != null) {
            if (connType.equals("EM"))
                loadImage(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON));
            loadImage(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVNrSerGazMacR6EON));
        }
        // The GM address image is loaded only when the device reports that parameter.
        if (isParameterSupported("GM Address"))
            loadImage(R.drawable.parametry_wod_caly_button, (ImageView) findViewById(R.id.imgVAdresGM_MacR6EON));
    }

    @Override
    protected void showMessage(String message) {
        EditText et = (EditText) findViewById(R.id.etxtZmHasloMacR6EON);
        et.setText(message);
    }

    protected void setGmAddressText(int addr) {
        EditText editTekst = (EditText) findViewById(R.id.etxtAdresGM_MacR6EON);
        editTekst.setText(Integer.toString(addr));
    }

    protected void setReportHourSelection(byte sel) {
        Spinner spin = (Spinner) findViewById(R.id.spinReportHourMacR6EON);
        spin.setSelection((int) sel);
    }

    // Bit i of the mask selects report hour i
    protected void setMultiReportHours(int hours) {
        String dis = "";
        if (hours > 0) {
            // Bit i of the mask maps to hour i. For example, a mask of 5 (binary 101) checks hours
            // 0 and 2 and shows "0; 2; ". Bits at or above cAL.length are ignored. A mask of zero
            // or less, including one with bit 31 set, counts as no hours.
            for (int i = 0; i < cAL.length; i++) {
                if ((hours & (1 << i)) != 0) {
                    dis += Integer.toString(i) + "; ";
                    cAL[i] = true;
                } else cAL[i] = false;
            }
            TextView tvMultiReportHours = (TextView) findViewById(R.id.tvMultiReportHourMacR6EON);
            tvMultiReportHours.setText(dis);
        } else {
            TextView tvMultiReportHours = (TextView) findViewById(R.id.tvMultiReportHourMacR6EON);
            tvMultiReportHours.setText(getString(R.string.brak));
            for (int i = 0; i < cAL.length; i++)
                cAL[i] = false;
        }
    }

    protected void setReportIntervalText(byte interval) {
        TextView editTekst = (TextView) findViewById(R.id.etxtReportIntervalMacR6EON);
        // The byte is signed, so a raw value above 127 is shown as negative. For example, 200 is
        // shown as -56.
        editTekst.setText(interval + "");
    }

    protected void setConnectionType(byte connType) {
        // This maps the device code to an index in the SspinTypPolaczeniaMacR6sms array. Codes 0,
        // 1 and 3 give index 1, code 2 gives index 0, and any other code gives index 2. The array
        // needs at least three entries.
        int sel = 2;
        if ((connType == 3) || (connType == 0) || (connType == 1))
            sel = 1;
        else if (connType == 2)
            sel = 0;
        Spinner spin = (Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON);
        ViewUtils.selectSpinnerItem(spin, getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[sel]);
    }

    protected void setTimeOptionSelection(byte state) {
        // A state past the end of the option array falls back to the first entry rather than
        // selecting a missing item.
        if (state < getResources().getStringArray(R.array.SspinOpcjaCzasMacR6EON).length)
            ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON)).setSelection(state);
        else
            ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON)).setSelection(0);
    }

    protected void setAutoSendChecked(int zaznaczono) {
        CheckBox ze = (CheckBox) this.findViewById(R.id.chkBAutomWyslDGMacR6EON);
        ze.setChecked((zaznaczono != 0));
    }

    @Override
    protected void setPassword(String password) {
        // A null or empty password leaves the field's current text unchanged.
        if ((password != null) && (!password.equals(""))) {
            EditText editTekst = (EditText) findViewById(R.id.etxtHasloMacR6EON);
            editTekst.setText(((String) password));
        }
    }

    protected void setScheduleSelection(byte option) {
        Spinner spin = (Spinner) findViewById(R.id.spinHarmonogramMacR6EON);
        spin.setSelection(option);
    }

    protected int mapConnectionValue(byte sel, byte spin) {
        // With sel 2, a spinner value of 0 becomes 7 and any other value passes through unchanged.
        // With sel 3, the value always passes through. Any other sel gives 0.
        int conx = 0;
        switch (sel) {
            case 2: if(spin==0) {conx=7;} else {conx=spin;} break;
            case 3: conx=spin; break;
        }
        return conx;
    }

    protected void showSelectedReportHours() {
        String dis = "";
        // This loops over cA.length but indexes cAL, so both arrays must have the same length or
        // an index error follows.
        for (int i = 0; i < cA.length; i++)
            if (cAL[i])
                dis += Integer.toString(i) + "; ";
        // An empty string means no hour is checked, which shows the same "none" label that
        // setMultiReportHours uses for a zero mask.
        if (dis.length() > 0) {
            TextView tvMultiReportHours = (TextView) findViewById(R.id.tvMultiReportHourMacR6EON);
            tvMultiReportHours.setText(dis);
        } else {
            TextView tvMultiReportHours = (TextView) findViewById(R.id.tvMultiReportHourMacR6EON);
            tvMultiReportHours.setText(getString(R.string.brak));
        }
    }

    @Override
    protected void displayStatus(String message) {
    }

    @Override
    public void setOption(byte op, boolean setParam) throws ProtocolException {
        // The screen is reloaded before any parameter is queued, which matches the other send
        // methods.
        reloadScreen();
        if(isParameterSupported("Erasing")) {
            // The value source closes over op and is read only when the session sends. The
            // parameter is queued only if the device supports "Erasing", and any op above zero
            // marks it selected.
            BluetoothConnectActivity.deviceSession.addParameter("Erasing", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return op;
                }
            });
            if(op>0) {
                EkranPowitStart.parameterSelection.setSelected("Erasing", true);
            }
            else {
                EkranPowitStart.parameterSelection.setSelected("Erasing", false);
            }
        }

        if(setParam) {
            // The install key is encoded from the received and extra data at queue time. Its value
            // source always returns 0.
            BluetoothConnectActivity.deviceSession.addKeyedParameter("Install Key", -1, "INSTALL", CodecUtils.encodeKey(receivedData, extraData), new ValueSource() {
                @Override
                public Object getValue() {
                    return 0;
                }
            });
            EkranPowitStart.parameterSelection.setSelected("Install Key", true);
        }
    }

    protected float reciprocal(int value) {
        // This uses float division, so a value of 0 gives Infinity instead of throwing. For
        // example, an input of 4 gives 0.25.
        return 1.0f/(float)value;
    }

    @Override
    protected void saveApnSettings(final String pars) throws ProtocolException {
        reloadScreen();
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        // For "EM" connections, "Pulse Inputs Status" is always deselected before a new parameter
        // is queued, so it is not sent along with that parameter.
        if (connType!=null)
            if (connType.equals("EM"))
                EkranPowitStart.parameterSelection.setSelected("Pulse Inputs Status", false);
        BluetoothConnectActivity.deviceSession.addParameter("Update APN", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return pars;
            }
        });
        EkranPowitStart.parameterSelection.setSelected("Update APN", true);
    }

    public void runRepeatNumberSend(byte repNr) {
        // This follows the same demo, queue and send rule as onSyncRequested.
        if (!mode.equals("demo")) {
            try {
                sendRepeatNumber(repNr);
                if (BluetoothConnectActivity.deviceSession.parameterCount() != 0)
                    new ProgrammingThread().start();
                else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    public void runRepeatCycleSend(byte repCycle) {
        if (!mode.equals("demo")) {
            try {
                sendRepeatCycle(repCycle);
                if (BluetoothConnectActivity.deviceSession.parameterCount() != 0)
                    new ProgrammingThread().start();
                else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNoParameters(int code) {
        if (!mode.equals("demo"))
            DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
    }

    protected void sendRepeatCycle(final byte repCycle) throws ProtocolException {
        reloadScreen();
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (connType!=null)
            if (connType.equals("EM"))
                EkranPowitStart.parameterSelection.setSelected("Pulse Inputs Status", false);
        // Repeat cycle and repeat number exclude each other, so each send deselects the other
        // before selecting itself.
        EkranPowitStart.parameterSelection.setSelected("Report Repeat Number", false);
        BluetoothConnectActivity.deviceSession.addParameter("Report Repeat Cycle", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return repCycle;
            }
        });
        EkranPowitStart.parameterSelection.setSelected("Report Repeat Cycle", true);
    }

    protected void sendRepeatNumber(final byte repCycle) throws ProtocolException {
        reloadScreen();
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (connType!=null)
            if (connType.equals("EM"))
                EkranPowitStart.parameterSelection.setSelected("Pulse Inputs Status", false);
        // This is the mirror of sendRepeatCycle: "Report Repeat Cycle" is deselected so that only
        // the number is sent.
        EkranPowitStart.parameterSelection.setSelected("Report Repeat Cycle", false);
        BluetoothConnectActivity.deviceSession.addParameter("Report Repeat Number", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return repCycle;
            }
        });
        EkranPowitStart.parameterSelection.setSelected("Report Repeat Number", true);
    }


    protected void sendFlowmeterToggle(final byte gasConn) throws ProtocolException {
        reloadScreen();
        String connType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (connType!=null)
            if (connType.equals("EM"))
                EkranPowitStart.parameterSelection.setSelected("Pulse Inputs Status", false);
        BluetoothConnectActivity.deviceSession.addParameter("Flowmeter On/Off", -1, new ValueSource() {
            @Override
            public Object getValue() {
                return gasConn;
            }
        });
        EkranPowitStart.parameterSelection.setSelected("Flowmeter On/Off", true);
    }

    public void runFlowmeterSend(byte gasConn) {
        // This follows the same demo, queue and send rule as onSyncRequested.
        if (!mode.equals("demo")) {
            try {
                sendFlowmeterToggle(gasConn);
                if (BluetoothConnectActivity.deviceSession.parameterCount() != 0)
                    new ProgrammingThread().start();
                else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
    }

    public class ShowDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View vis) {
            // Dialog id 0 is passed to the activity's showDialog.
            showDialog(0);
        }
    }

    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        }
    }

    public class OkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE. That case has no break, so after the label is
            // refreshed it falls through and the dialog is dismissed as well.
            switch (which) {
                case -1: showSelectedReportHours();
                default: dialog.dismiss();
            }
        }
    }

    public class PlaceholderFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean received) {
            EditText et;
            if (received) {
                if (v instanceof EditText) {
                    et = (EditText) v;
                    // "-----" is the placeholder text. It is cleared when the field gains focus
                    // and written back when the field loses focus while empty.
                    if (et.getText().toString().equals("-----"))
                        et.setText("");
                }
            } else {
                et = (EditText) v;
                if (et.getText().toString().equals(""))
                    et.setText("-----");
            }
        }
    }

    public class TagRestoreFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean received) {
            EditText et;
            // When the field loses focus while empty, the text saved in the tag is restored. The
            // tag must be non-null, since toString is called on it.
            if (!received) {
                if (v instanceof EditText) {
                    et = (EditText) v;
                    if (et.getText().toString().equals(""))
                        et.setText(et.getTag().toString());
                }
            } else {
                if (v instanceof EditText) {
                    et = (EditText) v;
                    // The text is saved into the tag only while the tag is empty, so the tag keeps
                    // the text from the first time the field gained focus.
                    if (et.getTag().toString().equals(""))
                        et.setTag(et.getText().toString());
                }
            }
        }
    }
}
