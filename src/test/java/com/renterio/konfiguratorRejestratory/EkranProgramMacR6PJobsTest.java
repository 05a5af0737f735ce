/*
 * Drives the MacR6-family configuration screen (EkranProgramMacR6P) under Robolectric the way a
 * user would. Each test builds a RecorderHost for a device type, may seed recorder values,
 * connects to get the screen, then types, clicks and fills dialogs before checking both the
 * widgets and the values held by host.recorder. The helpers share the host and screen fields, so
 * open must run before text, type, icon, options or option. A host a test builds early is reused
 * by open, so its seeded values are what the screen reads. Writes run asynchronously: waitForDone
 * counts success messages through the runs field, and tearDown closes whatever host the test left.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.nfcreader.DeviceConnection;
import com.renterio.stubs.RecorderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the MacR6 screen (EkranProgramMacR6P: MacR6, MacR6-W, MacR6-PT, MacR6-P, MacR6-Z0-P),
 * driven as a user would against the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EkranProgramMacR6PJobsTest {

    /**
     * Built either by a test, so recorder values can be seeded before connecting, or lazily by
     * open; closed in tearDown.
     */
    private RecorderHost host;
    private EkranProgramMacR6P screen;

    @After
    public void tearDown() {
        // The guard covers a test that fails before any host was built.
        if (host != null) host.close();
    }

    /**
     * When a test has already built the host, the type argument is ignored and that host's seeded
     * values are what the screen loads on connect.
     */
    private EkranProgramMacR6P open(String type) {
        if (host == null) host = new RecorderHost(type);
        screen = (EkranProgramMacR6P) host.connect();
        return screen;
    }

    private String text(int id) {
        View v = screen.findViewById(id);
        // Spinners are read through their selected item and every other view as a TextView, so one
        // helper checks edit fields and drop-downs alike; any other view type fails with a
        // ClassCastException.
        return v instanceof Spinner ? String.valueOf(((Spinner) v).getSelectedItem()) : ((TextView) v).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
        // Idling lets the screen's text listeners run, which is what swaps a row's icon marker
        // before the test looks at it.
        host.idle();
    }

    /** The drawable the row's icon shows */
    private int icon(int id) {
        ImageView v = screen.findViewById(id);
        // getCreatedFromResId gives the resource id the drawable was built from, so the result
        // compares directly with R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private String string(int id) {
        return screen.getString(id);
    }

    /** Opens the options menu with the screen's button; returns its items */
    private List<String> options() {
        // The menu is an AlertDialog list that stays the newest dialog, so a caller that picks
        // nothing must dismiss it before the next menu call.
        host.click(screen, "Opcje");
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()) items.add(item.toString());
        return items;
    }

    /** Picks this item of the options menu; returns the dialog it opened, if any */
    private AlertDialog option(String item) {
        // Remembered so that a pick which opens no new dialog is not mistaken for one.
        Dialog before = ShadowDialog.getLatestDialog();
        // options() opens the menu itself, so the index comes from the list just shown; an item
        // missing from it fails the assertion below.
        int index = options().indexOf(item);
        assertTrue(item + " in the options menu", index >= 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(index);
        host.idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Null when the newest dialog is the menu, the dialog seen before the pick, or not an
        // AlertDialog, that is, when the item only acted or showed a message.
        return shown != menu && shown != before && shown instanceof AlertDialog ? (AlertDialog) shown : null;
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        host.idle();
    }

    /**
     * Count of successful programming runs this test has already waited for, shared by every
     * waitForDone call in one test.
     */
    private int runs;

    /** Waits for the next programming run to end with success */
    private void waitForDone() {
        // Post-increment: the first call waits for at least one success message, the second for at
        // least two, so a message left by an earlier run cannot satisfy a later wait.
        final int before = runs++;
        // Counts every occurrence of the success string in the host's messages rather than
        // checking the last one, since other messages may follow it.
        host.waitFor("programming done", () -> host.messages().stream().filter(string(R.string.progr_zak_pomyslnie)::equals).count() > before);
    }

    @Test
    public void openShowsTheRecordersValues() {
        // Built before open so the values seeded below are the ones read at connect time.
        host = new RecorderHost("MacR6");
        host.recorder.setValue("Longitude", "19.5");
        host.recorder.setValue("Latitude", "50.25");
        host.recorder.setValue("APN", "internet");
        host.recorder.setValue("NTP Server", "ntp.example");
        host.recorder.setValue("Data Server Address", "10.0.0.1:5000");
        host.recorder.setValue("Schedule Type", "2");
        host.recorder.setValue("Report Day", "3");
        host.recorder.setValue("Report Hour", "7");
        host.recorder.setValue("Time Auto Change", "1");
        host.recorder.setValue("GM Address", "7");
        host.recorder.setValue("Registration Report Hours", "33");
        open("MacR6");
        // The date row is filled only after connecting, so it is compared with host.clock once the
        // host has seen the clock read.
        host.waitForClock();

        assertEquals("MacR6", text(R.id.txtVTypUrzMacR6));
        assertEquals("12345678", text(R.id.txtVNrFabrMacR6));
        assertEquals(host.clock, text(R.id.txtVDataMacR6));
        assertEquals("19.5", text(R.id.etxtDlugoscGeograficzna));
        assertEquals("50.25", text(R.id.etxtSzerokoscGeograficzna));
        assertEquals("internet", text(R.id.etxtAPNMacR6));
        assertEquals("ntp.example", text(R.id.etxtSerwerNTPMacR6));
        assertEquals("10.0.0.1:5000", text(R.id.etxtAdresSerwDMacR6));
        // Spinners fed numeric codes are compared by position: Schedule Type 2 selects the third
        // entry and Report Day 3 the fourth.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spinHarmonogramMacR6)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spinDniTygodniaMacR6)).getSelectedItemPosition());
        assertEquals("7", text(R.id.etxtGodzinaMacR6));
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinOpcjaCzasMacR6)).getSelectedItemPosition());
        assertEquals("7", text(R.id.etxtAdresGM_MacR6));
        assertTrue(((CheckBox) screen.findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked());
        // The expected hours 0 and 5 match the bits set in the seeded 33 (1 + 32).
        assertEquals("0; 5; ", text(R.id.tvMultiReportHourMacR6LF));
    }

    @Test
    public void programWritesOnlyTheEditedFields() {
        open("MacR6-P");
        type(R.id.etxtAPNMacR6, "apn.new");
        // Before a write, an edited row carries its modified drawable id as the icon's tag rather
        // than as its image, so getTag is read here and icon() is used after the run.
        assertEquals(R.drawable.adres_apn_mod, ((ImageView) screen.findViewById(R.id.imgVEditAPNMacR6)).getTag());
        // changed on the recorder behind the screen: a field left alone is not sent, so it stays
        host.recorder.setValue("NTP Server", "ntp.other");

        // NTP Server was changed on the recorder after the screen loaded, so the run must send APN
        // alone for both asserts below to hold.
        host.click(screen, "Programuj");
        waitForDone();

        assertEquals("apn.new", host.recorder.getValue("APN"));
        assertEquals("ntp.other", host.recorder.getValue("NTP Server"));
        // After a successful write the row shows the saved image.
        assertEquals(R.drawable.adres_apn_zapis, icon(R.id.imgVEditAPNMacR6));
    }

    @Test
    public void refreshAndSavedSettings() {
        open("MacR6-P");
        host.recorder.setValue("APN", "apn.refreshed");
        // A refresh is asynchronous; waiting for its OK message ensures the fields were reloaded
        // from the recorder.
        host.click(screen, "Odśwież");
        host.waitFor("refresh", () -> host.messages().contains(string(R.string.refresh_data_result_OK)));
        assertEquals("apn.refreshed", text(R.id.etxtAPNMacR6));

        // the settings screen, opened from the menu, holds the saved settings
        shadowOf(screen).clickMenuItem(R.id.iUstawienia);
        // Robolectric does not launch started activities, so the intent is taken from the shadow
        // and opened through the host.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UstawieniaMacR6P.class.getName(), next.getComponent().getClassName());
        UstawieniaMacR6P settings = (UstawieniaMacR6P) host.open(next);
        ((EditTextPreference) settings.findPreference("apnmacr6")).setText("apn.saved");
        ((EditTextPreference) settings.findPreference("ntpserwmacr6")).setText("ntp.saved");
        // Back on the program screen, "Wartości" loads the saved preferences into the fields and
        // marks them edited, as the tag check below shows.
        settings.finish();

        host.click(screen, "Wartości");
        assertEquals("apn.saved", text(R.id.etxtAPNMacR6));
        assertEquals("ntp.saved", text(R.id.etxtSerwerNTPMacR6));
        assertEquals(R.drawable.adres_apn_mod, ((ImageView) screen.findViewById(R.id.imgVEditAPNMacR6)).getTag());
    }

    @Test
    public void phoneNumberInstallation() {
        open("MacR6-P");
        // commit writes synchronously, so the number under "numtelmacr6" is stored before the
        // button reads it; the recorder ends up with the number prefixed by +.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("numtelmacr6", "48600100200").commit();
        host.click(screen, "Nr telefonu");
        waitForDone();
        assertEquals("+48600100200", host.recorder.getValue("Tel Num"));
    }

    @Test
    public void optionsSetTheRecordersClock() {
        open("MacR6-P");
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.selectOpcjeMacR6P)), options());
        // Dismissed so the option() call below opens a fresh menu.
        ShadowDialog.getLatestDialog().dismiss();

        // The clock option is used only once the screen shows the recorder's date.
        host.waitForClock();
        option("Zapis zegara i parametrów");
        waitForDone();
        boolean clockWritten = false;
        for (byte[] frame : host.recorder.getReceived())
            clockWritten |= (frame[7] & 0xFF) == DeviceConnection.CMD_WRITE_CLOCK;
        assertTrue(clockWritten);
        // the screen sends the phone's time with seconds 0
        Calendar recorder = host.recorder.getClock(), phone = Calendar.getInstance();
        // Seconds under 10 rather than exactly 0 leaves room for the run to cross a few seconds;
        // the 70-second window covers the up to 59 seconds dropped plus the run time.
        assertTrue(recorder.get(Calendar.SECOND) < 10);
        assertTrue(Math.abs(recorder.getTimeInMillis() - phone.getTimeInMillis()) < 70000);
    }

    @Test
    public void macR6WAlarmLimitsReachTheRecorder() {
        host = new RecorderHost("MacR6-W");
        // The DP version decides which items the MacR6-W menu offers; DP2.28 includes the
        // flowmeter item used below.
        host.recorder.setDpVersion("DP2.28");
        open("MacR6-W");
        AlertDialog alarms = option("Alarmy");
        ((CheckBox) alarms.findViewById(R.id.chbWyciekNat)).setChecked(true);
        ((EditText) alarms.findViewById(R.id.etWyciekWart)).setText("2.5");
        ((CheckBox) alarms.findViewById(R.id.chbLimitPrzepNat)).setChecked(true);
        ((EditText) alarms.findViewById(R.id.etLimitPrzepQmin)).setText("9");
        ((EditText) alarms.findViewById(R.id.etLimitPrzepQmax)).setText("10");
        press(alarms, AlertDialog.BUTTON_POSITIVE);
        waitForDone();
        assertEquals("2.5", host.recorder.getValue("Leakage Threshold"));
        // A whole number typed into a limit field is stored with one decimal: 9 becomes "9.0",
        // while 2.5 stays as typed.
        assertEquals("9.0", host.recorder.getValue("Q Min"));
        assertEquals("10.0", host.recorder.getValue("Q Max"));
        // Alarm Cfg is compared as the decimal string of the OR of three flag constants, the
        // default bits plus the two leak bits turned on by the leak checkbox.
        assertEquals(String.valueOf(DialogHelper.FLAG_DEFAULT | DialogHelper.FLAG_LEAK | DialogHelper.FLAG_LEAK_ALT), host.recorder.getValue("Alarm Cfg"));

        // the flowmeter switch: DP 2.28 and later
        AlertDialog flowmeter = option("Obsługa przepływomierzy");
        ((CheckBox) flowmeter.findViewById(R.id.toggleFlowmeter)).setChecked(true);
        press(flowmeter, AlertDialog.BUTTON_POSITIVE);
        waitForDone();
        // Ticking the switch and confirming writes "1" to the flowmeter parameter.
        assertEquals("1", host.recorder.getValue("Flowmeter On/Off"));
    }

    @Test
    public void eraseIsRefusedWithAWrongServiceCode() {
        open("MacR6-P");
        // Set to "0" first so the unchanged value after the refusal shows no erase reached the
        // recorder.
        host.recorder.setValue("Erasing", "0");
        AlertDialog code = option("Tryb serwisowy");
        assertEquals(string(R.string.haslo), shadowOf(code).getTitle().toString());
        ((EditText) code.findViewById(R.id.etpHaslo)).setText("1");
        press(code, AlertDialog.BUTTON_POSITIVE);
        // The refusal must be the latest message, and the erase message must not have appeared at
        // all.
        assertEquals(string(R.string.param_is_incorrect), host.messages().get(host.messages().size() - 1));
        assertFalse(host.messages().contains(string(R.string.kasowanie)));
        assertEquals("0", host.recorder.getValue("Erasing"));
    }

    @Test
    public void offlineDemoOfMacR6AndMacR6W() {
        // Item 0 of the offline list opens a MacR6 screen and item 1 a MacR6-W one; each pass
        // builds its own host and closes it at the end so the next starts clean.
        for (int item = 0; item < 2; item++) {
            host = new RecorderHost("MacR6");
            host.start();
            // host.start shows the welcome screen without connecting to a recorder, which is where
            // the offline button lives.
            host.click(host.welcome, "Tryb offline");
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
            host.idle();
            // The welcome screen's started intent is opened through the host, carrying the device
            // type under TYP_URZ.
            screen = (EkranProgramMacR6P) host.open(shadowOf(host.welcome).getNextStartedActivity());
            assertEquals(item == 0 ? "MacR6" : "MacR6-W", screen.getIntent().getStringExtra("TYP_URZ"));
            assertTrue(screen.getTitle().toString().endsWith("(Offline)"));
            // With no recorder, the meter reading shown comes from the screen's offline data.
            assertEquals("12345.6", text(R.id.etxtLicznikMacR6));
            type(R.id.etxtAPNMacR6, "apn.demo");
            // Offline, neither Programuj nor Nr telefonu adds a message, and no Bluetooth socket
            // is opened.
            int dialogs = host.messages().size();
            host.click(screen, "Programuj");
            host.click(screen, "Nr telefonu");
            assertEquals(dialogs, host.messages().size());
            assertNull(DialogHelper.bluetoothSocket);
            host.close();
        }
    }

    // Rules and error paths the jobs rest on

    @Test
    public void aPasswordChangeIsWrittenOnlyOnceConfirmed() {
        open("MacR6-P");
        type(R.id.etxtZmHasloMacR6, "1111");
        host.click(screen, "Programuj");
        // A new password is not sent straight away: programming first opens a confirmation dialog
        // asking for it again.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.proba_zmiany_hasla), shadowOf(confirm).getMessage().toString());
        ((EditText) confirm.findViewById(R.id.etPotwTekst)).setText("2222");
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // A mismatched repeat ends with hasla_nie_pasuja and an empty GM Pass, meaning nothing was
        // written.
        assertEquals(string(R.string.hasla_nie_pasuja), host.messages().get(host.messages().size() - 1));
        assertEquals("", host.recorder.getValue("GM Pass"));

        // The typed new password is still in its field, so a second run asks again and this time
        // matches.
        host.click(screen, "Programuj");
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.etPotwTekst)).setText("1111");
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitForDone();
        assertEquals("1111", host.recorder.getValue("GM Pass"));
        // The current-password field is updated asynchronously after the write, so the test polls
        // for it.
        host.waitFor("password saved", () -> "1111".equals(text(R.id.etxtHasloMacR6)));
        // The new-password field is emptied and its row shows the saved image once the change has
        // been written.
        assertEquals("", text(R.id.etxtZmHasloMacR6));
        assertEquals(R.drawable.haslo_caly_button_zapis, icon(R.id.imgVEditZmHasloMacR6));
    }

    @Test
    public void aWeeklyScheduleWithoutItsDayIsRefusedWithTheErrorIcon() {
        host = new RecorderHost("MacR6-P");
        host.recorder.setValue("Schedule Type", "1");
        open("MacR6-P");
        ((Spinner) screen.findViewById(R.id.spinHarmonogramMacR6)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spinDniTygodniaMacR6)).setSelection(0);
        host.idle();
        host.click(screen, "Programuj");
        assertTrue(host.messages().contains(string(R.string.dzien_tyg_niepusty)));
        assertEquals(R.drawable.harmonogram_wysylki_danych_blad, icon(R.id.imgVEditDzienTygMacR6));
        // Schedule Type stays at the seeded "1", so the refused run sent nothing.
        assertEquals("1", host.recorder.getValue("Schedule Type"));
    }

    @Test
    public void optionsOfTheMacR6PMenu() {
        host = new RecorderHost("MacR6-P");
        host.recorder.setValue("CSQ", "17");
        open("MacR6-P");

        AlertDialog info = option("Informacje o urządzeniu");
        // The info dialog lists the recorder's signal value, seeded above as CSQ 17.
        assertTrue(((TextView) info.findViewById(R.id.vtInfo)).getText().toString().contains("CSQ: 17"));
        info.dismiss();

        // a location from the location service fills the coordinates
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider enabled in the shadow, the option starts location updates and
        // shows the gps_enable toast; simulateLocation then delivers the fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        option("GPS wł./wył.");
        assertEquals(string(R.string.gps_enable), ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.5);
        fix.setLongitude(19.75);
        shadowOf(locations).simulateLocation(fix);
        host.idle();
        // The fix's longitude 19.75 and latitude 50.5 land in the two coordinate fields.
        assertEquals("19.75", text(R.id.etxtDlugoscGeograficzna));
        assertEquals("50.5", text(R.id.etxtSzerokoscGeograficzna));

        // a key with a wrong checksum is refused and nothing is written
        AlertDialog key = option("Klucz instalacyjny");
        ((EditText) key.findViewById(R.id.etInstallKeyTekst)).setText("ABCDEFGHIJKL");
        press(key, AlertDialog.BUTTON_POSITIVE);
        // A key that fails the checksum shows the not-valid notice and leaves the dialog open, and
        // Install Key stays empty.
        assertEquals(View.VISIBLE, key.findViewById(R.id.tvInstallKeyNotValid).getVisibility());
        assertTrue(key.isShowing());
        assertEquals("", host.recorder.getValue("Install Key"));
    }

    @Test
    public void optionsThatWriteToTheRecorder() {
        open("MacR6-P");
        AlertDialog pressure = option("Alarmy ciśnienia");
        ((CheckBox) pressure.findViewById(R.id.chbLimitCisnNat)).setChecked(true);
        ((EditText) pressure.findViewById(R.id.etLimitCisnPwMin)).setText("1.5");
        ((EditText) pressure.findViewById(R.id.etLimitCisnPwMax)).setText("4");
        press(pressure, AlertDialog.BUTTON_POSITIVE);
        waitForDone();
        assertEquals("1.5", host.recorder.getValue("P Min"));
        // As with the flow limits, 4 is stored as "4.0" while 1.5 stays.
        assertEquals("4.0", host.recorder.getValue("P Max"));

        AlertDialog apn = option("APN serwisowy");
        ((EditText) apn.findViewById(R.id.tvAPNserwisowy)).setText("apn.service");
        press(apn, AlertDialog.BUTTON_POSITIVE);
        waitForDone();
        assertEquals("apn.service", host.recorder.getValue("Update APN"));

        AlertDialog limit = option("Limit OC");
        ((EditText) limit.findViewById(R.id.tvLimitOC)).setText("12.5");
        press(limit, AlertDialog.BUTTON_POSITIVE);
        waitForDone();
        assertEquals("12.5", host.recorder.getValue("Limit OC"));
    }

    @Test
    public void macR6Z0PZeroesItsPressureSensor() {
        open("MacR6-Z0-P");
        // MacR6-Z0-P uses the same options array as MacR6-P.
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.selectOpcjeMacR6P)), options());
        ShadowDialog.getLatestDialog().dismiss();
        AlertDialog zero = option("Zerowanie ciśnienia");
        ((CheckBox) zero.findViewById(R.id.chbZeroPress2)).setChecked(true);
        press(zero, AlertDialog.BUTTON_POSITIVE);
        waitForDone();
        // Ticking the box and confirming writes 1.0 to the pressure offset parameter.
        assertEquals("1.0", host.recorder.getValue("P offset st."));
    }

    @Test
    public void itemsARecorderLacksAreUnavailable() {
        // Limit OC needs OC in the info field; the flowmeter is not for V2
        host = new RecorderHost("MacR6-W");
        // setInfo returns the recorder so it chains after setDpVersion; info "EM,V2" lacks OC and
        // marks a V2 unit.
        host.recorder.setDpVersion("DP2.28").setInfo("EM,V2");
        open("MacR6-W");
        // With this info the menu comes from the v2_28 array rather than the plain MacR6-W one.
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.selectOpcjeMacR6W_v2_28)), options());
        ShadowDialog.getLatestDialog().dismiss();
        option("Limit OC");
        // The item is still listed, but picking it only adds configuration_unavailable and writes
        // nothing.
        assertEquals(string(R.string.configuration_unavailable), host.messages().get(host.messages().size() - 1));
        option("Obsługa przepływomierzy");
        assertEquals(string(R.string.configuration_unavailable), host.messages().get(host.messages().size() - 1));
        // The flowmeter parameter keeps "0", so nothing was written for the refused item.
        assertEquals("0", host.recorder.getValue("Flowmeter On/Off"));
    }

    // Issue 21

    @Test
    public void openFillsTheMeterRowsAndTheConnectionType() {
        host = new RecorderHost("MacR6");
        host.recorder.setValue("V", "54321");
        host.recorder.setValue("imp LF", "100");
        host.recorder.setValue("Gasmeter S/N", "GS-4455");
        host.recorder.setValue("Hs", "77");
        host.recorder.setValue("Registration period", "30");
        host.recorder.setValue("Pulse Inputs Status", "2");
        open("MacR6");
        assertEquals("54321", text(R.id.etxtLicznikMacR6));
        // imp LF 100 is shown as the "0.1 m3/imp" entry of the pulse-weight spinner.
        assertEquals("0.1 m3/imp", text(R.id.spinWagaImpGazomMacR6));
        assertEquals("GS-4455", text(R.id.etxtNrSerGazMacR6));
        // Hs is shown as a decimal, so the seeded 77 reads "77.0".
        assertEquals("77.0", text(R.id.etxtHSMacR6));
        assertEquals("30", text(R.id.spinOkresRejestrMacR6));
        // Pulse Inputs Status 2 selects the "Wejścia impulsowe" connection type.
        assertEquals("Wejścia impulsowe", text(R.id.spinTypPolaczeniaMacR6));
    }

    @Test
    public void aChangedConnectionTypeIsWritten() {
        open("MacR6-P");
        ((Spinner) screen.findViewById(R.id.spinTypPolaczeniaMacR6)).setSelection(0);
        // Idling lets the selection listener run, which marks the row with the modified drawable
        // as its tag.
        host.idle();
        assertEquals(R.drawable.parametry_wod_caly_button_mod, ((ImageView) screen.findViewById(R.id.imgTypPolaczeniaMacR6)).getTag());
        host.click(screen, "Programuj");
        waitForDone();
        // The first connection-type entry is written as code 2, the same code the opening test
        // shows as "Wejścia impulsowe".
        assertEquals("2", host.recorder.getValue("Pulse Inputs Status"));
    }

    @Test
    public void programAddsTheMissingAlarmCfgBits() {
        open("MacR6-P");
        type(R.id.etxtAPNMacR6, "apn.new");
        host.click(screen, "Programuj");
        waitForDone();
        // Although only APN was edited, the run leaves Alarm Cfg at exactly FLAG_DEFAULT on a
        // recorder that had none set.
        assertEquals(String.valueOf(DialogHelper.FLAG_DEFAULT), host.recorder.getValue("Alarm Cfg"));
    }

    @Test
    public void macR6Z0PAlarmLimitsReachTheRecorder() {
        host = new RecorderHost("MacR6-Z0-P");
        String[] limits = {"P1 Min Warning", "P1 Max Warning", "P1 Min Alarm", "P1 Max Alarm", "P2 Min Warning", "P2 Max Warning", "P2 Min Alarm", "P2 Max Alarm"};
        // Seeds the limits as 100, 110 and so on up to 170 in list order, so P1 Min Warning is 100
        // and P2 Max Alarm 170, as the dialog shows below.
        for (int i = 0; i < limits.length; i++) host.recorder.setValue(limits[i], String.valueOf(100 + 10 * i));
        host.recorder.setValue("Alarm Cfg", "328");
        open("MacR6-Z0-P");
        AlertDialog alarms = option("Alarmy ciśnienia");
        // This device type shows the second sensor's alarm row in the pressure dialog.
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.rlayLimitAlarmP2).getVisibility());
        assertEquals("100.0", ((EditText) alarms.findViewById(R.id.etLimitOstrzQmin)).getText().toString());
        assertEquals("170.0", ((EditText) alarms.findViewById(R.id.etLimitAlarmQmaxP2)).getText().toString());
        ((EditText) alarms.findViewById(R.id.etLimitOstrzQmax)).setText("115");
        ((EditText) alarms.findViewById(R.id.etLimitAlarmQminP2)).setText("155");
        press(alarms, AlertDialog.BUTTON_POSITIVE);
        waitForDone();
        assertEquals("115.0", host.recorder.getValue("P1 Max Warning"));
        assertEquals("155.0", host.recorder.getValue("P2 Min Alarm"));
        // The dialog's write must keep Alarm Cfg non-zero.
        assertFalse("Alarm Cfg cleared", "0".equals(host.recorder.getValue("Alarm Cfg")));
        // a later run from the screen leaves the limits alone
        for (String limit : limits) host.recorder.setValue(limit, "1");
        type(R.id.etxtAPNMacR6, "apn.new");
        host.click(screen, "Programuj");
        waitForDone();
        assertEquals("apn.new", host.recorder.getValue("APN"));
        for (String limit : limits) assertEquals(limit, "1.0", host.recorder.getValue(limit));
    }

    @Test
    public void theInstallationNeedsASavedPhoneNumber() {
        open("MacR6-PT");
        host.click(screen, "Nr telefonu");
        // MacR6-PT with no saved number stops with brak_numeru_telefonu and sends nothing.
        assertEquals(string(R.string.brak_numeru_telefonu), host.messages().get(host.messages().size() - 1));
        assertEquals("", host.recorder.getValue("Tel Num"));
    }
}
