package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

/**
 * Programming screen for a MacR6LF device. Each parameter row is edited only when its icon carries
 * the "_mod" drawable in its tag; updateFieldStatuses turns those icon states into enabled or
 * disabled parameters before a write.
 */
public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, RegistrationListener {

    public static final long[] CHANGE_INTERVALS_MS = {1000, 100, 10};
    public static final byte[] CONNECTION_MODES = {(byte) 0x02,
            (byte) 0x03};
    protected static final String WORK_MODE_LABEL = "Work Mode";
    AlertDialog alertDialog;
    RefreshDataTask asyncTask;
    protected boolean active = true;

    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        }

    }

    /**
     * Rule kept for every row: a parameter is enabled only when its icon tag names the "_mod"
     * drawable and its field passes the row's own test. In every other case it is disabled. A view
     * without a tag throws NullPointerException at getTag().toString().
     */
    protected void updateFieldStatuses() throws ProtocolException {

        // Icon tags are compared against the drawable id as a decimal string, so the tag has to be
        // set elsewhere with String.valueOf of the same resource id.
        if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {

            if (!ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6LF)).equals("")) {
                // The EditText tag holds the value last read from the device. When the text still
                // equals it, the parameter is disabled and the icon goes back to the plain
                // drawable, so an unchanged value is never sent.
                if (ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6LF)).equals(((EditText) findViewById(R.id.etxtLicznikMacR6LF)).getTag().toString())) {
                    EkranPowitStart.configManager.setParamEnabled("V", false);

                    ((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
                } else {
                    EkranPowitStart.configManager.setParamEnabled("V", true);

                    // "Serv Menu" is only ever switched on here and is never switched off in this
                    // method, so it stays enabled after the meter value returns to its read value.
                    EkranPowitStart.configManager.setParamEnabled("Serv Menu", true);
                }
            } else {
                EkranPowitStart.configManager.setParamEnabled("V", false);
            }
        } else {
            EkranPowitStart.configManager.setParamEnabled("V", false);
        }

        // Longitude and latitude use the same "_mod" drawable, so each row can only be told apart
        // by its ImageView id.
        if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {

            if (!ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
                if (ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals(((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).getTag().toString())) {
                    EkranPowitStart.configManager.setParamEnabled("Longitude", false);
                    ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
                } else
                    EkranPowitStart.configManager.setParamEnabled("Longitude", true);
            } else
                EkranPowitStart.configManager.setParamEnabled("Longitude", false);
        } else
            EkranPowitStart.configManager.setParamEnabled("Longitude", false);

        if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {

            if (!ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
                if (ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals(((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).getTag().toString())) {
                    EkranPowitStart.configManager.setParamEnabled("Latitude", false);

                    ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
                } else {
                    EkranPowitStart.configManager.setParamEnabled("Latitude", true);
                }
            } else {
                EkranPowitStart.configManager.setParamEnabled("Latitude", false);
            }

        } else {
            EkranPowitStart.configManager.setParamEnabled("Latitude", false);
        }

        // This block runs only when the parameter is already enabled. It can keep the parameter on
        // or switch it off, but it never switches on one that is off.
        if (isParamEnabled("Watermeter S/N")) {
            if (((ImageView) findViewById(R.id.imgVNrSerWodMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
                if (ViewUtils.findEditText(R.id.etxtNrSerWodMacR6LF, this).getText().toString().equals("")) {
                    // An empty serial does not disable the row. It is filled with "-----" and
                    // still sent, unlike the meter, coordinate and Hs rows, where an empty field
                    // disables the parameter.
                    setWaterSerial("-----");
                }
                EkranPowitStart.configManager.setParamEnabled("Watermeter S/N", true);
            } else {
                EkranPowitStart.configManager.setParamEnabled("Watermeter S/N", false);
            }
        }
        if (isParamEnabled("Watermeter Overlay S/N")) {
            if (((ImageView) findViewById(R.id.imgVNrSerNaklMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
                if (ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6LF, this).getText().toString().equals("")) {
                    setInvoiceSerial("-----");
                }
                EkranPowitStart.configManager.setParamEnabled("Watermeter Overlay S/N", true);

            } else {
                EkranPowitStart.configManager.setParamEnabled("Watermeter Overlay S/N", false);
            }
        }

        if (isParamEnabled("Hs")) {
            if (((ImageView) findViewById(R.id.imgVEditHSMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.cieplo_spalania_mod))) {
                if (!ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6LF)).equals("")) {
                    if (ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6LF)).equals(((EditText) findViewById(R.id.etxtHSMacR6LF)).getTag().toString())) {
                        EkranPowitStart.configManager.setParamEnabled("Hs", false);

                        ((ImageView) findViewById(R.id.imgVEditHSMacR6LF)).setImageResource(R.drawable.cieplo_spalania);
                    } else {
                        EkranPowitStart.configManager.setParamEnabled("Hs", true);
                    }
                } else {
                    EkranPowitStart.configManager.setParamEnabled("Hs", false);
                }
            } else {
                EkranPowitStart.configManager.setParamEnabled("Hs", false);
            }
        }

        if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))) {
            if (!ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6LF)).equals("")) {
                EkranPowitStart.configManager.setParamEnabled("imp LF", true);
            } else {
                EkranPowitStart.configManager.setParamEnabled("imp LF", false);
            }
        } else {
            EkranPowitStart.configManager.setParamEnabled("imp LF", false);
        }

        // The gas-connection rows depend on an intent extra. When it is null, both "Pulse Inputs
        // Status" and "Gasmeter S/N" keep whatever state they already had.
        String infoVal = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
        if (infoVal != null) {
            if (infoVal.equals("EM")) {
                if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
                    // "----------" is a placeholder entry in the spinner and counts as no choice,
                    // the same as empty text.
                    if (!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6LF)).equals("") && !ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6LF)).equals("----------")) {
                        EkranPowitStart.configManager.setParamEnabled("Pulse Inputs Status", true);
                    } else {
                        EkranPowitStart.configManager.setParamEnabled("Pulse Inputs Status", false);
                    }

                } else {
                    EkranPowitStart.configManager.setParamEnabled("Pulse Inputs Status", false);
                }
            }

            // The Gasmeter S/N check sits inside the infoVal null test but outside the "EM" test,
            // so it runs for any connection type that was reported.
            if (isParamEnabled("Gasmeter S/N")) {
                if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
                    if (!ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6LF)).equals(""))
                        EkranPowitStart.configManager.setParamEnabled("Gasmeter S/N", true);
                    else
                        EkranPowitStart.configManager.setParamEnabled("Gasmeter S/N", false);
                } else {
                    EkranPowitStart.configManager.setParamEnabled("Gasmeter S/N", false);
                }
            }
        }

        if (((ImageView) findViewById(R.id.imgVEditPINMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.pin_caly_button_mod))) {
            if (!ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6LF)).equals("")) {
                EkranPowitStart.configManager.setParamEnabled("PIN", true);
            } else {
                EkranPowitStart.configManager.setParamEnabled("PIN", false);
            }
        } else {
            EkranPowitStart.configManager.setParamEnabled("PIN", false);
        }

        if (((ImageView) findViewById(R.id.imgVEditAPNMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.adres_apn_mod))) {
            if (ViewUtils.findEditText(R.id.etxtAPNMacR6LF, this).getText().toString().equals("")) {
                setApn("-----");
            }

            EkranPowitStart.configManager.setParamEnabled("APN", true);
            // Changing the APN also registers "Update APN" against the APN field, so both
            // parameters are sent together. Clearing the icon disables only "APN" and leaves
            // "Update APN" as it was.
            SessionHolder.deviceSession.addParamQuiet("Update APN", R.id.etxtAPNMacR6LF);
            EkranPowitStart.configManager.setParamEnabled("Update APN", true);

        } else {
            EkranPowitStart.configManager.setParamEnabled("APN", false);
        }

        if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.adres_ntp_mod))) {
            if (ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6LF, this).getText().toString().equals("")) {
                setNtpServer("-----");
            }
            EkranPowitStart.configManager.setParamEnabled("NTP Server", true);
        } else {
            EkranPowitStart.configManager.setParamEnabled("NTP Server", false);
        }

        if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.adres_serwera_danych_mod))) {
            if (!ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6LF)).equals("")) {
                EkranPowitStart.configManager.setParamEnabled("Data Server Address", true);
            } else
                EkranPowitStart.configManager.setParamEnabled("Data Server Address", false);
        } else {
            EkranPowitStart.configManager.setParamEnabled("Data Server Address", false);
        }

        // Hidden rows are skipped completely, so "Report Hour" and "Report Day" keep their earlier
        // enabled state whenever their rows are not visible.
        if (findViewById(R.id.tabRowGodzinaMacR6LF).getVisibility() == View.VISIBLE) {
            if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
                if (!ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6LF)).equals("")) {
                    EkranPowitStart.configManager.setParamEnabled("Report Hour", true);
                } else
                    EkranPowitStart.configManager.setParamEnabled("Report Hour", false);
            } else {
                EkranPowitStart.configManager.setParamEnabled("Report Hour", false);
            }
        }

        if (findViewById(R.id.tabRowReportIntervalMacR6LF).getVisibility() == View.VISIBLE) {
            // The report-interval row checks the same drawable as the report-hour row and controls
            // the "Report Day" parameter.
            if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
                if (!ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6LF)).equals("")) {
                    EkranPowitStart.configManager.setParamEnabled("Report Day", true);
                } else {
                    EkranPowitStart.configManager.setParamEnabled("Report Day", false);
                }
            } else {
                EkranPowitStart.configManager.setParamEnabled("Report Day", false);
            }
        }

        if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.opcja_synchronizacji_mod))) {
            if (!ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6LF)).equals("")) {
                EkranPowitStart.configManager.setParamEnabled("Time Auto Change", true);
            } else {
                EkranPowitStart.configManager.setParamEnabled("Time Auto Change", false);
            }
        } else {
            EkranPowitStart.configManager.setParamEnabled("Time Auto Change", false);
        }

        // "Flowmeter On/Off" is always forced off here, whatever the screen shows.
        if (isParamEnabled("Flowmeter On/Off")) {
            EkranPowitStart.configManager.setParamEnabled("Flowmeter On/Off", false);
        }

        if (isParamEnabled("GM Address")) {
            if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {

                if (!ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6LF)).equals("")) {
                    if (ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6LF)).equals(((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).getTag().toString())) {
                        EkranPowitStart.configManager.setParamEnabled("GM Address", false);

                        ((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF)).setImageResource(R.drawable.parametry_wod_caly_button);

                    } else {
                        // A changed GM address is only accepted as a decimal integer from 1 to
                        // 65535, for example "1" or "65535". "0", "65536", "-5" and "abc" all
                        // disable it; a parse failure is caught below.
                        String gmAddrStr = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6LF));
                        try {
                            // the address must be a number in 1..65535
                            int gmAddr = Integer.parseInt(gmAddrStr);
                            if (gmAddr > 0 && gmAddr <= 0xFFFF)
                                EkranPowitStart.configManager.setParamEnabled("GM Address", true);
                            else
                                EkranPowitStart.configManager.setParamEnabled("GM Address", false);

                        } catch (Exception ex) {
                            EkranPowitStart.configManager.setParamEnabled("GM Address", false);
                        }

                    }

                } else {
                    EkranPowitStart.configManager.setParamEnabled("GM Address", false);
                }

            } else {
                EkranPowitStart.configManager.setParamEnabled("GM Address", false);
            }

            // This check sits inside the "GM Address" block, so "Registration Report Hours" is
            // only updated while "GM Address" was enabled on entry, even if the code above has
            // just switched it off.
            if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
                EkranPowitStart.configManager.setParamEnabled("Registration Report Hours", true);
            } else {
                EkranPowitStart.configManager.setParamEnabled("Registration Report Hours", false);
            }

        }

        // "Install Key" is cleared through the device session instead of configManager, so it is
        // never left enabled once this method finishes.
        if (isParamEnabled("Install Key"))
            SessionHolder.deviceSession.setParamEnabled("Install Key", false);


    }

    /**
     * No values are reloaded here. The current layout is only redrawn.
     */
    protected void reloadValues() {
        refreshLayout();
    }

    public void showAlarmsDialog()  {
        try {
            // The firmware version defaults to 0 when the extra is missing, and the helper is set
            // up before the dialog opens.
            float deviceVersion = getIntent().getFloatExtra("DP_VERSION", 0);
            String deviceType = getIntent().getStringExtra("TYP_URZ");
            DialogHelper.setFirmwareVersion(deviceVersion);
            DialogHelper.setDeviceModel(deviceType);


            // Alarm parameters the device does not report are passed as null, and "Alarm Cfg" as
            // -1. The fifteen trailing nulls fill arguments this device does not use.
            DialogHelper.showAlarmLimitsDialog(
                    getString(R.string.alarmyTyt),
                    SessionHolder.deviceSession.getParamRecord("Leakage Threshold") != null ? SessionHolder.deviceSession.getParamRecord("Leakage Threshold").getValue() : null,
                    SessionHolder.deviceSession.getParamRecord("Q Min") != null ? SessionHolder.deviceSession.getParamRecord("Q Min").getValue() : null,
                    SessionHolder.deviceSession.getParamRecord("Q Max") != null ? SessionHolder.deviceSession.getParamRecord("Q Max").getValue() : null,
                    SessionHolder.deviceSession.getParamRecord("Pw Min") != null ? SessionHolder.deviceSession.getParamRecord("Pw Min").getValue() : null,
                    SessionHolder.deviceSession.getParamRecord("Pw Max") != null ? SessionHolder.deviceSession.getParamRecord("Pw Max").getValue() : null,
                    SessionHolder.deviceSession.getParamRecord("Paw Min") != null ? SessionHolder.deviceSession.getParamRecord("Paw Min").getValue() : null,
                    SessionHolder.deviceSession.getParamRecord("Paw Max") != null ? SessionHolder.deviceSession.getParamRecord("Paw Max").getValue() : null,
                    SessionHolder.deviceSession.getParamRecord("Alarm Cfg") != null ? SessionHolder.deviceSession.getParamRecord("Alarm Cfg").getIntValue() : -1,
                    null, null, null, null, null, null,
                    null, null, null, null, null, null, null,
                    this,
                    this
            );
        } catch (ProtocolException e) {
            // A ProtocolException is only logged, and no dialog is shown.
            e.printStackTrace();
        }

    }

    public void showApnDialog() {
        try {
            String title = getString(R.string.opcja_apn_serwis_tytul);
            String currentApn = null;
            // The null check covers getValue() but not getParamRecord, so a session without
            // "Update APN" throws before the dialog opens.
            if (SessionHolder.deviceSession != null && SessionHolder.deviceSession.getParamRecord("Update APN").getValue() != null) {
                currentApn = SessionHolder.deviceSession.getParamRecord("Update APN").getValue();
            }
            DialogHelper.showApnDialog(title, currentApn, this, this);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    public void showDeviceInfo() {
        try {
            String id = getIntent().getStringExtra("ID");
            // Each info line is null when its record is missing, so the dialog gets a fixed-length
            // array that may contain null entries.
            String batt = SessionHolder.deviceSession.getParamRecord("Battery Lvl") != null ? "Battery levl: " + SessionHolder.deviceSession.getParamRecord("Battery Lvl").getValue() : null;
            String csq = SessionHolder.deviceSession.getParamRecord("CSQ") != null ? "CSQ: " + SessionHolder.deviceSession.getParamRecord("CSQ").getValue() : null;
            String temp = SessionHolder.deviceSession.getParamRecord("Modem Temp.") != null ? "Modem Temp.: " + SessionHolder.deviceSession.getParamRecord("Modem Temp.").getIntValue() + " °C" : null;

            DialogHelper.showInfoDialog(
                    getString(R.string.identyfikator),
                    id == null ? null : id,
                    new String[]{batt, csq, temp},
                    this, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showSerialNumber() {
        try {
            // Any exception, including a missing "Serial Number" record, is swallowed silently and
            // nothing is shown.
            DialogHelper.showPasswordDialog(SessionHolder.deviceSession.getParamRecord("Serial Number").getValue(), this, this);
        } catch (Exception ex) {
        }
    }

    public void showEraseDialog() {

        boolean keyInstalled = false;
        String actionName;

        // Both branches use the same title. Only the keyInstalled flag tells the dialog whether
        // "Install Key" was enabled.
        if (isParamEnabled("Install Key")) {
            keyInstalled = true;
            actionName = getString(R.string.kasowanie);
        } else {
            actionName = getString(R.string.kasowanie);
        }

        DialogHelper.showEraseDialog(
                actionName,
                keyInstalled,
                this,
                this
        );
    }

}
