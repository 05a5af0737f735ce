package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6Z0 extends BluetoothConnectActivity implements CoordinateListener, RegistrationListener {
    public static final byte[] DAY_AND_MONTH_FIELDS = {2, 3};
    private final static int DIALOG_MULTI_CHOICE = 0;
    public static final long[] DIVISORS = {10000, 1000, 100, 10};
    protected boolean enabled = true;
    protected CharSequence[] choiceItems;
    protected boolean[] checkedItems;
    RefreshValuesTask loadTask;
    AlertDialog alertDialog;

    public void startSession(byte flowmeterEnablingValue) {
        // In demo mode nothing is sent to the device.
        if (!mode.equals("demo")) {
            try {
                // The flowmeter toggle is sent before the parameter count is checked, so it
                // reaches the device even when there is nothing to program.
                sendFlowmeterToggle(flowmeterEnablingValue);
                // With no registered parameters, no programming thread starts and only a message
                // is shown.
                if (Globals.paramStore.count() != 0) {
                    (new BluetoothConnectActivity.ProgrammingThread()).start();
                } else
                    DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow), this);
            } catch (ProtocolException e) {
                // A protocol failure here is only printed. No dialog is shown, unlike
                // numerTelefonuInst.
                e.printStackTrace();
            }
        }
    }

    protected void showFactoryNumber(String factoryNumber) {
        // The text shown comes from the intent extra stored under the empty key. The factoryNumber
        // argument is not used.
        if (this.getIntent().getStringExtra("") != null) {
            TextView tvFabrNumber = (TextView) findViewById(R.id.txtVNrFabrMacR6EON);
            tvFabrNumber.setText(this.getIntent().getStringExtra(""));
        }
    }

    @Override
    protected void loadData() {
        try {
            Globals.paramStore.attach(this);
            // Serv Menu is sent as the constant 5. The -1 view id means no screen field backs it.
            Globals.paramStore.register("Serv Menu", -1, new ValueSource() {
                @Override
                public Object getValue() {
                    return 5;
                }
            });
            Globals.paramStore.register("imp LF", R.id.spinWagaImpGazomMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // The spinner's first entry has no divisor, so positions 1 to 4 map to
                    // DIVISORS. Position 1 gives 10000 and position 4 gives 10. Position 0 would
                    // index -1 and throw.
                    return DIVISORS[((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON)).getSelectedItemPosition() - 1];
                }
            });
            // Pulse Inputs Status is registered only when the device reports gas connection "EM".
            // The extra must be present, or equals is called on null.
            if(getIntent().getStringExtra("DEVICE_INFO_GAS_CONN").equals("EM"))
            Globals.paramStore.register("Pulse Inputs Status", R.id.spinTypPolaczeniaMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // The connection type position is used directly as an index: position 0 sends
                    // 2, position 1 sends 3. Only these two positions have a value.
                    return DAY_AND_MONTH_FIELDS[((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON)).getSelectedItemPosition()];
                }
            });
            if (hasInstallKey("Gasmeter S/N"))
                Globals.paramStore.bind("Gasmeter S/N", R.id.etxtNrSerGazMacR6EON);
            Globals.paramStore.bind("V", R.id.etxtLicznikMacR6EON);
            Globals.paramStore.bind("Longitude", R.id.etxtDlugoscGeograficzna);
            Globals.paramStore.bind("Latitude", R.id.etxtSzerokoscGeograficzna);
            if (hasInstallKey("Watermeter S/N"))
                Globals.paramStore.register("Watermeter S/N", R.id.etxtNrSerWodMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {
                        // An empty field or the "-----" placeholder is sent as "0". Otherwise the
                        // field's current text is returned.
                        return (!ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("") && !ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("-----"))?ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6Z0.this).getText():"0";
                    }
                });
            if (hasInstallKey("Watermeter Overlay S/N"))
                Globals.paramStore.register("Watermeter Overlay S/N", R.id.etxtNrSerNaklMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {
                        return (!ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("") && !ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("-----"))?ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6Z0.this).getText():"0";
                    }
                });
            if (hasInstallKey("Hs"))
                Globals.paramStore.bind("Hs", R.id.etxtHSMacR6EON);
            Globals.paramStore.bind("PIN", R.id.etxtPINMacR6EON);
            Globals.paramStore.bind("GM Pass", R.id.etxtZmHasloMacR6EON);
            Globals.paramStore.register("APN", R.id.etxtAPNMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // The same placeholder rule as the serial numbers applies: empty or "-----" is
                    // sent as "0".
                    return (!ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("") && !ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("-----"))?ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6Z0.this).getText():"0";
                }
            });
            Globals.paramStore.register("NTP Server",R.id.etxtSerwerNTPMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    return (!ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("") && !ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("-----"))?ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6Z0.this).getText():"0";
                }
            });
            Globals.paramStore.bind("Data Server Address",R.id.etxtAdresSerwDMacR6EON);
            Globals.paramStore.register("Schedule Type",R.id.spinHarmonogramMacR6EON,new ValueSource() {
                @Override
                public Object getValue() {
                    return ((Spinner)findViewById(R.id.spinHarmonogramMacR6EON)).getSelectedItemPosition();
                }
            });
            Globals.paramStore.bind("Report Day",R.id.spinDniTygodniaMacR6EON);
            Globals.paramStore.bind("Report Hour",R.id.etxtGodzinaMacR6EON);
            Globals.paramStore.register("Time Auto Change", R.id.spinOpcjaCzasMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    return ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON)).getSelectedItemPosition();
                }
            });

            if (hasInstallKey("GM Address"))
                Globals.paramStore.register("GM Address",-1, new ValueSource() {
                    @Override
                    public Object getValue() {
                        String tString;
                        tString = ViewUtils.findEditText(R.id.etxtAdresGM_MacR6EON, EkranProgramMacR6Z0.this).getText().toString();
                        try {
                            // Any text that does not parse as an int, including an empty field, is
                            // sent as 0.
                            gmAddress = Integer.parseInt(tString);
                        }
                        catch (Exception e) {
                            gmAddress = 0;
                        }
                        // Values above 65535 are also sent as 0. For example, "70000" becomes 0,
                        // while "65535" is sent unchanged.
                        if (gmAddress > 65535)
                            gmAddress = 0;
                        return gmAddress;
                    }
                });
            Globals.paramStore.register("Registration Report Hours", R.id.tvMultiReportHourMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    int result = 0;
                    // With automatic sending unchecked, every stored selection is cleared and 0 is
                    // sent, so no report hours survive into the next read of this value.
                    if (!((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()) {
                        for (int i = 0; i < checkedItems.length; i++) {
                            checkedItems[i] = false;
                        }
                    } else {
                        // each checked hour sets the bit at its position
                        for (int i = 0; i < checkedItems.length; i++) {
                            if (checkedItems[i]) {
                                // Hour i sets bit i. For example, checked items 0 and 3 give 1 | 8
                                // = 9.
                                result |= 1 << i;
                            }
                        }
                        return result;
                    }
                    return result;

                }
            });
            if (hasInstallKey("V2"))
                Globals.paramStore.bind("V2", R.id.etxtLicznik2MacR6);
            if (hasInstallKey("imp LF2"))
                Globals.paramStore.register("imp LF2", R.id.spinWagaImpGazom2MacR6, new ValueSource() {
                    @Override
                    public Object getValue() {
                        return DIVISORS[((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).getSelectedItemPosition() - 1];
                    }
                });
            Globals.paramStore.bind("Registration period", R.id.spinOkresRejestrMacR6EON);
            if (hasInstallKey("Install Key"))
                Globals.paramStore.bind("Install Key", -1);
            if (hasInstallKey("V1 max")){
                Globals.paramStore.bind("V1 max", R.id.etxtLicznik1MaxMacR6Z0);
                // The V1 max flag starts false whenever this key is supported.
                EkranPowitStart.parameterFlags.put("V1 max", false);
            }
            if (hasInstallKey("V2 max")){
                Globals.paramStore.bind("V2 max", R.id.etxtLicznik2MaxMacR6Z0);
                // The V2 max flag starts false whenever this key is supported.
                EkranPowitStart.parameterFlags.put("V2 max", false);
            }
        } catch (Exception e) {
            // Any failure while registering stops the rest of the registrations and shows an error
            // dialog.
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void onParameterNotified(String paramName) {
        // do nothing
    }

    public void numerTelefonuInst(View v) {
        try {
            if (!mode.equals("demo"))
                startPhoneProgramming();
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    @Override
    protected void onProgrammingDone() {
        // The password is saved only when a new one was typed. It is posted to the UI thread
        // because this callback can arrive from the programming thread.
        if(((EditText) findViewById(R.id.etxtZmHasloMacR6EON)).getText().length() > 0)
        runOnUiThread( new Runnable() {
            public void run() {
                savePassword();
            }
        });
    }

    protected void setCounterValue(String value) {
        ((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setText(value);
        ((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setSelection(((EditText) findViewById(R.id.etxtLicznikMacR6EON)).getText().length());
    }

    public void odswiezWartosciParametrow(View v) {
        if (!mode.equals("demo")) {
            // The float version extra becomes a string first, so 1.5F becomes "1.5". That string
            // is split into the key names the refresh task reads. A missing extra defaults to
            // 0.0F, which gives "0.0".
            String[] keyNames = EkranPowitStart.parseVersionParts(Float.valueOf(this.getIntent().getFloatExtra("DP_VERSION", 0.0F)).toString());
            loadTask = new RefreshValuesTask();
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle(getString(R.string.refresh_data));
            builder.setMessage(getString(R.string.reading_data))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.anuluj), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            loadTask.cancel(true);
                            dialog.cancel();
                        }
                    });
            // The read starts before the dialog is shown. The dialog cannot be dismissed except
            // through Cancel, which cancels the task with interruption allowed.
            loadTask.execute(new String[][]{keyNames});
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void onClickAutoWysylkaDanychLF(View v) {
        if (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()) {
            // When enabled is false, the hour rows stay hidden even if the checkbox is ticked.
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
            // Unticking also resets the chosen report hours to none.
            setMultiReportHours(0);
        }
    }

    public void onClickProgV1Max(View view){
        // GONE removes the rows from the layout, unlike the INVISIBLE used for the report hour
        // rows.
        int chceck = View.GONE;
        if (((CheckBox) findViewById(R.id.chkBProgV1MaxMacR6Z0)).isChecked())
            chceck = View.VISIBLE;
        ((TableRow) findViewById(R.id.tabRowLicznik1MaxTvMacR6Z0)).setVisibility(chceck);
        ((TableRow) findViewById(R.id.tabRowLicznik1MaxEtMacR6Z0)).setVisibility(chceck);
    }

    public void onClickProgV2Max(View view){
        int chceck = View.GONE;
        if (((CheckBox) findViewById(R.id.chkBProgV2MaxMacR6Z0)).isChecked())
            chceck = View.VISIBLE;
        ((TableRow) findViewById(R.id.tabRowLicznik2MaxTvMacR6Z0)).setVisibility(chceck);
        ((TableRow) findViewById(R.id.tabRowLicznik2MaxEtMacR6Z0)).setVisibility(chceck);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog caches the dialog for this id, so it is built once and keeps a reference to
        // checkedItems.
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.autorephour))
                .setMultiChoiceItems(choiceItems, checkedItems, new MultiChoiceListener())
                .setPositiveButton("OK", new ConfirmClickListener()).create();
    }

    @Override
    public boolean onLongClick(View view) {
        openContextMenu(view);
        // Returning true consumes the long click after the context menu opens.
        return true;
    }

    @Override
    protected void showDemoScreen() {
        try {
            // In demo mode the title gets " (Offline)", and the counter shows a fixed sample
            // value.
            setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");
            EditText flowMeasure = (EditText) findViewById(R.id.etxtLicznikMacR6EON);
            flowMeasure.setText("12345.6");
            // The cursor is moved to the end of the text so editing continues after the last
            // digit.
            flowMeasure.setSelection(flowMeasure.getText().length());
        } catch (Exception e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void setCounterValue2(String value) {
        ((EditText) findViewById(R.id.etxtLicznik2MacR6)).setText(value);
        ((EditText) findViewById(R.id.etxtLicznik2MacR6)).setSelection(((EditText) findViewById(R.id.etxtLicznik2MacR6)).getText().length());
    }


    public void pokazOpcjeDialog(View v) {
        OptionsDialogFragment optionsDialog = new OptionsDialogFragment();
        optionsDialog.e(true);
        optionsDialog.a(this.j(), "");
    }
    public class ShowDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDialog(DIALOG_MULTI_CHOICE);
        }
    }
    /**
     * This listener swaps the "-----" placeholder for an empty field on focus, and restores it
     * when the field is left empty.
     */
    public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // On gaining focus, views other than EditText are ignored. On losing focus, the
                // view is cast without a check.
                if (!(v instanceof EditText)) {
                    return;
                }
                EditText text = ((EditText) v);
                if (!text.getText().toString().equals("-----")) {
                    return;
                }
                ((EditText) v).setText("");
            } else {
                EditText text = ((EditText) v);
                if (!text.getText().toString().equals("")) {
                    return;
                }
                ((EditText) v).setText("-----");
            }
        }
    }
    /**
     * The multi-choice dialog writes each toggle into checkedItems itself, so this listener has
     * nothing to do.
     */
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        public void onClick(DialogInterface dialogInterface, int item, boolean state) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            // The text shown for the report hours is refreshed only on OK. The dialog is dismissed
            // for any button.
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                updateReportHourText();
            }
            dialog.dismiss();
        }
    }
}
