package com.renterio.konfiguratorRejestratory;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener {
	public static final byte[] CONNECTION_MODES={2,3};
	public static final long[] CHANGE_INTERVALS_MS={1000,100,10};
	protected boolean[] checkedItems;
	protected boolean active = true;
	protected CharSequence[] choiceItems;
	AlertDialog alertDialog;
	RefreshDataTask asyncTask;
	
	/**
	 * Remembers a field's first value in its tag when the field gains focus. If the field is left
	 * empty, it restores that value. The tag must be non-null, because toString() is called on it.
	 */
	public class EditTextFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus) {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					if (editText.getText().toString().equals("")) {
						editText.setText(editText.getTag().toString());
					}
				}
			} else {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					// The tag is written only while it is still "", so it keeps the value seen on
					// the first focus, not the latest one.
					if (editText.getTag().toString().equals("")) {
						editText.setTag(editText.getText().toString());
					}
				}
			}
		}
	}

	/**
	 * Shows "-----" in an empty field and clears it again when the field is focused, so the user
	 * never has to delete the placeholder. The value sources for these fields treat "-----" the
	 * same as empty.
	 */
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					if (editText.getText().toString().equals("-----")) {
						editText.setText("");
					}
				}
			} else {
				// The cast is not guarded here, unlike on focus gain; this listener must only be
				// attached to EditText views.
				EditText editText = (EditText) v;
				if (editText.getText().toString().equals("")) {
					editText.setText("-----");
				}
			}
		}
	}
	public class ShowDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDialog(0);
		}
	}
	@Override
	protected void setupListeners() {
		try {
			setDeviceTypeText(getIntent().getStringExtra("TYP_URZ"));
			setSerialNumber(SessionHolder.deviceSession.getParameter("Serial Number").asString());
			setDateTime(SessionHolder.deviceSession.getParameter("Date/Time").asString());
			setMeterValue(SessionHolder.deviceSession.getParameter("V").formatDecimal(2));
			setLongitude(SessionHolder.deviceSession.getParameter("Longitude").asString());
			setLatitude(SessionHolder.deviceSession.getParameter("Latitude").asString());

			if(hasInstallKey("Watermeter S/N")) {
				setWaterSerial(SessionHolder.deviceSession.getParameter("Watermeter S/N").asString());
			}
			if(hasInstallKey("Watermeter Overlay S/N")) {
				setInvoiceSerial(SessionHolder.deviceSession.getParameter("Watermeter Overlay S/N").asString());
			}
			if(hasInstallKey("Hs")) {
				setHs(SessionHolder.deviceSession.getParameter("Hs").asString());
			}
			showImpulseWeight(SessionHolder.deviceSession.getParameter("imp LF").asLong());
			setConnectionType(SessionHolder.deviceSession.getParameter("Pulse Inputs Status").asByte());
			if(hasInstallKey("Gasmeter S/N")) {
				setGasSerial(SessionHolder.deviceSession.getParameter("Gasmeter S/N").asString());
			}
			setApn(SessionHolder.deviceSession.getParameter("APN").asString());
			setNtpServer(SessionHolder.deviceSession.getParameter("NTP Server").asString());
			setDataServerAddress(SessionHolder.deviceSession.getParameter("Data Server Address").asString());
			// The schedule type decides how "Report Day" and "Report Hour" are shown. Type 4 uses
			// an hour spinner and an interval text; every other type uses a day spinner and an
			// hour display.
			byte mScheduleType = SessionHolder.deviceSession.getParameter("Schedule Type").asByte();
			setScheduleSpinner(mScheduleType);

			if(mScheduleType == 4){
				setReportHourSpinner(SessionHolder.deviceSession.getParameter("Report Hour").asByte());
				setReportIntervalText(SessionHolder.deviceSession.getParameter("Report Day").asByte());
			} else {
				setSpinnerSelection(mScheduleType, SessionHolder.deviceSession.getParameter("Report Day").asByte());
				setHourDisplay(SessionHolder.deviceSession.getParameter("Report Hour").asString());
			}
			setTimeOptionSpinner(SessionHolder.deviceSession.getParameter("Time Auto Change").asByte());
			setAutoReportCheckbox(SessionHolder.deviceSession.getParameter("Registration Report Hours").asInt());
			setMultiReportHoursMask(SessionHolder.deviceSession.getParameter("Registration Report Hours").asInt());
			// This repeats the visibility rule of onClickAutoWysylkaDanychLF so the hour rows
			// match the checkbox state read from the device. The checkbox must therefore be set,
			// on the line above, before this check.
			if(hasInstallKey("Registration Report Hours")) {
				if(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()){
					if(active){
						((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
						((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
					}else{
						((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
						((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
					}
				}else{
					((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
					((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
				}
			}
			if(hasInstallKey("GM Address")) {
				setGmAddressText(SessionHolder.deviceSession.getParameter("GM Address").asInt());
			}
		} catch(Exception e) {
			ErrorHandler.showErrorDialog(e, this, 0);
		}
	}
	
	protected void setSerialNumber(String serial){
		// The serial argument is ignored; the field is filled only from the intent extra with an
		// empty key, and left untouched when that extra is absent.
		if(getIntent().getStringExtra("") != null) {
			((TextView) findViewById(R.id.txtVNrFabrMacR6LF)).setText(getIntent().getStringExtra(""));
		}
	}
	
	@Override
	protected void loadData() {
		try {
			// Attach happens before any register call, and each register binds a parameter name to
			// a view id. An id of -1 means the value has no on-screen field.
			SessionHolder.deviceSession.attach(this);
			SessionHolder.deviceSession.register("Serv Menu", -1, new ValueSource() {
				@Override
				public Object getValue() {
					// "Serv Menu" always sends 5, whatever is on screen.
					return 5;
				}
			});
			SessionHolder.deviceSession.register("imp LF", R.id.spinWagaImpGazomMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					// Spinner position 0 has no entry here: position 1 sends 1000, 2 sends 100 and
					// 3 sends 10. Position 0 would index -1 and throw
					// ArrayIndexOutOfBoundsException, so the first item must never be a real
					// choice.
					return CHANGE_INTERVALS_MS[((Spinner)findViewById(R.id.spinWagaImpGazomMacR6LF)).getSelectedItemPosition() - 1];
				}
			});
			// The connection type is only written back when the intent extra equals "EM". A
			// missing extra makes equals throw, which is caught below and shown as an error
			// dialog.
			if(getIntent().getStringExtra("DEVICE_INFO_GAS_CONN").equals("EM")) {
				SessionHolder.deviceSession.register("Pulse Inputs Status", R.id.spinTypPolaczeniaMacR6LF, new ValueSource() {
					@Override
					public Object getValue() {
						// Spinner position maps directly onto the mode byte: position 0 sends 2
						// and position 1 sends 3. The spinner must not hold more entries than
						// CONNECTION_MODES.
						return CONNECTION_MODES[((Spinner)findViewById(R.id.spinTypPolaczeniaMacR6LF)).getSelectedItemPosition()];
					}
				});
			}
			if(hasInstallKey("Gasmeter S/N")) {
				SessionHolder.deviceSession.registerView("Gasmeter S/N", R.id.etxtNrSerGazMacR6LF);
			}
			SessionHolder.deviceSession.registerView("V", R.id.etxtLicznikMacR6LF);
			SessionHolder.deviceSession.registerView("Longitude", R.id.etxtDlugoscGeograficzna);
			SessionHolder.deviceSession.registerView("Latitude", R.id.etxtSzerokoscGeograficzna);
			if(hasInstallKey("Watermeter S/N")) {
				SessionHolder.deviceSession.register("Watermeter S/N", R.id.etxtNrSerWodMacR6LF, new ValueSource() {
					@Override
					public Object getValue() {
						// An empty field or the "-----" placeholder is sent as "0". Otherwise the
						// text itself is returned, not a String.
						if(ViewUtils.findEditText(R.id.etxtNrSerWodMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("") || ViewUtils.findEditText(R.id.etxtNrSerWodMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("-----")){
							return "0";
						} else {
							return ViewUtils.findEditText(R.id.etxtNrSerWodMacR6LF, EkranProgramMacR6LF.this).getText();
						}
					}
				});
			}
			if(hasInstallKey("Watermeter Overlay S/N")) {
				SessionHolder.deviceSession.register("Watermeter Overlay S/N", R.id.etxtNrSerNaklMacR6LF, new ValueSource() {
					@Override
					public Object getValue() {
						if(ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("") || ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("-----")){
							return "0";
						} else {
							return ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6LF, EkranProgramMacR6LF.this).getText();
						}
					}
				});
			}
			if(hasInstallKey("Hs")) {
				SessionHolder.deviceSession.registerView("Hs", R.id.etxtHSMacR6LF);
			}
			SessionHolder.deviceSession.registerView("PIN", R.id.etxtPINMacR6LF);
			SessionHolder.deviceSession.registerView("GM Pass", R.id.etxtZmHasloMacR6LF);
			SessionHolder.deviceSession.register("APN", R.id.etxtAPNMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					if(ViewUtils.findEditText(R.id.etxtAPNMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("") || ViewUtils.findEditText(R.id.etxtAPNMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("-----")){
						return "0";
					} else {
						return ViewUtils.findEditText(R.id.etxtAPNMacR6LF, EkranProgramMacR6LF.this).getText();
					}
				}
			});
			SessionHolder.deviceSession.register("NTP Server", R.id.etxtSerwerNTPMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					if(ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("") || ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6LF, EkranProgramMacR6LF.this).getText().toString().equals("-----")){
						return "0";
					} else {
						return ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6LF, EkranProgramMacR6LF.this).getText();
					}
				}
			});
			SessionHolder.deviceSession.registerView("Data Server Address", R.id.etxtAdresSerwDMacR6LF);
			SessionHolder.deviceSession.register("Schedule Type", R.id.spinHarmonogramMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					// The spinner position is sent as the raw schedule type, so item order must
					// match the device codes, including code 4 used in setupListeners.
					return ((Spinner)findViewById(R.id.spinHarmonogramMacR6LF)).getSelectedItemPosition();
				}
			});
			SessionHolder.deviceSession.registerView("Report Day", R.id.spinDniTygodniaMacR6LF);
			SessionHolder.deviceSession.registerView("Report Hour", R.id.etxtGodzinaMacR6LF);
			SessionHolder.deviceSession.register("Time Auto Change", R.id.spinOpcjaCzasMacR6LF, new ValueSource() {
				@Override
				public Object getValue() {
					return ((Spinner)findViewById(R.id.spinOpcjaCzasMacR6LF)).getSelectedItemPosition();
				}
			});
			if(hasInstallKey("GM Address")) {
				SessionHolder.deviceSession.register("GM Address", -1, new ValueSource() {
					@Override
					public Object getValue() {
						String editText = ViewUtils.findEditText(R.id.etxtAdresGM_MacR6LF, EkranProgramMacR6LF.this).getText().toString();
						try {
							errorCode = Integer.parseInt(editText);
						} catch(Exception e) {
							errorCode = 0;
						}
						// Values above 0xFFFF (65535) are sent as 0, just like text that does not
						// parse. Negative numbers pass through unchanged. The result is stored in
						// errorCode as well as returned.
						if(errorCode > 0xFFFF) {
							errorCode = 0;
						}
						return errorCode;
					}
				});
			}
			SessionHolder.deviceSession.register("Registration Report Hours", R.id.tvMultiReportHourMacR6LF, new ValueSource(){
				@Override
				public Object getValue() {
					// With auto-send unchecked, every stored choice is cleared and the mask sent
					// is 0, so the selection is lost when this value is read. With it checked,
					// item i sets bit i; for example items 0 and 3 checked give 1 | 8 = 9.
					if(((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()){
						// each checked hour sets its own bit in the mask
						int hourMask = 0;
						for(int i = 0; i < checkedItems.length; ++i ){
							if(checkedItems[i]){
								hourMask |= 1 << i;
							}
						}
						return hourMask;
					}else{
						for(int i = 0; i < checkedItems.length; ++i ){
							checkedItems[i] = false;
						}
					}
					return 0;
				}
			});
			if(hasInstallKey("Install Key")) {
				SessionHolder.deviceSession.registerView("Install Key", -1);
			}
		} catch(Exception e) {
			ErrorHandler.showErrorDialog(e, this, 0);
		}
	}

	protected void clearStatusText(String string) {}

	public void numerTelefonuInst(View view) {
		try {
			if (!mode.equals("demo")) {
				startPhoneProgramming();
			}
		} catch (ProtocolException exception) {
			ErrorHandler.showErrorDialog(exception, this, 0);
		}
	}

	@Override
	protected void onProgrammingDone() {
		// The password is saved only when a new one was typed. It runs on the UI thread because
		// this callback may arrive from another thread.
		if(((EditText)findViewById(R.id.etxtZmHasloMacR6LF)).getText().length() > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					savePassword();
				}
			});
		}
	}

	protected void setMeterValue(String value) {
		((EditText)findViewById(R.id.etxtLicznikMacR6LF)).setText(value);
		((EditText)findViewById(R.id.etxtLicznikMacR6LF)).setSelection(((EditText)findViewById(R.id.etxtLicznikMacR6LF)).getText().length());
	}

	public void odswiezWartosciParametrow(View view){
		if(!mode.equals("demo")){
			// The float version extra, default 0, is turned into a string such as "0.0" before the
			// version lookup.
			String[] versionData = EkranPowitStart.getVersionParams(Float.valueOf(getIntent().getFloatExtra("DP_VERSION",0)).toString());
			asyncTask = new RefreshDataTask();

			final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(getString(R.string.refresh_data));
			builder.setMessage(getString(R.string.reading_data)).setCancelable(false).setNegativeButton(getString(R.string.anuluj), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel stops the task with interrupt and closes the dialog. The task is
					// started before the dialog is shown.
					asyncTask.cancel(true);
					dialog.cancel();
				}
			});
			asyncTask.execute(new String[][]{versionData});

			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	public void onClickAutoWysylkaDanychLF(View view){
		if(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6LF)).isChecked()){
			if(active){
				((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
				((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.VISIBLE);
			}else{
				((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
				((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
			}
		} else {
			((TableRow)findViewById(R.id.tabRowMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
			((TableRow)findViewById(R.id.tabRowNameMuliReportHourMacR6LF)).setVisibility(TableRow.INVISIBLE);
			// Unchecking auto-send resets the hour mask to 0, in addition to hiding the rows.
			setMultiReportHoursMask(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog edits checkedItems in place, so confirming with OK only refreshes the
		// displayed text. Both arrays must be filled before showDialog(0) is called.
		return new AlertDialog.Builder(this).setTitle(getString(R.string.autorephour)).setMultiChoiceItems(choiceItems, checkedItems, new MultiChoiceListener()).
			setPositiveButton("OK", new ConfirmClickListener()).create();
	}

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {}
	}
	public class ConfirmClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which){
			switch( which ) {
				case DialogInterface.BUTTON_POSITIVE:
					updateMultiReportText();
					break;
			}
			dialog.dismiss();
		}
	}

	@Override
	public boolean onLongClick(View view) {
		openContextMenu( view );
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}
	@Override
	protected void showDemoScreen() {
		try {
			// Offline mode only fills the title and a sample meter value; nothing is read from the
			// device.
			setTitle(getIntent().getStringExtra("com.example.konfigurator.NAGLOWEK") + " (Offline)");
			EditText licznikEditText = (EditText)findViewById(R.id.etxtLicznikMacR6LF);
			licznikEditText.setText("12345.6");
			licznikEditText.setSelection(licznikEditText.getText().length());
		} catch(Exception e) {
			ErrorHandler.showErrorDialog(e, this, 0);
		}
	}

	protected void setLongitude(String longitude){
		((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setText(longitude);
		((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setSelection(((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getText().length());
	}
}
