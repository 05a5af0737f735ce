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
 * Settings screen for MacR6-P that keeps the connection service bound while the activity is
 * visible.
 */
public class UstawieniaMacR6P extends PreferenceActivity{

    private AsystentPolaczenia service;
    /** Flag indicating whether we have called bind on the service. */
    private boolean bound = false;

	@Override
	protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.ustawienia_macr6p);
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
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cast the IBinder and get the AsystentPolaczenia instance
        	AsystentPolaczenia.AsystentBinder binder = (AsystentPolaczenia.AsystentBinder) service;
            // The qualified this is needed because the parameter named service shadows the field.
            UstawieniaMacR6P.this.service = binder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };
}
