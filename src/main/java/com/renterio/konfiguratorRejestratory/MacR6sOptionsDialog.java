/*
 * Shows the fixed option list for the MacR6 SMS programming screen and runs the matching activity
 * action for the tapped index, from 0 to 6. It uses the same GPS toggle and Limit OC check as the
 * other MacR6 menu but sends the clock instead of syncing. Indices beyond 6 fall to the default
 * branch and do nothing.
 */
package com.renterio.konfiguratorRejestratory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.renterio.nfcreader.ProtocolException;

@SuppressLint("ValidFragment")
public class MacR6sOptionsDialog extends android.support.v4.app.DialogFragment {

	EkranProgramMacR6sms activity;
	int selectedOption = -1;
	
	public MacR6sOptionsDialog(EkranProgramMacR6sms activity) {
		this.activity = activity;
	}
	

@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

    	AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.opcje);
        
        builder.setItems(R.array.selectOpcjeMacR6sms, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					activity.enterInstallKey();
					break;
				case 1:
					activity.showDeviceInfoDialog();
					break;
				case 2:
					// GPS toggle: a new listener starts updates on construction and is kept only
					// when GPS is on. Otherwise the settings dialog opens and the field returns to
					// null. A second tap on a running listener stops it.
					if(activity.exitListener == null){
						activity.exitListener = new GpsLocationService(activity);
						activity.exitListener.setActivity(activity);
						if(activity.exitListener.isGpsEnabled()){
							Toast.makeText(activity.getApplicationContext(), getString(R.string.gps_enable), Toast.LENGTH_LONG).show();
						}else{
							activity.exitListener.showGpsSettingsDialog();
							activity.exitListener = null;
						}
						
					}else{
						activity.exitListener.stopLocationUpdates();
						activity.exitListener = null;
						Toast.makeText(activity.getApplicationContext(), getString(R.string.gps_disable), Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					try {
						// A ProtocolException while sending the clock is only printed.
						activity.sendClock();
					} catch (ProtocolException e) {
						e.printStackTrace();
					}
					break;
				case 4:
					activity.showApnUpdateDialog();
					break;
				case 5:
					String DEVICE_INFO_OC = activity.getIntent().getStringExtra("DEVICE_INFO_OC");
					// Limit OC needs the intent extra DEVICE_INFO_OC equal to OC and the Limit OC
					// install key. A missing extra counts as a failure.
					if (DEVICE_INFO_OC != null && DEVICE_INFO_OC.equals("OC") && activity.hasInstallKey("Limit OC")){
						activity.showLimitOcDialog();
					} else {
						DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), activity);
					}
					break;
				case 6:
					activity.showSerialNumber();
					break;
				default:
					break;		
				}
			}     	
        });
        
        
        builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
    
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
    	
    	return builder.create();
		
	}
}
