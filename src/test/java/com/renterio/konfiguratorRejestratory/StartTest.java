/*
 * Each test starts the app through RecorderHost for one recorder type and checks which activity
 * EkranPowitStart opens, or the message it refuses with. A static helper reads TextViews and
 * readsTable scans the frames the recorder received.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Process;
import android.widget.TextView;

import com.renterio.nfcreader.DeviceConnection;
import com.renterio.stubs.RecorderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: EkranPowitStart finds the head, connects to the recorder stand-in, checks it and
 * opens the programming screen of its type; the offline demo and the exit button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private RecorderHost host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void macR6PRecorderOpensItsScreenWithSerialAndValues() {
        host = new RecorderHost("MacR6-P");
        // Longitude is later compared with the recorder's own string, so no number format is
        // assumed.
        host.recorder.setValue("Longitude", "21");
        host.recorder.setValue("GM Address", "7");
        Activity screen = host.connect();
        assertEquals(EkranProgramMacR6P.class, screen.getClass());
        assertEquals("MacR6-P", text(screen, R.id.txtVTypUrzMacR6));
        assertEquals("12345678", text(screen, R.id.txtVNrFabrMacR6));
        assertEquals(host.recorder.getValue("Longitude"), text(screen, R.id.etxtDlugoscGeograficzna));
        assertEquals("7", text(screen, R.id.etxtAdresGM_MacR6));
    }

    @Test
    public void macR6GnfAndMacR4RecordersOpenTheirOwnScreens() {
        host = new RecorderHost("MacR6-GNF");
        assertEquals(EkranProgramMacR6GNF.class, host.connect().getClass());
        // Closed before the second host is made, since tearDown only closes the last one.
        host.close();
        host = new RecorderHost("MacR4");
        assertEquals(EkranProgramMacR4.class, host.connect().getClass());
    }

    @Test
    public void recorderOutsideTheFamilyIsRefused() {
        host = new RecorderHost("MacR6-P");
        // Renamed after the host is built, so the family check sees MacR9.
        host.recorder.setName("MacR9");
        String message = host.connectRefused();
        EkranPowitStart start = host.welcome;
        // Built from the same resource with the family and the name, so the check follows
        // translations.
        assertEquals(start.getString(R.string.niepraw_typ_urz, start.getDeviceFamily(), "MacR9"), message);
    }

    @Test
    public void recorderWithOlderDpTableIsRefused() {
        host = new RecorderHost("MacR6-P");
        // An older DP version makes the start refuse with starsza_wersja_dp_w_urz.
        host.recorder.setDpVersion("DP1.10");
        assertEquals(host.app.getString(R.string.starsza_wersja_dp_w_urz), host.connectRefused());
    }

    @Test
    public void recorderClockReachesTheScreenThroughTheAssistant() throws Exception {
        host = new RecorderHost("MacR6-P");
        Activity screen = host.connect();
        String clock = host.waitForClock();
        assertEquals(clock, text(screen, R.id.txtVDataMacR6));
        // Parsed with the format the screen shows; up to 10 s difference from the recorder clock
        // is accepted.
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(clock).getTime();
        assertTrue(clock, Math.abs(shown - host.recorder.getClock().getTimeInMillis()) < 10000);
    }

    @Test
    public void secondConnectTakesTheTableFromTheCache() {
        host = new RecorderHost("MacR6-P");
        host.connect();
        host.close();
        // Asked before host is replaced, so this checks the frames of the first connection.
        assertTrue(readsTable(host));
        // The cache file name joins the type, the DP version and the ZD version.
        assertTrue(new File(host.app.getFilesDir(), "PlumApkMacR6/MacR6-P_DP1.27_ZD2.28").exists());
        host = new RecorderHost("MacR6-P");
        assertEquals(EkranProgramMacR6P.class, host.connect().getClass());
        // The second recorder received no table read.
        assertFalse(readsTable(host));
    }

    private static boolean readsTable(RecorderHost host) {
        // True as soon as one received frame carries CMD_READ_DP in byte 7, masked to 0..255.
        for (byte[] frame : host.recorder.getReceived())
            if ((frame[7] & 0xFF) == DeviceConnection.CMD_READ_DP) return true;
        return false;
    }

    @Test
    public void offlineDemoOpensTheMacR6ScreenInDemoMode() {
        host = new RecorderHost("MacR6-P");
        host.start();
        host.click(host.welcome, "Tryb offline");
        // Item 0 of the offline list opens the MacR6-P screen in demo mode.
        shadowOf((AlertDialog) host.latestDialog()).clickOnItem(0);
        Activity screen = host.waitForScreen(host.welcome);
        assertEquals(EkranProgramMacR6P.class, screen.getClass());
        assertTrue(screen.getTitle().toString(), screen.getTitle().toString().endsWith("(Offline)"));
        assertEquals("12345.6", text(screen, R.id.etxtLicznikMacR6));
    }

    @Test
    public void exitButtonEndsTheApp() {
        host = new RecorderHost("MacR6-P");
        host.start();
        host.click(host.welcome, "Wyjdź");
        assertTrue(host.welcome.isFinishing());
        // The button kills the app's own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
