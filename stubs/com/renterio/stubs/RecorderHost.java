package com.renterio.stubs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.konfiguratorRejestratory.BluetoothConnectActivity;
import com.renterio.konfiguratorRejestratory.DialogHelper;
import com.renterio.konfiguratorRejestratory.EkranPowitStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the phone's Bluetooth host around the app (tests and the start only, under
 * Robolectric). It does the host's part and nothing more: the adapter on, the permissions granted,
 * the launcher EkranPowitStart built, the head "OPTOBTEX…" found by discovery, the socket's pipes
 * handed to a {@link SimulatedRecorder} once the app has created its socket, the connection
 * assistant's binder handed in for bindService, and the main looper run (bounded) until the app
 * has started its next screen (which the host then builds) or shows a dialog. The app's own code
 * does the rest: connect, identifier, type and DP version check, table, values, assistant, screen.
 * <pre>
 * RecorderHost host = new RecorderHost("MacR6-P");
 * host.recorder.setDpVersion("DP1.10");     // set up the recorder before connecting
 * Activity screen = host.connect();         // the programming screen the app opened
 * host.waitFor("PIN written", () -&gt; "1234".equals(host.recorder.getValue("PIN")));
 * host.waitForClock();                      // the assistant's next clock reading reached the screens
 * String refusal = host.connectRefused();   // or: the message of the app's dialog
 * host.messages(); host.latestDialog();     // dialogs shown since the host started
 * host.close();
 * </pre>
 */
public class RecorderHost {

    public static final String HEAD_NAME = "OPTOBTEX-01";
    public static final String HEAD_ADDRESS = "00:11:22:33:44:55";
    /** Longest wait for the app, in ms */
    public static long timeout = 20000;

    public final SimulatedRecorder recorder;
    public final Application app = RuntimeEnvironment.getApplication();
    /** The welcome screen, once started */
    public EkranPowitStart welcome;
    /** The screen the app opened last, once built */
    public Activity screen;
    public AsystentPolaczenia assistant;

    /** Clock readings the assistant has broadcast so far, and the last one */
    public volatile int clockBroadcasts;
    public volatile String clock;

    private ActivityController<EkranPowitStart> welcomeController;
    private boolean welcomeResumed;
    private volatile BluetoothSocket socket;
    private final int dialogsBefore = ShadowDialog.getShownDialogs().size();

    /** What the app writes on the socket: the recorder reads it once the socket exists */
    private final InputStream fromApp = new InputStream() {
        public int read() throws IOException {
            return shadowOf(socket).getOutputStreamSink().read();
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return shadowOf(socket).getOutputStreamSink().read(b, off, len);
        }

        public int available() throws IOException {
            return shadowOf(socket).getOutputStreamSink().available();
        }
    };

    /** What the app reads from the socket */
    private final OutputStream toApp = new OutputStream() {
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
            SimulatedRecorder.forgetReader(feeder);
            feeder.write(b, off, len);
        }

        public void flush() throws IOException {
            shadowOf(socket).getInputStreamFeeder().flush();
        }
    };

    /** A host with a recorder of this type behind the head (not started yet) */
    public RecorderHost(String type) {
        recorder = new SimulatedRecorder(type, fromApp, toApp);
    }

    /**
     * Turns the adapter on, grants the permissions, hands in the assistant's binder and builds the
     * welcome screen (a fresh start: the app's static connection state is cleared as a new process
     * would have it).
     */
    public EkranPowitStart start() {
        if (welcome != null) return welcome;
        DialogHelper.bluetoothSocket = null;
        DialogHelper.bluetoothDevice = null;
        DialogHelper.gm2Connection = null;
        BluetoothConnectActivity.deviceSession = null;
        BluetoothConnectActivity.deviceType = "";
        BluetoothConnectActivity.deviceVariant = "";
        BluetoothConnectActivity.deviceSubVariant = "";
        BluetoothConnectActivity.wv10Flag = false;
        BluetoothConnectActivity.z0vMaxFlag = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN);
        assistant = Robolectric.setupService(AsystentPolaczenia.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AsystentPolaczenia.class),
                assistant.onBind(null));
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (ViewUtils.TYPE_DATA_TIME.equals(intent.getStringExtra(ViewUtils.EXTRA_TYPE))) {
                    clock = intent.getStringExtra(ViewUtils.EXTRA_VALUE);
                    clockBroadcasts++;
                }
            }
        }, new IntentFilter(ViewUtils.ACTION));
        welcomeController = Robolectric.buildActivity(EkranPowitStart.class).setup();
        welcome = welcomeController.get();
        welcomeResumed = true;
        idle();
        return welcome;
    }

    /** Discovery finds the head; the app connects. Returns the programming screen it opened. */
    public Activity connect() {
        Activity opened = discover();
        if (opened == null)
            throw new AssertionError("the app opened no programming screen for " + recorder.type + "; dialogs: " + messages());
        return opened;
    }

    /** Discovery finds the head; the app refuses the recorder. Returns the message it shows. */
    public String connectRefused() {
        Activity opened = discover();
        if (opened != null)
            throw new AssertionError("the app opened " + opened.getClass().getSimpleName() + " instead of refusing " + recorder.type);
        return messages().get(0);
    }

    /** The head is found, discovery ends: waits for the app's next screen (null) or dialog */
    protected Activity discover() {
        start();
        BluetoothDevice head = ShadowBluetoothDevice.newInstance(HEAD_ADDRESS);
        shadowOf(head).setName(HEAD_NAME);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, head));
        // Here discovery reports only the head and ends at once. On a phone the system sends
        // ACTION_FOUND for each device it finds in range, and sends ACTION_DISCOVERY_FINISHED only
        // after its scan has run.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return waitForScreen(welcome);
    }

    /**
     * Runs the looper until the activity has started a screen (then builds it and returns it) or a
     * new dialog is shown (then returns null).
     */
    public Activity waitForScreen(Activity from) {
        final Intent[] next = new Intent[1];
        final int dialogs = ShadowDialog.getShownDialogs().size();
        waitFor("a screen or a dialog from " + from.getClass().getSimpleName(), () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null || ShadowDialog.getShownDialogs().size() > dialogs;
        });
        if (next[0] == null) return null;
        return open(next[0]);
    }

    /** Builds the activity the app started with this intent, as the system would (the welcome screen goes to the back) */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        // Android pauses the old screen before the new one is created, but stops it only after the
        // new one is shown. Here the welcome screen is paused and stopped before the new screen is
        // built.
        pauseWelcome();
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
            screen = controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return screen;
    }

    /** Clicks the button of the activity that shows this text (the welcome screen's buttons have no id) */
    public void click(Activity activity, String text) {
        Button b = findButton(activity.getWindow().getDecorView(), text);
        if (b == null) throw new AssertionError("no button \"" + text + "\" on " + activity.getClass().getSimpleName());
        b.performClick();
        idle();
    }

    private static Button findButton(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    /** Hands the socket the app has created to the recorder, then runs what the main looper holds */
    public void idle() {
        if (socket == null && DialogHelper.bluetoothSocket != null) {
            socket = DialogHelper.bluetoothSocket;
            recorder.start();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the looper with short sleeps until the condition holds; fails after {@link #timeout} */
    public void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (true) {
                idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("waited " + timeout + " ms for " + what + "; dialogs: " + messages());
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the assistant's next clock broadcast (it polls every 5 s) and lets the screens take it */
    public String waitForClock() {
        final int seen = clockBroadcasts;
        waitFor("the assistant's clock", () -> clockBroadcasts > seen);
        idle();
        return clock;
    }

    /** The dialog shown last, or null */
    public Dialog latestDialog() {
        return ShadowDialog.getShownDialogs().size() > dialogsBefore ? ShadowDialog.getLatestDialog() : null;
    }

    /** Message (or else title) of each dialog shown since the host started, in order */
    public List<String> messages() {
        List<String> texts = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = dialogsBefore; i < shown.size(); i++) {
            Dialog d = shown.get(i);
            CharSequence text = null;
            if (d instanceof AlertDialog) {
                text = shadowOf((AlertDialog) d).getMessage();
                if (text == null || text.length() == 0) text = shadowOf((AlertDialog) d).getTitle();
            }
            if (text == null) {
                TextView message = d.findViewById(android.R.id.message);
                text = message != null ? message.getText() : d.getClass().getSimpleName();
            }
            texts.add(text.toString());
        }
        return texts;
    }

    private void pauseWelcome() {
        if (welcomeResumed) welcomeController.pause().stop();
        welcomeResumed = false;
    }

    /** Stops the recorder and the assistant's polling; the welcome screen stops listening */
    public void close() {
        if (welcome != null) pauseWelcome();
        recorder.stop();
        if (assistant != null) assistant.stop();
    }
}
