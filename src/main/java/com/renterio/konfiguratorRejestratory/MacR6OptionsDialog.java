/*
 * Builds the options menu for the MacR6 programming screen, choosing one of four item lists from
 * the device type and, for MacR6-W, the DP_VERSION intent extra. The click handler repeats the
 * device-type test so each index maps to the action at that position in the shown list. Most
 * actions are delegated to the activity, while the GPS toggle keeps its state in the activity's
 * exitListener field. Indices 0 to 4 run the same actions in every list, and the later positions
 * differ per list.
 */
package com.renterio.konfiguratorRejestratory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renterio.nfcreader.ProtocolException;

@SuppressLint("ValidFragment")
public class MacR6OptionsDialog extends android.support.v4.app.DialogFragment {

	EkranProgramMacR6P activity;
	int selectedOption = -1;
	
	public MacR6OptionsDialog(EkranProgramMacR6P activity) {
		this.activity = activity;
	}
	

@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

	Intent intent = activity.getIntent();
	// A missing extra reads as 0, which selects the pre-2.28 MacR6-W list. For example 2.27 gives
	// selectOpcjeMacR6W, and 2.28 or higher gives selectOpcjeMacR6W_v2_28.
	float DP_Version = intent.getFloatExtra("DP_VERSION", 0);

    	AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.opcje);
        
        int options;
        
        // A null deviceType falls through to the generic list.
        if(activity.deviceType != null && activity.deviceType.equals("MacR6-W") && activity.hasInstallKey("Leakage Threshold")){
        	if(DP_Version < 2.28F) {
		        options = R.array.selectOpcjeMacR6W;
	        }else{
		        options = R.array.selectOpcjeMacR6W_v2_28;
	        }
        }else if("MacR6-PT".equals(activity.deviceType)){
        	options = R.array.selectOpcjeMacR6PT;
        }else if("MacR6-P".equals(activity.deviceType) || "MacR6-Z0-P".equals(activity.deviceType)){
        	options = R.array.selectOpcjeMacR6P;
        }else{
        	options = R.array.selectOpcjeMacR6;
        }

        builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String DEVICE_INFO_OC;
				// Branches by the same test that chose the list: a MacR6-W without "Leakage
				// Threshold" shows the generic list and is handled by the generic switch.
				if("MacR6-W".equals(activity.deviceType) && activity.hasInstallKey("Leakage Threshold")){
					switch(which){
					case 0:
						activity.enterInstallKey();
						break;
					case 1:
						activity.showDeviceInfoDialog();
						break;
					case 2:
						// Toggles GPS tracking. With no listener, a new GpsLocationService starts
						// updates in its constructor and is kept only if GPS is on. If GPS is off,
						// the settings dialog is shown and the reference is dropped, so the next
						// tap tries again. With a listener already set, updates are stopped and
						// the field is cleared.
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
							// Errors from send-and-sync are only printed, with no message to the
							// user, unlike phone programming below.
							activity.sendAndSync();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
	
						break;
					case 4:
						try {
							// In demo mode the item does nothing, and no message is shown.
							if(!activity.mode.equals("demo")){
								activity.startPhoneProgramming();
							}
						} catch (ProtocolException e) {
							// Programming failures are reported to the user through the shared
							// error dialog.
							DialogHelper.showErrorDialog( e, activity, 0 );
						}
						break;
					case 5:
						activity.showAlarmDialog();
						break;
					case 6:
						activity.showApnServiceDialog();
						break;
					case 7:
						showLimitOc();
						break;
					// Item 8 depends on the list version: from 2.28 it sets flowmeter mode
					// (blocked for "V2" devices); before that it is the serial number item.
					case 8:
						// Reads the same DP_VERSION extra that picked the list, so the action
						// matches the item shown as long as the intent is unchanged.
						if(activity.getIntent().getFloatExtra("DP_VERSION",0) >= 2.28F){
							String DEVICE_INFO_V2 = activity.getIntent().getStringExtra("DEVICE_INFO_V2");
							// A DEVICE_INFO_V2 extra equal to V2 blocks flowmeter setup with the
							// unavailable message; a missing extra lets it through.
							if(DEVICE_INFO_V2 != null && DEVICE_INFO_V2.equals("V2")){
								DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), activity);
								break;
							}
							activity.showFlowmeterDialog();
						}else{
							activity.showSerialDialog();
						}
						break;
					case 9:
						// Serial number sits at index 9 here, after the flowmeter item that index
						// 8 opens from version 2.28.
						activity.showSerialDialog();
						break;
					}
				}else if("MacR6-PT".equals(activity.deviceType)){
					// The PT list has no alarm item, so APN, Limit OC and serial number sit one
					// index earlier than in the MacR6-W list.
					switch(which){
					case 0:
						activity.enterInstallKey();
						break;
					case 1:
						activity.showDeviceInfoDialog();
						break;
					case 2:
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
							activity.sendAndSync();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						break;
					case 4:
						try {
							if(!activity.mode.equals("demo")){
								activity.startPhoneProgramming();
							}
						} catch (ProtocolException e) {
							DialogHelper.showErrorDialog( e, activity, 0 );
						}
						break;
					case 5:
						activity.showApnServiceDialog();
						break;
					case 6:
						showLimitOc();
						break;
					case 7:
						activity.showSerialDialog();
						break;
					}
				}else if("MacR6-P".equals(activity.deviceType) || "MacR6-Z0-P".equals(activity.deviceType)){
					switch(which){
					case 0:
						activity.enterInstallKey();
						break;
					case 1:
						activity.showDeviceInfoDialog();
						break;
					case 2:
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
							activity.sendAndSync();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						break;
					case 4:
						try {
							if(!activity.mode.equals("demo")){
								activity.startPhoneProgramming();
							}
						} catch (ProtocolException e) {
							DialogHelper.showErrorDialog( e, activity, 0 );
						}
						break;
					case 5:
						// MacR6-Z0-P gets the general alarm dialog and MacR6-P gets the pressure
						// alarm dialog. deviceType is non-null here because one of the two names
						// matched.
						if(activity.deviceType.equals("MacR6-Z0-P")) activity.showAlarmDialog();
						else activity.showPressureAlarmDialog();
						break;
					case 6:
						activity.showApnServiceDialog();
						break;
					case 7:
						showLimitOc();
						break;
					case 8:
						// Opens pressure zeroing with both leading arguments null and the activity
						// passed twice.
						DialogHelper.showPressureZeroDialog(null, null, activity, activity);
						break;
					case 9:
						activity.showSerialDialog();
						break;
					}
				}else{
					switch(which){
					case 0:
						activity.enterInstallKey();
						break;
					case 1:
						activity.showDeviceInfoDialog();
						break;
					case 2:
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
							activity.sendAndSync();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
	
						break;
					case 4:
						try {
							if(!activity.mode.equals("demo")){
								activity.startPhoneProgramming();
							}
						} catch (ProtocolException e) {
							DialogHelper.showErrorDialog( e, activity, 0 );
						}
						break;
					case 5:
						activity.showApnServiceDialog();
						break;
					case 6:
						// Same Limit OC check as showLimitOc, written inline: the intent must
						// carry DEVICE_INFO_OC equal to OC, and the activity must hold the Limit
						// OC key.
						DEVICE_INFO_OC = activity.getIntent().getStringExtra("DEVICE_INFO_OC");
						if (DEVICE_INFO_OC != null && DEVICE_INFO_OC.equals("OC") && activity.hasInstallKey("Limit OC")){
							activity.showLimitOcDialog();
						} else {
							DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), activity);
						}
						break;
					case 7:
						activity.showSerialDialog();
						break;
					}
				}

				
			}

        	
        	
        });
        
        
        builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
    
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the menu, and no action is run.
				dismiss();
			}
		});
    	
    	return builder.create();
		
	}

	/**
	 * Limit OC, as the generic list has it: needs the intent flag "OC" and a "Limit OC" parameter;
	 * otherwise the user is told configuration is unavailable.
	 */
	private void showLimitOc(){
		// A missing extra fails the check the same way as any value other than OC.
		String DEVICE_INFO_OC = activity.getIntent().getStringExtra("DEVICE_INFO_OC");
		if (DEVICE_INFO_OC != null && DEVICE_INFO_OC.equals("OC") && activity.hasInstallKey("Limit OC")){
			activity.showLimitOcDialog();
		} else {
			DialogHelper.showMessageNoButtons(getString(R.string.configuration_unavailable), activity);
		}
	}
}
