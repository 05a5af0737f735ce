/*
 * Drives the MacR6-SMART configuration screen (EkranProgramMacR6SMART) under Robolectric as a user
 * would, checking both its widgets and what host.recorder holds after each job. Every test seeds a
 * diagnostic phone number through recorder(), since the screen refuses to program while that field
 * is shorter than 11 characters. Helpers share the host and screen fields, and option() checks the
 * whole menu against the SMART array on each use. Eight radio buttons, listed in SLOTS, pick the
 * schedule slot that the type, hour, minute and days fields edit; programming writes only the
 * fields and slots that were changed, and tearDown closes the host.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the MacR6-SMART screen (EkranProgramMacR6SMART), driven as a user would against the
 * recorder stand-in. GnfSmartScreensTest holds the saved new password and the erase
 * dialog's install-key box.
 */
@RunWith(RobolectricTestRunner.class)
public class EkranProgramMacR6SMARTJobsTest {

    /**
     * The value the screen writes for a schedule slot switched off with "Wyłączony", checked in
     * scheduleTypesAreEncodedAsTheCodeDoes.
     */
    private static final String OFF = "FFFFFFFFFFFF0000";

    /**
     * Radio button ids of the eight schedule slots indexed by slot number 0-7, used by slot() to
     * pick one and by background() to read its on/off image.
     */
    private static final int[] SLOTS = {R.id.imgVEditHarmonogramImg0MacR6SMART, R.id.imgVEditHarmonogramImg1MacR6SMART,
            R.id.imgVEditHarmonogramImg2MacR6SMART, R.id.imgVEditHarmonogramImg3MacR6SMART, R.id.imgVEditHarmonogramImg4MacR6SMART,
            R.id.imgVEditHarmonogramImg5MacR6SMART, R.id.imgVEditHarmonogramImg6MacR6SMART, R.id.imgVEditHarmonogramImg7MacR6SMART};

    private RecorderHost host;
    private EkranProgramMacR6SMART screen;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /** A recorder with a diagnostic number (the screen sends nothing while that field holds less than 11 characters) */
    private RecorderHost recorder() {
        // A fresh host each call; a test calls this before open when it seeds further values.
        host = new RecorderHost("MacR6-SMART");
        // Stored with a leading + and shown on the screen without it, which gives the field its 11
        // characters.
        host.recorder.setValue("Tel Num", "+48600100200");
        return host;
    }

    private EkranProgramMacR6SMART open() {
        // Only when a test has not built the host itself, so seeded values are kept.
        if (host == null) recorder();
        screen = (EkranProgramMacR6SMART) host.connect();
        return screen;
    }

    private String text(int id) {
        View v = screen.findViewById(id);
        return v instanceof Spinner ? String.valueOf(((Spinner) v).getSelectedItem()) : ((TextView) v).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
        host.idle();
    }

    private void pick(int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        // Matches by the item's text; with no match the selection is unchanged and the assertion
        // below fails, and with duplicates the last match wins.
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        host.idle();
        assertEquals(item, text(spinnerId));
    }

    /** Picks a schedule slot (0-7) by its radio button */
    private void slot(int n) {
        ((RadioButton) screen.findViewById(SLOTS[n])).performClick();
        // Idling lets the slot's click handler load that slot into the schedule fields.
        host.idle();
    }

    /** The drawable the view shows (setImageResource) */
    private int icon(int id) {
        // Reads the image set on the row after a write or refresh, as opposed to tag(), which
        // holds the modified marker.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The marker a row's icon holds (setIconForView: the "modified" drawable) */
    private Object tag(int id) {
        // An empty string here, as after a refresh, means the row is no longer marked edited.
        return screen.findViewById(id).getTag();
    }

    private int background(int id) {
        // Slot radio buttons show on/off through their background, so this reads the background's
        // resource id.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String last() {
        List<String> messages = host.messages();
        // Fails with an index error when no message has been shown yet.
        return messages.get(messages.size() - 1);
    }

    private void waitFor(int stringId) {
        String message = screen.getString(stringId);
        // Passes once the message has appeared at least once, so a second run ending with the same
        // message needs the counting wait used at the end of phoneNumberAndReportDayRules.
        host.waitFor(message, () -> host.messages().contains(message));
    }

    /** Picks this item of the screen's options menu; returns the dialog it opened, if any */
    private AlertDialog option(String item) {
        host.click(screen, "Opcje");
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence i : shadowOf(menu).getItems()) items.add(i.toString());
        // Every pick first checks the full menu against the SMART options array.
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.selectOpcjeMacR6SMART)), items);
        shadowOf(menu).clickOnItem(items.indexOf(item));
        host.idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Null when the pick leaves the menu as the newest dialog or shows something other than an
        // AlertDialog.
        return shown != menu && shown instanceof AlertDialog ? (AlertDialog) shown : null;
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        host.idle();
    }

    @Test
    public void openShowsTheRecorderValuesAndTheEightScheduleSlots() {
        recorder();
        String[][] values = {{"V", "1234.5"}, {"imp LF", "100"}, {"Pulse Inputs Status", "2"}, {"S Report Hour", "7"},
                {"S Report Day", "3"}, {"PB", "+48111222333"}, {"Gasmeter S/N", "GS123"},
                {"Hs", "11"}, {"Time Auto Change", "1"}, {"S Schedule 2", "FFFFFFFF091e01020511"}, {"S Schedule 6", "0102030405060708"}};
        // Slots 2 and 6 are seeded with an hour-minute pattern and an unrecognised pattern; the
        // rest stay unseeded.
        for (String[] v : values) host.recorder.setValue(v[0], v[1]);
        open();
        host.waitForClock();

        assertEquals("MacR6-SMART", text(R.id.txtVTypUrzMacR6SMART));
        assertEquals("12345678", text(R.id.txtVNrFabrMacR6SMART));
        assertEquals(host.clock, text(R.id.txtVDataMacR6SMART));
        assertEquals("1234.5", text(R.id.etxtLicznikMacR6SMART));
        assertEquals("0.1 m3/imp", text(R.id.spinWagaImpGazomMacR6SMART));
        // Pulse Inputs Status 2 shows the first entry of the SMART connection-type array.
        assertEquals(screen.getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[0], text(R.id.spinTypPolaczeniaMacR6SMART));
        assertEquals("7", text(R.id.spinReportHourMacR6SMART));
        assertEquals("3", text(R.id.etxtReportDayMacR6SMART));
        assertEquals("+48111222333", text(R.id.etxtPbMacR6SMART));
        // Shown without the + it was stored with.
        assertEquals("48600100200", text(R.id.etxtNrTelDiagSeweraDMacR6SMART));
        assertEquals("GS123", text(R.id.etxtNrSerGazMacR6SMART));
        // Compared as a number so the check passes whether the screen shows 11 or 11.0.
        assertEquals(11.0, Double.parseDouble(text(R.id.etxtHSMacR6SMART)), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tableRowHSMacR6SMART).getVisibility());
        assertEquals("Automatyczna zmiana czasu", text(R.id.spinOpcjaCzasMacR6SMART));
        assertEquals("4096", text(R.id.etxtHasloMacR6SMART));

        // the eight slots: set ones show "on", disabled ones "off"; slot 0 is shown first
        for (int n = 0; n < 8; n++)
            assertEquals("slot " + n, n == 2 || n == 6 ? R.drawable.chkbtnharmonogramon : R.drawable.chkbtnharmonogramoff, background(SLOTS[n]));
        assertTrue(((RadioButton) screen.findViewById(SLOTS[0])).isChecked());
        assertEquals("Wyłączony", text(R.id.spinHarmonogramTypMacR6SMART));
        // Slot 0 is unseeded, so it shows "Wyłączony" and the hour row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tabRowHarmGodzMacR6SMART).getVisibility());
        slot(2);
        assertEquals("Harmonogram 3", text(R.id.spinHarmonogramMacR6SMART));
        assertEquals("Godzina i minuta", text(R.id.spinHarmonogramTypMacR6SMART));
        // Slot 2's seeded value shows hour 9 and minute 30 (hex 09 and 1e) with working days.
        assertEquals("9", text(R.id.etxtHarmGodzMacR6SMART));
        assertEquals("30", text(R.id.etxtHarmMinMacR6SMART));
        assertEquals("Dni robocze", text(R.id.spinHarmDaneMacR6SMART));
        slot(6);
        // A slot value not in the hour-minute layout is shown as "Inny".
        assertEquals("Inny", text(R.id.spinHarmonogramTypMacR6SMART));
    }

    @Test
    public void programWritesTheChangedFieldsAndTheEditedScheduleSlot() {
        open();
        // changed on the recorder behind the screen: a field left alone is not sent, so it stays
        host.recorder.setValue("PB", "+48999888777");
        type(R.id.etxtLicznikMacR6SMART, "200");
        type(R.id.etxtPINMacR6SMART, "1234");
        pick(R.id.spinWagaImpGazomMacR6SMART, "1 m3/imp");
        pick(R.id.spinTypPolaczeniaMacR6SMART, screen.getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[1]);
        // After typing, the rows carry the modified drawable as their tag; icon() is checked only
        // after the write.
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_mod, tag(R.id.imgVLiczbGazomMacR6SMART));
        assertEquals(R.drawable.pin_caly_button_mod, tag(R.id.imgVEditPINMacR6SMART));
        slot(5);
        pick(R.id.spinHarmonogramTypMacR6SMART, "Godzina i minuta");
        type(R.id.etxtHarmGodzMacR6SMART, "14");
        type(R.id.etxtHarmMinMacR6SMART, "5");
        pick(R.id.spinHarmDaneMacR6SMART, "Dni robocze");
        // Editing slot 5 into hour-minute mode switches its radio button to the "on" background
        // before any write.
        assertEquals(R.drawable.chkbtnharmonogramon, background(SLOTS[5]));

        host.click(screen, screen.getString(R.string.programuj));
        waitFor(R.string.progr_zak_pomyslnie);

        assertEquals(200.0, Double.parseDouble(host.recorder.getValue("V")), 0);
        assertEquals("1234", host.recorder.getValue("PIN"));
        // The "1 m3/imp" pulse weight is written as imp LF 1000, against 100 for "0.1 m3/imp".
        assertEquals("1000", host.recorder.getValue("imp LF"));
        // The second connection-type entry is written as code 3.
        assertEquals("3", host.recorder.getValue("Pulse Inputs Status"));
        // hour 14 and minute 5 in hex, "01", then the working-days code
        assertEquals("FFFFFFFF0e0501020511", host.recorder.getValue("S Schedule 5"));
        // what the screen adds to every write
        assertEquals("5", host.recorder.getValue("Serv Menu"));
        // Like Serv Menu, these two values go out with every run even though no field for them was
        // edited.
        assertEquals("30", host.recorder.getValue("S Sms Report Timer"));
        assertEquals("1", host.recorder.getValue("S Report Hour Type"));
        assertEquals("+48999888777", host.recorder.getValue("PB"));
        // The session's cached V is updated to the written value, in its one-decimal form.
        assertEquals("200.0", BluetoothConnectActivity.deviceSession.getParamRecord("V").getString());
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_zapis, icon(R.id.imgVLiczbGazomMacR6SMART));
        assertEquals(R.drawable.pin_caly_button_zapis, icon(R.id.imgVEditPINMacR6SMART));
        assertEquals(R.drawable.waga_impulsu_gazomierza_zapis, icon(R.id.imgVWagaImpGazomMacR6SMART));
        // PB was not edited, so its row keeps the plain image instead of a saved one.
        assertEquals(R.drawable.nr_telefon_serwera_danych, icon(R.id.imgVEditPbMacR6SMART));
    }

    @Test
    public void refreshAndSavedSettings() {
        open();
        type(R.id.etxtPINMacR6SMART, "1234");
        host.recorder.setValue("PB", "+48777666555");
        // Ends in 12 rather than the 11 of slot 2, and reads back below as "Dni wolne".
        host.recorder.setValue("S Schedule 0", "FFFFFFFF0a0001020512");
        host.click(screen, "Odśwież");
        waitFor(R.string.refresh_data_result_OK);
        assertEquals("+48777666555", text(R.id.etxtPbMacR6SMART));
        assertEquals("Godzina i minuta", text(R.id.spinHarmonogramTypMacR6SMART));
        assertEquals("10", text(R.id.etxtHarmGodzMacR6SMART));
        assertEquals("Dni wolne", text(R.id.spinHarmDaneMacR6SMART));
        assertEquals(R.drawable.chkbtnharmonogramon, background(SLOTS[0]));
        // the edit made before the refresh is no longer marked
        assertEquals(R.drawable.pin_caly_button, icon(R.id.imgVEditPINMacR6SMART));
        // A refresh clears the edit tag to an empty string and puts back the plain PIN image.
        assertEquals("", tag(R.id.imgVEditPINMacR6SMART));

        // the settings screen holds the password the screen logs in with
        host.click(screen, "Ustawienia");
        // waitForScreen returns the settings activity once it has been opened from this screen.
        PreferenceActivity settings = (PreferenceActivity) host.waitForScreen(screen);
        assertEquals(UstawieniaMacR6SMART.class, settings.getClass());
        EditTextPreference password = (EditTextPreference) settings.findPreference("haslomacr6smart");
        // The preference starts at the default password string.
        assertEquals(screen.getString(R.string.domyslneHaslo), password.getText());
        password.setText("2222");
        settings.finish();
        host.click(screen, "Wartości");
        // "Wartości" copies the saved password into the screen's password field.
        assertEquals("2222", text(R.id.etxtHasloMacR6SMART));
    }

    @Test
    public void optionsOfTheMenu() {
        recorder();
        host.recorder.setValue("CSQ", "17");
        open();

        // a key with a wrong checksum is refused and nothing is written
        AlertDialog key = option("Klucz instalacyjny");
        assertEquals(screen.getString(R.string.enter_install_key), shadowOf(key).getTitle().toString());
        ((EditText) key.findViewById(R.id.etInstallKeyTekst)).setText("ABCDEFGHIJKL");
        press(key, AlertDialog.BUTTON_POSITIVE);
        // A key that fails the checksum shows the not-valid notice, keeps the dialog open and
        // writes no Install Key.
        assertEquals(View.VISIBLE, key.findViewById(R.id.tvInstallKeyNotValid).getVisibility());
        assertTrue(key.isShowing());
        assertEquals("", host.recorder.getValue("Install Key"));
        key.dismiss();

        AlertDialog info = option("Identyfikacja");
        assertEquals(screen.getString(R.string.identyfikator), shadowOf(info).getTitle().toString());
        String shown = ((TextView) info.findViewById(R.id.vtInfo)).getText().toString();
        // The identification text includes the serial number and the seeded CSQ 17.
        assertTrue(shown, shown.contains("12345678") && shown.contains("CSQ: 17"));
        info.dismiss();

        // GPS: the first pick starts the location updates, the second stops them
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the provider lets the first pick start updates (gps_enable toast); a second
        // pick stops them (gps_disable toast).
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        option("GPS wł./wył.");
        assertEquals(screen.getString(R.string.gps_enable), ShadowToast.getTextOfLatestToast());
        option("GPS wł./wył.");
        assertEquals(screen.getString(R.string.gps_disable), ShadowToast.getTextOfLatestToast());

        // the clock (once the screen shows the recorder's date): the phone's time with seconds 0
        host.waitForClock();
        option("Zapis zegara");
        waitFor(R.string.progr_zak_pomyslnie);
        boolean clockWritten = false;
        for (byte[] frame : host.recorder.getReceived())
            clockWritten |= (frame[7] & 0xFF) == DeviceConnection.CMD_WRITE_CLOCK;
        assertTrue(clockWritten);
        Calendar recorder = host.recorder.getClock(), phone = Calendar.getInstance();
        // Seconds under 10 and a 70-second window allow for the dropped seconds plus the run time.
        assertTrue(recorder.get(Calendar.SECOND) < 10);
        assertTrue(Math.abs(recorder.getTimeInMillis() - phone.getTimeInMillis()) < 70000);

        // the service mode asks for the day's code of this serial number
        AlertDialog code = option("Tryb serwisowy");
        assertEquals(screen.getString(R.string.haslo), shadowOf(code).getTitle().toString());
        // Only checks that the dialog offers a code field; the code rules are tested in
        // eraseIsRefusedWithAWrongServiceCode.
        assertTrue(code.findViewById(R.id.etpHaslo) instanceof EditText);
    }

    @Test
    public void eraseIsRefusedWithAWrongServiceCode() {
        open();
        // 1 is never the day's code for this serial number
        AlertDialog code = option("Tryb serwisowy");
        ((EditText) code.findViewById(R.id.etpHaslo)).setText("1");
        press(code, AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.param_is_incorrect), last());
        assertFalse(host.messages().contains(screen.getString(R.string.kasowanie)));
        // A wrong code leaves the dialog open, shows param_is_incorrect as the latest message, and
        // writes neither Erasing nor Install Key.
        assertTrue(code.isShowing());
        assertEquals("0", host.recorder.getValue("Erasing"));
        assertEquals("", host.recorder.getValue("Install Key"));
    }

    // Rules the jobs rest on

    @Test
    public void scheduleTypesAreEncodedAsTheCodeDoes() {
        recorder();
        // Slots 1-3 start in hour-minute mode so each change below is an edit from that state.
        for (int n = 1; n <= 3; n++) host.recorder.setValue("S Schedule " + n, "FFFFFFFF091e01020511");
        open();
        // changed behind the screen: a slot not written keeps these
        host.recorder.setValue("S Schedule 2", "FFFFFFFF0a0001020511");
        // Slot 3 now holds a pattern the screen would show as "Inny".
        host.recorder.setValue("S Schedule 3", "0102030405060708");
        // switched off: the disabled pattern is written and the slot shows "off"
        slot(1);
        pick(R.id.spinHarmonogramTypMacR6SMART, "Wyłączony");
        // Choosing "Wyłączony" hides the hour row and turns the slot's background "off" before
        // writing.
        assertEquals(View.GONE, screen.findViewById(R.id.tabRowHarmGodzMacR6SMART).getVisibility());
        assertEquals(R.drawable.chkbtnharmonogramoff, background(SLOTS[1]));
        // "other" is never written
        slot(3);
        // Choosing "Inny" sends nothing, so slot 3 keeps the value set behind the screen.
        pick(R.id.spinHarmonogramTypMacR6SMART, "Inny");
        // every day and working days: every day is written with the days-off code
        slot(7);
        pick(R.id.spinHarmonogramTypMacR6SMART, "Godzina i minuta");
        type(R.id.etxtHarmGodzMacR6SMART, "0");
        type(R.id.etxtHarmMinMacR6SMART, "59");
        // Hour 0 and minute 59 become 00 and 3b; "Codziennie" is written with the same 12 ending
        // that reads back as "Dni wolne".
        pick(R.id.spinHarmDaneMacR6SMART, "Codziennie");
        // looking at a slot without editing it sends nothing for it
        slot(2);

        // Slot 2 was only selected, not edited, just before this run.
        host.click(screen, screen.getString(R.string.programuj));
        waitFor(R.string.progr_zak_pomyslnie);
        assertEquals(OFF, host.recorder.getValue("S Schedule 1"));
        assertEquals("0102030405060708", host.recorder.getValue("S Schedule 3"));
        assertEquals("FFFFFFFF003b01020512", host.recorder.getValue("S Schedule 7"));
        // Slot 2 keeps the value set behind the screen because only viewing it sends nothing.
        assertEquals("FFFFFFFF0a0001020511", host.recorder.getValue("S Schedule 2"));
        // read again, the slot written as every day shows days off
        host.click(screen, "Odśwież");
        waitFor(R.string.refresh_data_result_OK);
        slot(7);
        // After a refresh slot 7 shows "Dni wolne", since "Codziennie" and days off share one
        // code.
        assertEquals("Dni wolne", text(R.id.spinHarmDaneMacR6SMART));
    }

    @Test
    public void phoneNumberAndReportDayRules() {
        recorder();
        host.recorder.setValue("S Report Day", "3");
        open();
        // The diagnostic number and report day sit in the collapsed section, which this button
        // expands.
        screen.findViewById(R.id.imBtnRozwResztParamMacR6SMART).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabLayResztaParamMacR6SMART).getVisibility());
        // a number shorter than 11 characters stops the write
        type(R.id.etxtNrTelDiagSeweraDMacR6SMART, "123456");
        type(R.id.etxtPINMacR6SMART, "1234");
        host.click(screen, screen.getString(R.string.programuj));
        // A six-character number stops the whole run with nr_tel_za_krotki and the error icon, so
        // the PIN typed with it is not written either.
        assertEquals(screen.getString(R.string.nr_tel_za_krotki), last());
        assertEquals(R.drawable.nr_telefon_serwera_danych_blad, icon(R.id.imgVEditNrTelDiagMacR6SMART));
        assertEquals("", host.recorder.getValue("PIN"));

        // "0" means no number: eleven zeros; a report day outside 1-31 is put back and not sent
        type(R.id.etxtNrTelDiagSeweraDMacR6SMART, "0");
        // 40 is outside 1-31: the screen puts back the last value 3 and sends the seeded 3
        // unchanged.
        type(R.id.etxtReportDayMacR6SMART, "40");
        pick(R.id.spinReportHourMacR6SMART, "15");
        host.click(screen, screen.getString(R.string.programuj));
        waitFor(R.string.progr_zak_pomyslnie);
        // "0" is written as eleven zeros, which passes the 11-character rule.
        assertEquals("00000000000", host.recorder.getValue("Tel Num"));
        assertEquals("1234", host.recorder.getValue("PIN"));
        assertEquals("3", text(R.id.etxtReportDayMacR6SMART));
        assertEquals("3", host.recorder.getValue("S Report Day"));
        assertEquals("15", host.recorder.getValue("S Report Hour"));

        // a number cleared and left shows the placeholder "-----", which is not written
        screen.findViewById(R.id.etxtNrTelDiagSeweraDMacR6SMART).requestFocus();
        type(R.id.etxtNrTelDiagSeweraDMacR6SMART, "");
        screen.findViewById(R.id.etxtPINMacR6SMART).requestFocus();
        // Leaving the emptied field moves focus away and shows "-----", which the run does not
        // send, so Tel Num keeps its zeros.
        assertEquals("-----", text(R.id.etxtNrTelDiagSeweraDMacR6SMART));
        type(R.id.etxtPINMacR6SMART, "5678");
        host.click(screen, screen.getString(R.string.programuj));
        String done = screen.getString(R.string.progr_zak_pomyslnie);
        // The earlier run in this test already produced one success message, so this wait needs a
        // second one.
        host.waitFor(done, () -> host.messages().stream().filter(done::equals).count() > 1);
        assertEquals("5678", host.recorder.getValue("PIN"));
        assertEquals("00000000000", host.recorder.getValue("Tel Num"));
    }
}
