/*
 * Walks the MacR6LF screen through its jobs as a user would: opening, programming, refreshing,
 * loading saved settings, the options list and the service erase. Each test seeds a RecorderHost
 * recorder, connects, acts on views or dialogs, and checks the recorder's values, the count of
 * frames it received, and the icons and messages shown. The seen field holds how many messages
 * existed before the last button or dialog press, so waitForMessage only accepts a message that
 * appears after it. Helpers that press something (press, confirm, answer, option) update seen
 * first, so they must be used for any action whose result is awaited.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the MacR6LF screen, done as a user does them on the screen the start
 * opens for a recorder named "MacR6LF-2", against the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EkranProgramMacR6LFJobsTest {

    /**
     * Closed after each test in tearDown.
     */
    private RecorderHost host;
    private EkranProgramMacR6LF screen;
    /** Dialogs shown before the user's last action */
    private int seen;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /**
     * Connects to a MacR6LF-2 recorder holding these name/value pairs; its Alarm Cfg already has
     * the default flag and its Date/Time a reading (the clock row must not be empty to be written)
     */
    private EkranProgramMacR6LF open(String... values) {
        // The host is made for the "MacR6LF" type, and the recorder is then given the name
        // "MacR6LF-2".
        host = new RecorderHost("MacR6LF");
        host.recorder.setName("MacR6LF-2");
        host.recorder.setValue("Alarm Cfg", "8");
        host.recorder.setValue("Date/Time", "2026-01-02 03:04:05");
        // Arguments are taken in name/value pairs; an odd count would read past the end of the
        // array and throw.
        for (int i = 0; i < values.length; i += 2) host.recorder.setValue(values[i], values[i + 1]);
        screen = (EkranProgramMacR6LF) host.connect();
        return screen;
    }

    private String text(int id) {
        View v = screen.findViewById(id);
        // Spinners report their selected item's text, so one helper serves both kinds of row.
        return v instanceof Spinner ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        host.idle();
    }

    private void pick(int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        host.idle();
    }

    /** The drawable an icon was last set to with setImageResource */
    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a button of the screen */
    private void press(String button) {
        // Recorded before the click so that a message shown by an earlier action cannot satisfy
        // the next wait.
        seen = host.messages().size();
        host.click(screen, button);
    }

    /** Waits for a dialog with this text, shown since the user's last action */
    private void waitForMessage(int stringId) {
        String text = screen.getString(stringId);
        // The quoted text is the label the wait reports if it gives up.
        host.waitFor("\"" + text + "\"", () -> {
            List<String> shown = host.messages();
            // Only messages from index seen onward count; for example, with 3 messages before a
            // press, just the 4th and later are searched.
            return shown.subList(seen, shown.size()).contains(text);
        });
    }

    /** Opens the options dialog and picks an item; returns the dialog that item opened, if any */
    private AlertDialog option(int item) {
        press(screen.getString(R.string.opcje));
        AlertDialog options = (AlertDialog) host.latestDialog();
        shadowOf(options).clickOnItem(item);
        host.idle();
        // Returns null when the picked item opens no new dialog, for example when it shows a toast
        // or starts a write at once.
        return host.latestDialog() != options ? (AlertDialog) host.latestDialog() : null;
    }

    /** Types into a dialog's field and presses its positive button */
    private void answer(AlertDialog dialog, int fieldId, String text) {
        ((TextView) dialog.findViewById(fieldId)).setText(text);
        confirm(dialog);
    }

    private void confirm(AlertDialog dialog) {
        // Also resets seen, so a dialog's confirm can be awaited just like a screen button.
        seen = host.messages().size();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    private int framesWithCode(int code) {
        int n = 0;
        // Counts every received frame whose byte 7 holds this command code, masking it to compare
        // unsigned.
        for (byte[] frame : host.recorder.getReceived())
            if ((frame[7] & 0xFF) == code) n++;
        return n;
    }

    @Test
    public void openShowsTheRecordersValuesInEveryRow() {
        open("V", "1234.5", "imp LF", "10", "Pulse Inputs Status", "2", "Gasmeter S/N", "GS-77", "Hs", "11",
                "GM Address", "17", "Longitude", "21.5", "Latitude", "52.25", "APN", "internet", "NTP Server", "ntp.pl",
                "Data Server Address", "10.0.0.1:5000", "Schedule Type", "2", "Report Day", "3", "Report Hour", "7",
                "Time Auto Change", "1", "Registration Report Hours", "33");

        assertEquals("MacR6LF", text(R.id.txtVTypUrzMacR6LF));
        assertEquals("12345678", text(R.id.txtVNrFabrMacR6LF));
        assertEquals("1234.5", text(R.id.etxtLicznikMacR6LF));
        // An "imp LF" of 10 selects pulse-weight item 3 on this screen.
        assertEquals(screen.getResources().getStringArray(R.array.SspinWagiImpGazom)[3], text(R.id.spinWagaImpGazomMacR6LF));
        assertEquals(screen.getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[0], text(R.id.spinTypPolaczeniaMacR6LF));
        assertEquals("GS-77", text(R.id.etxtNrSerGazMacR6LF));
        // Hs is shown as a decimal number, so "11" reads back as "11.0".
        assertEquals("11.0", text(R.id.etxtHSMacR6LF));
        assertEquals("17", text(R.id.etxtAdresGM_MacR6LF));
        assertEquals("21.5", text(R.id.etxtDlugoscGeograficzna));
        assertEquals("52.25", text(R.id.etxtSzerokoscGeograficzna));
        assertEquals("internet", text(R.id.etxtAPNMacR6LF));
        assertEquals("ntp.pl", text(R.id.etxtSerwerNTPMacR6LF));
        assertEquals("10.0.0.1:5000", text(R.id.etxtAdresSerwDMacR6LF));
        // Schedule type 2 makes the day-of-week row visible, and a "Report Day" of 3 selects day
        // position 3.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spinHarmonogramMacR6LF)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabRowDzienTygMacR6LF).getVisibility());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spinDniTygodniaMacR6LF)).getSelectedItemPosition());
        assertEquals("7", text(R.id.etxtGodzinaMacR6LF));
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinOpcjaCzasMacR6LF)).getSelectedItemPosition());
        // A "Registration Report Hours" value of 33 is shown as the list "0; 5; ".
        assertEquals("0; 5; ", text(R.id.tvMultiReportHourMacR6LF));
        // the DP table of this type holds no water-meter rows
        assertEquals(View.GONE, screen.findViewById(R.id.tableRowEtNrSerWodMacR6LF).getVisibility());
        // waitForClock returns the clock text the screen shows, which is what the date row must
        // hold.
        assertEquals(host.waitForClock(), text(R.id.txtVDataMacR6LF));
        // A normal opening shows no dialog at all.
        assertTrue(host.messages().isEmpty());
    }

    @Test
    public void programWritesTheChangedFieldsAndMarksTheirIcons() {
        open("V", "1234.5", "imp LF", "10", "APN", "internet", "NTP Server", "ntp.pl", "Data Server Address", "10.0.0.1:5000",
                "Schedule Type", "1", "Report Day", "1", "Report Hour", "7");
        // changed on the recorder since it was read: a field the user left alone must not overwrite it
        host.recorder.setValue("NTP Server", "other.pl");
        type(R.id.etxtLicznikMacR6LF, "2000.5");
        type(R.id.etxtPINMacR6LF, "2222");
        type(R.id.etxtZmHasloMacR6LF, "5555");
        pick(R.id.spinWagaImpGazomMacR6LF, 1);
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_mod, icon(R.id.imgVLiczbGazomMacR6LF));

        press(screen.getString(R.string.programuj));
        // Waits for the success message shown after the press, ignoring any older one.
        waitForMessage(R.string.progr_zak_pomyslnie);

        assertEquals("2000.5", host.recorder.getValue("V"));
        assertEquals("2222", host.recorder.getValue("PIN"));
        assertEquals("1000", host.recorder.getValue("imp LF"));
        assertEquals("other.pl", host.recorder.getValue("NTP Server"));
        assertEquals("7", host.recorder.getValue("Report Hour"));
        assertEquals("5555", host.recorder.getValue("GM Pass"));
        // Five CMD_WRITE_GM3 frames are counted for this one programming run.
        assertEquals(5, framesWithCode(DeviceConnection.CMD_WRITE_GM3)); // Serv Menu goes with the meter
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_zapis, icon(R.id.imgVLiczbGazomMacR6LF));
        assertEquals(R.drawable.pin_caly_button_zapis, icon(R.id.imgVEditPINMacR6LF));
        assertEquals(R.drawable.waga_impulsu_gazomierza_zapis, icon(R.id.imgVWagaImpGazomMacR6LF));
        assertEquals(R.drawable.haslo_caly_button_zapis, icon(R.id.imgVEditZmHasloMacR6LF));
        // The NTP icon's tag stays empty, so the untouched field is not marked as written.
        assertEquals("", ((ImageView) screen.findViewById(R.id.imgVEditSerwerNTPMacR6LF)).getTag());
        // the new password is the one the screen uses from now on
        assertEquals("5555", text(R.id.etxtHasloMacR6LF));
        // The new password is also saved under "haslomacr6lf", so it persists beyond this screen.
        assertEquals("5555", screen.preferences.getString("haslomacr6lf", ""));

        // read back
        press("Odśwież");
        waitForMessage(R.string.refresh_data_result_OK);
        assertEquals("2000.5", text(R.id.etxtLicznikMacR6LF));
        assertEquals("other.pl", text(R.id.etxtSerwerNTPMacR6LF));
    }

    @Test
    public void aRecorderWithoutTheInfoFieldOpensAndWritesItsCounter() {
        host = new RecorderHost("MacR6LF");
        // An empty info field must not stop the screen from opening or writing the counter.
        host.recorder.setName("MacR6LF-2").setInfo("");
        host.recorder.setValue("V", "1234.5");
        screen = (EkranProgramMacR6LF) host.connect();
        type(R.id.etxtLicznikMacR6LF, "2000.5");
        press(screen.getString(R.string.programuj));
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals("2000.5", host.recorder.getValue("V"));
    }

    @Test
    public void refreshReadsTheRecorderAndValuesLoadTheSavedSettings() {
        open("V", "1234.5", "APN", "internet", "Schedule Type", "1", "Report Hour", "7");
        // Changed after connecting, so only a refresh can bring these values onto the screen.
        host.recorder.setValue("V", "1500.25");
        host.recorder.setValue("APN", "nowy.apn");
        press("Odśwież");
        waitForMessage(R.string.refresh_data_result_OK);
        assertEquals("1500.25", text(R.id.etxtLicznikMacR6LF));
        assertEquals("nowy.apn", text(R.id.etxtAPNMacR6LF));

        host.click(screen, screen.getString(R.string.ustawienia));
        PreferenceActivity settings = (PreferenceActivity) host.waitForScreen(screen);
        assertEquals(UstawieniaMacR6LF.class, settings.getClass());
        ((EditTextPreference) settings.findPreference("apnmacr6LF")).setText("zapisany.apn");
        ((EditTextPreference) settings.findPreference("ntpserwmacr6LF")).setText("ntp.zapisany");
        ((EditTextPreference) settings.findPreference("godzwysMacR6LF")).setText("9");
        settings.finish();
        // "Wartości" fills the fields from the saved settings.
        host.click(screen, "Wartości");

        assertEquals("zapisany.apn", text(R.id.etxtAPNMacR6LF));
        assertEquals("ntp.zapisany", text(R.id.etxtSerwerNTPMacR6LF));
        assertEquals("9", text(R.id.etxtGodzinaMacR6LF));
        // The APN icon shows as modified because the loaded APN differs from what the recorder
        // holds.
        assertEquals(R.drawable.adres_apn_mod, icon(R.id.imgVEditAPNMacR6LF));
        // No password was saved in these settings, so the password field shows the default
        // password.
        assertEquals(screen.getString(R.string.domyslneHaslo), text(R.id.etxtHasloMacR6LF));
    }

    @Test
    public void optionsDialogShowsWritesAndRefusesAWrongInstallKey() {
        open("Battery Lvl", "87", "CSQ", "20", "Modem Temp.", "25", "Limit OC", "40", "Report Repeat Cycle", "1",
                "Report Repeat Number", "1");
        // install key: a wrong key is refused and nothing is written
        AlertDialog keyDialog = option(0);
        answer(keyDialog, R.id.etInstallKeyTekst, "ABCD1234EF56");
        // The not-valid text appears and no write frame is sent; the dialog stays open, so it is
        // dismissed by hand.
        assertEquals(View.VISIBLE, keyDialog.findViewById(R.id.tvInstallKeyNotValid).getVisibility());
        assertEquals(0, framesWithCode(DeviceConnection.CMD_WRITE_GM3));
        keyDialog.dismiss();

        String info = ((TextView) option(1).findViewById(R.id.vtInfo)).getText().toString();
        assertTrue(info, info.contains("MacR6LF-2\n12345678\n") && info.contains("Battery levl: 87\nCSQ: 20\nModem Temp.: 25 °C"));

        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, picking item 2 starts location use. The simulated fix then fills the
        // longitude and latitude fields.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        option(2);
        assertEquals(screen.getString(R.string.gps_enable), ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.25);
        fix.setLongitude(21.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        host.idle();
        assertEquals("21.5", text(R.id.etxtDlugoscGeograficzna));
        assertEquals("52.25", text(R.id.etxtSzerokoscGeograficzna));

        // Item 3 sends one clock write, and the recorder's clock ends up within two minutes of the
        // current time.
        option(3);
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals(1, framesWithCode(DeviceConnection.CMD_WRITE_CLOCK));
        assertTrue(Math.abs(host.recorder.getClock().getTimeInMillis() - System.currentTimeMillis()) < 120000);

        // The saved number has no leading plus sign; item 4 writes it as "Tel Num" with "+" added.
        screen.preferences.edit().putString("numtelmacr6LF", "48600100200").commit();
        option(4);
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals("+48600100200", host.recorder.getValue("Tel Num"));

        answer(option(5), R.id.tvAPNserwisowy, "serwis.apn");
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals("serwis.apn", host.recorder.getValue("Update APN"));

        // The Limit OC dialog shows the current 40 as "40.0", and a typed 55 is written as "55.0".
        AlertDialog limitOc = option(6);
        assertEquals("40.0", ((TextView) limitOc.findViewById(R.id.tvLimitOC)).getText().toString());
        answer(limitOc, R.id.tvLimitOC, "55");
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals("55.0", host.recorder.getValue("Limit OC"));

        // Items 7 and 8 reuse the tvLimitOC field id: item 7 writes the repeat cycle and item 8
        // writes the repeat number.
        answer(option(7), R.id.tvLimitOC, "3");
        waitForMessage(R.string.progr_zak_pomyslnie);
        answer(option(8), R.id.tvLimitOC, "2");
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals("3", host.recorder.getValue("Report Repeat Cycle"));
        assertEquals("2", host.recorder.getValue("Report Repeat Number"));
        assertEquals(5, framesWithCode(DeviceConnection.CMD_WRITE_GM3)); // one each: Tel Num, APN, Limit OC, cycle, number
    }

    @Test
    public void eraseIsRefusedWithAWrongDailyServiceCode() {
        open("Erasing", "0");
        // Item 9 asks for the daily service code before any erase.
        AlertDialog code = option(9);
        answer(code, R.id.etpHaslo, "1");   // for serial 12345678 the day's code is 0x4000 or more, never 1
        // The refusal leaves the code dialog open, never shows the erase dialog and sends no write
        // frame.
        waitForMessage(R.string.param_is_incorrect);
        assertTrue(code.isShowing());
        assertFalse(host.messages().contains(screen.getString(R.string.kasowanie)));
        assertEquals("0", host.recorder.getValue("Erasing"));
        assertEquals(0, framesWithCode(DeviceConnection.CMD_WRITE_GM3));
    }

    // Rules the jobs rest on

    @Test
    public void aWeeklyScheduleNeedsItsDayAndTheGmAddressMustBeInRange() {
        open("Schedule Type", "1", "Report Day", "1", "Report Hour", "7", "GM Address", "17");
        // Schedule position 2 shows the day-of-week row, and programming without a day picked is
        // refused.
        pick(R.id.spinHarmonogramMacR6LF, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabRowDzienTygMacR6LF).getVisibility());
        press(screen.getString(R.string.programuj));
        waitForMessage(R.string.dzien_tyg_niepusty);
        // The day row's icon switches to its error variant, and nothing is sent.
        assertEquals(R.drawable.harmonogram_wysylki_danych_blad, icon(R.id.imgVEditDzienTygMacR6LF));
        assertEquals(0, framesWithCode(DeviceConnection.CMD_WRITE_GM3));

        // Picking day 5 lets programming through, and the recorder then holds schedule type "2"
        // and report day "5".
        pick(R.id.spinDniTygodniaMacR6LF, 5);
        press(screen.getString(R.string.programuj));
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals("2", host.recorder.getValue("Schedule Type"));
        assertEquals("5", host.recorder.getValue("Report Day"));

        // A GM address of 70000 is refused with brak_parametrow and the recorder keeps 17. A value
        // of 20 is accepted and written.
        type(R.id.etxtAdresGM_MacR6LF, "70000");
        press(screen.getString(R.string.programuj));
        waitForMessage(R.string.brak_parametrow);
        assertEquals("17", host.recorder.getValue("GM Address"));
        type(R.id.etxtAdresGM_MacR6LF, "20");
        press(screen.getString(R.string.programuj));
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals("20", host.recorder.getValue("GM Address"));
    }

    @Test
    public void limitOcNeedsAnOcRecorderAndEraseWritesTheTickedMask() {
        host = new RecorderHost("MacR6LF");
        // A recorder whose info is "EM" gets configuration_unavailable from the Limit OC item
        // instead of a dialog.
        host.recorder.setInfo("EM");
        host.recorder.setValue("Date/Time", "2026-01-02 03:04:05");
        screen = (EkranProgramMacR6LF) host.connect();
        option(6);
        waitForMessage(R.string.configuration_unavailable);

        // what a right daily code opens (no right code is made here): the erase dialog
        screen.unlockService();
        host.idle();
        AlertDialog erase = (AlertDialog) host.latestDialog();
        assertEquals(screen.getString(R.string.kasowanie), shadowOf(erase).getTitle());
        confirm(erase);
        // Confirming the erase dialog with no box ticked is refused with param_is_empty.
        waitForMessage(R.string.param_is_empty);
        ((CheckBox) erase.findViewById(R.id.chbKasowanieDaneRejestrowane)).setChecked(true);
        ((CheckBox) erase.findViewById(R.id.chbKasowanieZdarzenia)).setChecked(true);
        confirm(erase);
        waitForMessage(R.string.progr_zak_pomyslnie);
        // The registered-data and events boxes together write the erase mask 12, the same value as
        // on the GNF screen.
        assertEquals("12", host.recorder.getValue("Erasing"));
    }
}
