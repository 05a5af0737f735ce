package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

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
public class EkranProgramMacR6GNFJobsTest {

    private RecorderHost host;
    private EkranProgramMacR6GNF screen;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    private EkranProgramMacR6GNF open() {
        host = new RecorderHost("MacR6-GNF");
        screen = (EkranProgramMacR6GNF) host.connect();
        return screen;
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        host.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the app's message that programming ended well */
    private void programmed() {
        String ok = screen.getString(R.string.progr_zak_pomyslnie);
        host.waitFor(ok, () -> host.messages().contains(ok));
    }

    private String selected(int id) {
        return String.valueOf(((Spinner) screen.findViewById(id)).getSelectedItem());
    }

    @Test
    public void openShowsTheRecorderValues() {
        host = new RecorderHost("MacR6-GNF");
        String[][] values = {{"V", "1234"}, {"imp LF", "10"}, {"Pulse Inputs Status", "2"}, {"NTP Server", "pool.ntp.org"},
                {"PB", "+48111222333"}, {"ACL1", "+48444555666"}, {"F SMS Header", "GNF1"}, {"F Schedule Hour", "7"},
                {"F Schedule Minute", "30"}, {"F Schedule Period", "1440"}, {"F Station ID", "4242"}, {"Time Auto Change", "1"}};
        for (String[] v : values) host.recorder.setValue(v[0], v[1]);
        screen = (EkranProgramMacR6GNF) host.connect();
        assertEquals(1234.0, Double.parseDouble(text(R.id.etxtLicznikMacR6GNF)), 0);
        assertEquals("0.01 m3/imp", selected(R.id.spinWagaImpGazomMacR6GNF));
        assertEquals(screen.getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[0], selected(R.id.spinTypPolaczeniaMacR6GNF));
        assertEquals("pool.ntp.org", text(R.id.etxtSerwerNTPMacR6GNF));
        assertEquals("+48111222333", text(R.id.etxtNrTelSeweraDMacR6sms));
        assertEquals("+48111222333", text(R.id.etxtPbMacR6GNF));
        assertEquals("+48444555666", text(R.id.etxtNrTelDodSeweraDMacR6sms));
        assertEquals("GNF1", text(R.id.etxtSmsHeadMacR6GNF));
        assertEquals("7", selected(R.id.spinReportHourMacR6GNF));
        assertEquals("30", text(R.id.etxtReportMinuteMacR6GNF));
        assertEquals("1440", text(R.id.etxtReportDayMacR6GNF));
        assertEquals("4242", text(R.id.etxtStationIdNbMacR6GNF));
        assertEquals(screen.getResources().getStringArray(R.array.SspinOpcjaCzas)[1], selected(R.id.spinOpcjaCzasMacR6GNF));
        assertEquals("", text(R.id.etxtPINMacR6GNF));
        assertEquals(R.drawable.licznik_gazomierza_caly_button, icon(R.id.imgVLiczbGazomMacR6GNF));
    }

    @Test
    public void programWritesChangedFieldsAndServMenu() {
        open();
        host.recorder.setValue("NTP Server", "ntp.example");   // changed behind the screen: not sent again
        type(R.id.etxtLicznikMacR6GNF, "200");
        type(R.id.etxtPINMacR6GNF, "1234");
        type(R.id.etxtReportDayMacR6GNF, "120");
        host.click(screen, screen.getString(R.string.programuj));
        programmed();
        assertEquals(200.0, Double.parseDouble(host.recorder.getValue("V")), 0);
        assertEquals("5", host.recorder.getValue("Serv Menu"));
        assertEquals("1234", host.recorder.getValue("PIN"));
        assertEquals("120", host.recorder.getValue("F Schedule Period"));
        assertEquals("ntp.example", host.recorder.getValue("NTP Server"));
        assertEquals(R.drawable.licznik_gazomierza_caly_buttom_zapis, icon(R.id.imgVLiczbGazomMacR6GNF));
        assertEquals(R.drawable.pin_caly_button_zapis, icon(R.id.imgVEditPINMacR6GNF));
        assertEquals(R.drawable.godzina_telefon_zapis, icon(R.id.imgVEditReportDayMacR6GNF));
    }

    @Test
    public void refreshShowsWhatTheRecorderHoldsNow() {
        open();
        host.recorder.setValue("NTP Server", "ntp2.example");
        host.recorder.setValue("F Station ID", "77");
        host.click(screen, "Odśwież");
        String ok = screen.getString(R.string.refresh_data_result_OK);
        host.waitFor(ok, () -> host.messages().contains(ok));
        assertEquals("ntp2.example", text(R.id.etxtSerwerNTPMacR6GNF));
        assertEquals("77", text(R.id.etxtStationIdNbMacR6GNF));
        assertEquals(R.drawable.adres_ntp, icon(R.id.imgVEditSerwerNTPMacR6GNF));
        assertEquals(R.drawable.adres_serwera_danych, icon(R.id.imgVEditStationIdNbMacR6GNF));
    }

    @Test
    public void savedSettingsAreLoaded() {
        open();
        host.click(screen, "Ustawienia");
        PreferenceActivity settings = (PreferenceActivity) host.waitForScreen(screen);
        assertEquals(UstawieniaMacR6GNF.class, settings.getClass());
        EditTextPreference password = (EditTextPreference) settings.findPreference("hasloMacR6GNF");
        assertEquals(screen.getString(R.string.domyslneHaslo), password.getText());
        password.setText("1111");
        settings.finish();
        host.click(screen, "Wartości");
        assertEquals("1111", text(R.id.etxtHasloMacR6GNF));
    }

    @Test
    public void reportPeriodBelow60IsRefused() {
        open();
        type(R.id.etxtReportDayMacR6GNF, "59");
        assertEquals(R.drawable.godzina_telefon_mod, icon(R.id.imgVEditReportDayMacR6GNF));
        host.click(screen, screen.getString(R.string.programuj));
        assertEquals(screen.getString(R.string.brak_parametrow), host.messages().get(host.messages().size() - 1));
        assertEquals("0", text(R.id.etxtReportDayMacR6GNF));
        assertEquals(R.drawable.godzina_telefon, icon(R.id.imgVEditReportDayMacR6GNF));
        assertEquals("0", host.recorder.getValue("F Schedule Period"));
    }
}
