/*
 * Drives the GNF programming screen the way a user would, using Robolectric and a RecorderHost for
 * a "MacR6-GNF" recorder. Each test builds the host, connects, then types into fields, picks
 * spinner items and clicks buttons or option dialogs. It then checks the recorder's stored values,
 * the icons and the messages the screen shows. Values set on host.recorder before connect() are
 * what the screen reads when it opens; values set after it model changes made on the recorder
 * behind the screen. The host and screen fields hold one test's session, and programmedRuns lets
 * programmed() tell a new success message from an old one.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.Context;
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

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EkranProgramMacR6GNFJobsTest {

    /**
     * Set either by open() or directly by tests that must seed the recorder before connecting;
     * closed after each test.
     */
    private RecorderHost host;
    private EkranProgramMacR6GNF screen;

    @After
    public void tearDown() {
        // A test that fails before creating the host leaves this null, so the close is skipped.
        if (host != null) host.close();
    }

    /**
     * Only for tests happy with the recorder's default values, since values must be seeded before
     * connect() for the screen to read them on opening.
     */
    private EkranProgramMacR6GNF open() {
        host = new RecorderHost("MacR6-GNF");
        screen = (EkranProgramMacR6GNF) host.connect();
        return screen;
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        // Running pending work lets the field's listeners react, so a changed-field icon is
        // already updated when the test asserts on it.
        host.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Reads back the resource id the shown drawable was created from, which identifies the
        // plain, modified or written variant of each icon.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the app's message that programming ended well */
    /** Waits until the app has reported one more finished programming run than before */
    private void programmed() {
        // A success message from an earlier run stays in host.messages(), so a plain contains()
        // check would return at once on a second call.
        String ok = screen.getString(R.string.progr_zak_pomyslnie);
        // Snapshot of the count before waiting; for example, after one finished run programmedRuns
        // is 1, so the wait ends only when the message appears a second time.
        int runs = programmedRuns;
        host.waitFor(ok, () -> java.util.Collections.frequency(host.messages(), ok) > runs);
        programmedRuns++;
    }

    /**
     * JUnit makes a new test instance for every test, so this starts at zero each time.
     */
    private int programmedRuns;

    /**
     * String.valueOf turns a missing selection into "null" rather than throwing.
     */
    private String selected(int id) {
        return String.valueOf(((Spinner) screen.findViewById(id)).getSelectedItem());
    }

    @Test
    public void openShowsTheRecorderValues() {
        // The host is built here instead of through open() so the values below are in the recorder
        // before the screen reads it.
        host = new RecorderHost("MacR6-GNF");
        String[][] values = {{"V", "1234"}, {"imp LF", "10"}, {"Pulse Inputs Status", "2"}, {"NTP Server", "pool.ntp.org"},
                {"PB", "+48111222333"}, {"ACL1", "+48444555666"}, {"F SMS Header", "GNF1"}, {"F Schedule Hour", "7"},
                {"F Schedule Minute", "30"}, {"F Schedule Period", "1440"}, {"F Station ID", "4242"}, {"Time Auto Change", "1"}};
        // Each row is a recorder value name followed by its text.
        for (String[] v : values) host.recorder.setValue(v[0], v[1]);
        screen = (EkranProgramMacR6GNF) host.connect();
        // Compared as a number, because the screen may show the counter "1234" with a decimal
        // part.
        assertEquals(1234.0, Double.parseDouble(text(R.id.etxtLicznikMacR6GNF)), 0);
        // An "imp LF" of 10 shows as this pulse-weight item.
        assertEquals("0.01 m3/imp", selected(R.id.spinWagaImpGazomMacR6GNF));
        // A "Pulse Inputs Status" of 2 selects the first connection type, and a "Time Auto Change"
        // of 1 selects the second time option below.
        assertEquals(screen.getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[0], selected(R.id.spinTypPolaczeniaMacR6GNF));
        assertEquals("pool.ntp.org", text(R.id.etxtSerwerNTPMacR6GNF));
        assertEquals("+48111222333", text(R.id.etxtNrTelSeweraDMacR6sms));
        assertEquals("+48444555666", text(R.id.etxtNrTelDodSeweraDMacR6sms));
        assertEquals("GNF1", text(R.id.etxtSmsHeadMacR6GNF));
        assertEquals("7", selected(R.id.spinReportHourMacR6GNF));
        assertEquals("30", text(R.id.etxtReportMinuteMacR6GNF));
        assertEquals("1440", text(R.id.etxtReportDayMacR6GNF));
        assertEquals("4242", text(R.id.etxtStationIdNbMacR6GNF));
        assertEquals(screen.getResources().getStringArray(R.array.SspinOpcjaCzas)[1], selected(R.id.spinOpcjaCzasMacR6GNF));
        // The PIN is never filled from the recorder, so the field opens empty.
        assertEquals("", text(R.id.etxtPINMacR6GNF));
        assertEquals(R.drawable.licznik_gazomierza_caly_button, icon(R.id.imgVLiczbGazomMacR6GNF));
    }

    @Test
    public void programWritesChangedFieldsAndServMenu() {
        open();
        // The screen still holds the old NTP server. Because the user never touches that field, it
        // is not written, and the recorder keeps this newer value.
        host.recorder.setValue("NTP Server", "ntp.example");   // changed behind the screen: not sent again
        type(R.id.etxtLicznikMacR6GNF, "200");
        type(R.id.etxtPINMacR6GNF, "1234");
        type(R.id.etxtReportDayMacR6GNF, "120");
        type(R.id.etxtNrTelSeweraDMacR6sms, "+48500600700");
        ((Spinner) screen.findViewById(R.id.spinWagaImpGazomMacR6GNF)).setSelection(1);
        host.idle();
        assertEquals(R.drawable.waga_impulsu_gazomierza_mod, icon(R.id.imgVWagaImpGazomMacR6GNF));
        host.click(screen, screen.getString(R.string.programuj));
        programmed();
        assertEquals(200.0, Double.parseDouble(host.recorder.getValue("V")), 0);
        // The write also sets "Serv Menu" to "5", although no field on the screen was changed for
        // it.
        assertEquals("5", host.recorder.getValue("Serv Menu"));
        assertEquals("1234", host.recorder.getValue("PIN"));
        assertEquals("120", host.recorder.getValue("F Schedule Period"));
        assertEquals("+48500600700", host.recorder.getValue("PB"));
        assertEquals("1000", host.recorder.getValue("imp LF"));
        assertEquals("ntp.example", host.recorder.getValue("NTP Server"));
        // Fields that were written switch to their "_zapis" icons, while the untouched NTP field
        // keeps its plain one.
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_zapis, icon(R.id.imgVLiczbGazomMacR6GNF));
        assertEquals(R.drawable.pin_caly_button_zapis, icon(R.id.imgVEditPINMacR6GNF));
        assertEquals(R.drawable.godzina_telefon_zapis, icon(R.id.imgVEditReportDayMacR6GNF));
        assertEquals(R.drawable.nr_telefon_serwera_danych_zapis, icon(R.id.imgVEditSerwTelMacR6sms));
        assertEquals(R.drawable.adres_ntp, icon(R.id.imgVEditSerwerNTPMacR6GNF));
    }

    @Test
    public void refreshShowsWhatTheRecorderHoldsNow() {
        open();
        host.recorder.setValue("NTP Server", "ntp2.example");
        host.recorder.setValue("F Station ID", "77");
        host.click(screen, "Odśwież");
        String ok = screen.getString(R.string.refresh_data_result_OK);
        // A refresh ends with the refresh_data_result_OK message rather than the programming one.
        host.waitFor(ok, () -> host.messages().contains(ok));
        assertEquals("ntp2.example", text(R.id.etxtSerwerNTPMacR6GNF));
        assertEquals("77", text(R.id.etxtStationIdNbMacR6GNF));
        // After a refresh, the icons of the reloaded fields are the plain ones.
        assertEquals(R.drawable.adres_ntp, icon(R.id.imgVEditSerwerNTPMacR6GNF));
        assertEquals(R.drawable.adres_serwera_danych, icon(R.id.imgVEditStationIdNbMacR6GNF));
    }

    @Test
    public void savedSettingsAreLoaded() {
        open();
        host.click(screen, "Ustawienia");
        // waitForScreen returns the activity that the settings button started from this screen.
        PreferenceActivity settings = (PreferenceActivity) host.waitForScreen(screen);
        assertEquals(UstawieniaMacR6GNF.class, settings.getClass());
        EditTextPreference password = (EditTextPreference) settings.findPreference("hasloMacR6GNF");
        // With nothing saved yet, the password preference holds the default password string.
        assertEquals(screen.getString(R.string.domyslneHaslo), password.getText());
        password.setText("1111");
        settings.finish();
        // "Wartości" loads the saved settings into the screen's fields, so the password just saved
        // appears there.
        host.click(screen, "Wartości");
        assertEquals("1111", text(R.id.etxtHasloMacR6GNF));
    }

    /** Clicks "Opcje" and picks the item at this position of the options list */
    private void option(int which) {
        // Checking the title makes sure the item click below goes to the options list and not to
        // some other open dialog.
        host.click(screen, "Opcje");
        AlertDialog options = (AlertDialog) host.latestDialog();
        assertEquals(screen.getString(R.string.opcje), shadowOf(options).getTitle().toString());
        shadowOf(options).clickOnItem(which);
        host.idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) host.latestDialog();
    }

    private void typeIn(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        host.idle();
    }

    /** User and password of the last request with this code the recorder received */
    private String[] credentials(int code) {
        // Frames are searched newest first, so the most recent request with this code wins.
        List<byte[]> frames = host.recorder.getReceived();
        for (int i = frames.size() - 1; i >= 0; i--) {
            byte[] f = frames.get(i);
            // Byte 7 holds the command code. Masking with 0xFF compares it unsigned, because a
            // Java byte above 127 is negative.
            if ((f[7] & 0xFF) != code) continue;
            // User and password start at DATA_OFFSET. CMD_WRITE_GM3 frames carry 4 more bytes
            // before them.
            int p = DeviceConnection.DATA_OFFSET + (code == DeviceConnection.CMD_WRITE_GM3 ? 4 : 0);
            String[] texts = new String[2];
            // Two zero-terminated strings are read one after another as ISO-8859-1, and each read
            // starts just past the previous terminator.
            for (int t = 0; t < 2; t++) {
                int end = p;
                while (f[end] != 0) end++;
                texts[t] = new String(f, p, end - p, StandardCharsets.ISO_8859_1);
                p = end + 1;
            }
            return texts;
        }
        // Fails the test when the recorder never received a request with this code.
        throw new AssertionError("no request " + code);
    }

    @Test
    public void optionsWrongInstallKeyIsRefused() {
        open();
        // Options item 0 opens the install key dialog.
        option(0);
        AlertDialog key = dialog();
        assertEquals(screen.getString(R.string.enter_install_key), shadowOf(key).getTitle().toString());
        typeIn(key, R.id.etInstallKeyTekst, "ABCDEFGHIJKLMNOP");
        press(key, AlertDialog.BUTTON_POSITIVE);
        // A refused key keeps the dialog open and shows the not-valid text. Nothing is written to
        // the recorder and no key is added to the "uzywaneklucze" preference.
        assertTrue(key.isShowing());
        assertEquals(View.VISIBLE, key.findViewById(R.id.tvInstallKeyNotValid).getVisibility());
        assertEquals("", host.recorder.getValue("Install Key"));
        assertEquals("", screen.preferences.getString("uzywaneklucze", ""));
    }

    @Test
    public void optionsDeviceInfoAndGps() {
        host = new RecorderHost("MacR6-GNF");
        // Device-info values are seeded before connecting so that the info dialog can show them.
        host.recorder.setValue("Battery Lvl", "87");
        host.recorder.setValue("CSQ", "21");
        host.recorder.setValue("Modem Temp.", "25");
        screen = (EkranProgramMacR6GNF) host.connect();
        option(1);
        String info = ((TextView) dialog().findViewById(R.id.vtInfo)).getText().toString();
        // The info text starts with the recorder name and serial number on separate lines.
        assertTrue(info, info.contains("MacR6-GNF\n12345678\n"));
        assertTrue(info, info.contains("Battery levl: 87\nCSQ: 21\nModem Temp.: 25 °C\n"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        LocationManager location = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, options item 2 shows the gps_wiadomosc dialog. With GPS on, each pick
        // toggles location use, shown by the enable and then the disable toast.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        option(2);
        assertEquals(screen.getString(R.string.gps_wiadomosc), shadowOf(dialog()).getMessage().toString());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        option(2);
        assertEquals(screen.getString(R.string.gps_enable), ShadowToast.getTextOfLatestToast());
        option(2);
        assertEquals(screen.getString(R.string.gps_disable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsClockServiceApnAndRepeatAreWritten() {
        open();
        // Waits until the screen shows the clock reading before asking for the clock to be
        // written.
        host.waitForClock();
        option(3);
        programmed();
        // The clock write is sent with the user "USER-000" and the password "4096".
        assertEquals("USER-000", credentials(DeviceConnection.CMD_WRITE_CLOCK)[0]);
        assertEquals("4096", credentials(DeviceConnection.CMD_WRITE_CLOCK)[1]);

        option(4);
        AlertDialog apn = dialog();
        assertEquals(screen.getString(R.string.opcja_apn_serwis_tytul), shadowOf(apn).getTitle().toString());
        typeIn(apn, R.id.tvAPNserwisowy, "serwis.apn");
        press(apn, AlertDialog.BUTTON_POSITIVE);
        programmed();
        assertEquals("serwis.apn", host.recorder.getValue("Update APN"));

        // In the repeat dialog, etLimitOCRepnum becomes "Report Repeat Number" and etLimitOCTbet
        // becomes "Report Repeat Cycle".
        option(6);
        AlertDialog repeat = dialog();
        assertEquals(screen.getString(R.string.rep_mechanism), shadowOf(repeat).getTitle().toString());
        typeIn(repeat, R.id.etLimitOCRepnum, "3");
        typeIn(repeat, R.id.etLimitOCTbet, "5");
        press(repeat, AlertDialog.BUTTON_POSITIVE);
        programmed();
        assertEquals("5", host.recorder.getValue("Report Repeat Cycle"));
        assertEquals("3", host.recorder.getValue("Report Repeat Number"));
    }

    @Test
    public void optionsFtpSettingsAreSentAsTheServiceUser() {
        host = new RecorderHost("MacR6-GNF");
        // An "Update Schedule Type" of 1 opens the FTP dialog with its connection box ticked, and
        // the path is prefilled from "Update Path".
        host.recorder.setValue("Update Schedule Type", "1");
        host.recorder.setValue("Update Path", "/fw");
        screen = (EkranProgramMacR6GNF) host.connect();
        option(5);
        AlertDialog ftp = dialog();
        assertTrue(((CheckBox) ftp.findViewById(R.id.chbConnFTPON)).isChecked());
        assertEquals("/fw", ((EditText) ftp.findViewById(R.id.etUpdatePathFTP)).getText().toString());
        typeIn(ftp, R.id.etUpdatePathFTP, "/fw/gnf.bin");
        typeIn(ftp, R.id.etAddressFTP, "ftp.example");
        typeIn(ftp, R.id.etUserFTP, "gnf");
        typeIn(ftp, R.id.etPassFTP, "tajne");
        // Confirming the FTP dialog writes nothing yet; it opens a service password dialog, and
        // the write follows only after that is confirmed.
        press(ftp, AlertDialog.BUTTON_POSITIVE);
        AlertDialog service = dialog();
        assertEquals(screen.getString(R.string.haslo_service), shadowOf(service).getTitle().toString());
        typeIn(service, R.id.etServiceUserPass, "serwis77");
        press(service, AlertDialog.BUTTON_POSITIVE);
        programmed();
        assertEquals("/fw/gnf.bin", host.recorder.getValue("Update Path"));
        assertEquals("ftp.example", host.recorder.getValue("FTP Address"));
        assertEquals("gnf", host.recorder.getValue("FTP User"));
        assertEquals("tajne", host.recorder.getValue("FTP Pass"));
        assertEquals("1", host.recorder.getValue("Update Schedule Type"));
        // The write carries the service user "SERWIS-1" together with the password typed in the
        // second dialog.
        assertArrayEquals(new String[]{"SERWIS-1", "serwis77"}, credentials(DeviceConnection.CMD_WRITE_GM3));
    }

    @Test
    public void wrongDailyServiceCodeIsRefused() {
        open();
        // Set after connecting so the final check proves that no erase value was written.
        host.recorder.setValue("Erasing", "0");
        option(7);
        AlertDialog code = dialog();
        assertEquals(screen.getString(R.string.haslo), shadowOf(code).getTitle().toString());
        typeIn(code, R.id.etpHaslo, "1");   // for serial 12345678 the day's code is 0x4000 or more, never 1
        press(code, AlertDialog.BUTTON_POSITIVE);
        // A wrong code shows param_is_incorrect and leaves the code dialog open. The erase dialog
        // is never shown and "Erasing" stays "0".
        assertEquals(screen.getString(R.string.param_is_incorrect), shadowOf(dialog()).getMessage().toString());
        assertTrue(code.isShowing());
        for (String m : host.messages()) assertFalse(m, m.equals(screen.getString(R.string.kasowanie)));
        assertEquals("0", host.recorder.getValue("Erasing"));
    }

    @Test
    public void eraseAfterTheServiceCodeWritesTheChosenMask() {
        open();
        screen.unlockService();   // where the right daily code leads
        host.idle();
        AlertDialog erase = dialog();
        assertEquals(screen.getString(R.string.kasowanie), shadowOf(erase).getTitle().toString());
        // This screen hides the install-key erase box, and the install key stays empty after the
        // erase.
        assertEquals(View.GONE, erase.findViewById(R.id.chbKasowanieKluczaInst).getVisibility());
        press(erase, AlertDialog.BUTTON_POSITIVE);
        // Confirming with no box ticked is refused with param_is_empty, and the erase dialog stays
        // open for another try.
        assertEquals(screen.getString(R.string.param_is_empty), shadowOf(dialog()).getMessage().toString());
        ((CheckBox) erase.findViewById(R.id.chbKasowanieDaneRejestrowane)).setChecked(true);
        ((CheckBox) erase.findViewById(R.id.chbKasowanieZdarzenia)).setChecked(true);
        press(erase, AlertDialog.BUTTON_POSITIVE);
        programmed();
        // Ticking the registered-data and events boxes writes 12 as the erase mask.
        assertEquals("12", host.recorder.getValue("Erasing"));
        assertEquals("", host.recorder.getValue("Install Key"));
    }

    @Test
    public void reportPeriodBelow60IsRefused() {
        open();
        // A period of 59 marks the field as modified, but the value is below the minimum of 60.
        type(R.id.etxtReportDayMacR6GNF, "59");
        assertEquals(R.drawable.godzina_telefon_mod, icon(R.id.imgVEditReportDayMacR6GNF));
        host.click(screen, screen.getString(R.string.programuj));
        // Programming is refused with brak_parametrow. The field is reset to "0", its icon goes
        // back to plain, and the recorder's period is not written.
        assertEquals(screen.getString(R.string.brak_parametrow), host.messages().get(host.messages().size() - 1));
        assertEquals("0", text(R.id.etxtReportDayMacR6GNF));
        assertEquals(R.drawable.godzina_telefon, icon(R.id.imgVEditReportDayMacR6GNF));
        assertEquals("0", host.recorder.getValue("F Schedule Period"));
    }
}
