/*
 * Drives the MacR6-SMS programming screen through RecorderHost. Each test sets recorder values,
 * opens the screen, acts on it as a user would, then checks both what the screen shows and what
 * the recorder now stores. The helpers read views, type, click and press dialog buttons, and each
 * helper that acts idles the host afterwards so posted work has run before the next assertion.
 * Results of programming and refreshing are awaited through host.messages() rather than asserted
 * right after a click. The settings screen, the GPS options dialog and the confirmation dialogs
 * are reached through the same buttons and list items a user would touch.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.nfcreader.DeviceConnection;
import com.renterio.stubs.RecorderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EkranProgramMacR6smsJobsTest {

    /**
     * Counted by waitMessage; optionsDialogItems waits for two and then three of it after
     * successive writes, because earlier occurrences stay in host.messages().
     */
    private static final String DONE = "Programowanie zakończone pomyślnie";

    /**
     * Set by connect; tearDown closes it only if a test got that far.
     */
    private RecorderHost host;
    private EkranProgramMacR6sms screen;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /** A MacR6-SMS recorder of data protocol 3.06 (pulse input type, report hours, GM address) */
    private EkranProgramMacR6sms connect() {
        // The type name and the serial 12345678 that openShowsTheRecorderValues checks are not set
        // here, so they come from RecorderHost itself.
        host = new RecorderHost("MacR6-SMS");
        host.recorder.setDpVersion("DP3.06");
        host.recorder.setValue("V", "1234");
        host.recorder.setValue("imp LF", "10");
        host.recorder.setValue("Gasmeter S/N", "GS-77");
        host.recorder.setValue("Report Hour", "6");
        host.recorder.setValue("PB", "48123456789");
        host.recorder.setValue("ACL1", "48987654321");
        // Stored with a leading +, which the diagnostic field shows without it.
        host.recorder.setValue("Tel Num", "+48111222333");
        host.recorder.setValue("Pulse Inputs Status", "2");
        // Read as bits by the screen: 5 = 1 + 4 sets bits 0 and 2 and is shown as "0; 2; ".
        host.recorder.setValue("Registration Report Hours", "5");
        host.recorder.setValue("GM Address", "7");
        // The values must be set before this call, since the screen reads them while it opens.
        screen = (EkranProgramMacR6sms) host.connect();
        return screen;
    }

    private String text(int id) {
        View v = screen.findViewById(id);
        // A Spinner is read through its selected item's toString; any other view is read as a
        // TextView, which also covers EditText.
        return v instanceof Spinner ? String.valueOf(((Spinner) v).getSelectedItem()) : ((TextView) v).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        // Idling lets any work posted by the text change run before the test looks again.
        host.idle();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.idle();
    }

    private int icon(int id) {
        // Gives the resource id the ImageView's current drawable was made from, so icon states can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private AlertDialog dialog() {
        return (AlertDialog) host.latestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        host.idle();
    }

    private void waitMessage(String message) {
        waitMessageCount(message, 1);
    }

    private void waitMessageCount(String message, int count) {
        // Counts equal messages seen so far, not only new ones; the label, such as 2 x
        // "Programowanie zakończone pomyślnie", names what is awaited.
        host.waitFor(count + " x \"" + message + "\"", () -> host.messages().stream().filter(message::equals).count() >= count);
    }

    /** The settings screen that the Ustawienia button opens */
    private PreferenceActivity settings() {
        host.click(screen, "Ustawienia");
        // The cast makes the test fail if Ustawienia opens any other activity.
        return (UstawieniaMacR6SMS) host.waitForScreen(screen);
    }

    /** Clicks the entry of the settings screen that stores this key */
    private void preference(PreferenceActivity settings, String key) {
        // Walks every adapter row and clicks each one whose Preference key matches; an unknown key
        // clicks nothing.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
                settings.getPreferenceScreen().onItemClick(list, null, i, i);
        host.idle();
    }

    /** Picks an item of the options dialog that the GPS button opens */
    private void option(int item) {
        click(R.id.imgVPrzyciskProgGPSMacR6sms);
        // The options dialog is found through the fragment manager and its AlertDialog then
        // receives the item click.
        MacR6sOptionsDialog options = (MacR6sOptionsDialog) screen.getSupportFragmentManager().findFragmentByTag("");
        shadowOf((AlertDialog) options.getDialog()).clickOnItem(item);
        host.idle();
    }

    @Test
    public void openShowsTheRecorderValues() {
        connect();
        assertEquals("MacR6-SMS", text(R.id.txtVTypUrzMacR6));
        assertEquals("12345678", text(R.id.txtVNrFabrMacR6));
        assertEquals("1234", text(R.id.etxtLicznikMacR6sms));
        assertEquals("0.0", text(R.id.etxtDlugoscGeograficzna));
        assertEquals("0.01 m3/imp", text(R.id.spinWagaImpGazomMacR6sms));
        assertEquals("Wejścia impulsowe", text(R.id.spinTypPolaczeniaMacR6sms));
        assertEquals("GS-77", text(R.id.etxtNrSerGazMacR6sms));
        assertEquals("6", text(R.id.spinReportHourMacR6sms));
        assertFalse(((CheckBox) screen.findViewById(R.id.chkBAutomWyslDGMacR6sms)).isChecked());
        assertEquals("48123456789", text(R.id.etxtNrTelSeweraDMacR6sms));
        assertTrue(((CheckBox) screen.findViewById(R.id.chkBAutomZmCzasuMacR6sms)).isChecked());
        assertEquals("48987654321", text(R.id.etxtNrTelDodSeweraDMacR6sms));
        assertEquals("48111222333", text(R.id.etxtNrTelDiagSeweraDMacR6sms));
        // 1 + 4 gives bits 0 and 2.
        assertEquals("0; 2; ", text(R.id.tvMultiReportHourMacR6sms));
        assertEquals("7", text(R.id.etxtAdresGM));
    }

    @Test
    public void programWritesTheChangedFields() {
        connect();
        // Changed on the recorder after the screen read it; the last checks expect 5.0, so
        // programming keeps a value the user did not touch instead of writing the screen's 0.0.
        host.recorder.setValue("Longitude", "5");
        type(R.id.etxtLicznikMacR6sms, "2000");
        ((Spinner) screen.findViewById(R.id.spinReportHourMacR6sms)).setSelection(9);
        ((Spinner) screen.findViewById(R.id.spinWagaImpGazomMacR6sms)).setSelection(4);
        host.idle();
        click(R.id.chkBAutomWyslDGMacR6sms);
        // Ticking automatic sending reveals the multi-hour row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabRowMuliReportHourMacR6sms).getVisibility());
        click(R.id.tvMultiReportHourMacR6sms);
        AlertDialog hours = dialog();
        // Adds list item 3 to the preset hours 0 and 2.
        hours.getListView().performItemClick(null, 3, 3);
        press(hours, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0; 2; 3; ", text(R.id.tvMultiReportHourMacR6sms));
        // The _mod icon marks the edited counter until it is written.
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_mod, icon(R.id.imgVLiczbGazomMacR6sms));

        host.click(screen, "Programuj");
        waitMessage(DONE);
        // Parsed as a float so the check does not depend on how the number is formatted.
        assertEquals(2000f, Float.parseFloat(host.recorder.getValue("V")), 0);
        assertEquals("9", host.recorder.getValue("Report Hour"));
        assertEquals("1", host.recorder.getValue("imp LF"));
        assertEquals("2", host.recorder.getValue("Data Logging Read"));
        // Hours 0, 2 and 3 give 1 + 4 + 8 = 13.
        assertEquals("13", host.recorder.getValue("Registration Report Hours"));
        assertEquals("5", host.recorder.getValue("Serv Menu"));
        assertEquals("5.0", host.recorder.getValue("Longitude"));
        // _zapis replaces _mod once the write has succeeded.
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_zapis, icon(R.id.imgVLiczbGazomMacR6sms));
    }

    @Test
    public void programConfirmsANewPasswordFirst() {
        connect();
        type(R.id.etxtZmHasloMacR6sms, "7777");
        host.click(screen, "Programuj");
        // A new password must be confirmed before anything is written.
        AlertDialog confirm = dialog();
        assertEquals("Próba zmiany hasła", shadowOf(confirm).getMessage().toString());
        ((EditText) confirm.findViewById(R.id.etPotwTekst)).setText("7777");
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        waitMessage(DONE);
        assertEquals("7777", host.recorder.getValue("GM Pass"));
        // The login field is updated later, so it is polled rather than read once.
        host.waitFor("the new password saved", () -> "7777".equals(text(R.id.etxtHasloMacR6sms)));
        // The new password is also kept under the shared-preference key haslomacr6sms.
        assertEquals("7777", PreferenceManager.getDefaultSharedPreferences(screen).getString("haslomacr6sms", ""));
    }

    @Test
    public void phoneNumberInstallationSendsTheSavedNumber() {
        connect();
        PreferenceActivity settings = settings();
        // numtelmacr6 holds the number the Nr telefonu button sends; numtelmacr6sms in
        // refreshAndSavedSettings fills the server number field instead.
        preference(settings, "numtelmacr6");
        AlertDialog number = dialog();
        ((EditText) number.findViewById(R.id.etNrTel)).setText("48500600700");
        press(number, DialogInterface.BUTTON_POSITIVE);
        // Finishing the settings activity returns to the programming screen before its button is
        // used.
        settings.finish();

        host.click(screen, "Nr telefonu");
        waitMessage(DONE);
        // The saved number is written with a + in front and also shown in the diagnostic field.
        assertEquals("+48500600700", host.recorder.getValue("Tel Num"));
        assertEquals("48500600700", text(R.id.etxtNrTelDiagSeweraDMacR6sms));
        // Report Hour stays 6, so this button writes only the phone number.
        assertEquals("6", host.recorder.getValue("Report Hour"));
    }

    @Test
    public void refreshAndSavedSettings() {
        connect();
        // Changed behind the screen so that Odśwież has new values to show.
        host.recorder.setValue("V", "4321");
        host.recorder.setValue("GM Address", "12");
        host.recorder.setValue("Registration Report Hours", "1024");
        host.click(screen, "Odśwież");
        waitMessage(screen.getString(R.string.refresh_data_result_OK));
        assertEquals("4321", text(R.id.etxtLicznikMacR6sms));
        assertEquals("12", text(R.id.etxtAdresGM));
        // 1024 is bit 10 alone.
        assertEquals("10; ", text(R.id.tvMultiReportHourMacR6sms));
        // A refresh returns the counter icon to its plain state.
        assertEquals(R.drawable.licznik_gazomierza_caly_button, icon(R.id.imgVLiczbGazomMacR6sms));

        PreferenceActivity settings = settings();
        preference(settings, "godzinaraportmacr6sms");
        // List item 9 is the one the spinner shows as 8 after Wartości.
        shadowOf(dialog()).clickOnItem(9);
        preference(settings, "autogodzrapmacr6sms");
        AlertDialog hours = dialog();
        ((CheckBox) hours.findViewById(201500)).setChecked(true);
        ((CheckBox) hours.findViewById(201501)).setChecked(true);
        ((CheckBox) hours.findViewById(201502)).setChecked(true);
        press(hours, DialogInterface.BUTTON_POSITIVE);
        preference(settings, "autsendmacr6sms");
        preference(settings, "numtelmacr6sms");
        AlertDialog number = dialog();
        ((EditText) number.findViewById(R.id.etNrTel)).setText("48222333444");
        press(number, DialogInterface.BUTTON_POSITIVE);
        settings.finish();

        // Wartości fills the screen from the settings saved above.
        host.click(screen, "Wartości");
        assertEquals("8", text(R.id.spinReportHourMacR6sms));
        assertTrue(((CheckBox) screen.findViewById(R.id.chkBAutomWyslDGMacR6sms)).isChecked());
        assertEquals("48222333444", text(R.id.etxtNrTelSeweraDMacR6sms));
        assertEquals("0; 1; 2; ", text(R.id.tvMultiReportHourMacR6sms));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabRowMuliReportHourMacR6sms).getVisibility());
    }

    @Test
    public void optionsDialogItems() {
        connect();
        option(0);
        AlertDialog key = dialog();
        ((TextView) key.findViewById(R.id.etInstallKeyTekst)).setText("ABCDEFGH1234");
        press(key, DialogInterface.BUTTON_POSITIVE);
        // An invalid key keeps the dialog open with its error visible and writes nothing.
        assertEquals(View.VISIBLE, key.findViewById(R.id.tvInstallKeyNotValid).getVisibility());
        assertTrue(key.isShowing());
        assertEquals("", host.recorder.getValue("Install Key"));
        key.dismiss();

        option(1);
        String info = ((TextView) dialog().findViewById(R.id.vtInfo)).getText().toString();
        // info is passed as the assertion message so a failure shows the whole text.
        assertTrue(info, info.contains("MacR6-SMS") && info.contains("Battery levl: 0"));
        dialog().dismiss();

        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before item 2 asks for a location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        option(2);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.25);
        fix.setLongitude(21.0);
        // The simulated location goes to listeners registered with the shadow LocationManager and
        // should land in the latitude and longitude fields.
        shadowOf(locations).simulateLocation(fix);
        host.idle();
        assertEquals("52.25", text(R.id.etxtSzerokoscGeograficzna));
        assertEquals("21.0", text(R.id.etxtDlugoscGeograficzna));

        // The recorder clock must have reached the screen before item 3 writes the clock.
        host.waitForClock();
        assertEquals(host.clock, text(R.id.txtVDataMacR6));
        option(3);
        waitMessage(DONE);
        // Byte 7 of a frame is compared with the command; & 0xFF turns the signed byte into 0..255
        // so it can equal the constant.
        assertTrue(host.recorder.getReceived().stream().anyMatch(f -> (f[7] & 0xFF) == DeviceConnection.CMD_WRITE_CLOCK));

        option(4);
        AlertDialog apn = dialog();
        ((EditText) apn.findViewById(R.id.tvAPNserwisowy)).setText("serwis.apn");
        press(apn, DialogInterface.BUTTON_POSITIVE);
        // The clock write already produced one such message, so this waits for a second.
        waitMessageCount(DONE, 2);
        assertEquals("serwis.apn", host.recorder.getValue("Update APN"));

        option(5);
        AlertDialog oc = dialog();
        ((EditText) oc.findViewById(R.id.tvLimitOC)).setText("12");
        press(oc, DialogInterface.BUTTON_POSITIVE);
        waitMessageCount(DONE, 3);
        // Limit OC has the short real type in tab_dp, so 12 is stored as 12.0.
        assertEquals("12.0", host.recorder.getValue("Limit OC"));

        option(6);
        // Item 6 opens the password dialog that eraseNeedsTheDailyServiceCode uses.
        assertEquals("Hasło", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void refusalsWriteNothing() {
        connect();
        type(R.id.etxtZmHasloMacR6sms, "7777");
        host.click(screen, "Programuj");
        AlertDialog confirm = dialog();
        ((EditText) confirm.findViewById(R.id.etPotwTekst)).setText("7778");
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // A mismatched confirmation refuses the whole job.
        waitMessage("Hasła nie są zgodne");

        // Emptying the new password lets the next Programuj skip the confirmation dialog.
        type(R.id.etxtZmHasloMacR6sms, "");
        type(R.id.etxtLicznikMacR6sms, "2000");
        // Four digits are too short; the counter change typed with it is not written either.
        type(R.id.etxtNrTelDiagSeweraDMacR6sms, "4811");
        host.click(screen, "Programuj");
        waitMessage("Numer telefonu jest za krótki");
        assertEquals(R.drawable.nr_telefon_serwera_danych_blad, icon(R.id.imgVEditNrTelDiagMacR6sms));

        host.click(screen, "Nr telefonu");
        // With no number saved in the settings the button refuses.
        waitMessage("Brak numeru telefonu");
        // None of the three attempts reached the recorder.
        assertEquals("", host.recorder.getValue("GM Pass"));
        assertEquals(1234f, Float.parseFloat(host.recorder.getValue("V")), 0);
        assertEquals("+48111222333", host.recorder.getValue("Tel Num"));
    }

    @Test
    public void eraseNeedsTheDailyServiceCode() {
        connect();
        option(6);
        AlertDialog code = dialog();
        ((EditText) code.findViewById(R.id.etpHaslo)).setText("1");
        press(code, DialogInterface.BUTTON_POSITIVE);
        // The refusal must be the latest message.
        assertEquals(screen.getString(R.string.param_is_incorrect), host.messages().get(host.messages().size() - 1));
        assertTrue(code.isShowing());
        // Erasing keeps its starting value 0.
        assertEquals("0", host.recorder.getValue("Erasing"));
    }
}
