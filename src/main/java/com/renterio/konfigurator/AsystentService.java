/*
 * Runs a bound Android service that polls a device connection for its date and time every five
 * seconds on a daemon thread. It broadcasts each reading, or a single status on a protocol
 * failure. Clients bind, take the service from ServiceBinder, call start, then use pause, resume
 * and stop. The volatile flags carry state between callers and the worker, and nothing here waits
 * for the worker to end.
 */
package com.renterio.konfigurator;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.TextView;

public class AsystentService extends Service {

    public class ServiceBinder extends Binder {
        public AsystentService getService() {
            return AsystentService.this;
        }
    }

    private final IBinder binder = new ServiceBinder();
    private com.renterio.nfcreader.DeviceConnection connection = null;
    private Thread thread = null;
    private TextView statusView = null;

    private volatile boolean paused = false;
    private volatile boolean stopRequested = false;
    /**
     * Set on a protocol failure and never cleared here, so once true it stays true for this
     * service.
     */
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
        final com.renterio.nfcreader.DeviceConnection connection = this.connection;

        this.thread = new Thread(new Runnable() {

            public void run() {

                // A stop request takes effect only after the current read and sleep, up to five
                // seconds later; paused passes skip the read but still sleep.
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
        // Clears active when clients unbind, though the worker loop keeps running until stop.
        active = false;
        return super.onUnbind(intent);
    }
}
