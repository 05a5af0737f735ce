/*
 * Runs a bound Android service that polls a device connection for its date and time on a daemon
 * thread. Each reading, or a loss of connection, goes out as a broadcast keyed by the ViewUtils
 * constants. Clients bind, get the service from AsystentBinder, call start with a connection, and
 * then drive the loop with pause, resume, stop or waitForThread. The volatile flags are the only
 * state shared between callers and the worker.
 */
package com.renterio.konfigurator;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.TextView;

public class AsystentPolaczenia extends Service {

    public class AsystentBinder extends Binder {
        public AsystentPolaczenia getService() {
            return AsystentPolaczenia.this;
        }
    }

    private final IBinder binder = new AsystentBinder();

    private com.renterio.nfcreader.DeviceConnection connection = null;
    private Thread thread = null;
    private TextView statusView = null;

    /**
     * Volatile so that writes from the calling thread reach the worker on its next check, and the
     * worker's writes reach the getters.
     */
    private volatile boolean paused = false;
    private volatile boolean stopRequested = false;
    private volatile boolean disconnected = false;
    private volatile boolean active = true;

    FormField formField = null;
    int attempts = 0;

    private void broadcastValue(String value) {
        Intent intent = new Intent(ViewUtils.ACTION);
        intent.putExtra(ViewUtils.EXTRA_TYPE, ViewUtils.TYPE_DATA_TIME);
        intent.putExtra(ViewUtils.EXTRA_VALUE, value);
        sendBroadcast(intent);
    }

    private void markDisconnected() {
        disconnected = true;
        Intent intent2 = new Intent(ViewUtils.ACTION);
        intent2.putExtra(ViewUtils.EXTRA_TYPE, ViewUtils.TYPE_STATUS);
        intent2.putExtra(ViewUtils.EXTRA_VALUE, "zerwano");
        sendBroadcast(intent2);
    }

    public void pause() {
        this.paused = true;
    }

    public void start(final com.renterio.nfcreader.DeviceConnection deviceConnection) {
        this.connection = deviceConnection;
        // The worker keeps this final copy, so a later start that replaces the field does not
        // change the connection a running loop polls.
        final com.renterio.nfcreader.DeviceConnection connection = this.connection;

        this.thread = new Thread(new Runnable() {

            public void run() {

                // Each pass reads unless paused and then sleeps five seconds, so stop takes effect
                // up to that long after it is called.
                while (!stopRequested) {
                    try {
                        if (!paused) {
                            active = true;
                            final String dateTime = connection.readDateTime();
                            broadcastValue(dateTime);
                            active = false;
                        }
                    } catch (com.renterio.nfcreader.ProtocolException e) {
                        markDisconnected();
                        e.printStackTrace();
                        break;
                    } finally {
                        active = false;
                    }
                    try {
                        active = false;
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /**
     * Must follow start, which creates the thread. It sets the stop flag and blocks until the
     * worker exits, returning true even if the join was interrupted.
     */
    public boolean waitForThread() {
        this.stopRequested = true;
        try {
            this.thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            return true;
        }
    }

    public void resume() {
        this.paused = false;
    }

    public void stop() {
        this.stopRequested = true;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        active = false;
        return super.onUnbind(intent);
    }
}
