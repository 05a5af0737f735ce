/*
 * Runs the start-up screen of a Bluetooth device configurator. It scans for a device whose name
 * contains a fixed marker, then connects on a background task. That task reads the device's
 * identifier and checks the reported type against the subclass's family. It then loads or fetches
 * the variable table, reads the chosen parameters and opens the next screen with the parsed
 * details as intent extras. Discovery runs through a broadcast receiver whose finish event starts
 * ConnectTask; the task shares volatile activity fields (statusText, connectionLost) and static
 * fields (deviceType, deviceVariant, deviceSubVariant, the firmware flags) that
 * fieldsForDeviceType later reads to choose a parameter list. A timer animates the status text
 * while work runs, variable tables are cached as serialized files keyed by type and version codes,
 * and subclasses supply the next activity, the expected family and optional keys and index
 * overrides.
 */
package com.renterio.konfiguratorRejestratory;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.renterio.nfcreader.Napisy;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.nfcreader.StreamTransport;
import com.renterio.nfcreader.Variable;
import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.ConfigManager;
import com.renterio.konfigurator.ProgressCallback;
import com.renterio.konfigurator.ToggleControl;
import com.renterio.konfigurator.ViewUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base for the connect screen. It is an OnDismissListener so error dialogs shown with
 * this activity as callback hand control back to onDismiss, and a ToggleControl so tasks and
 * dialogs can call toggle to drop the current attempt and open the device chooser.
 */
public abstract class BluetoothConnectActivity extends Activity implements DialogInterface.OnDismissListener, ToggleControl {

    /**
     * Request code for the system prompt that enables Bluetooth; onActivityResult acts on results
     * only when this code comes back.
     */
    protected final static int statusCodeTwo = 2;

    /**
     * Timer task behind the status animation; the timer runs it on its own thread, so each tick
     * posts its work to the UI thread before touching the TextView.
     */
    protected class AnimationTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Reads the shared statusText on every tick, so a new stage message written by
                    // ConnectTask or startDiscovery appears on the next tick without restarting
                    // the timer.
                    String statusText = BluetoothConnectActivity.this.statusText;
                    // Appends animationStep dots and then pads with spaces to four characters in
                    // total, keeping the text width steady: step 0 gives four spaces, step 2 gives
                    // two dots and two spaces, step 3 gives three dots and one space.
                    for (int i = 0; i < animationStep; ++i)
                        statusText += ".";
                    for (int i = 0; i < 4 - animationStep; ++i)
                        statusText += " ";
                    // Advances the step and wraps it with modulo 4, so the cycle runs 0, 1, 2, 3,
                    // 0 at one step per tick.
                    ++animationStep;
                    animationStep %= 4;
                    ((TextView)findViewById(R.id.txtVWyszukuje)).setText(statusText);
                }

            });
        }

    }

    /**
     * Background connect sequence: doInBackground connects, reads the identifier, loads the
     * variable table and reads the parameters, while onPostExecute reports the result through
     * finishConnect. The volatile running flag is checked before each stage, so stopRunning lets
     * the current blocking call finish and skips the stages after it.
     */
    public class ConnectTask extends AsyncTask<Void, Object, Void> implements ToggleControl, ProgressCallback {

        /**
         * Set to true only on the last line of the try block in doInBackground, after every stage
         * has run or been skipped.
         */
        private boolean succeeded;
        /**
         * Parameter read with the subclass's secondary key; its string is the header passed to
         * getHeaderOffset and to fieldsForDeviceType when the value list is chosen.
         */
        Parameter connection;
        private Exception error;
        /**
         * Volatile because stopRunning and isOn write it from the UI thread while doInBackground
         * reads it on the worker thread.
         */
        private volatile boolean running;
        private String statusMessage;
        /**
         * Stays -1 until the selected variable names have been loaded, so progress text shown
         * before that has -1 as its total.
         */
        private int totalSteps;
        /**
         * Result of getHeaderOffset on the header; the base method returns 0, so the -1 check
         * later in doInBackground only fires when a subclass returns -1.
         */
        int lastVersion;

        public ConnectTask() {
            succeeded = false;
            running = true;
            statusMessage = null;
            totalSteps = -1;
            lastVersion = -1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Raw table resource handed to the transport; the finally block closes it whether the
            // sequence succeeds or fails.
            InputStream dpTable = null;
            try {
                // Stops any scan still running so the adapter is not scanning while the socket
                // connects.
                if (bluetoothAdapter.isDiscovering())
                    bluetoothAdapter.cancelDiscovery();
                // Written here and read by AnimationTask, so the user sees the connecting message
                // on the next tick.
                statusText = getString(R.string.nawiazuje_pol);
                // Each later stage repeats this running check, so a stop requested during one
                // stage skips all the stages after it.
                if (running)
                    DialogHelper.connectSocket();
                if (running)
                    dpTable = getApplicationContext().getResources().openRawResource(R.raw.tab_dp);
                else
                    dpTable = null;
                if (running) {
                    Thread.sleep(1000);
                    // Builds the transport over the socket's streams together with the table
                    // resource and stores it in DialogHelper, where the assist service,
                    // prepareReconnect and the exit paths reach the same instance.
                    DialogHelper.gm2Connection = new StreamTransport(
                            0,
                            DialogHelper.bluetoothSocket.getInputStream(),
                            DialogHelper.bluetoothSocket.getOutputStream(),
                            5000, dpTable);
                    DialogHelper.gm2Connection.setUnitsInKpa(DialogHelper.unitsInKpa);
                    // Gives the transport a back reference to this activity.
                    DialogHelper.gm2Connection.activity = BluetoothConnectActivity.this;
                    // Static session over the new transport; later stages use it for loadParam and
                    // assignValues, and it stays set after this screen finishes.
                    deviceSession = new ConfigManager(DialogHelper.gm2Connection, BluetoothConnectActivity.this);
                }
                // Used as the label in onProgress, which the parameter read reports through.
                statusMessage = getString(R.string.pobieram_dane);
                String response = "";
                boolean wait = true;
                // Retries the identifier read until it succeeds or the task is stopped. While
                // connectionLost is set by an error dialog, the inner loop polls every 100 ms
                // until onDismiss clears the flag when the user closes the dialog.
                while (running && wait) {
                    while (connectionLost)
                        Thread.sleep(100);
                    try {
                        response = DialogHelper.gm2Connection.readDeviceIdentifier();
                        wait = false;
                    } catch (Exception ex) {
                        String message = ex.getMessage();
                        // Only failures whose message contains sensorTitle or "Try again" are
                        // retried; any other exception is rethrown to the outer catch and becomes
                        // the task error.
                        if (message.indexOf(sensorTitle) == -1 && message.indexOf("Try again") == -1)
                            throw ex;
                        // Set before the dialog is shown, so on the next pass the loop waits for
                        // the user's dismissal before trying again.
                        connectionLost = true;
                        DialogHelper.showErrorMessageWithCallback(
                                getString(R.string.sprawdz_glowice_brakurz) + "\n" +
                                getString(R.string.sprawdz_glowice),
                                BluetoothConnectActivity.this, null);
                    }
                }
                if (running) {
                    // Copied into a final local because the Runnable must capture an effectively
                    // final value.
                    final String idText = response;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Response fields are separated by NUL characters; each one is shown
                            // on its own line in the ID text view.
                            ViewUtils.findTextView(R.id.txtVID, BluetoothConnectActivity.this)
                                    .setText(String.format(getString(R.string.id_znal_urz), idText.replaceAll("\0", "\n")));
                        }

                    });

                    // A subclass returning -1 from getDeviceNameIndex skips the type check and all
                    // field parsing below.
                    if (getDeviceNameIndex() != -1) {
                        String deviceFamily = getDeviceFamily();
                        // With the default indices, field 1 is the type, 2 the version, 3 the
                        // firmware string, 5 and 6 the two version codes, and 7 the
                        // comma-separated device info.
                        String[] info = response.split("\0");
                        String detectedType = info[getDeviceNameIndex()];
                        // When the type field contains this marker and a dash, the text before the
                        // first dash becomes the type and the text after it becomes lfVariant; for
                        // example "A-B" gives type "A" and lfVariant "B". Text after a second dash
                        // is dropped.
                        if (detectedType.contains("MacR6LF")){
                            String[] macR6LFName = detectedType.split("-");
                            if (macR6LFName != null && macR6LFName.length >= 2){
                                detectedType = macR6LFName[0];
                                lfVariant = macR6LFName[1];
                            }
                        }

                        // The check uses contains, so the detected type only needs to be a
                        // substring of the family string; a family string listing several types
                        // accepts any of them.
                        if (!deviceFamily.contains(detectedType))
                            throw new ProtocolException(String.format(getString(R.string.niepraw_typ_urz), deviceFamily, detectedType));
                        deviceType = detectedType;
                        // The variant comes from the field after the last ZD-style field; see
                        // detectDeviceType.
                        deviceVariant = detectDeviceType(info);
                        // The firmware field is optional. When it is missing, the static flags
                        // keep whatever values an earlier connection in the same process left.
                        if (info.length > getFirmwareIndex()) {
                            deviceVersionString = info[getFirmwareIndex()];
                            wv10Flag = BluetoothConnectActivity.this.isVersionAtLeast10(deviceVersionString);
                            z0vMaxFlag = BluetoothConnectActivity.this.isH2Firmware(deviceVersionString);
                        }
                        // Created here and filled with extras below; finishConnect adds the mode
                        // and starts it only on success.
                        launchIntent = new Intent(BluetoothConnectActivity.this, getNextActivityClass());
                        // Both codes stay 0 when their fields are missing from the response.
                        float dp = 0, zd = 0;
                        if (info.length > getLeakageIndex()){
                            dpCode = info[getLeakageIndex()];
                            dp = parseDeviceVersion(info[getLeakageIndex()]);
                        }
                        if (info.length > getFlowIndex()){
                            zdCode = info[getFlowIndex()];
                            zd = parseDeviceVersion(info[getFlowIndex()]);
                        }
                        if (info.length > getDeviceInfoIndex()){
                            String deviceInfo = info[getDeviceInfoIndex()];

                            // The device info field is comma-separated; the four helpers each
                            // derive one extra from it, and the V2 flag is also kept statically
                            // for fieldsForDeviceType.
                            String deviceInfoGasConnString = extractDeviceId(deviceInfo);
                            launchIntent.putExtra(deviceInfoGasConnKey, deviceInfoGasConnString);


                            String deviceInfoOcString = extractOcFlag(deviceInfo);
                            launchIntent.putExtra(deviceInfoOcKey, deviceInfoOcString);


                            String deviceInfoPString = extractPlatform(deviceInfo);
                            launchIntent.putExtra(deviceInfoPKey, deviceInfoPString);

                            deviceSubVariant = extractV2Flag(deviceInfo);
                            launchIntent.putExtra(deviceInfoV2Key, deviceSubVariant);

                        }
                        // Unlike the fields above, this one is read without a length check; a
                        // response shorter than three fields throws here, and the exception
                        // becomes the task error.
                        launchIntent.putExtra(versionKey, info[getVersionIndex()]);
                        launchIntent.putExtra(headerExtraKey, windowTitle);
                        launchIntent.putExtra(typeUrzKey, detectedType);
                        launchIntent.putExtra(dpVersionKey, dp);
                        launchIntent.putExtra(zdVersionKey, zd);
                        launchIntent.putExtra(versionWv10Key, wv10Flag);
                        launchIntent.putExtra(versionZ0vMaxKey, z0vMaxFlag);
                    }
                    // The whole raw response, NUL separators included, goes to the next screen.
                    launchIntent.putExtra(idKey, response);

                }
                if (running) {
                    statusText = getString(R.string.pobieran_struktury);
                    // Subclasses that return null skip the table load, the header read and the
                    // progress setup.
                    String secondaryKey = getSecondaryKey();
                    if (secondaryKey != null) {
                        // Tries the cached table for this type and code pair first and reads from
                        // the device only when the cache cannot be loaded.
                        if (!loadCachedVariables(deviceType, dpCode, zdCode)) {
                            List<Variable> variables = new ArrayList<>();
                            List<Variable> data;
                            // Reads the table in pages of up to 255 entries starting at index i,
                            // which advances by the number received. Pages of 255, 255 and 100
                            // move i through 0, 255, 510 and 610. Reading stops when the transport
                            // returns null or i reaches 1000.
                            for (int i = 0; i < 1000; i += data.size()) {
                                data = DialogHelper.gm2Connection.readVariables(i, 255);
                                if (data == null) break;
                                for (int j = 0; j < data.size(); j++) {
                                    variables.add(data.get(j));
                                }
                            }

                            // Installs the collected list on the transport before caching it, so
                            // the session works even if the save fails.
                            DialogHelper.gm2Connection.writeVariables(variables);
                            // A failed save deletes whatever partial file was written, so
                            // loadCachedVariables finds no file next time and reads from the
                            // device again.
                            if(!saveCachedVariables(deviceType, dpCode, zdCode)) deleteCachedVariables(deviceType, dpCode, zdCode);

                        }

                        // Any failure while reading the header stops the task, deletes this key's
                        // cache file so the next attempt fetches the table afresh, and replaces
                        // the cause with a fixed message.
                        try {
                            connection = DialogHelper.gm2Connection.readParameter(secondaryKey);
                            lastVersion = getHeaderOffset(connection.getString());
                        } catch (Exception ex) {
                            running = false;
                            succeeded = false;
                            deleteCachedVariables(deviceType, dpCode, zdCode);
                            throw new ProtocolException(getString(R.string.blad_odczytu_wersji_tab_DP));
                        }
                        // Loads every name from the table into the session. Only the last
                        // loadParam result is kept, and one is added to it for the progress total:
                        // if the last call returns 24, totalSteps is 25.
                        String[] varnames = getSelectedNames();
                        if (varnames != null) {
                            int index = 0;
                            for (String name : varnames) {
                                index = deviceSession.loadParam(name);
                            }
                            totalSteps = index + 1;
                        }
                        // Shows the first progress text, for example "label (1/25)".
                        onProgress(0);

                        // When getHeaderOffset returns -1, the task stops before the value read
                        // and shows a message. succeeded still becomes true, so finishConnect sees
                        // a stopped task and opens the chooser.
                        if (lastVersion == -1) {
                            running = false;
                            DialogHelper.showErrorMessageWithCallback(getString(R.string.starsza_wersja_dp_w_urz),
                                    BluetoothConnectActivity.this, null);
                        }
                    }
                }
                // Same retry pattern as the identifier read, polling every 50 ms. The dialog gets
                // this task as its ToggleControl.
                wait = true;
                while (running && wait) {
                    while (connectionLost)
                        Thread.sleep(50);
                    try {
                        // Picks the value list from the header and the static type fields set
                        // above; see fieldsForDeviceType.
                        String[] varNames = fieldsForDeviceType(connection.getString());
                        // Passes this task as the progress callback, so each onProgress call
                        // rewrites the status line.
                        deviceSession.assignValues(this, varNames);
                        wait = false;
                    } catch (Exception ex) {
                        String message = ex.getMessage();
                        if (message.indexOf(sensorTitle) == -1 && message.indexOf("Try again") == -1)
                            throw ex;
                        connectionLost = true;
                        DialogHelper.showErrorDialogWithCallback(ex, BluetoothConnectActivity.this, this);
                    }
                }
                // Reached even when running was cleared along the way; finishConnect therefore
                // checks isStopped before starting the next screen.
                succeeded = true;
            } catch (Exception ex) {
                // Stored rather than shown, because dialogs must be opened on the UI thread in
                // onPostExecute.
                error = ex;
            } finally {
                try {
                    if (dpTable != null)
                        dpTable.close();
                    // The socket is closed only after a stop or a failure; a successful run leaves
                    // it open for the next screen and the assist service.
                    if (!running || error != null)
                        if (DialogHelper.bluetoothSocket != null)
                            DialogHelper.bluetoothSocket.close();
                } catch(Exception ex) {
                    // A failure while closing replaces any earlier error, so that is the one the
                    // user sees.
                    error = ex;
                }
            }
            return null;
        }

        /**
         * Empty hook that subclasses may override; nothing in this class calls it.
         */
        protected void onMessage(String message) {
        }

        @Override
        public void onProgress(int progress) {
            // Formats the label with one-based progress over the total: label "Reading", progress
            // 4 and totalSteps 25 give "Reading (5/25)".
            statusText = String.format("%1$s (%2$d/%3$d)", statusMessage, progress + 1, totalSteps);
        }

        /**
         * Decides the next step on the UI thread. On success with the task still running, it binds
         * the assist service and opens the next screen in standard mode with request code 1. On
         * success after a stop, it opens the chooser. On failure it shows the error with this task
         * as callback; otherwise it restarts discovery.
         */
        protected void finishConnect(Void result) {
            if (succeeded) {
                stopAnimation();
                if (isStopped())
                    toggle();
                else {
                    bindAssistService();
                    launchIntent.putExtra(modeKey, "standard");
                    startActivityForResult(launchIntent, 1);
                }
            } else if (error != null)
                DialogHelper.showErrorDialogWithCallback(error, BluetoothConnectActivity.this, this);
            else if (error == null)
                startDiscovery();
            try {
                finalize();
            } catch(Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Asking for the state also stops the task, so the answer is always true after the call.
         */
        @Override
        public boolean isOn() {
            stopRunning();
            return isStopped();
        }

        /**
         * Strings shorter than five characters give 0. Otherwise the first two characters are
         * dropped and the rest is parsed as a float, so "DP1.27" gives 1.27 and "DP1.2" gives 1.2.
         * Any parse failure also gives 0.
         */
        float parseDeviceVersion(String s) {
            try {
                return s.length() < 5 ? 0f : Float.parseFloat(s.substring(2));
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                return 0f;
            }
        }

        @Override
        public void toggle() {
            // Delegates to the activity, which cancels the work and shows the device chooser.
            BluetoothConnectActivity.this.toggle();
        }


        /**
         * Finds the last field that is "ZD" followed by digits, a dot and digits, then reads the
         * field after it. For ["x", "ZD2.10", "OC,PT"] the result is "PT". If no field matches,
         * the index stays 0 and field 1 is examined. "PT" and "PP" are checked before "P" because
         * both contain it.
         */
        protected String detectDeviceType(String[] responseParts) {
            int index = 0;
            for (int i = 0; i < responseParts.length; i++) {
                if (responseParts[i].matches("ZD\\d+\\.\\d+")) index = i;
            }
            index++;
            if (responseParts.length > index) {
                String versionString = responseParts[index];

                if (versionString.contains("PT")) {
                    return "PT";
                } else if (versionString.contains("PP")) {
                    return "PP";
                } else if (versionString.contains("P")) {
                    return "P";
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }


        /**
         * Returns the text before the first comma, the whole string when there is no comma, and ""
         * for null or empty input; "12,OC" gives "12".
         */
        protected String extractDeviceId(String input){
            String returnValue = "";
                if (input != null && input.length() > 0){
                    String[] splittedValue = input.split(",");
                    returnValue = splittedValue[0];
                }
            return returnValue;
        }

        /**
         * True once stopRunning or isOn has cleared the flag.
         */
        public boolean isStopped() {
            return !running;
        }

        /**
         * "OC" when that text appears anywhere in the device info field, otherwise "".
         */
        protected String extractOcFlag(String input){
            String returnValue = "";
            if (input != null && input.length() > 0 && input.contains("OC")){
                returnValue = "OC";
            }
            return returnValue;
        }

        /**
         * Only clears the flag; a blocking read in progress is not interrupted, and the task ends
         * at its next check.
         */
        public void stopRunning() {
            running = false;
        }

        /**
         * Same order as detectDeviceType, so "PT" and "PP" win over a bare "P"; "" when none
         * appears.
         */
        protected String extractPlatform(String input){
            String returnValue = "";
            if (input != null && input.length() > 0) {
                if (input.contains("PT")) {
                    returnValue = "PT";
                } else if (input.contains("PP")) {
                    returnValue = "PP";
                } else if (input.contains("P")) {
                    returnValue = "P";
                }
            }
            return returnValue;

        }

        /**
         * "V2" when that text appears anywhere in the input, otherwise "".
         */
        protected String extractV2Flag(String input){
            String returnValue = "";
            if (input != null && input.length() > 0 && input.contains("V2")){
                returnValue = "V2";
            }
            return returnValue;
        }

        /**
         * Opens the device chooser through toggle before the base handling runs.
         */
        @Override
        protected void onCancelled() {
            toggle();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            finishConnect(result);
        }

    }

    /**
     * Stops the animation and flags the current task to stop, then drops the reference. The old
     * task keeps running until its next running check.
     */
    protected void cancelTasks() {
        stopAnimation();
        if (connectTask != null) {
            connectTask.stopRunning();
            connectTask = null;
        }
    }

    /**
     * Splits on underscores, takes the second-to-last part, splits it on dots and parses the last
     * piece as a number. "H2.1.0_S001.04_V1307" gives "S001.04", then "04", which is 4 and below
     * 10, so false; "A_B.12_C" gives 12, so true. A single part or one without a dot gives false,
     * and a non-numeric piece throws NumberFormatException, which becomes the task error.
     */
    protected boolean isVersionAtLeast10(String versionString){
        String[] parsedVersion = versionString.split("\\_");
        boolean result = false;
        if  (parsedVersion.length > 1){
            String[] versionPart = parsedVersion[parsedVersion.length - 2].split("\\.");
            if (versionPart.length > 1){
                int batchNumber = Integer.parseInt(versionPart[versionPart.length - 1]);
                result = (batchNumber >= 10);
            }
        }
        return result;
    }

    /**
     * True only when the string contains firmwareVersionTag as an exact substring; null gives
     * false.
     */
    protected boolean isH2Firmware(String deviceVersionString){
        boolean result = false;
        result = (deviceVersionString != null && deviceVersionString.contains(firmwareVersionTag));
        return result;
    }

    /**
     * Default positions of the fields in the NUL-split identifier; subclasses override these
     * getters when their devices use another layout.
     */
    protected int getVersionIndex(){
        return 2;
    }

    protected int getFirmwareIndex(){
        return 3;
    }

    protected int getFlowIndex(){
        return 6;
    }

    protected int getLeakageIndex(){
        return 5;
    }

    protected int getDeviceInfoIndex(){
        return 7;
    }

    /**
     * The task in flight, or null once cancelTasks has run.
     */
    protected ConnectTask connectTask;

    /**
     * Volatile because the worker thread cancels discovery on it while the UI thread also uses it.
     */
    protected volatile BluetoothAdapter bluetoothAdapter;

    /**
     * Non-null only while the animation runs; stopAnimation cancels it and nulls it.
     */
    protected Timer animationTimer;
    /**
     * Current status message: ConnectTask and startDiscovery write it and AnimationTask reads it.
     */
    protected volatile String statusText;
    /**
     * A new receiver is created on each startDiscovery call; onResume registers it and onPause
     * unregisters it.
     */
    protected volatile BroadcastReceiver discoveryReceiver;
    /**
     * Built by ConnectTask or startDemoMode and reused afterwards, so extras from an earlier run
     * stay in it unless overwritten.
     */
    protected Intent launchIntent;
    /**
     * Set when a retryable read error dialog is shown; both retry loops wait while it is set, and
     * onDismiss or trybOffline clears it.
     */
    private volatile boolean connectionLost;
    /**
     * Set when a found device does not match or a scan ends without a match; onDismiss then clears
     * it and starts a new scan.
     */
    private volatile boolean discoveryFailed;
    /**
     * Current position of the dot animation, from 0 to 3.
     */
    protected byte animationStep;
    protected final byte protocolCode = 4;
    /**
     * A discovered device is accepted when its name contains this text anywhere.
     */
    protected final String deviceName = "OPTOBTEX";
    /**
     * Exact substring that isH2Firmware looks for in the firmware field.
     */
    public final static String firmwareVersionTag = "H2.1.0_S001.04_V1307";
    /**
     * Raw version code fields from the identifier; together with deviceType they form the cache
     * file name.
     */
    public String dpCode = "";
    public String zdCode = "";
    /**
     * Shared session created during connect; it is static, so it outlives this activity.
     */
    public static ConfigManager deviceSession;
    /**
     * These statics are set during connect and read by the static fieldsForDeviceType; they
     * persist across connections within the same process.
     */
    public static String deviceType = "";
    public static String deviceVariant = "";
    public static String deviceSubVariant = "";
    public static String deviceVersionString = "";
    /**
     * Set from the firmware field by isVersionAtLeast10 and isH2Firmware; they select between
     * value lists in fieldsForDeviceType.
     */
    public static boolean wv10Flag = false;
    public static boolean z0vMaxFlag = false;
    /**
     * Text after the dash in a split type field; empty otherwise.
     */
    public String lfVariant = "";

    /**
     * Set when the binding completes; the exit and offline paths stop it if it is non-null.
     */
    private AsystentPolaczenia assistService = null;
    private boolean serviceBound = false;
    /**
     * App name plus the package version, used as the activity title and passed to the next screen
     * as the header extra.
     */
    String windowTitle = "";


    public float scaleLow = 0, scaleHigh = 0;

    /**
     * Parameter names grouped into lists by fieldsForDeviceType for assignValues. Several
     * constants hold identical text (pbKey and pbAltKey, pinKey and pinAltKey, telNumKey and
     * telNumAltKey), so either one names the same parameter.
     */
    public final static String factoryNumberKey = "Numer fabryczny";
    public final static String dateTimeKey = "data/godzina";
    public final static String programVersionKey = "Wersja programu";
    public final static String vmKey = "Vm";
    public final static String wiKey = "WI";
    public final static String gmAddressKey = "Adres GM";
    public final static String drKey = "DR";
    public final static String pbKey = "PB";
    public final static String pinKey = "PIN";
    public final static String tctKey = "TCT";
    public final static String tchKey = "TCH";
    public final static String tcdKey = "TCD";
    public final static String dataLoggingReadKey = "Data Logging Read";
    public final static String pbAltKey = "PB";
    public final static String acl1Key = "ACL1";
    public final static String serviceMenuKey = "Serv Menu";
    public final static String telNumKey = "Tel Num";
    public final static String pulseInputsStatusKey = "Pulse Inputs Status";
    public final static String updateApnKey = "Update APN";
    public final static String longitudeKey = "Longitude";
    public final static String latitudeKey = "Latitude";
    public final static String gasmeterSerialKey = "Gasmeter S/N";
    public final static String leakageThresholdKey = "Leakage Threshold";
    public final static String qMinKey = "Q Min";
    public final static String qMaxKey = "Q Max";
    public final static String pwMinKey = "Pw Min";
    public final static String pwMaxKey = "Pw Max";
    public final static String alarmCfgKey = "Alarm Cfg";
    public final static String modemAlarmCfgKey = "Modem Alarm Cfg";
    public final static String telNumAltKey = "Tel Num";
    public final static String registrationReportHoursKey = "Registration Report Hours";
    public final static String flowmeterOnOffKey = "Flowmeter On/Off";
    public final static String limitOcKey = "Limit OC";
    public final static String gmAddressAltKey = "GM Address";
    public final static String pawMinKey = "Paw Min";
    public final static String pawMaxKey = "Paw Max";
    public final static String batteryLevelKey = "Battery Lvl";
    public final static String csqKey = "CSQ";
    public final static String azcKey = "AZC";
    public final static String loc1Key = "LOC1";
    public final static String gmPassKey = "GM Pass";
    public final static String gmPass000Key = "GM Pass 000";
    public final static String gmPass001Key = "GM Pass 001";
    public final static String serialNumberKey = "Serial Number";
    public final static String dateTimeAltKey = "Date/Time";
    public final static String programVerKey = "Program Ver";
    public final static String vKey = "V";
    public final static String impLfKey = "imp LF";
    public final static String watermeterSerialKey = "Watermeter S/N";
    public final static String watermeterOverlaySerialKey = "Watermeter Overlay S/N";
    public final static String v2Key = "V2";
    public final static String impLf2Key = "imp LF2";
    public final static String watermeter2SerialKey = "Watermeter 2 S/N";
    public final static String watermeter2OverlaySerialKey = "Watermeter 2 Overlay S/N";
    public final static String pinAltKey = "PIN";
    public final static String hsKey = "Hs";
    public final static String registrationPeriodKey = "Registration period";
    public final static String apnKey = "APN";
    public final static String ntpServerKey = "NTP Server";
    public final static String dataServerAddressKey = "Data Server Address";
    public final static String scheduleTypeKey = "Schedule Type";
    public final static String reportHourKey = "Report Hour";
    public final static String reportDayKey = "Report Day";
    public final static String timeAutoChangeKey = "Time Auto Change";
    public final static String reportRepeatCycleKey = "Report Repeat Cycle";
    public final static String reportRepeatNumberKey = "Report Repeat Number";
    public final static String reportMinuteKey = "Report Minute";
    public final static String reportDelayKey = "Report Delay";
    public final static String stationIdNumberKey = "Station ID Number";
    public final static String fenosaSmsHeaderKey = "Fenosa SMS Header";
    public final static String fScheduleMinuteKey = "F Schedule Minute";
    public final static String fScheduleHourKey = "F Schedule Hour";
    public final static String fSchedulePeriodKey = "F Schedule Period";
    public final static String fStationIdKey = "F Station ID";
    public final static String fSmsHeaderKey = "F SMS Header";
    public final static String updateScheduleTypeKey = "Update Schedule Type";
    public final static String sSchedule0Key = "S Schedule 0";
    public final static String sSchedule1Key = "S Schedule 1";
    public final static String sSchedule2Key = "S Schedule 2";
    public final static String sSchedule3Key = "S Schedule 3";
    public final static String sSchedule4Key = "S Schedule 4";
    public final static String sSchedule5Key = "S Schedule 5";
    public final static String sSchedule6Key = "S Schedule 6";
    public final static String sSchedule7Key = "S Schedule 7";
    public final static String sSsnKey = "S SSN";
    public final static String erasingKey = "Erasing";
    public final static String sReportHourKey = "S Report Hour";
    public final static String sReportDayKey = "S Report Day";
    public final static String modemTempKey = "Modem Temp.";
    public final static String sReportHourTypeKey = "S Report Hour Type";
    public final static String updatePathKey = "Update Path";
    public final static String ftpAddressKey = "FTP Address";
    public final static String ftpUserKey = "FTP User";
    public final static String ftpPassKey = "FTP Pass";
    public final static String accStateKey = "Acc State";
    public final static String installKeyKey = "Install Key";
    public final static String smsReportTimerKey = "S Sms Report Timer";
    public final static String pMinKey = "P Min";
    public final static String pMaxKey = "P Max";
    public final static String v1MaxKey = "V1 max";
    public final static String v2MaxKey = "V2 max";
    public final static float scaleFactor = 16.36f;
    public final static String pMaxWarningKey = "P Max Warning";
    public final static String pMinWarningKey = "P Min Warning";
    public final static String pMaxAlarmKey = "P Max Alarm";
    public final static String pMinAlarmKey = "P Min Alarm";
    public final static String pOffsetKey = "P offset st.";
    public final static String p1MaxWarningKey = "P1 Max Warning";
    public final static String p1MinWarningKey = "P1 Min Warning";
    public final static String p1MaxAlarmKey = "P1 Max Alarm";
    public final static String p1MinAlarmKey = "P1 Min Alarm";
    public final static String p2MaxWarningKey = "P2 Max Warning";
    public final static String p2MinWarningKey = "P2 Min Warning";
    public final static String p2MaxAlarmKey = "P2 Max Alarm";
    public final static String p2MinAlarmKey = "P2 Min Alarm";

    /**
     * Keys of the intent extras read by the next screen.
     */
    public final static String idKey = "ID";
    public final static String typeUrzKey = "TYP_URZ";
    public final static String versionKey = "";
    public final static int codeZero = 0;
    public final static String headerExtraKey = "com.example.konfigurator.NAGLOWEK";
    public final static String modeKey = "MODE";
    public final static int codeFour = 4;
    public static final String dpVersionKey = "DP_VERSION";
    public static final String zdVersionKey = "ZD_VERSION";
    public static final String deviceInfoGasConnKey = "DEVICE_INFO_GAS_CONN";
    public static final String deviceInfoOcKey = "DEVICE_INFO_OC";
    public static final String deviceInfoPKey = "DEVICE_INFO_P";
    public static final String deviceInfoV2Key = "DEVICE_INFO_V2";
    public static final String versionWv10Key = "VERSION_WV10";
    public static final String versionZ0vMaxKey = "VERSION_Z0VMAX";

    /**
     * Hook that turns the header into an offset; the base returns 0, and a subclass that returns
     * -1 makes the task stop before reading values.
     */
    protected int getHeaderOffset(String version) {
        return 0;
    }

    /**
     * Once bound, gets the service from the binder and starts it on the shared transport, so
     * DialogHelper.gm2Connection must be set before binding; bindAssistService is called only
     * after a successful connect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AsystentPolaczenia.AsystentBinder assistBinder = (AsystentPolaczenia.AsystentBinder)service;
            assistService = assistBinder.getService();
            serviceBound = true;
            System.out.println("ocConnectedServ");
            assistService.start(DialogHelper.gm2Connection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the flag; the service reference is kept, so the exit paths can still
            // call stop on it.
            serviceBound = false;
        }

    };


    /**
     * Asked for in onCreate, one permission at a time for those not yet granted.
     */
    String[] requiredPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH
    };



    /**
     * Sets the searching message, starts the animation, builds a fresh receiver and starts the
     * adapter scan. A match found during the scan is acted on only when the finished event
     * arrives.
     */
    protected void startDiscovery() {
        statusText = getString(R.string.wyszukuje_urz);

        startAnimation();

         discoveryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Any found device whose name lacks the marker sets discoveryFailed, so
                        // even one unrelated nearby device makes a later dialog dismissal restart
                        // the scan.
                        if (device != null && device.getName() != null && device.getName().indexOf(deviceName) != -1)
                            DialogHelper.bluetoothDevice = device;
                        else
                            discoveryFailed = true;
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                        // The chosen device lives in static DialogHelper state and is cleared only
                        // by the exit and offline paths. A device kept from an earlier scan
                        // therefore counts as found here.
                        if (DialogHelper.bluetoothDevice == null) {
                            discoveryFailed = true;
                            DialogHelper.showConnectPromptWithCallback(
                                    getString(R.string.sprawdz_glowice_brakgl),
                                    BluetoothConnectActivity.this, null
                                );
                        } else
                            startConnectTask();
                    }
                }
            }
        };
        bluetoothAdapter.startDiscovery();

    }

    /**
     * Position of the type field in the identifier; returning -1 turns off type checking and field
     * parsing.
     */
    protected int getDeviceNameIndex() {
        return 1;
    }

    protected abstract Class<?> getNextActivityClass();

    protected abstract String getDeviceTypePrefix();

    /**
     * String the detected type must be contained in; see the check in doInBackground.
     */
    protected abstract String getDeviceFamily();

    /**
     * Name of the parameter whose value is the header; the null default skips the table and header
     * stage.
     */
    protected String getSecondaryKey() {
        return null;
    }

    protected String getTertiaryKey() {
        return null;
    }

    protected abstract InputStream openDataStream(String type);

    /**
     * A new timer on each call; the first tick is immediate and later ticks come every 500 ms
     * until stopAnimation.
     */
    protected void startAnimation() {
        animationTimer = new Timer();
        animationTimer.schedule(new AnimationTask(), 0L, 500L);
    }

    /**
     * Static twin of parseDeviceVersion, so the static fieldsForDeviceType can use it: "DP2.28"
     * gives 2.28, and strings under five characters give 0.
     */
    static float parseVersion(String s) {
        try {
            return s.length() < 5 ? 0f : Float.parseFloat(s.substring(2));
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            return 0f;
        }
    }

    /**
     * Opens the next screen without a device: empty ID, mode "demo", the given type and the window
     * title. A launchIntent kept from an earlier connection is reused, so its other extras are
     * still present.
     */
    public void startDemoMode(String typ) {
        deviceType = typ;
        if (launchIntent == null)
            launchIntent = new Intent(BluetoothConnectActivity.this, getNextActivityClass());
        launchIntent.putExtra(typeUrzKey, deviceType);
        launchIntent.putExtra(idKey, "");
        launchIntent.putExtra(modeKey, "demo");
        launchIntent.putExtra(headerExtraKey, windowTitle);
        startActivityForResult(launchIntent, 1);
    }

    /**
     * Result code 1 comes from the next screen and exits only when its "WYJDZ" extra is true. Any
     * other result code is handled only for the Bluetooth enable request: OK starts discovery,
     * cancel exits the app, and anything else is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (!data.getBooleanExtra("WYJDZ", false))
                return;
        } else {
            if (requestCode != statusCodeTwo)
                return;
            if (resultCode == RESULT_OK) {
                startDiscovery();
                return;
            }
            if (resultCode != RESULT_CANCELED)
                return;
        }

        wyjdzZProgramu(null);
    }


    /**
     * Sets up the layout, fonts, title and dialog defaults, derives the message fragment used by
     * the retry loops, then asks for permissions and starts Bluetooth; a failure there is shown in
     * an error dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekran_powit);
        setupFonts();


        String versionString = "";
        try {
            // If the version lookup fails, the name stays empty and the title ends with " v. ".
            versionString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {}
        windowTitle = getString(R.string.app_name) + " v. " + versionString;

        setTitle(windowTitle);

        DialogHelper.dialogBlocked = false;
        DialogHelper.buttonLabel = getString(R.string.alert_OK);
        // Keeps characters 1 to 19 of the library's timeout message; the retry loops treat any
        // exception whose message contains this fragment as retryable.
        sensorTitle = Napisy.lookup(Napisy.ERR_RESPONSE_TIMEOUT).substring(1, 20);

        // The array alternates a fragment of a library error message with a resource string, in
        // two pairs.
        DialogHelper.setLookupTable(
                new String[] {
                        sensorTitle, getString(R.string.sprawdz_glowice),
                        Napisy.lookup(Napisy.ERR_CONNECTION_BROKEN).substring(1, 15), getString(R.string.stracono_polaczenie)
                }
        );


        // kPa units are on only in debuggable builds.
        DialogHelper.unitsInKpa = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? true : false;

        try {
            // Permission requests are asynchronous, so initBluetooth runs at once without waiting
            // for the user's answer.
            requestPermissions(this, requiredPermissions);
            initBluetooth();
        } catch (Exception ex) {
            DialogHelper.showErrorDialog(ex, this, 1);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ekran_powit, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Three cases follow. After a retryable read error it only clears connectionLost, letting the
     * waiting retry loop go on. After a failed scan it clears the flag and starts a new scan
     * unless one is already running. Any other dismissal exits the app.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {
        if (connectionLost)
            connectionLost = false;
        else if (discoveryFailed) {
            discoveryFailed = false;
            if (bluetoothAdapter != null && !bluetoothAdapter.isDiscovering())
                bluetoothAdapter.startDiscovery();
        } else
            wyjdzZProgramu(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a collection on top of the base handling.
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only a receiver that exists.
        if (discoveryReceiver != null)
            unregisterReceiver(discoveryReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for found devices and for the end of the scan, the two events the discovery
        // receiver handles.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds the assist service when the screen stops, but only if the binding completed.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Safe to call repeatedly; it does nothing when no timer is running.
     */
    protected void stopAnimation() {
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
    }

    /**
     * A new task each time, because an AsyncTask instance runs only once.
     */
    protected void startConnectTask() {
        connectTask = new ConnectTask();
        connectTask.execute((Void[])null);
    }

    /**
     * Writes the transport's current variables to a file named type_dp_zd, for example
     * "T_DP1.27_ZD2.10", one serialized object per variable. It returns false on any IOException,
     * and the caller then deletes the file.
     */
    private boolean saveCachedVariables(String versionGas, String versionDp, String versionEmp) {
        String listKey = versionGas + "_" + versionDp + "_" + versionEmp;
        File dir = new File(getFilesDir() + "/PlumApkMacR6");
        // mkdir creates only this one level, inside the app's files directory.
        if (!dir.exists()) dir.mkdir();
        String listDir = dir.toString() + "/" + listKey;
        try
        {
            FileOutputStream fileOut = new FileOutputStream(listDir);
            BufferedOutputStream bot =  new BufferedOutputStream(fileOut);
            ObjectOutputStream out = new ObjectOutputStream(bot);
            try {
                for (int i = 0; i < DialogHelper.gm2Connection.getVariables().size(); i++) {
                    out.writeObject(DialogHelper.gm2Connection.getVariables().getVariables().get(i));
                }
            } finally {
                // Closing the object stream also closes the buffered and file streams under it.
                out.close();
            }
            return true;
        } catch(IOException i)
        {
            return false;
        }

    }

    /**
     * Returns false when no file exists for the key or when reading fails in any way, including a
     * failed cast or class lookup, and the caller then reads from the device. A file that holds a
     * stream header but no objects returns true with nothing installed.
     */
    private boolean loadCachedVariables(String versionGas, String versionDp, String versionEmp) {
        String listKey = versionGas + "_" + versionDp + "_" + versionEmp;
        File dir = new File(getFilesDir() + "/PlumApkMacR6");
        String listDir = dir.toString() + "/" + listKey;
        if (!hasDeviceListFile(listKey)) return false;
        try
        {
            FileInputStream fileIn = new FileInputStream(listDir);
            BufferedInputStream bit = new BufferedInputStream(fileIn);
            ObjectInputStream in = new ObjectInputStream(bit);
            Variable tmpVar;
            List<Variable> variables = new ArrayList<>();
            try{
                // reads at most 1000 objects, stopping at the end of the file
                int timeout = 1000;
                // The counter is decremented before each read, so at most 1000 objects are read;
                // an EOFException ends the loop early.
                do {
                        --timeout;
                    try {
                            tmpVar = (Variable) in.readObject();
                            variables.add(tmpVar);
                        } catch (EOFException eof) {
                            break;
                        }
                } while (timeout > 0);
                // The list is installed only when at least one variable was read.
                if (variables.size() > 0) DialogHelper.gm2Connection.writeVariables(variables);

            } finally {
                in.close();
            }
        }catch (Exception i)
        {
            return false;
        }
        return true;
    }

    /**
     * Removes the cache file for the key if it exists; the result of delete is ignored.
     */
    private void deleteCachedVariables(String versionGas, String versionDp, String versionEmp) {
        String listKey = versionGas + "_" + versionDp + "_" + versionEmp;
        File dir = new File(getFilesDir() + "/PlumApkMacR6/");
        String listDir = dir.toString() + "/" + listKey;
        File listFile = new File(listDir);
        try {
            if (listFile.exists()) {
                listFile.delete();
            }
        }catch (Exception i) {
            return;
        }
    }

    /**
     * False when either the cache directory or the file is missing.
     */
    private boolean hasDeviceListFile (String listKeyPart) {
        File dir = new File(getFilesDir() + "/PlumApkMacR6/");
        if (!dir.exists()) return false;
        String listDir = dir.toString() + "/" + listKeyPart;
        File listFile = new File(listDir);
        return listFile.exists();

    }

    /**
     * Checks each permission and requests every missing one separately with request code 0. Null
     * arguments make it do nothing, and it always returns true.
     */
    public boolean requestPermissions(final Context context, final String... permissions) {
        if(context != null && permissions != null) {
            for (final String permission : permissions) {
                if(ActivityCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[] { permission }, 0);
                }
            }

        }
        return true;
    }

    /**
     * No adapter throws a ProtocolException that onCreate shows. A disabled adapter opens the
     * system enable prompt, and discovery starts from onActivityResult when the user agrees. An
     * enabled adapter starts discovery at once.
     */
    protected void initBluetooth() throws ProtocolException {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            throw new ProtocolException(getString(R.string.brak_modulu_bluetooth));
        if (!bluetoothAdapter.isEnabled())
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), statusCodeTwo);
        else
            startDiscovery();
    }

    /**
     * Drops the current attempt: stops the task and the animation, blocks dialogs, stops any scan
     * and shows the device chooser.
     */
    @Override
    public void toggle() {
        cancelTasks();
        DialogHelper.dialogBlocked = true;
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        DialogHelper.showDeviceChooser(BluetoothConnectActivity.this,
                getResources().getString(R.string.wybierz_urzadzenie));
    }

    /**
     * Chooses the parameter names to read from the static type, variant, sub-variant and firmware
     * flags, plus the header version parsed by parseVersion. The first matching branch returns,
     * and null comes back when no branch matches. Version checks are strict: header "DP2.28" gives
     * 2.28, which is not below 2.28, so it gets the later list.
     */
    public static String[] fieldsForDeviceType(String header) {
        // This branch compares the whole header text; only an exact match of that literal selects
        // the shorter list without drKey.
        if (deviceType.equals("MacR4"))
            return header.equals("DP1.02") ?
                    new String[] {
                        factoryNumberKey, dateTimeKey, gmAddressKey, programVersionKey,
                        vmKey, wiKey, pbKey, tctKey, tchKey,
                        loc1Key, tcdKey, azcKey, batteryLevelKey, csqKey
                    } :
                    new String[] {
                        factoryNumberKey, dateTimeKey, gmAddressKey, programVersionKey,
                        vmKey, wiKey, drKey, pbKey, tctKey, loc1Key,
                        tchKey, tcdKey, azcKey, batteryLevelKey, csqKey
                    };
        if (deviceType.equals("MacR6")) {
            // Headers below 1.27, including those shorter than five characters that parse to 0,
            // get the list without the pulse inputs, gasmeter, limit and address entries.
            if (BluetoothConnectActivity.parseVersion(header) < 1.27f)
                return new String[] {
                        serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey, registrationPeriodKey, apnKey, ntpServerKey,
                        dataServerAddressKey, scheduleTypeKey, reportHourKey, hsKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                        alarmCfgKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, installKeyKey, registrationReportHoursKey
                };
            else
                return new String[] {
                        serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey, registrationPeriodKey, apnKey, ntpServerKey,
                        dataServerAddressKey, scheduleTypeKey, reportHourKey, hsKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                        pulseInputsStatusKey, gasmeterSerialKey, alarmCfgKey, limitOcKey, gmAddressAltKey, batteryLevelKey, csqKey, erasingKey, modemTempKey,
                        installKeyKey, registrationReportHoursKey
                };
        }
        if (deviceType.equals("MacR6-Z0-P"))
            return new String[] {
                    serialNumberKey, dateTimeAltKey, programVerKey, pinKey, registrationPeriodKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                    reportHourKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey, pulseInputsStatusKey, modemAlarmCfgKey,
                    limitOcKey, gmAddressAltKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, installKeyKey,
                    p1MaxWarningKey, p1MinWarningKey, p1MaxAlarmKey, p1MinAlarmKey, p2MaxWarningKey, p2MinWarningKey, p2MaxAlarmKey, p2MinAlarmKey, pOffsetKey
            };
        if (deviceType.equals("MacR6-P"))
            return new String[] {
                    serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey, registrationPeriodKey, apnKey, ntpServerKey,
                    dataServerAddressKey, scheduleTypeKey, reportHourKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                    pulseInputsStatusKey, alarmCfgKey, limitOcKey, gmAddressAltKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, installKeyKey,
                    pMaxWarningKey, pMinWarningKey, pMaxAlarmKey, pMinAlarmKey, pOffsetKey, pMinKey, pMaxKey
            };
        if (deviceType.equals("MacR6-PT"))
            return new String[] {
                    serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey, registrationPeriodKey, apnKey, ntpServerKey,
                    dataServerAddressKey, scheduleTypeKey, reportHourKey, hsKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                    pulseInputsStatusKey, gasmeterSerialKey, alarmCfgKey, limitOcKey, gmAddressAltKey, batteryLevelKey, csqKey, erasingKey, modemTempKey,
                    registrationReportHoursKey, installKeyKey
            };
        // Used only when the variant is not P, PT or PP. wv10Flag selects lists that also carry
        // registrationReportHoursKey, the V2 sub-variant adds the second meter's entries, and
        // without V2 a header of 2.28 or more adds flowmeterOnOffKey.
        if (deviceType.equals("MacR6-W") && !deviceVariant.equals("P") && !deviceVariant.equals("PT") && !deviceVariant.equals("PP"))
            if (wv10Flag){
                if (deviceSubVariant.equals("V2")){
                    return new String[] {
                            serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                            registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                            reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                            flowmeterOnOffKey, batteryLevelKey, csqKey, v2Key, impLf2Key, watermeter2SerialKey, watermeter2OverlaySerialKey, erasingKey, modemTempKey,
                            registrationReportHoursKey, gmAddressAltKey, installKeyKey
                    };
                }
                else {
                    return BluetoothConnectActivity.parseVersion(header) < 2.28f ?
                            new String[] {
                                    serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                                    registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                                    reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                                    batteryLevelKey, csqKey, erasingKey, modemTempKey, registrationReportHoursKey, gmAddressAltKey, installKeyKey
                            } :
                            new String[] {
                                    serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey, registrationPeriodKey,
                                    watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey, reportHourKey,
                                    leakageThresholdKey, qMinKey, qMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                                    flowmeterOnOffKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, registrationReportHoursKey, gmAddressAltKey, installKeyKey
                            };
                }
            } else {
                if (deviceSubVariant.equals("V2")){
                    return new String[] {
                        serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                        registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                        reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                        flowmeterOnOffKey, batteryLevelKey, csqKey, v2Key, impLf2Key, watermeter2SerialKey, watermeter2OverlaySerialKey, erasingKey, modemTempKey,
                        gmAddressAltKey, installKeyKey
                    };
                }else {
                    return BluetoothConnectActivity.parseVersion(header) < 2.28f ?
                            new String[] {
                                    serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                                    registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                                    reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey, longitudeKey,
                                    latitudeKey, updateApnKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, gmAddressAltKey, installKeyKey
                            } :
                            new String[] {
                                    serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey, registrationPeriodKey,
                                    watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey, reportHourKey,
                                    leakageThresholdKey, qMinKey, qMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                                    flowmeterOnOffKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, gmAddressAltKey, installKeyKey
                            };
                }
            }
        // The P and PT variants add the Pw min and max entries; wv10Flag again adds the
        // registration report hours, and 2.28 or more adds the flowmeter entry.
        if ((deviceType.equals("MacR6-W")) && (deviceVariant.equals("P") || deviceVariant.equals("PT"))) {
            if (wv10Flag) {
                return BluetoothConnectActivity.parseVersion(header) < 2.28f ?
                        new String[]{
                                serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                                registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                                reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, pwMinKey, pwMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey,
                                longitudeKey, latitudeKey, updateApnKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, registrationReportHoursKey, gmAddressAltKey, installKeyKey
                        } :
                        new String[]{
                                serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                                registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey,
                                dataServerAddressKey, scheduleTypeKey, reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, pwMinKey, pwMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey,
                                longitudeKey, latitudeKey, updateApnKey, flowmeterOnOffKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, registrationReportHoursKey, gmAddressAltKey, installKeyKey
                        };
            } else {
                return BluetoothConnectActivity.parseVersion(header) < 2.28f ?
                        new String[]{
                                serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                                registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                                reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, pwMinKey, pwMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey,
                                longitudeKey, latitudeKey, updateApnKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, gmAddressAltKey, installKeyKey
                        } :
                        new String[]{
                                serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                                registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                                reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, pwMinKey, pwMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey,
                                longitudeKey, latitudeKey, updateApnKey, flowmeterOnOffKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, gmAddressAltKey, installKeyKey
                        };

            }
        }
        // The PP variant adds both the Pw and Paw ranges and has no header version split; only
        // wv10Flag changes the list.
        if ((deviceType.equals("MacR6-W")) && (deviceVariant.equals("PP"))) {
            if (wv10Flag) {
                return new String[]{
                        serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                        registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                        reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, pwMinKey, pwMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                        flowmeterOnOffKey, pawMinKey, pawMaxKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, registrationReportHoursKey, gmAddressAltKey, installKeyKey
                };
            } else {
                return new String[]{
                        serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey,
                        registrationPeriodKey, watermeterSerialKey, watermeterOverlaySerialKey, apnKey, ntpServerKey, dataServerAddressKey, scheduleTypeKey,
                        reportHourKey, leakageThresholdKey, qMinKey, qMaxKey, pwMinKey, pwMaxKey, alarmCfgKey, reportDayKey, timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                        flowmeterOnOffKey, pawMinKey, pawMaxKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, gmAddressAltKey, installKeyKey
                };
            }
        }
        // Three lists by firmware: below 3.05 is the base list, exactly 3.05 adds pulse inputs,
        // limit and address, and above 3.05 also adds registration report hours. The equality
        // works because "XX3.05" is parsed with Float.parseFloat into the same float as the
        // literal 3.05f.
        if (deviceType.equals("MacR6-SMS")) {

            float fwVersion = BluetoothConnectActivity.parseVersion(header);
            if (fwVersion < 3.05f) {
                return new String[]{
                        serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, gasmeterSerialKey, pinKey,
                        reportHourKey, dataLoggingReadKey, pbAltKey, timeAutoChangeKey, acl1Key, telNumKey, longitudeKey, latitudeKey, updateApnKey,
                        alarmCfgKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, installKeyKey
                };
            }else if (fwVersion == 3.05f) {
                return new String[]{
                        serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, gasmeterSerialKey, pinKey,
                        reportHourKey, dataLoggingReadKey, pbAltKey, timeAutoChangeKey, acl1Key, telNumKey, longitudeKey, latitudeKey, updateApnKey,
                        pulseInputsStatusKey, alarmCfgKey, limitOcKey, gmAddressAltKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, installKeyKey
                };
            }else {
                return new String[]{
                        serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, gasmeterSerialKey, pinKey,
                        reportHourKey, dataLoggingReadKey, pbAltKey, timeAutoChangeKey, acl1Key, telNumKey, longitudeKey, latitudeKey, updateApnKey,
                        pulseInputsStatusKey, alarmCfgKey, registrationReportHoursKey, limitOcKey, gmAddressAltKey, batteryLevelKey, csqKey, erasingKey, modemTempKey, installKeyKey
                };
            }
        }
        // One list for this type whatever the variant or header.
        if (deviceType.equals("MacR6LF")) {
            return new String[]{
                    serialNumberKey, dateTimeAltKey, programVerKey, vKey, impLfKey, pinKey, apnKey,
                    ntpServerKey, dataServerAddressKey, scheduleTypeKey, reportHourKey, hsKey, reportDayKey,
                    timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey, pulseInputsStatusKey, gasmeterSerialKey,
                    alarmCfgKey, limitOcKey, gmAddressAltKey, batteryLevelKey, csqKey, reportRepeatCycleKey,
                    reportRepeatNumberKey, registrationReportHoursKey, erasingKey, modemTempKey, installKeyKey
            };
        }

        // z0vMaxFlag (firmware containing firmwareVersionTag) adds the V1 max entry, and also V2
        // max for the V2 sub-variant. The V2 lists carry the second meter's entries and leave out
        // hsKey.
        if (deviceType.equals("MacR6-Z0")) {
            if (z0vMaxFlag){
                if (deviceSubVariant.equals("V2")){
                    return new String[]{
                            serialNumberKey, dateTimeAltKey, programVerKey,
                            vKey, impLfKey, pinKey,v2Key, impLf2Key,
                            registrationPeriodKey, v1MaxKey, v2MaxKey,apnKey, ntpServerKey,
                            dataServerAddressKey, scheduleTypeKey, reportHourKey, reportDayKey,
                            timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                            pulseInputsStatusKey, gasmeterSerialKey, alarmCfgKey, limitOcKey,
                            gmAddressAltKey, batteryLevelKey, csqKey, reportRepeatCycleKey,
                            reportRepeatNumberKey, registrationReportHoursKey, erasingKey, modemTempKey,
                            accStateKey, installKeyKey
                    };
                }else{


                    return new String[]{
                            serialNumberKey, dateTimeAltKey, programVerKey,
                            vKey, impLfKey, pinKey,
                            registrationPeriodKey, v1MaxKey, apnKey, ntpServerKey,
                            dataServerAddressKey, scheduleTypeKey, reportHourKey, hsKey, reportDayKey,
                            timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                            pulseInputsStatusKey, gasmeterSerialKey, alarmCfgKey, limitOcKey,
                            gmAddressAltKey, batteryLevelKey, csqKey, reportRepeatCycleKey,
                            reportRepeatNumberKey, registrationReportHoursKey, erasingKey, modemTempKey,
                            accStateKey, installKeyKey
                    };
                }
            }else{
                if (deviceSubVariant.equals("V2")){
                    return new String[]{
                            serialNumberKey, dateTimeAltKey, programVerKey,vKey,impLfKey, pinKey,v2Key, impLf2Key,
                            registrationPeriodKey, apnKey, ntpServerKey,dataServerAddressKey, scheduleTypeKey,
                            reportHourKey, reportDayKey,timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                            pulseInputsStatusKey, gasmeterSerialKey, alarmCfgKey, limitOcKey,
                            gmAddressAltKey,batteryLevelKey, csqKey, reportRepeatCycleKey,
                            reportRepeatNumberKey, registrationReportHoursKey, erasingKey, modemTempKey,
                            accStateKey, installKeyKey
                    };
                }else{


                    return new String[]{
                            serialNumberKey, dateTimeAltKey, programVerKey,vKey,impLfKey, pinKey,
                            registrationPeriodKey, apnKey, ntpServerKey,dataServerAddressKey, scheduleTypeKey,
                            reportHourKey, hsKey,reportDayKey,timeAutoChangeKey, longitudeKey, latitudeKey, updateApnKey,
                            pulseInputsStatusKey, gasmeterSerialKey, alarmCfgKey, limitOcKey,
                            gmAddressAltKey,batteryLevelKey, csqKey, reportRepeatCycleKey,
                            reportRepeatNumberKey, registrationReportHoursKey, erasingKey, modemTempKey,
                            accStateKey, installKeyKey
                    };
                }

            }
        }
        if (deviceType.equals("MacR6-GNF")){
            return new String[]{
                    vKey, reportDelayKey,impLfKey,pinKey,pbAltKey,acl1Key,
                    pulseInputsStatusKey, updateScheduleTypeKey,

                    serialNumberKey, dateTimeAltKey, programVerKey,
                    batteryLevelKey, csqKey, erasingKey, modemTempKey,

                    fScheduleMinuteKey, fScheduleHourKey, fSchedulePeriodKey, fStationIdKey, fSmsHeaderKey,

                    ntpServerKey, pbAltKey, updateApnKey, updatePathKey, ftpAddressKey,
                    ftpUserKey, ftpPassKey, timeAutoChangeKey, installKeyKey, reportRepeatCycleKey,
                    reportRepeatNumberKey
            };
        }
        if (deviceType.equals("MacR6-SMART")) {
            return new String[]{
                    vKey, gasmeterSerialKey, sReportHourKey, sReportDayKey,
                    impLfKey, hsKey, pinKey, pbAltKey,
                    timeAutoChangeKey, pulseInputsStatusKey,

                    serialNumberKey, dateTimeAltKey, programVerKey,
                    batteryLevelKey, csqKey, sSchedule0Key, sSchedule1Key, sSchedule2Key, sSchedule3Key, sSchedule4Key, sSchedule5Key, sSchedule6Key, sSchedule7Key, sSsnKey,
                    erasingKey, modemTempKey, sReportHourTypeKey, smsReportTimerKey,

                    telNumAltKey, installKeyKey
            };
        }

        // The caller passes a null result straight to assignValues.
        return null;
    }

    /**
     * Collects the table's variable names in order. A null entry stops the scan early and returns
     * the names so far, or null if none were found; any exception also gives null. An empty table
     * returns an empty array rather than null.
     */
    protected String[] getSelectedNames() {
        List<String> result = new ArrayList<>();
        try {
            int i =0, len = DialogHelper.gm2Connection.getVariables().size();

            while (i<len) {
                Variable curVar = DialogHelper.gm2Connection.getVariables().getVariable(i);
                if (curVar != null) {
                    result.add(curVar.getName());
                }else {
                    return result.size() > 0 ? result.toArray(new String[result.size()]) : null;
                }
                i++;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; serviceConnection then starts it
     * on the shared transport.
     */
    protected void bindAssistService() {
        bindService(new Intent(this, AsystentPolaczenia.class),
                serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Loads the font from the app's assets and applies it to both status views; it must run after
     * setContentView, or findViewById returns null.
     */
    public void setupFonts() {
        Typeface fontWyszukuje = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
        TextView wyszukuje = (TextView) findViewById(R.id.txtVID);
        wyszukuje.setTypeface(fontWyszukuje);
        
        TextView wyszukuje2 = (TextView) findViewById(R.id.txtVWyszukuje);
        wyszukuje2.setTypeface(fontWyszukuje); 
    }

    /**
     * Exit path, also usable as an XML click handler through its View parameter. It stops the
     * task, closes the shared transport, stops the assist service, blocks dialogs, drops the
     * socket and device, stops any scan, finishes the activity and ends the process.
     */
    public void wyjdzZProgramu(View view) {
            cancelTasks();
            if (DialogHelper.gm2Connection != null) {
                DialogHelper.gm2Connection.close();
                DialogHelper.gm2Connection = null;
            }
            if(assistService!=null)
            {
            	assistService.stop();
            }
            DialogHelper.dialogBlocked = true;
            DialogHelper.disconnectSocket();
            DialogHelper.bluetoothDevice = null;

            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
                    bluetoothAdapter.cancelDiscovery();
            
            finish();
            // Ending the process also discards every static field, so a new launch starts with
            // empty device state.
            android.os.Process.killProcess(android.os.Process.myPid());     
            
    }


    /**
     * Same teardown as the exit path but keeps the app running. It also clears connectionLost so
     * no retry loop keeps waiting, then opens the device chooser through toggle.
     */
    public void trybOffline(View view) {
        cancelTasks();
        if (DialogHelper.gm2Connection != null) {
            DialogHelper.gm2Connection.close();
            DialogHelper.gm2Connection = null;
        }
        if(assistService!=null)
        {
            assistService.stop();
        }

        DialogHelper.disconnectSocket();
        DialogHelper.bluetoothDevice = null;
        DialogHelper.dialogBlocked = true;
        connectionLost = false;
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        toggle();
    }
    
    /**
     * Fragment of the library's timeout message, set in onCreate and matched by both retry loops.
     */
    public static String sensorTitle;

    /**
     * Releases the old connection before DialogHelper.reconnect opens the socket again.
     */
    public static void prepareReconnect() {
        if (DialogHelper.gm2Connection != null) {
            // Nulling the shared field lets the exit paths and other null checks see that no
            // transport is open.
            DialogHelper.gm2Connection.close();
            DialogHelper.gm2Connection = null;
        }
    }

   
}
