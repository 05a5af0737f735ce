/*
 * Robolectric tests drive the MacR4 programming screen as a user would, against a RecorderHost
 * that plays the recorder. connect seeds the recorder's values before the screen opens, so the
 * opening state is known. The helpers then read views, type into fields, pick spinner items and
 * answer dialogs, idling the host after each input. Afterwards, received and writes decode the
 * frames the recorder got, so the tests can check which values went out, in which order, and under
 * which user and password. The tests cover opening, programming changed rows, refresh and
 * settings, the LOC and clock options, refused entries, and firmware older than 3.1.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renterio.nfcreader.DeviceConnection;
import com.renterio.stubs.RecorderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the MacR4 screen, driven as a user would against the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EkranProgramMacR4JobsTest {

    /**
     * This is the same code page DeviceConnection uses for texts inside frame data, so the user
     * and password texts decode back as they were sent.
     */
    private static final Charset CP1250 = Charset.forName("Cp1250");

    /**
     * Each test's connect creates a new host; tearDown closes it, and its null check covers a test
     * that failed before connecting.
     */
    private RecorderHost host;
    private EkranProgramMacR4 screen;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /** A MacR4 with this program version holding a configured meter; the start opens its screen */
    private void connect(String programVersion) {
        // Values are seeded before host.connect, so the screen shows them as it opens; a later
        // change only reaches the screen through Odśwież.
        host = new RecorderHost("MacR4");
        host.recorder.setValue("Wersja programu", programVersion);
        host.recorder.setValue("data/godzina", "2026-12-12 07:00:00");
        host.recorder.setValue("Vm", "12345");
        host.recorder.setValue("WI", "10");
        host.recorder.setValue("DR", "10");
        host.recorder.setValue("Adres GM", "7");
        host.recorder.setValue("PB", "48123456789");
        host.recorder.setValue("TCT", "-123"); // 0x85: weekly, sent automatically
        host.recorder.setValue("TCD", "3");
        host.recorder.setValue("TCH", "8");
        host.recorder.setValue("AZC", "1");
        host.recorder.setValue("LOC1", "12");
        // host.connect returns the activity that the start opened; if that is not the MacR4
        // screen, the cast throws and the test fails.
        screen = (EkranProgramMacR4) host.connect();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String selected(int id) {
        return String.valueOf(((Spinner) screen.findViewById(id)).getSelectedItem());
    }

    private boolean checked(int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    /**
     * Each input helper idles the host after the change, so work the change queued (row icons,
     * tags) has run before the next assertion.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        host.idle();
    }

    private void pick(int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        host.idle();
    }

    /** The image a row's state icon shows, by resource name */
    private String icon(int id) {
        ImageView v = screen.findViewById(id);
        // The shadow keeps the resource id the drawable was made from, so icons are compared by
        // entry name, for example the _zapis images after a successful write.
        return screen.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    private Object tag(int id) {
        // The screen keeps a row's current drawable id as its icon's tag; the tests compare it
        // with R.drawable ids such as the _mod images of edited rows.
        return screen.findViewById(id).getTag();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(screen);
    }

    private void waitForMessage(int id) {
        // Blocks until the host's message list holds the text of this string resource.
        String message = screen.getString(id);
        host.waitFor(message, () -> host.messages().contains(message));
    }

    /** Answers the app's text dialog (confirmation, LOC) with this text and OK */
    private void answer(int field, String text) {
        // This takes the newest dialog, so it must follow the click that opened that dialog.
        AlertDialog dialog = (AlertDialog) host.latestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    /** Picks an item of the options dialog (MacR4OptionsDialog) */
    private void option(int item) {
        // In these tests item 0 opens the LOC dialog and item 1 writes the clock.
        host.click(screen, "Opcje");
        shadowOf((AlertDialog) host.latestDialog()).clickOnItem(item);
        host.idle();
    }

    /** Requests of this kind the recorder received: [user, password, rest of the data] each */
    private List<Object[]> received(int code) {
        List<Object[]> found = new ArrayList<>();
        // Frames are checked in arrival order; byte 7 is the command code and the data begins at
        // DATA_OFFSET.
        for (byte[] f : host.recorder.getReceived()) {
            if ((f[7] & 0xFF) != code) continue;
            // The user text runs from the data start to its 0x00, and the password starts one byte
            // after that.
            int p = DeviceConnection.DATA_OFFSET, user = p;
            while (f[p] != 0) p++;
            int password = ++p;
            while (f[p] != 0) p++;
            // The rest drops the two CRC bytes and the end byte. For a value write it begins with
            // index(2) and count(1); for a clock write it is sec, min, hour, day, month, year(2).
            found.add(new Object[]{new String(f, user, password - 1 - user, CP1250), new String(f, password, p - password, CP1250),
                    Arrays.copyOfRange(f, p + 1, f.length - 3)});
        }
        return found;
    }

    /** "name user password" of each value written */
    private List<String> writes() {
        List<String> w = new ArrayList<>();
        // A value write's rest starts with the DP index, least significant byte first. The
        // recorder's own list maps that index back to a name, so the result keeps the order in
        // which the screen sent its writes.
        for (Object[] r : received(DeviceConnection.CMD_WRITE_VALUES))
            w.add(host.recorder.getVariables().getVariables().get(DeviceConnection.readWord((byte[]) r[2], 0)).getName() + " " + r[0] + " " + r[1]);
        return w;
    }

    @Test
    public void openShowsTheRecorderValues() {
        // Expected display of the seeded values: WI 10 shows as 0.1 m3/imp, DR 10 as G16 - G40,
        // TCT -123 as Co tydzień with both automatic boxes checked, and TCD 3 as Wtorek.
        connect("3.1.7");
        assertEquals("MacR4", text(R.id.txtVTypUrz));
        assertEquals("12345678", text(R.id.txtVNrFabr));
        assertEquals(host.waitForClock(), text(R.id.txtVData));
        assertEquals("3.1.7", text(R.id.txtVWProgr));
        assertEquals("12345", text(R.id.etxtLicznGazom));
        assertEquals("0.1 m3/imp", selected(R.id.spinWagaImpGazom));
        assertEquals("7", text(R.id.etxtGMADRES));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabRDoklRejSpin).getVisibility());
        assertEquals("G16 - G40", selected(R.id.spinDoklRejestr));
        assertEquals("48123456789", text(R.id.etxtNrTelSeweraD));
        assertEquals("Co tydzień", selected(R.id.spinHarmonogram));
        assertEquals("Wtorek", selected(R.id.spinDniTygodnia));
        assertEquals("8", text(R.id.etxtGodzina));
        assertTrue(checked(R.id.chkBAutomWyslDG));
        assertTrue(checked(R.id.chkBAutomZmCzasu));
        option(0);
        // The LOC dialog shows the seeded LOC1 value as its current value.
        assertEquals("12", ((TextView) host.latestDialog().findViewById(R.id.tvLOCAktualnaWart)).getText().toString());
    }

    @Test
    public void programWritesTheChangedFields() {
        connect("3.1.7");
        type(R.id.etxtLicznGazom, "23456");
        pick(R.id.spinWagaImpGazom, 1);
        pick(R.id.spinDoklRejestr, 3);
        type(R.id.etxtPIN, "1234");
        type(R.id.etxtZmHaslo, "5555");
        type(R.id.etxtNrTelSeweraD, "48987654321");
        pick(R.id.spinHarmonogram, 3);
        pick(R.id.spinDniMiesiaca, 15);
        ((CheckBox) screen.findViewById(R.id.chkBAutomWyslDG)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.chkBAutomZmCzasu)).setChecked(false);
        type(R.id.etxtGMADRES, "9");
        // Typing into the PIN and new-password rows marks their icons with the _mod images before
        // anything is sent.
        assertEquals(R.drawable.pin_caly_button_mod, tag(R.id.imgVEditPIN));
        assertEquals(R.drawable.haslo_caly_button_mod, tag(R.id.imgVEditZmHaslo));

        host.click(screen, "Programuj");
        // The new password must be confirmed with the same text; refusedEntriesWriteNothing shows
        // that a different text stops programming.
        answer(R.id.etPotwTekst, "5555");
        waitForMessage(R.string.progr_zak_pomyslnie);
        host.idle();

        // only the changed fields went, under the screen's password; the hour (unchanged) did not
        List<String> sent = new ArrayList<>();
        // One phone number entry writes both PB and PC, so eleven writes are expected. TCH is
        // absent because the hour stayed 8. All writes carry USER-000 and 4096, the password
        // etxtHaslo holds.
        for (String name : new String[]{"Vm", "WI", "DR", "PIN", "PB", "PC", "TCT", "TCD", "Hasło", "AZC", "Adres GM"})
            sent.add(name + " USER-000 4096");
        assertEquals(sent, writes());
        // The recorder keeps Vm as a real number, hence 23456.0; WI position 1 is stored as 1 and
        // DR position 3 as 100.
        assertEquals("23456.0", host.recorder.getValue("Vm"));
        assertEquals("1", host.recorder.getValue("WI"));
        assertEquals("100", host.recorder.getValue("DR"));
        assertEquals("1234", host.recorder.getValue("PIN"));
        assertEquals("5555", host.recorder.getValue("Hasło"));
        assertEquals("48987654321", host.recorder.getValue("PB"));
        assertEquals("48987654321", host.recorder.getValue("PC"));
        assertEquals("3", host.recorder.getValue("TCT"));
        assertEquals("15", host.recorder.getValue("TCD"));
        assertEquals("8", host.recorder.getValue("TCH"));
        assertEquals("0", host.recorder.getValue("AZC"));
        assertEquals("9", host.recorder.getValue("Adres GM"));
        // saved rows show it; the new password is the screen's password from now on
        assertEquals("licznik_gazomierza_caly_buttom_zapis", icon(R.id.imgVLiczbGazom));
        assertEquals("waga_impulsu_gazomierza_zapis", icon(R.id.imgVWagaImpGazom));
        assertEquals("wielkosc_nominalna_gazomierza_zapis", icon(R.id.imgVWielkosc));
        assertEquals("pin_caly_button_zapis", icon(R.id.imgVEditPIN));
        assertEquals("haslo_caly_button_zapis", icon(R.id.imgVEditZmHaslo));
        assertEquals("nr_telefon_serwera_danych_zapis", icon(R.id.imgVEditSerwTel));
        assertEquals("harmonogram_wysylki_sms_zapis", icon(R.id.imgVEditHarmonogram));
        assertEquals("parametry_wod_caly_button_zapis", icon(R.id.imgVEditGMADRES));
        // After a successful write, the confirmed password moves into etxtHaslo and into the haslo
        // preference, and the change field is emptied.
        assertEquals("5555", text(R.id.etxtHaslo));
        assertEquals("", text(R.id.etxtZmHaslo));
        assertEquals("5555", preferences().getString("haslo", null));
    }

    @Test
    public void refreshLoadSettingsAndFurtherParameters() {
        connect("3.1.7");
        View more = screen.findViewById(R.id.imBtnRozwResztParam);
        View further = screen.findViewById(R.id.tabLayResztaParam);
        assertEquals(View.GONE, further.getVisibility());
        // Each click on more toggles the further-parameter table between GONE and VISIBLE.
        more.performClick();
        assertEquals(View.VISIBLE, further.getVisibility());
        more.performClick();
        assertEquals(View.GONE, further.getVisibility());

        // These recorder values change after the screen opened, so only Odśwież brings 777 and 11
        // onto the screen.
        host.recorder.setValue("Vm", "777");
        host.recorder.setValue("TCH", "11");
        host.click(screen, "Odśwież");
        waitForMessage(R.string.refresh_data_result_OK);
        assertEquals("777", text(R.id.etxtLicznGazom));
        assertEquals("11", text(R.id.etxtGodzina));

        shadowOf(screen).clickMenuItem(R.id.iUstawienia);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UstawieniaMacR4.class.getName(), next.getComponent().getClassName());
        PreferenceActivity settings = (PreferenceActivity) host.open(next);
        ((ListPreference) settings.findPreference("harmust")).setValue("3");
        ((EditTextPreference) settings.findPreference("dzienmies")).setText("20");
        ((EditTextPreference) settings.findPreference("godzwys")).setText("6");
        ((CheckBoxPreference) settings.findPreference("automwys")).setChecked(false);
        // hasloloc1 already holds 0000 here, before any LOC password is stored.
        assertEquals("0000", preferences().getString("hasloloc1", null));
        settings.finish();
        // Pausing and resuming the screen makes it take up the edited settings; the password field
        // still shows 4096 afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertEquals("4096", text(R.id.etxtHaslo));

        // Wartości copies the stored settings into the schedule rows and marks them _mod. Because
        // the hour 6 differs from the device's 11, a message names the device value.
        host.click(screen, "Wartości");
        assertEquals("Co miesiąc", selected(R.id.spinHarmonogram));
        assertEquals("20", selected(R.id.spinDniMiesiaca));
        assertEquals("6", text(R.id.etxtGodzina));
        assertFalse(checked(R.id.chkBAutomWyslDG));
        assertEquals(R.drawable.harmonogram_wysylki_sms_mod, tag(R.id.imgVEditHarmonogram));
        assertEquals(R.drawable.godzina_telefon_mod, tag(R.id.imgVEditGodzina));
        assertTrue(host.messages().contains("Godzina wysyłki: wartość w urządzeniu (11) różni się od nastawy"));
    }

    @Test
    public void optionsWriteTheLocationCodeAndTheClock() {
        connect("3.1.7");
        // The stored hasloloc1 becomes the password of the LOC write, which goes under USER-001
        // instead of the screen's USER-000.
        preferences().edit().putString("hasloloc1", "7777").commit();
        option(0);
        answer(R.id.etLOCTekst, "34");
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals("34", host.recorder.getValue("LOC1"));
        assertEquals(Arrays.asList("LOC1 USER-001 7777"), writes());

        // The LOC write already put a success message in the list, so the clock write is awaited
        // by a larger message count ending in that same message.
        int shown = host.messages().size();
        option(1);
        host.waitFor("the clock written", () -> host.messages().size() > shown + 1 && host.messages().get(host.messages().size() - 1).equals(screen.getString(R.string.progr_zak_pomyslnie)));
        List<Object[]> clock = received(DeviceConnection.CMD_WRITE_CLOCK);
        assertEquals(1, clock.size());
        assertEquals("USER-000", clock.get(0)[0]);
        assertEquals("4096", clock.get(0)[1]);
        byte[] t = (byte[]) clock.get(0)[2];
        Calendar sent = Calendar.getInstance();
        sent.clear();
        // t[4] - 1 turns the sent month 1..12 back into Calendar's 0..11. The time must then lie
        // within two minutes of now and within one minute of the recorder's clock.
        sent.set(DeviceConnection.readWord(t, 5), t[4] - 1, t[3], t[2], t[1], t[0]);
        assertTrue(Math.abs(sent.getTimeInMillis() - System.currentTimeMillis()) < 120000);
        assertEquals(sent.getTimeInMillis(), host.recorder.getClock().getTimeInMillis(), 60000);
        // The clock goes by its own command, so the value writes still hold only the LOC write.
        assertEquals(1, writes().size());
    }

    @Test
    public void refusedEntriesWriteNothing() {
        connect("3.1.7");
        host.click(screen, "Programuj");
        waitForMessage(R.string.brak_parametrow);

        type(R.id.etxtZmHaslo, "5555");
        host.click(screen, "Programuj");
        answer(R.id.etPotwTekst, "5556");
        waitForMessage(R.string.hasla_nie_pasuja);
        type(R.id.etxtZmHaslo, "");

        // For the weekly schedule, weekday position 0 counts as empty; position 3 is picked
        // afterwards so the next attempt reaches the phone number check.
        pick(R.id.spinDniTygodnia, 0);
        host.click(screen, "Programuj");
        waitForMessage(R.string.dzien_tyg_niepusty);
        pick(R.id.spinDniTygodnia, 3);

        type(R.id.etxtNrTelSeweraD, "4812345");
        host.click(screen, "Programuj");
        waitForMessage(R.string.nr_tel_za_krotki);
        assertEquals("nr_telefon_serwera_danych_blad", icon(R.id.imgVEditSerwTel));

        option(0);
        answer(R.id.etLOCTekst, "");
        waitForMessage(R.string.required);
        assertEquals(new ArrayList<String>(), writes());
    }

    @Test
    public void firmwareBefore31HasNoPrecision() {
        // With program version 3.0.5 the precision row is hidden and a precision pick is not sent,
        // so only Vm is written and DR keeps 10.
        connect("3.0.5");
        assertEquals(View.GONE, screen.findViewById(R.id.tabRDoklRejSpin).getVisibility());
        type(R.id.etxtLicznGazom, "23456");
        pick(R.id.spinDoklRejestr, 3);
        host.click(screen, "Programuj");
        waitForMessage(R.string.progr_zak_pomyslnie);
        assertEquals(Arrays.asList("Vm USER-000 4096"), writes());
        assertEquals("10", host.recorder.getValue("DR"));
    }
}
