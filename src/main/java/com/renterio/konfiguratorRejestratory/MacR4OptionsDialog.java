/*
 * Offers the option list for the MacR4 programming screen and forwards the chosen item to the
 * activity passed in the constructor. Item 0 shows the programming location and item 1 starts
 * programming. A ProtocolException from programming is only printed, and any other index does
 * nothing.
 */
package com.renterio.konfiguratorRejestratory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renterio.nfcreader.ProtocolException;

@SuppressLint("ValidFragment")
public class MacR4OptionsDialog extends android.support.v4.app.DialogFragment {

	private EkranProgramMacR4 activity;

	public MacR4OptionsDialog(EkranProgramMacR4 activity) {
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.opcje);
		builder.setItems(R.array.selectOpcje, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indices follow the order of entries in the selectOpcje array resource.
				switch (which) {
					case 0:
						activity.showProgrammingLocation();
						break;
					case 1:
						try {
							activity.startProgramming();
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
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
