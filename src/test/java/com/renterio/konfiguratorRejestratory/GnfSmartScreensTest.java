/*
 * Each test builds its own RecorderHost for one recorder type, opens that type's screen with
 * connect, acts on it, and checks the screen or the values stored in the recorder; tearDown closes
 * whichever host the test created.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renterio.stubs.RecorderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The MacR6-GNF and MacR6-SMART screens, opened by the app from the recorder stand-in: the
 * identifier without its info field, the saved password, the erase dialog's install-key box.
 */
@RunWith(RobolectricTestRunner.class)
public class GnfSmartScreensTest {

    private RecorderHost host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    private String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void gnfOpensForAnIdentifierWithoutInfo() {
        host = new RecorderHost("MacR6-GNF");
        // Gives the recorder an empty info field.
        host.recorder.setInfo("");
        host.recorder.setValue("V", "1234");
        EkranProgramMacR6GNF screen = (EkranProgramMacR6GNF) host.connect();
        // Without info the intent carries no DEVICE_INFO_GAS_CONN extra and the connection-type
        // row stays hidden.
        assertFalse(screen.getIntent().hasExtra("DEVICE_INFO_GAS_CONN"));
        // Parsed as a double so both 1234 and 1234.0 pass.
        assertEquals(1234.0, Double.parseDouble(text(screen, R.id.etxtLicznikMacR6GNF)), 0);
        assertEquals(View.GONE, screen.findViewById(R.id.tabRowTypPolaczeniaSpinMacR6GNF).getVisibility());
    }

    @Test
    public void smartKeepsTheNewPassword() {
        host = new RecorderHost("MacR6-SMART");
        host.recorder.setValue("Tel Num", "+48123456789");
        EkranProgramMacR6SMART screen = (EkranProgramMacR6SMART) host.connect();
        ((EditText) screen.findViewById(R.id.etxtZmHasloMacR6SMART)).setText("1111");
        // The button label comes from the string resource, so the lookup follows the app's locale.
        host.click(screen, screen.getString(R.string.programuj));
        String ok = screen.getString(R.string.progr_zak_pomyslnie);
        // The success message appears later, so it is polled.
        host.waitFor(ok, () -> host.messages().contains(ok));
        assertEquals("1111", host.recorder.getValue("GM Pass"));
        // the screen opened again for this recorder logs in with the new password
        EkranProgramMacR6SMART again = (EkranProgramMacR6SMART) host.open(screen.getIntent());
        assertEquals("1111", text(again, R.id.etxtHasloMacR6SMART));
    }

    @Test
    public void smartEraseWritesTheInstallKey() {
        host = new RecorderHost("MacR6-SMART");
        EkranProgramMacR6SMART screen = (EkranProgramMacR6SMART) host.connect();
        // what the daily service code opens (no code is made here)
        screen.unlockService();
        AlertDialog erase = (AlertDialog) host.latestDialog();
        // The install-key box must be visible in the erase dialog reached this way.
        CheckBox installKey = erase.findViewById(R.id.chbKasowanieKluczaInst);
        assertEquals(View.VISIBLE, installKey.getVisibility());
        installKey.setChecked(true);
        erase.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polled until Install Key reads 0, since the write completes after the click.
        host.waitFor("Install Key written", () -> "0".equals(host.recorder.getValue("Install Key")));
    }
}
