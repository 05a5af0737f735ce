package com.renterio.konfiguratorRejestratory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;

import com.renterio.konfigurator.AsystentPolaczenia;

/**
 * Settings screen for MacR6-Z0 that keeps the connection service bound while the activity is
 * visible.
 */
public class UstawieniaMacR6Z0 extends PreferenceActivity{

    private AsystentPolaczenia asystent;
    /** Flag indicating whether we have called bind on the service. */
    private boolean bound = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.ustawienia_macr6z0);
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bind to the service
		bindService(new Intent(this, AsystentPolaczenia.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbind from the service
        if (bound) {
        	unbindService(connection);
            bound = false;
        }
	}
		
	/** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder and get the AsystentPolaczenia instance
        	AsystentPolaczenia.AsystentBinder binder = (AsystentPolaczenia.AsystentBinder) service;
            // The binder cast assumes the service returns AsystentBinder from onBind.
            asystent = binder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };
}
