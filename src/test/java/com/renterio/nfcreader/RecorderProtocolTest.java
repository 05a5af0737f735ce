/*
 * Each test calls connect to open a Robolectric Bluetooth socket, start a SimulatedRecorder on it
 * and read the device identifier over a StreamTransport, then exercises one request; tearDown
 * stops the recorder and closes the transport. readTable loads the recorder's variable table into
 * the transport, and the ConfigManager tests call it first. Error tests make the recorder
 * misbehave and compare the ProtocolException message with the Napisy text.
 */
package com.renterio.nfcreader;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.EditText;

import com.renterio.konfigurator.ConfigManager;
import com.renterio.konfigurator.ProgressCallback;
import com.renterio.konfiguratorRejestratory.R;
import com.renterio.stubs.SimulatedRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The protocol as the app joins it (Bluetooth socket, StreamTransport on its streams with the
 * app's tab_dp, ConfigManager and FormField), against the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderProtocolTest {

    private Activity activity;
    private SimulatedRecorder recorder;
    private StreamTransport connection;

    /** Socket and transport made as DialogHelper.connectSocket and BluetoothConnectActivity make them */
    private String connect(String type, int timeout) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is enabled before the device and its socket are made.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // createRfcommSocket is not part of the public BluetoothDevice API, so it is called by
        // reflection.
        BluetoothSocket socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 1);
        socket.connect();
        // The recorder serves the socket before the transport sends its first request.
        recorder = SimulatedRecorder.on(socket, type).start();
        // The timeout given here is the number silentRecorderGivesTimeoutMessage expects in its
        // message.
        connection = new StreamTransport(0, socket.getInputStream(), socket.getOutputStream(), timeout,
                activity.getResources().openRawResource(R.raw.tab_dp));
        return connection.readDeviceIdentifier();
    }

    @After
    public void tearDown() {
        if (recorder != null) recorder.stop();
        if (connection != null) connection.close();
    }

    /**
     * Never cancels and ignores progress reports.
     */
    private static ProgressCallback progress() {
        return new ProgressCallback() {
            public boolean isCancelled() {
                return false;
            }

            public void onProgress(int progress) {
            }
        };
    }

    private void readTable() throws ProtocolException {
        List<Variable> variables = new ArrayList<>();
        List<Variable> data;
        // Asks for up to 255 entries at a time and advances by however many came back, until null
        // or index 1000; break skips the update, so data.size() is never called on null.
        for (int i = 0; i < 1000; i += data.size()) {
            data = connection.readVariables(i, 255);
            if (data == null) break;
            variables.addAll(data);
        }
        // Hands the collected list to the connection; afterwards getVariables matches the
        // recorder's table, as readsWholeTableInParts checks.
        connection.writeVariables(variables);
    }

    @Test
    public void connectReadsIdentifier() throws Exception {
        // Identifier fields are separated by NUL; index 1 is the type, 5 and 6 the DP and ZD
        // versions.
        String[] info = connect("MacR6-PT", 5000).split("\0");
        assertEquals("MacR6-PT", info[1]);
        assertEquals("DP1.27", info[5]);
        assertEquals("ZD2.28", info[6]);
        assertTrue(info[7].contains("PT"));
        // the address learned from the answer is used from now on
        assertEquals("DP1.27", connection.readParameter("DP Ver").getString());
    }

    @Test
    public void readsWholeTableInParts() throws Exception {
        connect("MacR6", 5000);
        recorder.setPartSize(300);
        readTable();
        VariableList device = recorder.getVariables();
        assertEquals(device.size(), connection.getVariables().size());
        for (int i = 0; i < device.size(); i++)
            assertTrue(device.getVariable(i).isSameAs(connection.getVariables().getVariable(i)));
    }

    @Test
    public void readsAllValuesIntoConfigManager() throws Exception {
        connect("MacR6", 5000);
        recorder.setValue("GM Address", "321");
        recorder.setValue("APN", "internet.example");
        readTable();
        ConfigManager session = new ConfigManager(connection, activity);
        String[] names = {"GM Address", "APN", "DP Ver", "Time Auto Change"};
        // Each name is loaded first, then assignValues fills them all in one call.
        for (String name : names) session.loadParam(name);
        session.assignValues(null, names);
        assertEquals(321, session.getParamRecord("GM Address").getInt());
        assertEquals("internet.example", session.getParamRecord("APN").getString());
        assertEquals("DP1.27", session.getParamRecord("DP Ver").getString());
        assertEquals(0, session.getParamRecord("Time Auto Change").getByte());
    }

    @Test
    public void changedValueReadsBackFromRecorder() throws Exception {
        connect("MacR6-P", 5000);
        readTable();
        EditText field = new EditText(activity);
        field.setId(View.generateViewId());
        field.setText("42");
        // The field is put in the activity so the id given to addParam refers to a view on screen.
        activity.setContentView(field);
        ConfigManager session = new ConfigManager(connection, activity);
        session.addParam("GM Address", field.getId());
        // Writes the field's text to the recorder with the same two strings setParameter takes.
        session.applyRangeFilter(progress(), "USER-000", "0000");
        assertEquals("42", recorder.getValue("GM Address"));
        // Checked both in the recorder's store and read back over the protocol.
        assertEquals(42, connection.readParameter("GM Address").getInt());
    }

    @Test
    public void readOnlyValueIsRefusedByRecorder() throws Exception {
        connect("MacR6", 5000);
        try {
            connection.setParameter("DP Ver", "DP9.99", "USER-000", "0000");
            fail();
        } catch (ProtocolException e) {
            assertEquals(Napisy.lookup(Napisy.ERR_PARAMETERS), e.getMessage());
        }
        // The refused write left the value unchanged.
        assertEquals("DP1.27", recorder.getValue("DP Ver"));
    }

    @Test
    public void setsAndReadsClock() throws Exception {
        connect("MacR4", 5000);
        connection.writeDateTime((byte) 0, (byte) 30, (byte) 12, (byte) 24, (byte) 12, 2026, "USER-000", "0000");
        // Arguments run seconds, minutes, hours, day, month, year: (0, 30, 12, 24, 12, 2026) reads
        // back as 2026-12-24 12:30:0x, with the last digit left open because the clock keeps
        // running.
        assertTrue(connection.readDateTime().startsWith("2026-12-24 12:30:0"));
    }

    @Test
    public void silentRecorderGivesTimeoutMessage() throws Exception {
        connect("MacR6", 500);
        recorder.setSilent(true);
        try {
            connection.readDateTime();
            fail();
        } catch (ProtocolException e) {
            // The message is formatted with the 500 ms given to connect.
            assertEquals(String.format(Napisy.lookup(Napisy.ERR_RESPONSE_TIMEOUT), 500), e.getMessage());
        }
    }

    @Test
    public void corruptedReplyIsRefused() throws Exception {
        connect("MacR6", 5000);
        recorder.corruptNextReply();
        try {
            connection.readDateTime();
            fail();
        } catch (ProtocolException e) {
            assertEquals(Napisy.lookup(Napisy.ERR_CRC), e.getMessage());
        }
    }

    @Test
    public void replyToAnotherRecipientIsRefused() throws Exception {
        connect("MacR6", 5000);
        // Replies carry address 7, which is not the address this transport expects.
        recorder.setReplyAddress(7);
        try {
            connection.readDateTime();
            fail();
        } catch (ProtocolException e) {
            assertEquals(Napisy.lookup(Napisy.ERR_RECIPIENT), e.getMessage());
        }
    }
}
