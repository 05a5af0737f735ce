/*
 * Robolectric tests that drive the MacR6-Z0 programming screen through RecorderHost. Each test
 * calls connect to seed the host's recorder with firmware, info and values and to open the screen.
 * It then types into fields, clicks buttons or options-dialog items, and checks the screen's
 * views, the recorder's stored values and the frames the recorder received. Writes finish
 * asynchronously, so programming counts the "programming finished" messages before an action and
 * waits until that count grows. The host and screen fields are set by connect and read by every
 * helper, so connect must run first in each test, and tearDown closes the host afterwards.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the MacR6-Z0 screen, driven as a user would against the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EkranProgramMacR6Z0JobsTest {

    /**
     * Stays null when a test fails before connect, which is why tearDown checks it before closing.
     */
    private RecorderHost host;
    private EkranProgramMacR6Z0 screen;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /** The screen the start opens for a MacR6-Z0 with this firmware and info field */
    private EkranProgramMacR6Z0 connect(String firmware, String info) {
        // All recorder values are seeded before host.connect so that the screen reads them while
        // it opens; values changed later reach the screen only through a refresh.
        host = new RecorderHost("MacR6-Z0");
        host.recorder.setFirmware(firmware).setInfo(info);
        host.recorder.setValue("Date/Time", "2026-12-12 06:00:00");
        host.recorder.setValue("APN", "internet");
        host.recorder.setValue("V", "12345");
        host.recorder.setValue("V2", "222");
        host.recorder.setValue("V1 max", "5000");
        host.recorder.setValue("CSQ", "17");
        // The cast expects the host to open EkranProgramMacR6Z0 for a "MacR6-Z0" recorder; any
        // other screen throws ClassCastException here.
        screen = (EkranProgramMacR6Z0) host.connect();
        return screen;
    }

    /** A MacR6-Z0 whose firmware has the V1/V2 max counters and whose info names a second counter */
    private EkranProgramMacR6Z0 connect() {
        // Info "EM,OC,V2" is the default because the limit-OC option needs OC and the second
        // counter row needs V2.
        return connect(BluetoothConnectActivity.firmwareVersionTag, "EM,OC,V2");
    }

    private String text(int id) {
        // Works for EditText fields as well, since EditText extends TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private boolean visible(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int icon(int id) {
        // Returns the resource id the drawable was created from, so tests can compare it with
        // R.drawable constants; this holds only when the screen sets the icon from a resource.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the screen's options dialog and picks an item; returns the dialog the item opened */
    private AlertDialog option(int item) {
        // The options button is found by its label, and item is the position in the list; the
        // tests use positions 0 to 10.
        host.click(screen, "Opcje");
        shadowOf((AlertDialog) host.latestDialog()).clickOnItem(item);
        host.idle();
        // After idling, the latest dialog is the one the item opened; callers that expect only a
        // message or a toast ignore the return value.
        return (AlertDialog) host.latestDialog();
    }

    private void positive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handlers run before the caller asserts.
        host.idle();
    }

    private int finished() {
        // Counts occurrences rather than testing membership, so that repeated successes can be
        // told apart: with two earlier successes, before is 2 and the wait ends only when a third
        // message appears.
        return Collections.frequency(host.messages(), screen.getString(R.string.progr_zak_pomyslnie));
    }

    /** Runs the action, then waits for the app's "programming finished" message */
    private void programming(Runnable action) {
        int before = finished();
        action.run();
        host.waitFor("programming finished", () -> finished() > before);
    }

    private String lastMessage() {
        // Throws IndexOutOfBoundsException when no message has been shown yet.
        return host.messages().get(host.messages().size() - 1);
    }

    @Test
    public void opensWithTheSecondCounterAndTheMaxRows() {
        connect();
        assertEquals("12345678", text(R.id.txtVNrFabrMacR6EON));
        assertEquals("12345", text(R.id.etxtLicznikMacR6EON));
        // The second-counter row shows because the default info names V2.
        assertTrue(visible(R.id.tabRowLicznikEt2MacR6));
        assertEquals("222", text(R.id.etxtLicznik2MacR6));
        assertTrue(visible(R.id.tabRowProgV1MaxMacR6Z0));
        assertTrue(((CheckBox) screen.findViewById(R.id.chkBProgV1MaxMacR6Z0)).isChecked());
        assertTrue(visible(R.id.tabRowLicznik1MaxEtMacR6Z0));
        assertEquals("5000", text(R.id.etxtLicznik1MaxMacR6Z0));
        assertTrue(visible(R.id.tabRowProgV2MaxMacR6Z0));
        assertFalse(((CheckBox) screen.findViewById(R.id.chkBProgV2MaxMacR6Z0)).isChecked());
        assertFalse(visible(R.id.tabRowLicznik2MaxEtMacR6Z0));
    }

    @Test
    public void aRecorderWithoutTheInfoFieldOpensAndWritesItsCounter() {
        // With an empty info field, the screen must still open, read the counter and write it.
        connect(BluetoothConnectActivity.firmwareVersionTag, "");
        assertEquals("12345", text(R.id.etxtLicznikMacR6EON));
        type(R.id.etxtLicznikMacR6EON, "54321");
        programming(() -> host.click(screen, "Programuj"));
        // A counter typed as "54321" is stored as "54321.0", so it is sent as a decimal number.
        assertEquals("54321.0", host.recorder.getValue("V"));
    }

    @Test
    public void programWritesTheChangedFieldsAndMarksTheirIcons() {
        connect();
        type(R.id.etxtLicznikMacR6EON, "54321");
        // Typing alone switches the icon to the _mod drawable before anything is written.
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_mod, icon(R.id.imgVLiczbGazomMacR6EON));
        screen.findViewById(R.id.chkBProgV2MaxMacR6Z0).performClick();
        assertTrue(visible(R.id.tabRowLicznik2MaxEtMacR6Z0));
        type(R.id.etxtLicznik2MaxMacR6Z0, "7000");
        // This value is changed on the recorder after the screen opened; it must survive the
        // write, so unchanged fields are not sent.
        host.recorder.setValue("NTP Server", "ntp.changed.elsewhere");

        programming(() -> host.click(screen, "Programuj"));

        assertEquals("54321.0", host.recorder.getValue("V"));
        assertEquals("7000.0", host.recorder.getValue("V2 max"));
        // "5000.0" rather than the seeded "5000" shows that the checked V1 max row is written with
        // the value it read.
        assertEquals("5000.0", host.recorder.getValue("V1 max"));
        assertEquals("ntp.changed.elsewhere", host.recorder.getValue("NTP Server"));
        // After a successful write, the changed fields show the _zapis drawable.
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_zapis, icon(R.id.imgVLiczbGazomMacR6EON));
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_zapis, icon(R.id.imgVLiczb2MaxGazomMacR6Z0));
    }

    @Test
    public void refreshReadsTheRecorderAndValuesLoadTheSavedSettings() {
        connect();
        host.recorder.setValue("V", "777");
        host.click(screen, "Odśwież");
        // Reading is asynchronous, so the test waits for the refresh-OK message before checking
        // the field.
        host.waitFor("the refresh", () -> host.messages().contains(screen.getString(R.string.refresh_data_result_OK)));
        assertEquals("777", text(R.id.etxtLicznikMacR6EON));

        shadowOf(screen).clickMenuItem(R.id.iUstawienia);
        // Returns the activity started from the screen by the settings menu item.
        Activity settings = host.waitForScreen(screen);
        assertEquals(UstawieniaMacR6Z0.class, settings.getClass());
        ((EditTextPreference) ((PreferenceActivity) settings).findPreference("apnMacR6EON")).setText("apn.saved");
        ((EditTextPreference) ((PreferenceActivity) settings).findPreference("ntpserwMacR6EON")).setText("ntp.saved");
        // setText on the preferences has already saved them; finishing the activity only returns
        // to the screen.
        settings.finish();

        // "Wartości" fills the fields from the saved settings, not from the recorder.
        host.click(screen, "Wartości");
        assertEquals("apn.saved", text(R.id.etxtAPNMacR6EON));
        assertEquals("ntp.saved", text(R.id.etxtSerwerNTPMacR6EON));
    }

    // the options that write to the recorder
    @Test
    public void optionsWriteToTheRecorder() {
        connect();
        // The number is stored without a plus; the check below expects "+48600100200", so
        // installing the number adds a leading "+".
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("numtelMacR6EON", "48600100200").commit();
        // The frame count is taken first so that only frames sent by option 3 are searched; byte 7
        // of each frame is compared with a command constant.
        int framesBefore = host.recorder.getReceived().size();
        programming(() -> option(3));
        assertTrue(host.recorder.getReceived().subList(framesBefore, host.recorder.getReceived().size()).stream()
                .anyMatch(frame -> frame[7] == DeviceConnection.CMD_WRITE_CLOCK));

        programming(() -> option(4));
        assertEquals("+48600100200", host.recorder.getValue("Tel Num"));

        // Options 5 to 8 and 10 first open a dialog; only the positive click runs inside
        // programming, so the wait covers the write itself.
        AlertDialog apn = option(5);
        ((EditText) apn.findViewById(R.id.tvAPNserwisowy)).setText("serwis.apn");
        programming(() -> positive(apn));
        assertEquals("serwis.apn", host.recorder.getValue("Update APN"));

        // Options 6, 7 and 8 all read the same tvLimitOC field.
        AlertDialog limitOc = option(6);
        ((EditText) limitOc.findViewById(R.id.tvLimitOC)).setText("12.5");
        programming(() -> positive(limitOc));
        assertEquals("12.5", host.recorder.getValue("Limit OC"));

        AlertDialog cycle = option(7);
        ((EditText) cycle.findViewById(R.id.tvLimitOC)).setText("3");
        programming(() -> positive(cycle));
        assertEquals("3", host.recorder.getValue("Report Repeat Cycle"));

        AlertDialog number = option(8);
        ((EditText) number.findViewById(R.id.tvLimitOC)).setText("4");
        programming(() -> positive(number));
        assertEquals("4", host.recorder.getValue("Report Repeat Number"));

        AlertDialog tamper = option(10);
        ((CheckBox) tamper.findViewById(R.id.chkACCon)).setChecked(true);
        programming(() -> positive(tamper));
        assertEquals("1", host.recorder.getValue("Acc State"));
    }

    // the options that show or refuse
    @Test
    public void optionsShowStatusAndPositionAndRefuseAWrongInstallKey() {
        connect();
        AlertDialog status = option(1);
        String info = ((TextView) status.findViewById(R.id.vtInfo)).getText().toString();
        // The info text is passed as the assertion message so that a failure shows it.
        assertTrue(info, info.contains("MacR6-Z0") && info.contains("CSQ: 17"));

        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, option 2 shows the gps_enable toast, and the simulated fix below fills
        // the longitude and latitude fields.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        option(2);
        assertEquals(screen.getString(R.string.gps_enable), ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.25);
        fix.setLongitude(21.5);
        shadowOf(locations).simulateLocation(fix);
        // Idling delivers the simulated location to the screen.
        host.idle();
        assertEquals("21.5", text(R.id.etxtDlugoscGeograficzna));
        assertEquals("52.25", text(R.id.etxtSzerokoscGeograficzna));

        AlertDialog key = option(0);
        ((EditText) key.findViewById(R.id.etInstallKeyTekst)).setText("ABCDEFGHIJKLMNOP");
        // A 16-letter key is refused: the dialog stays open, the not-valid text shows and "Install
        // Key" stays empty.
        positive(key);
        assertTrue(key.isShowing());
        assertEquals(View.VISIBLE, key.findViewById(R.id.tvInstallKeyNotValid).getVisibility());
        assertEquals("", host.recorder.getValue("Install Key"));
    }

    @Test
    public void eraseStaysBehindTheServiceCodeAndAWrongCodeIsRefused() {
        connect();
        // Option 9 asks for a password first; its prompt is the latest message.
        AlertDialog code = option(9);
        assertEquals(screen.getString(R.string.haslo), lastMessage());
        // above any 16-bit daily code
        ((EditText) code.findViewById(R.id.etpHaslo)).setText("99999");
        positive(code);
        // A wrong code shows param_is_incorrect, erasing never starts, and "Erasing" stays "0".
        assertEquals(screen.getString(R.string.param_is_incorrect), lastMessage());
        assertFalse(host.messages().contains(screen.getString(R.string.kasowanie)));
        assertEquals("0", host.recorder.getValue("Erasing"));
    }

    // Rules the jobs rest on

    @Test
    public void withoutTheMaxFirmwareNeitherMaxRowNorSecondCounterShows() {
        // Any firmware other than firmwareVersionTag hides both max rows; info without V2 hides
        // the second counter, but the main counter is still read.
        connect("H2.1.0_S001.12_V1400", "EM,OC");
        assertFalse(visible(R.id.tabRowProgV1MaxMacR6Z0));
        assertFalse(visible(R.id.tabRowLicznik1MaxEtMacR6Z0));
        assertFalse(visible(R.id.tabRowLicznikEt2MacR6));
        assertEquals("12345", text(R.id.etxtLicznikMacR6EON));
    }

    @Test
    public void aCounterTypedBackToItsReadValueIsNotSent() {
        connect();
        EditText counter = screen.findViewById(R.id.etxtLicznikMacR6EON);
        // The field is focused and edited away from the read value and back again; "V" is then
        // changed on the recorder, so "999.0" proves that no counter write happened.
        counter.requestFocus();
        type(R.id.etxtLicznikMacR6EON, "1");
        type(R.id.etxtLicznikMacR6EON, "12345");
        host.recorder.setValue("V", "999");
        programming(() -> host.click(screen, "Programuj"));
        assertEquals("999.0", host.recorder.getValue("V"));
    }

    @Test
    public void aWeeklyScheduleWithoutItsDayShowsTheErrorIconAndSendsNothing() {
        connect();
        int frames = host.recorder.getReceived().size();
        ((Spinner) screen.findViewById(R.id.spinHarmonogramMacR6EON)).setSelection(2);
        host.idle();
        host.click(screen, "Programuj");
        assertEquals(screen.getString(R.string.dzien_tyg_niepusty), lastMessage());
        assertEquals(R.drawable.harmonogram_wysylki_danych_blad, icon(R.id.imgVEditDzienTygMacR6EON));
        assertEquals("0", host.recorder.getValue("Schedule Type"));
        // Neither a GM3 write nor a values write may appear among the frames sent after the
        // spinner change.
        assertFalse(host.recorder.getReceived().subList(frames, host.recorder.getReceived().size()).stream()
                .anyMatch(frame -> frame[7] == DeviceConnection.CMD_WRITE_GM3 || frame[7] == DeviceConnection.CMD_WRITE_VALUES));
    }

    @Test
    public void afterAGmAddressChangeTheNextWriteReachesTheRecorder() {
        connect();
        // A GM address change is written first; the PIN write that follows must still reach the
        // recorder.
        type(R.id.etxtAdresGM_MacR6EON, "120");
        programming(() -> host.click(screen, "Programuj"));
        assertEquals("120", host.recorder.getValue("GM Address"));
        type(R.id.etxtPINMacR6EON, "4321");
        programming(() -> host.click(screen, "Programuj"));
        assertEquals("4321", host.recorder.getValue("PIN"));
    }

    /**
     * Counts the frames carrying a GM3 or values write command that were sent while the action
     * ran, including the wait for its finished message.
     */
    private long writesDuring(Runnable action) {
        int from = host.recorder.getReceived().size();
        programming(action);
        List<byte[]> frames = host.recorder.getReceived();
        return frames.subList(from, frames.size()).stream()
                .filter(frame -> frame[7] == DeviceConnection.CMD_WRITE_GM3 || frame[7] == DeviceConnection.CMD_WRITE_VALUES).count();
    }

    @Test
    public void aSecondPhoneNumberInstallationWritesTheNumberOnce() {
        connect();
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("numtelMacR6EON", "48600100200").commit();
        // Installing the same number twice must send exactly one write frame each time.
        assertEquals(1, writesDuring(() -> option(4)));
        assertEquals(1, writesDuring(() -> option(4)));
    }

    @Test
    public void limitOcIsUnavailableWhenTheRecorderHasNoOc() {
        connect(BluetoothConnectActivity.firmwareVersionTag, "EM");
        option(6);
        // With info "EM" lacking OC, option 6 opens no dialog and shows only the
        // configuration_unavailable message.
        assertEquals(screen.getString(R.string.configuration_unavailable), lastMessage());
    }

    @Test
    public void aRepeatCycleBeyondAByteIsRefusedAndNotSent() {
        connect();
        AlertDialog cycle = option(7);
        ((EditText) cycle.findViewById(R.id.tvLimitOC)).setText("300");
        // 300 is refused with param_is_incorrect, and "Report Repeat Cycle" keeps its "0".
        positive(cycle);
        assertEquals(screen.getString(R.string.param_is_incorrect), lastMessage());
        assertEquals("0", host.recorder.getValue("Report Repeat Cycle"));
    }
}
