/*
 * Shows the preference screen loaded from R.xml.ustawienia_macr6 and binds to the
 * AsystentPolaczenia service while the activity is started. The binding is made in onStart and
 * released in onStop. The connection callback stores the service instance and sets the bound flag
 * that onStop checks.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;

import com.renterio.konfigurator.AsystentPolaczenia;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity{
	
	private AsystentPolaczenia asystent;
	private boolean bound = false;
	
    private ServiceConnection connection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			AsystentPolaczenia.AsystentBinder asystentBinder = (AsystentPolaczenia.AsystentBinder) binder;
			asystent = asystentBinder.getService();
			bound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clears the flag, so onStop does not call unbindService for this connection.
			bound = false;;
		}
    	
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load the preferences from an XML resource
        addPreferencesFromResource(R.xml.ustawienia_macr6);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, AsystentPolaczenia.class), connection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(bound){
			unbindService(connection);
			// Reset so a later onStop without a new connection skips unbinding.
			bound = false;
		}
	}
}
