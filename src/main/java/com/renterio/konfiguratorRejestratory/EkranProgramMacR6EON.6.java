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

public class EkranProgramMacR6EON extends EkranProgramBazowy implements CoordinateListener, ProgramListener{

    //*****************************************************************************//
    //*****************************************************************************//

	/*		LISTENERY	   		*/

    public class ShowDialogClickListener implements View.OnClickListener{

        @Override
        public void onClick(View arg0) {
            showDialog(0);
        }
    }

    public class TagRestoreFocusListener implements View.OnFocusChangeListener{
        // ustawia przywracanie pola z tagu do edittext
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if(!hasFocus) {
                if(v instanceof EditText) {
                    EditText txt = (EditText) v;
                    if(txt.getText().toString().equals("")) {
                        // On losing focus, an emptied field gets the text saved in its tag back.
                        // The tag must not be null, or toString throws.
                        txt.setText(txt.getTag().toString());
                    }
                }
            }else{
                if(v instanceof EditText) {
                    EditText txt = (EditText) v;
                    // On gaining focus, the current text is saved into the tag only if the tag is
                    // still empty. The first non-empty value therefore stays as the restore point.
                    if(txt.getTag().toString().equals("")) {
                        txt.setTag(txt.getText().toString());
                    }
                }
            }

        }

    }

    public static final long[] POLL_DELAYS_MS = new long[] { 1000L, 100L, 10L };
    public static final byte[] MODE_CODES = new byte[] { 2, 3 };

    public class PlaceholderFocusListener implements View.OnFocusChangeListener{
        //ustawia przywracanie pola z tagiem "-----"
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus)
            {
                if(v instanceof EditText)
                {
                    EditText txt = (EditText)v;
                    // "-----" is the placeholder for an empty field. It is cleared on focus so
                    // typing starts fresh, and it is put back when the field is left empty.
                    if(txt.getText().toString().equals("-----"))
                        txt.setText("");
                }
            }else{
                // This branch casts without checking the type, so attaching this listener to a
                // non-EditText view throws ClassCastException when it loses focus.
                EditText txt = (EditText)v;
                if(txt.getText().toString().equals(""))
                    txt.setText("-----");
            }
        }
    }

	/*****************************************************************************/
	/*---------------------------------------------------------------------------*/

    protected boolean[] checkedItems;
    protected CharSequence[] choiceLabels;
    AlertDialog alertDialog;
    RefreshValuesTask asyncTask;
    protected boolean active = true;


    //ustawia wartosci otrzymanych od urzadzenia parametrow
    @Override
    protected void setupListeners(){
        try{

            //ustawia napis
            setDeviceTypeText(getIntent().getStringExtra("TYP_URZ"));

            //Wypelnia pole "nrFab" dana z urzadzenia
            setSerialNumber(DeviceSessionHolder.deviceSession.getParam("Serial Number").asString());

            //ustawia pole Data/Czas
            setDeviceTime(DeviceSessionHolder.deviceSession.getParam("Date/Time").asString());

            //Czyta wskazania z paramteru "V"
            setMeterValue(DeviceSessionHolder.deviceSession.getParam("V").asDecimalString(2));
            setLongitude(DeviceSessionHolder.deviceSession.getParam("Longitude").asString());
            setLatitudeText(DeviceSessionHolder.deviceSession.getParam("Latitude").asString());

            if (hasInstallKey("Watermeter S/N"))
            {
                setWaterMeterSerial(DeviceSessionHolder.deviceSession.getParam("Watermeter S/N").asString());
            }
            if (hasInstallKey("Watermeter Overlay S/N"))
            {
                setOverlaySerialNumber(DeviceSessionHolder.deviceSession.getParam("Watermeter Overlay S/N").asString());
            }
            if (hasInstallKey("Hs"))
            {
                setHsValue(DeviceSessionHolder.deviceSession.getParam("Hs").asString());
            }

            setImpulseWeightText(DeviceSessionHolder.deviceSession.getParam("imp LF").asLong());
            setConnectionType(DeviceSessionHolder.deviceSession.getParam("Pulse Inputs Status").asByte());


            if (hasInstallKey("Gasmeter S/N"))
            {
                setGasMeterSerial(DeviceSessionHolder.deviceSession.getParam("Gasmeter S/N").asString());
            }

            //ustawia wartości APN
            setApnText(DeviceSessionHolder.deviceSession.getParam("APN").asString());

            setNtpServerText(DeviceSessionHolder.deviceSession.getParam("NTP Server").asString());
            setServerAddress2(DeviceSessionHolder.deviceSession.getParam("Data Server Address").asString());
            byte schedType = DeviceSessionHolder.deviceSession.getParam("Schedule Type").asByte();   //ustawia harmonogram wysyłki
            setScheduleSelection(schedType);

            // Schedule type 4 reads Report Day as an interval and shows the hour as a selection.
            // All other types treat the day as a spinner choice and show the hour as text.
            if (schedType == 4) {
                setReportHourSelection(DeviceSessionHolder.deviceSession.getParam("Report Hour").asByte());
                setReportIntervalText(DeviceSessionHolder.deviceSession.getParam("Report Day").asByte());
            }
            else {
                setSpinnerSelection(schedType, DeviceSessionHolder.deviceSession.getParam("Report Day").asByte());
                setHourText(DeviceSessionHolder.deviceSession.getParam("Report Hour").asString());
            }

            setTimeOptionSelection(DeviceSessionHolder.deviceSession.getParam("Time Auto Change").asByte());
            // One parameter feeds both the checkbox and the hour list, so both are derived from
            // the same mask.
            setAutoSendChecked(DeviceSessionHolder.deviceSession.getParam("Registration Report Hours").asInt());
            setMultiReportHours(DeviceSessionHolder.deviceSession.getParam("Registration Report Hours").asInt());

            // This sync runs only when the key is installed. The rows stay visible only while the
            // checkbox is checked and active is true.
            if (hasInstallKey("Registration Report Hours") ){
                if (((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()  ){
                    if (active) {
                        ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
                        ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
                    }  //raczej tu nie wejdzie --active jest ustawione od poczatku = true
                    else{
                        ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                        ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                    ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                }
            }
            if (hasInstallKey("GM Address") )
            {
                setGmAddressText(DeviceSessionHolder.deviceSession.getParam("GM Address").asInt());
            }

        }catch(Exception ex){
            DialogHelper.showErrorDialog(ex, this, 0);
        }
    }

    protected void setSerialNumber(String Nr_fab){
        //Wypelnia pole "nrFab" wartoscia z intentu
        if (getIntent().getStringExtra("") != null) {
            TextView nrFab = (TextView) findViewById(R.id.txtVNrFabrMacR6EON);
            nrFab.setText(getIntent().getStringExtra(""));
        }
    }

    //****************************************************************************//
    //****************************************************************************//
    /* NOWE METODY I KLASY ZWIAZANE Z DEVICE SESSION */


    protected void showStatus(String status) {
    }

    @Override
    protected void loadData(){
        try {

            // The screen is attached before any bindings so the session has a listener for them.
            DeviceSessionHolder.deviceSession.attach(this);

            //ustawia tryb
            DeviceSessionHolder.deviceSession.bindParam("Serv Menu", -1, new ValueSource() {
                @Override
                public Object getValue(){
                    // Every write sets Serv Menu to the fixed value 5. Id -1 means no view is tied
                    // to it.
                    return 0x05;
                }
            });

            DeviceSessionHolder.deviceSession.bindParam("imp LF", R.id.spinWagaImpGazomMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    int idx = ((Spinner)findViewById(R.id.spinWagaImpGazomMacR6EON)).getSelectedItemPosition();
                    // Spinner position 0 has no entry here: position 1 selects 1000, 2 selects
                    // 100, 3 selects 10. Position 0 gives index -1 and throws
                    // ArrayIndexOutOfBoundsException, so the spinner must never be left on its
                    // first item when this value is read.
                    return Long.valueOf(POLL_DELAYS_MS[(idx - 1)]);
                }
            });

            String typeGas = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

            // getStringExtra returns null when the extra is absent, and calling equals on it then
            // throws. The catch below only shows an error dialog, so every binding after this line
            // is skipped.
            if (typeGas.equals("EM")) {
                // This binding exists only for the "EM" connection type. For any other type, Pulse
                // Inputs Status is never bound from the spinner.
                DeviceSessionHolder.deviceSession.bindParam("Pulse Inputs Status", R.id.spinTypPolaczeniaMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {
                        int idx = ((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6EON)).getSelectedItemPosition();
                        // Spinner position 0 sends code 2 and position 1 sends code 3. Any other
                        // position is out of range for MODE_CODES.
                        return Byte.valueOf(MODE_CODES[idx]);
                    }
                });
            }

            if (hasInstallKey("Gasmeter S/N"))
            {
                DeviceSessionHolder.deviceSession.bindViewParam("Gasmeter S/N", R.id.etxtNrSerGazMacR6EON);
            }

            DeviceSessionHolder.deviceSession.bindViewParam("V", R.id.etxtLicznikMacR6EON);

            DeviceSessionHolder.deviceSession.bindViewParam("Longitude", R.id.etxtDlugoscGeograficzna);
            DeviceSessionHolder.deviceSession.bindViewParam("Latitude", R.id.etxtSzerokoscGeograficzna);

            if (hasInstallKey("Watermeter S/N"))
            {
                DeviceSessionHolder.deviceSession.bindParam("Watermeter S/N", R.id.etxtNrSerWodMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {

                        // An empty field or the "-----" placeholder is sent as "0". Any other
                        // content is returned as the live Editable, not a String copy.
                        if(!ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("") &&
                                !ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("-----"))
                            return ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6EON.this).getText();
                        else
                            return "0";
                    }
                });
            }
            if (hasInstallKey("Watermeter Overlay S/N"))
            {
                DeviceSessionHolder.deviceSession.bindParam("Watermeter Overlay S/N", R.id.etxtNrSerNaklMacR6EON, new ValueSource() {
                    @Override
                    public Object getValue() {

                        if(!ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("") &&
                                !ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("-----") )
                            return ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6EON.this).getText();
                        else
                            return "0";
                    }
                });
            }
            if (hasInstallKey("Hs"))
            {
                DeviceSessionHolder.deviceSession.bindViewParam("Hs", R.id.etxtHSMacR6EON);
            }

            DeviceSessionHolder.deviceSession.bindViewParam("PIN", R.id.etxtPINMacR6EON);
            DeviceSessionHolder.deviceSession.bindViewParam("GM Pass", R.id.etxtZmHasloMacR6EON);

            DeviceSessionHolder.deviceSession.bindParam("APN", R.id.etxtAPNMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {

                    if(!ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("") &&
                            !ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("-----"))
                        return ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6EON.this).getText();
                    else
                        return "0";
                }
            });

            DeviceSessionHolder.deviceSession.bindParam("NTP Server", R.id.etxtSerwerNTPMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {

                    if(!ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("") &&
                            !ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6EON.this).getText().toString().equals("-----"))
                        return ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6EON.this).getText();
                    else
                        return "0";
                }
            });

            DeviceSessionHolder.deviceSession.bindViewParam("Data Server Address", R.id.etxtAdresSerwDMacR6EON);

            DeviceSessionHolder.deviceSession.bindParam("Schedule Type", R.id.spinHarmonogramMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // The spinner position is sent as-is, so the order of the spinner items must
                    // match the device's schedule type codes.
                    return ((Spinner)findViewById(R.id.spinHarmonogramMacR6EON)).getSelectedItemPosition();
                }
            });

            DeviceSessionHolder.deviceSession.bindViewParam("Report Day", R.id.spinDniTygodniaMacR6EON);
            DeviceSessionHolder.deviceSession.bindViewParam("Report Hour", R.id.etxtGodzinaMacR6EON);


            DeviceSessionHolder.deviceSession.bindParam("Time Auto Change", R.id.spinOpcjaCzasMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    // Here too the position is sent directly as the Time Auto Change code.
                    return ((Spinner)findViewById(R.id.spinOpcjaCzasMacR6EON)).getSelectedItemPosition();
                }
            });

            if (hasInstallKey("GM Address") )
            {
                DeviceSessionHolder.deviceSession.bindParam("GM Address", -1, new ValueSource() {

                    @Override
                    public Object getValue() {

                        String adr_gm_txt = ViewUtils.findEditText(R.id.etxtAdresGM_MacR6EON, EkranProgramMacR6EON.this).getText().toString();
                        try{
                            // The result goes into the errorCode field, not a local variable, so
                            // this getter overwrites whatever errorCode held before.
                            errorCode = Integer.parseInt(adr_gm_txt);
                        }catch(Exception e){
                            //Kiedy nie ma liczby
                            errorCode = 0;
                        }
                        // Values above 0xffff are sent as 0, just like text that is not a number.
                        // Negative numbers parse without error and are passed through unchanged.
                        if(errorCode > 0xffff)errorCode = 0;

                        return errorCode;
                    }
                });
            }

            DeviceSessionHolder.deviceSession.bindParam("Registration Report Hours", R.id.tvMultiReportHourMacR6EON, new ValueSource() {
                @Override
                public Object getValue() {
                    boolean checked = ((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked();
                if(checked == false){
                    // With the checkbox cleared, every selection in checkedItems is wiped as well,
                    // so reopening the dialog starts empty and the device receives 0.
                    for(int i = 0; i < checkedItems.length; i++){
                        checkedItems[i] = false;
                    }
                        return 0x00;

                    }
                else
                {
                    // kazda zaznaczona godzina to jeden bit maski
                    int hourAutoReport = 0;
                    for(int i = 0; i < checkedItems.length; i++){
                        if(checkedItems[i])
                        {
                            // Hour slot i sets bit i of the mask. For example, slots 0, 2 and 3
                            // checked give 1 + 4 + 8 = 13. With more than 31 slots the shift wraps
                            // around in an int, so checkedItems should stay within 31 entries.
                            hourAutoReport += 1 << i;
                        }
                    }
                        return hourAutoReport;
                    }
                }
            });

            if (hasInstallKey("Install Key"))
            {
                DeviceSessionHolder.deviceSession.bindViewParam("Install Key", -1);
            }

        }catch(Exception e){
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    @Override
    protected void onProgrammingDone() {
        final EditText etxtPass = (EditText)this.findViewById(R.id.etxtZmHasloMacR6EON);
        // The password is written only when the field is non-empty. The work is posted to the UI
        // thread because this callback may arrive on another thread.
        if (etxtPass.getText().length() > 0)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savePassword();    // wysyla haslo
                }
            });
        }
    }

    public void numerTelefonuInst(View view){
        try {

            // In demo mode nothing is sent to the device.
            if(!mode.equals("demo"))
                startPhoneProgramming();
        } catch (ProtocolException e) {
            DialogHelper.showErrorDialog(e, this, 0);
        }
    }

    protected void setMeterValue(String value) {
        EditText v = (EditText)findViewById(R.id.etxtLicznikMacR6EON);
        v.setText(value);
        v.setSelection(v.getText().length());
    }

    public void odswiezWartosciParametrow(View view){
        String[] version;

        if(!mode.equals("demo"))
        {
            // The float version is turned into a String by appending "". With the 0.0f default
            // this gives "0.0".
            version = EkranPowitStart.getVersionParams(getIntent().getFloatExtra("DP_VERSION", 0.0f) + "");

            asyncTask = new RefreshValuesTask();

            AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
            alert.setTitle(getString(R.string.refresh_data));
            alert.setMessage(getString(R.string.reading_data))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.anuluj),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // cancel(true) also interrupts a task that is already running.
                                    // The dialog is closed either way.
                                    asyncTask.cancel(true);
                                    dialog.cancel();
                                }
                            });


            // The task starts before the dialog is created, so it may finish before alertDialog is
            // assigned.
            asyncTask.execute(new String[][]{version});
            // create alert dialog
            alertDialog = alert.create();
            // show it
            alertDialog.show();
        }

    }

    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        }


    }

    public class OkClickListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Only the OK button applies the chosen hours. Checkbox clicks in the list already
            // change checkedItems directly, because that array is handed to the dialog.
            if(which == AlertDialog.BUTTON_POSITIVE){
                showSelectedReportHours();
            }

            dialog.dismiss();

        }

    }


    public void onClickAutoWysylkaDanychLF(View view){

        if (((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked()){
            if (active) {
                ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
                ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.VISIBLE);
            }  //raczej tu nie wejdzie --active jest ustawione od poczatku = true
            else{
                ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
                ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            }
        }
        else{
            ((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            ((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6EON)).setVisibility(View.INVISIBLE);
            // Unchecking the box resets the displayed hour mask to 0, matching the 0 that the
            // binding sends.
            setMultiReportHours(0x00);
        }

    }

    @Override
    protected Dialog onCreateDialog(int Id){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The same checkedItems array backs this dialog and the mask binding, so changes made in
        // either place are seen by the other. The dialog id is ignored: every id builds this hour
        // picker.
        builder.setTitle(getString(R.string.autorephour))
                .setMultiChoiceItems(choiceLabels, checkedItems, new MultiChoiceListener())
                .setPositiveButton("OK", new OkClickListener());
        return builder.create();
    }

    @Override
    public boolean onLongClick(View v){
        openContextMenu(v);
        // Returning true consumes the long click, so no further handling happens after the context
        // menu opens.
        return true;
    }

    @Override
    protected void showDemoScreen(){
        try {


            // Offline mode fills only the title and a sample meter value. No session parameters
            // are read.
            setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");

            EditText etxt = (EditText) findViewById(R.id.etxtLicznikMacR6EON);
            etxt.setText("12345.6");
            etxt.setSelection(etxt.getText().length());
        }catch(Exception ex){
            DialogHelper.showErrorDialog(ex, this, 0);
        }
    }

    protected void setLongitude(String value) {
        EditText v = (EditText)findViewById(R.id.etxtDlugoscGeograficzna);
        v.setText(value);
        v.setSelection(v.getText().length());
    }
}
