/*
 * Builds and shows the app's AlertDialogs for configuring recorders and holds the shared Bluetooth
 * socket state. Each show method inflates a layout and prefills it from values the calling screen
 * passes in. On the positive button it validates the input, then calls a method on the activity,
 * chosen by instanceof or by a direct cast. Error text passes through stripExceptionPrefix,
 * stripGm2FPrefix, stripGm2HPrefix and usually mapKeyToValue before it is shown. Static fields
 * such as the socket, dialogBlocked, lookupTable, buttonLabel, deviceModel and firmwareVersion are
 * shared by every call, so their setters must run before the dialogs that read them.
 */
package com.renterio.konfiguratorRejestratory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.DeviceConnection;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.FloatRangeInputFilter;
import com.renterio.konfigurator.StartStoppable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * The DefaultLocale suppression covers the String.format calls below that pass no Locale. The unit
 * conversions then replace any comma with a dot, so a comma-decimal locale still produces text
 * that Float.parseFloat and BigDecimal accept.
 */
@SuppressLint("DefaultLocale") public class DialogHelper {

	/**
	 * Target device for connectSocket. It must be set before any connect or reconnect, because
	 * connectSocket calls getClass on it and any resulting exception comes back wrapped as a
	 * ProtocolException.
	 */
	public static BluetoothDevice bluetoothDevice;
	/**
	 * The one stored RFCOMM socket. connectSocket refuses to run while it is non-null.
	 * disconnectSocket clears it only after close returns, so a close that throws leaves the old
	 * socket in place and the next connect is refused.
	 */
	public static BluetoothSocket bluetoothSocket;
	public static DeviceConnection gm2Connection;
	/**
	 * While true, showConnectPromptWithCallback builds its dialog but does not show it. The
	 * positive button of that prompt and the cancel button of the device chooser set it back to
	 * false.
	 */
	public static boolean dialogBlocked;
	/**
	 * Flat array of pairs read by mapKeyToValue: an even index holds a key that is searched for
	 * inside an error text, and the next odd index holds the text shown in its place.
	 */
	public static String[] lookupTable;
	/**
	 * Passed as the third argument of programPressureAlarms when the pressure limit box is checked
	 * in showLeakLimitsDialog; 0 is passed when it is not.
	 */
	public static int MAX_PACKET_SIZE = 6144;
	/**
	 * Button text for showMessageNoButtons and for the positive buttons of showReconnectPrompt and
	 * showConnectPromptWithCallback, so it must be assigned before any of those dialogs is built.
	 */
	public static String buttonLabel;
	public static boolean unitsInKpa;

	/**
	 * Scans the arguments from left to right and returns the first one that is not null, or null
	 * when every argument is null or none are given. showErrorDialog uses it to fall back from
	 * getMessage to toString.
	 */
	public static <T> T firstNonNull(T ... objs){
		for(T obj : objs){
			if(obj != null) return obj;
		}
		return null;
	}

	/**
	 * Closes the shared socket and forgets it. Because the field is cleared only after close
	 * succeeds, an IOException leaves the stale socket stored; the trace is printed and nothing is
	 * rethrown.
	 */
	public static void disconnectSocket(){
		try{
			if(bluetoothSocket != null){
				bluetoothSocket.close();
				bluetoothSocket = null;
			}
		}
		catch(IOException e) {e.printStackTrace();}
	}

	/**
	 * Read only by the alarm dialog's submit handler, which switches to a different bit layout for
	 * one model inside two firmware windows. The default 0 lies in neither window.
	 */
	private static float firmwareVersion;

	/**
	 * Call this before the alarm dialog is submitted; the value is read when the button is
	 * clicked, not when the dialog opens.
	 */
	public static void setFirmwareVersion(float version){
		firmwareVersion = version;
	}

	/**
	 * Shows a non-cancelable list built from R.array.urzadzenia. Picking row 0 or row 1 starts
	 * demo mode with a fixed model string, and any other row only closes the list. The dialog is
	 * created on the caller's thread but shown through runOnUiThread.
	 */
	public static void showDeviceChooser(final Activity activity, String dialogTitle){
		if(activity == null || activity.isFinishing()) return;
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity); 		//dialog do wyboru urządzenia
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(dialogTitle);
		dialogBuilder.setItems(R.array.urzadzenia, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item){
				try{
					ListView list = ((AlertDialog) dialog).getListView();
					// The list is rewritten only when it has exactly four rows: the title becomes
					// the picked name, row 0 shows the preparation text and rows 1 to 3 are
					// hidden. Any other row count leaves the rows alone. An exception here is
					// swallowed so that the switch below still runs.
					if(list != null && list.getChildCount() == 4){
						String deviceName = (String)((TextView) list.getChildAt(item)).getText();
						((AlertDialog) dialog).setTitle(deviceName);
						((TextView) list.getChildAt(0)).setText(activity.getApplicationContext().getString(R.string.przygotowanie_widoku));
						((TextView) list.getChildAt(1)).setVisibility(View.INVISIBLE);
						((TextView) list.getChildAt(2)).setVisibility(View.INVISIBLE);
						((TextView) list.getChildAt(3)).setVisibility(View.INVISIBLE);
					}
				}
				catch(Exception e){
					e.getMessage();
				}
				// The activity is cast to BluetoothConnectActivity without a check, so for rows 0
				// and 1 this chooser must be opened from that screen or the cast throws inside the
				// click handler.
				switch(item) {
					case 0:
						((BluetoothConnectActivity) activity).startDemoMode("MacR6");
						break;
					case 1:
						((BluetoothConnectActivity) activity).startDemoMode("MacR6-W");
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		});
		// Cancelling clears dialogBlocked so that later connect prompts can appear again.
		dialogBuilder.setNegativeButton(activity.getApplicationContext().getString(R.string.anuluj), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				DialogHelper.dialogBlocked = false;
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = dialogBuilder.create();
		// An activity that implements OnDismissListener is told when the chooser closes, whether
		// it closed by a pick or by cancel.
		if(activity instanceof DialogInterface.OnDismissListener){
			dialog.setOnDismissListener((DialogInterface.OnDismissListener) activity);
		}
		// show is posted to the UI thread, so this method can be called from a worker thread such
		// as a connect task.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				dialog.show();
			}
		});
	}

	/**
	 * Posts requestFocus to the UI thread and does nothing if the activity is null or finishing.
	 */
	public static void requestViewFocus(final View view, Activity activity){
		if(activity == null || activity.isFinishing()) return;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				view.requestFocus();
			}
		});
	}

	/**
	 * Turns an exception into a dialog. The text comes from getMessage, or from toString when the
	 * message is null, has its prefixes stripped and is mapped through lookupTable. intReconnect 0
	 * shows a plain message, 1 shows a connect prompt with no callback, and any other value only
	 * prints the trace.
	 */
	public static void showErrorDialog(Exception e, Activity activity, int intReconnect){
		if(activity == null || activity.isFinishing()) return;
		if(e != null){
			e.printStackTrace();
			// The exception prefix is stripped first. That step turns null into an empty string,
			// so the two marker strips that call lastIndexOf never receive null.
			String s = stripExceptionPrefix(firstNonNull(e.getMessage(), e.toString()));
			s = stripGm2FPrefix(s);
			s = stripGm2HPrefix(s);
			switch(intReconnect){
				case 0:
				{
					showMessageNoButtons(mapKeyToValue(s), activity);
				}
					break;
				case 1:
				{
					showConnectPromptWithCallback(mapKeyToValue(s), activity, null);
				}
					break;
			}
		}
		else {
			// A null exception ends the whole app process instead of showing any dialog.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Unlike showErrorDialog, e must not be null, and a null message becomes an empty string
	 * instead of falling back to toString. The mapped text is stripped a second time inside
	 * showErrorMessageWithCallback.
	 */
	public static void showErrorDialogWithCallback(Exception e, Activity activity, BluetoothConnectActivity.ConnectTask connectTaskCallback){
		if(activity == null || activity.isFinishing()) return;
		e.printStackTrace();
		String s = stripExceptionPrefix(e.getMessage());
		s = stripGm2FPrefix(s);
		s = stripGm2HPrefix(s);
		showErrorMessageWithCallback(mapKeyToValue(s), activity, connectTaskCallback);
	}

	/**
	 * Model string compared in the alarm dialog's submit handler. While it is empty, none of the
	 * model-specific branches match and the default bit layout is used.
	 */
	private static String deviceModel = "";

	public static void setDeviceModel(String model){
		deviceModel = model;
	}

	/**
	 * Dialog with two whole-number limits. The input filter allows up to ten digits and one
	 * decimal place, but Byte.parseByte accepts only integers from -128 to 127. Input such as 2.5
	 * or 200 therefore reaches the catch and shows the incorrect-parameter message, and the dialog
	 * stays open.
	 */
	public static void showLimitPairDialog(final String dialogTitle, byte limit1, byte limit2, final Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.rep_mech_dialog, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setView(dialogView);

		final EditText etLimitOCRepnum = (EditText) dialogView.findViewById(R.id.etLimitOCRepnum);
		etLimitOCRepnum.setFilters(new InputFilter[]{new DecimalInputFilter(10,1)});
		((EditText) dialogView.findViewById(R.id.etLimitOCRepnum)).setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		((EditText) dialogView.findViewById(R.id.etLimitOCRepnum)).setTag("");
		// The tag was reset to an empty string just above, which the focus listener needs because
		// it calls getTag().toString(). Setting the text now means the first focus captures this
		// device value, and setSelection puts the cursor after it.
		etLimitOCRepnum.setText(Integer.toString(limit1));
		etLimitOCRepnum.setSelection(etLimitOCRepnum.getText().length());

		final EditText etLimitOCTbet = (EditText) dialogView.findViewById(R.id.etLimitOCTbet);
		etLimitOCTbet.setFilters(new InputFilter[]{new DecimalInputFilter(10,1)});
		((EditText) dialogView.findViewById(R.id.etLimitOCTbet)).setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		((EditText) dialogView.findViewById(R.id.etLimitOCTbet)).setTag("");
		etLimitOCTbet.setText(Integer.toString(limit2));
		etLimitOCTbet.setSelection(etLimitOCTbet.getText().length());

		// The positive button gets a null listener here, and a View.OnClickListener is attached
		// after show. A listener set through the builder is always followed by an automatic
		// dismiss, whereas the late listener calls dismiss itself only when the input passes, so
		// failed input keeps the dialog open. getButton returns the button only after show, so
		// this order must stay.
		dialogBuilder.setCancelable(true).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				try{
					String limit1 = etLimitOCRepnum.getText().toString();
					String limit2 = etLimitOCTbet.getText().toString();
					// Empty fields are rejected before parsing. The focus listener refills a field
					// only when it loses focus, so the field that still has focus can be empty
					// here.
					if(limit1.equals("") || limit2.equals("")){
						showMessageNoButtons(activity.getString(R.string.param_is_empty), activity);
						return;
					}
					else{
						byte limit1b = Byte.parseByte(limit1);
						byte limit2b = Byte.parseByte(limit2);
						// Only that screen type receives the two bytes. From any other activity
						// the values are parsed but dropped, and the dialog still closes.
						if(activity instanceof EkranProgramMacR6GNF){
							((EkranProgramMacR6GNF) activity).programRepMech(limit1b, limit2b);
						}
					}
				}
				catch(Exception e){
					showMessageNoButtons(activity.getString(R.string.param_is_incorrect), activity);
					return;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows one checkbox that reflects bit 0 of limit1. Example: limit1 0x03 starts checked.
	 */
	public static void showAccOnOffDialog(final String dialogTitle, final byte limit1, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.acconoff_dialog, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		
		final CheckBox limit1Checkbox = (CheckBox) dialogView.findViewById(R.id.chkACCon);
		if((limit1 & (byte)0x1) == (byte)0x1) limit1Checkbox.setChecked(true);
		else limit1Checkbox.setChecked(false);
		
		dialogBuilder.setCancelable(true).setTitle(dialogTitle).setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
		});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				boolean limit1old;
				if((limit1 & (byte)0x1) == (byte)0x1) limit1old = true;
				else limit1old = false;
				boolean limit1new = limit1Checkbox.isChecked();
				// A value is programmed only when the box differs from the original bit and the
				// activity is the expected screen. In the 0x03 example, unchecking sends 0 and
				// leaving it checked sends nothing, but the dialog closes either way.
				if(limit1old != limit1new){
					if(activity instanceof EkranProgramMacR6Z0){
						byte limit1New;
						if(limit1Checkbox.isChecked()) limit1New = (byte)1;
						else limit1New = (byte)0;
						((EkranProgramMacR6Z0) activity).programAccOn(limit1New);
					}
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * FTP settings dialog. A master checkbox shows or hides four label and text rows, and submit
	 * passes the flag and four texts to the programming activity. The four string parameters fill
	 * et1 to et4 in argument order and are read back in that same order, so callers must keep the
	 * argument order.
	 */
	public static void showFtpParamsDialog(final String dialogTitle, byte flag, String urlFTP,
		String userFTP, String passFTP, String addFTP, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.parmsftp_dialog, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);

		final TextView tv1 = (TextView) dialogView.findViewById(R.id.tvUpdatePathFTP);
		final TextView tv2 = (TextView) dialogView.findViewById(R.id.tvAddressFTP);
		final TextView tv3 = (TextView) dialogView.findViewById(R.id.tvUserFTP);
		final TextView tv4 = (TextView) dialogView.findViewById(R.id.tvPassFTP);
		final EditText et1 = (EditText) dialogView.findViewById(R.id.etUpdatePathFTP);
		final CheckBox chk1 = (CheckBox) dialogView.findViewById(R.id.chbConnFTPON);
		// A null argument becomes an empty field, so submit always reads real strings.
		if(urlFTP != null) et1.setText(urlFTP); else et1.setText("");
		final EditText et2 = (EditText) dialogView.findViewById(R.id.etAddressFTP);
		if(userFTP != null) et2.setText(userFTP); else et2.setText("");
		final EditText et3 = (EditText) dialogView.findViewById(R.id.etUserFTP);
		if(passFTP != null) et3.setText(passFTP); else et3.setText("");
		final EditText et4 = (EditText) dialogView.findViewById(R.id.etPassFTP);
		if(addFTP != null) et4.setText(addFTP); else et4.setText("");
		chk1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					tv1.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.VISIBLE);
					tv3.setVisibility(View.VISIBLE);
					tv4.setVisibility(View.VISIBLE);
					et1.setVisibility(View.VISIBLE);
					et2.setVisibility(View.VISIBLE);
					et3.setVisibility(View.VISIBLE);
					et4.setVisibility(View.VISIBLE);
				}
				else{
					tv1.setVisibility(View.GONE);
					tv2.setVisibility(View.GONE);
					tv3.setVisibility(View.GONE);
					tv4.setVisibility(View.GONE);
					et1.setVisibility(View.GONE);
					et2.setVisibility(View.GONE);
					et3.setVisibility(View.GONE);
					et4.setVisibility(View.GONE);
				}
			}
		});
		// Only a flag of exactly 1 starts the box checked; 0 and any other value start it
		// unchecked.
		if(flag == 1) chk1.setChecked(true);
		else chk1.setChecked(false);
		// Visibility is also set here by hand because setChecked calls the listener only when the
		// state changes. With flag 0 the box stays unchecked, no callback fires, and without this
		// block the rows would keep their layout defaults.
		if(chk1.isChecked()){
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.VISIBLE);
			et1.setVisibility(View.VISIBLE);
			et2.setVisibility(View.VISIBLE);
			et3.setVisibility(View.VISIBLE);
			et4.setVisibility(View.VISIBLE);
		}
		else{
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
			tv3.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
			et1.setVisibility(View.GONE);
			et2.setVisibility(View.GONE);
			et3.setVisibility(View.GONE);
			et4.setVisibility(View.GONE);
		}
		
		dialogBuilder.setCancelable(true).setTitle(dialogTitle).setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
		});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				String urlFTP = et1.getText().toString();
				String userFTP = et2.getText().toString();
				String passFTP = et3.getText().toString();
				String addFTP = et4.getText().toString();
				// The checkbox is sent as 1 or 0. The four texts are sent even when their rows are
				// hidden, so unchecking the box still sends whatever was last typed.
				byte flag = chk1.isChecked()? (byte)0x1 : (byte)0x0;
				if(activity instanceof ProgrammingActivity){
					((ProgrammingActivity) activity).programWithParams(flag, urlFTP == null ? "" : urlFTP, 
						userFTP == null ? "" : userFTP, passFTP == null ? "" : passFTP, addFTP == null ? "" : addFTP);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Dialog for a single decimal limit, routed on submit to whichever known screen type the
	 * activity is.
	 */
	public static void showLimitOcDialog(final String dialogTitle, float limit1, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.limit_oc_dialog, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final EditText etLimitOC = (EditText) dialogView.findViewById(R.id.tvLimitOC);
		etLimitOC.setFilters(new InputFilter[]{new DecimalInputFilter(10,1)});
		((EditText) dialogView.findViewById(R.id.tvLimitOC)).setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		((EditText) dialogView.findViewById(R.id.tvLimitOC)).setTag("");
		// The shown value is truncated toward zero to one decimal, not rounded: 3.47 times 10
		// gives 34.7, the int cast gives 34, and dividing by 10 gives 3.4. The filter is installed
		// first and Android also applies it to setText, so this prefill must match its pattern,
		// which a one-decimal number does.
		etLimitOC.setText(Float.toString(((int)(limit1 * 10)) / 10f));
		
		dialogBuilder.setCancelable(true).setTitle(dialogTitle).setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
		});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				try{
					String s = etLimitOC.getText().toString();
					if(s.equals("")){
						showMessageNoButtons(activity.getString(R.string.param_is_empty), activity);
						return;
					}
					else{
						float limitOC = Float.parseFloat(s);
						// The first matching type in this chain receives the value. An activity of
						// none of these types parses the value, then discards it, and the dialog
						// still closes.
						if(activity instanceof EkranProgramMacR6sms){
							((EkranProgramMacR6sms) activity).programLimitOc(limitOC);
						}
						else if(activity instanceof EkranProgramMacR6P){
							((EkranProgramMacR6P) activity).programLimitOc(limitOC);
						}
						else if(activity instanceof EkranProgramMacR6Z0){
							((EkranProgramMacR6Z0) activity).programLimitOc(limitOC);
						}
						else if(activity instanceof EkranProgramMacR6LF){
							((EkranProgramMacR6LF) activity).programLimitOc(limitOC);
						}
						else if(activity instanceof EkranProgramMacR6P){
							((EkranProgramMacR6P) activity).programLimitOc(limitOC);
						}
					}
				}
				catch(Exception e){
					showMessageNoButtons(activity.getString(R.string.param_is_incorrect), activity);
					return;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Strips the exception and marker prefixes on the UI thread and shows the result as a plain
	 * message. No lookupTable mapping happens on this path. A null message turns into an empty
	 * string at the first strip.
	 */
	public static void showErrorMessage(final String message, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				String s = message;
				s = stripExceptionPrefix(s);
				s = stripGm2FPrefix(s);
				s = stripGm2HPrefix(s);
				showMessageNoButtons(s, activity);
			}
		});
	}

	/**
	 * Runs the same three strips as showErrorMessage and then shows a connect prompt. The whole
	 * chain runs inside runOnUiThread, so worker threads can call it directly.
	 */
	public static void showErrorMessageWithCallback(final String message, final Activity activity, final BluetoothConnectActivity.ConnectTask connectTaskCallback){
		if(activity == null || activity.isFinishing()) return;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				String s = message;
				s = stripExceptionPrefix(s);
				s = stripGm2FPrefix(s);
				s = stripGm2HPrefix(s);
				showConnectPromptWithCallback(s, activity, connectTaskCallback);
			}
		});
	}

	/**
	 * Collects one text and passes it to displayStatus when the activity is a ProgrammingActivity.
	 * From any other activity the text is dropped and the dialog closes.
	 */
	public static void showServicePasswordDialog(String dialogTitle, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.serwispass_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final EditText servicePassword = (EditText) dialogView.findViewById(R.id.etServiceUserPass);
		servicePassword.setText("");
		dialogBuilder.setCancelable(true).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				@Override public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String passwordValue = servicePassword.getText().toString();
				if(activity instanceof ProgrammingActivity){
					((ProgrammingActivity)activity).displayStatus(passwordValue == null? "": passwordValue);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the user to type a text that must equal expectedValue exactly, case included. On a
	 * match, start2 runs when the activity is a StartStoppable; on a mismatch the dialog is
	 * cancelled and a mismatch message is shown. Both buttons use builder listeners, so the dialog
	 * closes after either click.
	 */
	public static void showConfirmTextDialog(String dialogTitle, Context context, final Activity activity, final String expectedValue){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.potw_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final EditText inputPotw = (EditText) dialogView.findViewById(R.id.etPotwTekst);
		dialogBuilder.setCancelable(false).setMessage(dialogTitle)
			.setPositiveButton(activity.getString(R.string.alert_OK),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					if(inputPotw.getText().toString().equals(expectedValue)){
						if(activity instanceof StartStoppable
						){
							((ProgrammingActivity) activity).start2();
						}
						dialog.dismiss();
					}
					else{
						dialog.cancel();
						showMessageNoButtons(activity.getString(R.string.hasla_nie_pasuja), activity);
					}
				}
			})
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int id){
					dialog.cancel();
				}
			});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	public static void showLocDialog(String dialogTitle, String currentValue, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.loc_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final TextView locActualValue = (TextView) dialogView.findViewById(R.id.tvLOCAktualnaWart);
		final EditText inputLOC = (EditText) dialogView.findViewById(R.id.etLOCTekst);
		locActualValue.setText(currentValue);
		// Entry is limited by a FloatRangeInputFilter built with bounds 0 and 254, while the
		// current value is shown beside the field as read-only text.
		inputLOC.setFilters(new InputFilter[]{ new FloatRangeInputFilter(0f, 254f)});
		
		dialogBuilder.setCancelable(false).setMessage(dialogTitle)
			.setPositiveButton(activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// A non-empty entry is passed as text to onStatus when the activity implements
					// StatusCallback; it is not parsed here.
					if(!inputLOC.getText().toString().equals("")){
						if(activity instanceof StatusCallback){
							((StatusCallback) activity).onStatus(inputLOC.getText().toString());
						}
						dialog.dismiss();
					}
					else{
						showMessageNoButtons(activity.getString(R.string.required), activity);
					}
				}
			})
			.setNegativeButton(activity.getString(R.string.anuluj), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog locDialog = dialogBuilder.create();
		locDialog.show();
	}

	/**
	 * Single pressure-limit dialog. A null leakMin marks a device without this section: the
	 * section is hidden and null is sent back for both ends.
	 */
	public static void showLeakLimitsDialog(final String dialogTitle,
			final String leakMin, String leakMax, int limit1m,
			final Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.alarms_p_dialog, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setView(dialogView);
	
		BigDecimal bd5 = null;
		BigDecimal bd6 = null;

		// new BigDecimal throws NumberFormatException on text that is not a number. Nothing here
		// catches it, so callers must pass numeric strings or null.
		if(leakMin != null) bd5 = new BigDecimal(leakMin);
		if(leakMax != null) bd6 = new BigDecimal(leakMax);

		final LinearLayout layLimitKond = (LinearLayout) dialogView.findViewById(R.id.layLimitCisn);
		final LinearLayout layETLimitKond = (LinearLayout) dialogView.findViewById(R.id.layETLimitCisn);
		final Button tbLimitKond = (Button) dialogView.findViewById(R.id.tbLimitCisn);
		final CheckBox chbLimitKond = (CheckBox) dialogView.findViewById(R.id.chbLimitCisnNat);
		final EditText etLimitKondMin = (EditText) dialogView.findViewById(R.id.etLimitCisnPwMin);
		final EditText etLimitKondMax = (EditText) dialogView.findViewById(R.id.etLimitCisnPwMax);
		((EditText) dialogView.findViewById(R.id.etLimitCisnPwMin)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitCisnPwMax)).setTag("");
		final TextView tvLimitKondArrow = (TextView) dialogView.findViewById(R.id.tvLimitCisnArrow);

		// Both min and max fields use the same capture-and-restore focus behaviour described in
		// showLimitPairDialog, and their tags were reset to empty just above.
		etLimitKondMin.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitKondMax.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});

		// The checkbox only shows or hides the edit row. Values typed into a hidden row stay
		// there, but submit sends "0" for an unchecked limit.
		chbLimitKond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETLimitKond.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETLimitKond.setVisibility(LinearLayout.GONE);
				}
			}
		});
		
		// Collapses or expands the section and swaps the arrow text between two glyphs to match.
		// This affects display only.
		tbLimitKond.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(layLimitKond.getVisibility() == LinearLayout.GONE){
					layLimitKond.setVisibility(LinearLayout.VISIBLE);
					tvLimitKondArrow.setText("\u25b2");
				}else{
					layLimitKond.setVisibility(LinearLayout.GONE);
					tvLimitKondArrow.setText("\u25bc");
				}
			}
		});
		
		if(leakMin == null){
			layLimitKond.setVisibility(LinearLayout.GONE);
			RelativeLayout rlayLimitKond = (RelativeLayout) dialogView.findViewById(R.id.rlayLimitCisn);
			rlayLimitKond.setVisibility(LinearLayout.GONE);
		}
		
		// Example: leakMin "2.0" and leakMax "5.0" give 5.0 > 2.0, so the box starts checked with
		// both fields filled. Equal values, max below min, or either value missing start unchecked
		// with empty fields.
		if(bd5 == null || bd6 == null || bd6.compareTo(bd5) <= 0){
			chbLimitKond.setChecked(false);
			layETLimitKond.setVisibility(LinearLayout.GONE);
			etLimitKondMin.setText("");
			etLimitKondMax.setText("");
		}else{
			chbLimitKond.setChecked(true);
			layETLimitKond.setVisibility(LinearLayout.VISIBLE);
			etLimitKondMin.setText(leakMin);
			etLimitKondMax.setText(leakMax);
		}

		dialogBuilder.setCancelable(false).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				boolean valid = true;
				
				// Validation applies only while the box is checked. An empty field, or a max that
				// is not above min, shows a toast and keeps the dialog open. BigDecimal.compareTo
				// compares numerically, so 5 and 5.00 count as equal and are rejected.
				if(chbLimitKond.isChecked()){
					if(etLimitKondMin.getText().length() == 0 || etLimitKondMax.getText().length() == 0){
						Toast.makeText(activity, context.getString(R.string.pwminmaxreq), Toast.LENGTH_LONG).show();
						valid = false;
					}else{
						BigDecimal bdLimitKondMax = new BigDecimal(etLimitKondMax.getText().toString());
						BigDecimal bdLimitKondMin = new BigDecimal(etLimitKondMin.getText().toString());
						if(bdLimitKondMax.compareTo(bdLimitKondMin) <= 0){
							Toast.makeText(activity, context.getString(R.string.pwminmaxgreater), Toast.LENGTH_LONG).show();
							valid = false;
						}
					}
				}

				if(valid){
					// An unchecked limit is sent as "0" for both ends. A null leakMin overrides
					// both to null whatever the box shows.
					String limitKondMin = chbLimitKond.isChecked()? etLimitKondMin.getText().toString() : "0";
					String limitKondMax = chbLimitKond.isChecked()? etLimitKondMax.getText().toString() : "0";
					
					if(leakMin == null){
						limitKondMin = null;
						limitKondMax = null;
					}

					((EkranProgramMacR6P) activity).programPressureAlarms(limitKondMin, limitKondMax, chbLimitKond.isChecked()? MAX_PACKET_SIZE : 0);
					// This is reached only after the activity, cast to its screen type without a
					// check, has received the values.
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Bit values OR-ed into the limit1 word in showAlarmLimitsDialog. Several share a value:
	 * FLAG_DEFAULT, FLAG_CLEAR_MASK and FLAG_ALERT_P2_A are all 0x8, and FLAG_ALARM_EXTRA equals
	 * FLAG_WARN_A. A name therefore tells which checkbox sets a bit, not that the bit is unique.
	 * The fields are public and not final, so any assignment changes every later submit.
	 */
	public static int FLAG_DEFAULT = 0x8;
	public static int FLAG_LEAK_ALT = 0x3000;
	public static int FLAG_LEAK = 0x4000;
	public static int FLAG_PRESSURE_LOW = 0xC00;
	public static int FLAG_PRESSURE_MID = 0xC00;
	public static int FLAG_FLOW_MID = 0xC000;
	public static int FLAG_FLOW_HIGH = 0x10000;
	public static int FLAG_ALARM_EXTRA = 0x2000;
	public static int FLAG_ALARM_EXTRA_2 = 0x1000;
	public static int FLAG_ALARM_BASE = 0x40;
	public static int FLAG_CLEAR_MASK = 0x8;
	public static int FLAG_ALERT_B = 0x400;
	public static int FLAG_ALERT_A = 0x800;
	public static int FLAG_WARN_A = 0x2000;
	public static int FLAG_WARN_B = 0x1000;
	public static int FLAG_ALERT_P2_A = 0x8;
	public static int FLAG_ALERT_P2_B = 0x4;
	public static int FLAG_WARN_P1 = 0x10;
	public static int FLAG_WARN_P2_A = 0x20;
	public static int FLAG_ACCON_ON = 0x100;
	public static int FLAG_ACCON_OFF = 0x80;
	public static int FLAG_SCALE = 0x200;


	/**
	 * Alarm dialog with up to eight limit sections. Each section is hidden or shown depending on
	 * whether its strings are null, and starts checked and filled when both ends parse with max
	 * above min. A kPa/bar pair converts the pressure warning and alarm fields. Submit builds a
	 * bit word from the checkboxes, deviceModel and firmwareVersion, validates each checked pair
	 * and sends everything to the activity as a ProgramListener.
	 */
	public static void showAlarmLimitsDialog(final String dialogTitle,
			String leakWarn, String flowMin, String flowMax,
			String press1Warn, String press1Alert, String press2Min, String press2Max, int flags,
			String stdWarnMin, String stdWarnMax, String stdAlertMin, String stdAlertMax,
			String extraWarnMin, String extraWarnMax, String extraAlertMin, String extraAlertMax,
			String warn2Min, String warn2Max, String alert2Min, String alert2Max, String units,
			final Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.alarms_w_dialog, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setView(dialogView);

		// Each non-null string is parsed once to choose the starting checkbox state. Text that is
		// not a number throws here, before the dialog is shown.
		BigDecimal bdLeakWarn = null;
		BigDecimal bdFlowMin = null;
		BigDecimal bdFlowMax = null;
		BigDecimal bdPress1Warn = null;
		BigDecimal bdPress1Alert = null;
		BigDecimal bdPress2Max = null;
		BigDecimal bdPress2Min = null;
		if(leakWarn != null){
			bdLeakWarn = new BigDecimal(leakWarn);
		}
		if(flowMin != null){
			bdFlowMin = new BigDecimal(flowMin);
		}
		if(flowMax != null){
			bdFlowMax = new BigDecimal(flowMax);
		}
		if(press1Warn != null){
			bdPress1Warn = new BigDecimal(press1Warn);
		}
		if(press1Alert != null){
			bdPress1Alert = new BigDecimal(press1Alert);
		}
		if(press2Max != null){
			bdPress2Max = new BigDecimal(press2Max);
		}
		if(press2Min != null){
			bdPress2Min = new BigDecimal(press2Min);
		}

		final LinearLayout layWyciek = (LinearLayout) dialogView.findViewById(R.id.layWyciek);
		final RelativeLayout rlayWyciek = (RelativeLayout) dialogView.findViewById(R.id.rlayWyciek);
		final LinearLayout layETWyciek = (LinearLayout) dialogView.findViewById(R.id.layETWyciek);
		final Button tbWyciek = (Button) dialogView.findViewById(R.id.tbWyciek);
		final LinearLayout layLimitPrzep = (LinearLayout) dialogView.findViewById(R.id.layLimitPrzep);
		final RelativeLayout rlayLimitPrzep = (RelativeLayout) dialogView.findViewById(R.id.rlayLimitPrzep);
		final LinearLayout layETLimitPrzep = (LinearLayout) dialogView.findViewById(R.id.layETLimitPrzep);
		final Button tbLimitPrzep = (Button) dialogView.findViewById(R.id.tbLimitPrzep);
		final LinearLayout layLimitKond = (LinearLayout) dialogView.findViewById(R.id.layLimitCisn);
		final LinearLayout layETLimitKond = (LinearLayout) dialogView.findViewById(R.id.layETLimitCisn);
		final Button tbLimitKond = (Button) dialogView.findViewById(R.id.tbLimitCisn);
		final LinearLayout layLimitKond2 = (LinearLayout) dialogView.findViewById(R.id.layLimitCisn2);
		final LinearLayout layETLimitKond2 = (LinearLayout) dialogView.findViewById(R.id.layETLimitCisn2);
		final Button tbLimitKond2 = (Button) dialogView.findViewById(R.id.tbLimitCisn2);
		final LinearLayout layLimitOstrz = (LinearLayout) dialogView.findViewById(R.id.layLimitOstrz);
		final LinearLayout layETLimitOstrz = (LinearLayout) dialogView.findViewById(R.id.layETLimitOstrz);
		final LinearLayout layLimitAlarm = (LinearLayout) dialogView.findViewById(R.id.layLimitAlarm);
		final LinearLayout layETLimitAlarm = (LinearLayout) dialogView.findViewById(R.id.layETLimitAlarm);
		final Button tbLimitOstrz = (Button) dialogView.findViewById(R.id.tbLimitOstrz);
		final Button tbLimitAlarm = (Button) dialogView.findViewById(R.id.tbLimitAlarm);
		final LinearLayout layLimitOstrzP2 = (LinearLayout) dialogView.findViewById(R.id.layLimitOstrzP2);
		final LinearLayout layETLimitOstrzP2 = (LinearLayout) dialogView.findViewById(R.id.layETLimitOstrzP2);
		final LinearLayout layLimitAlarmP2 = (LinearLayout) dialogView.findViewById(R.id.layLimitAlarmP2);
		final LinearLayout layETLimitAlarmP2 = (LinearLayout) dialogView.findViewById(R.id.layETLimitAlarmP2);
		final Button tbLimitOstrzP2 = (Button) dialogView.findViewById(R.id.tbLimitOstrzP2);
		final Button tbLimitAlarmP2 = (Button) dialogView.findViewById(R.id.tbLimitAlarmP2);
		final CheckBox chbJedn1 = (CheckBox) dialogView.findViewById(R.id.chbJedn1);
		final CheckBox chbJedn2 = (CheckBox) dialogView.findViewById(R.id.chbJedn2);

		// The unit row appears only when at least one of the twelve warning and alarm strings is
		// given. In that case units must not be null: exactly "kPa" checks the first box, and
		// anything else checks the second.
		if(stdWarnMin == null && stdWarnMax == null
				&& stdAlertMin == null && stdAlertMax == null
				&& extraWarnMin == null && extraWarnMax == null
				&& extraAlertMin == null && extraAlertMax == null
				&& warn2Min == null && warn2Max == null
				&& alert2Min == null && alert2Max == null){
			RelativeLayout rlayJednostki = (RelativeLayout) dialogView.findViewById(R.id.rlayJednostki);
			rlayJednostki.setVisibility(LinearLayout.GONE);
		}
		else{
			RelativeLayout rlayJednostki = (RelativeLayout) dialogView.findViewById(R.id.rlayJednostki);
			rlayJednostki.setVisibility(LinearLayout.VISIBLE);
			// These setChecked calls run before the unit listeners are attached further down, so
			// choosing the starting unit converts nothing.
			if(units.equals("kPa")) chbJedn1.setChecked(true);
			else chbJedn2.setChecked(true);
		}

		final CheckBox chbWyciekNat = (CheckBox) dialogView.findViewById(R.id.chbWyciekNat);
		final CheckBox chbLimitPrzepNat = (CheckBox) dialogView.findViewById(R.id.chbLimitPrzepNat);
		final CheckBox chbLimitKondNat = (CheckBox) dialogView.findViewById(R.id.chbLimitCisnNat);
		final CheckBox chbLimitKond2Nat = (CheckBox) dialogView.findViewById(R.id.chbLimitCisn2Nat);
		final CheckBox chbLimitOstrzNat = (CheckBox) dialogView.findViewById(R.id.chbLimitOstrzNat);
		final CheckBox chbLimitAlarmNat = (CheckBox) dialogView.findViewById(R.id.chbLimitAlarmNat);
		final CheckBox chbLimitOstrzNatP2 = (CheckBox) dialogView.findViewById(R.id.chbLimitOstrzNatP2);
		final CheckBox chbLimitAlarmNatP2 = (CheckBox) dialogView.findViewById(R.id.chbLimitAlarmNatP2);
		final EditText etWyciekWart = (EditText) dialogView.findViewById(R.id.etWyciekWart);
		final EditText etLimitPrzepQmin = (EditText) dialogView.findViewById(R.id.etLimitPrzepQmin);
		final EditText etLimitPrzepQmax = (EditText) dialogView.findViewById(R.id.etLimitPrzepQmax);
		final EditText etLimitCisalniePwMin = (EditText) dialogView.findViewById(R.id.etLimitCisnPwMin);
		final EditText etLimitCisalniePwMax = (EditText) dialogView.findViewById(R.id.etLimitCisnPwMax);
		final EditText etLimitCisalniePawMin = (EditText) dialogView.findViewById(R.id.etLimitCisn2PawMin);
		final EditText etLimitCisalniePawMax = (EditText) dialogView.findViewById(R.id.etLimitCisn2PawMax);
		final EditText etLimitOstrzQmin = (EditText) dialogView.findViewById(R.id.etLimitOstrzQmin);
		final EditText etLimitOstrzQmax = (EditText) dialogView.findViewById(R.id.etLimitOstrzQmax);
		final EditText etLimitAlarmQmin = (EditText) dialogView.findViewById(R.id.etLimitAlarmQmin);
		final EditText etLimitAlarmQmax = (EditText) dialogView.findViewById(R.id.etLimitAlarmQmax);
		((EditText) dialogView.findViewById(R.id.etLimitOstrzQmin)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitOstrzQmax)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitAlarmQmin)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitAlarmQmax)).setTag("");
		final EditText etLimitOstrzQminP2 = (EditText) dialogView.findViewById(R.id.etLimitOstrzQminP2);
		final EditText etLimitOstrzQmaxP2 = (EditText) dialogView.findViewById(R.id.etLimitOstrzQmaxP2);
		final EditText etLimitAlarmQminP2 = (EditText) dialogView.findViewById(R.id.etLimitAlarmQminP2);
		final EditText etLimitAlarmQmaxP2 = (EditText) dialogView.findViewById(R.id.etLimitAlarmQmaxP2);
		((EditText) dialogView.findViewById(R.id.etLimitOstrzQminP2)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitOstrzQmaxP2)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitAlarmQminP2)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitAlarmQmaxP2)).setTag("");

		((EditText) dialogView.findViewById(R.id.etWyciekWart)).setTag("");

		((EditText) dialogView.findViewById(R.id.etLimitPrzepQmin)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitPrzepQmax)).setTag("");

		((EditText) dialogView.findViewById(R.id.etLimitCisnPwMin)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitCisnPwMax)).setTag("");

		((EditText) dialogView.findViewById(R.id.etLimitCisn2PawMin)).setTag("");
		((EditText) dialogView.findViewById(R.id.etLimitCisn2PawMax)).setTag("");

		final TextView tvLeakArrow = (TextView) dialogView.findViewById(R.id.tvLeakArrow);
		final TextView tvLimitPrzepArrow = (TextView) dialogView.findViewById(R.id.tvLimitPrzepArrow);
		final TextView tvLimitKondArrow = (TextView) dialogView.findViewById(R.id.tvLimitCisnArrow);
		final TextView tvLimitKond2Arrow = (TextView) dialogView.findViewById(R.id.tvLimitCisn2Arrow);
		final TextView tvLimitOstrzArrow = (TextView) dialogView.findViewById(R.id.tvLimitOstrzArrow);
		final TextView tvLimitAlarmArrow = (TextView) dialogView.findViewById(R.id.tvLimitAlarmArrow);
		final TextView tvLimitOstrzArrowP2 = (TextView) dialogView.findViewById(R.id.tvLimitOstrzArrowP2);
		final TextView tvLimitAlarmArrowP2 = (TextView) dialogView.findViewById(R.id.tvLimitAlarmArrowP2);
		// Every edit field in this dialog gets the same capture-and-restore focus listener as in
		// showLimitPairDialog. It relies on the empty tags set just above.
		etWyciekWart.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitPrzepQmin.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitPrzepQmax.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitCisalniePwMin.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitCisalniePwMax.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitCisalniePawMin.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitCisalniePawMax.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitOstrzQmin.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitOstrzQmax.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitAlarmQmin.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitAlarmQmax.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitOstrzQminP2.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitOstrzQmaxP2.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitAlarmQminP2.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		etLimitAlarmQmaxP2.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		
		// Each of these checkboxes only shows or hides its edit row. Hidden values stay in their
		// fields, and submit sends "0" for an unchecked pair.
		chbWyciekNat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETWyciek.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETWyciek.setVisibility(LinearLayout.GONE);
				}
			}
		});
		chbLimitPrzepNat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETLimitPrzep.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETLimitPrzep.setVisibility(LinearLayout.GONE);
				}
			}
		});
		chbLimitKondNat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETLimitKond.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETLimitKond.setVisibility(LinearLayout.GONE);
				}
			}
		});
		chbLimitKond2Nat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETLimitKond2.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETLimitKond2.setVisibility(LinearLayout.GONE);
				}
			}
		});

		// Checking the kPa box multiplies every non-empty warning and alarm field by 100 and
		// unchecks the bar box. Example: "1.5" becomes "150.00", with a locale comma turned into a
		// dot. A field that fails to parse throws, and the fields after it in this block are left
		// unconverted.
		CompoundButton.OnCheckedChangeListener chbJednkPa = new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					// Unchecking the other box fires its listener with false, which does nothing,
					// so the two conversions never trigger each other.
					chbJedn2.setChecked(false);
					try{
						if(etLimitOstrzQmin.getText().toString().length() > 0){
							String s = etLimitOstrzQmin.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f * 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitOstrzQmin.setText(s);
						}
						if(etLimitOstrzQmax.getText().toString().length() > 0){
							String s = etLimitOstrzQmax.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f * 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitOstrzQmax.setText(s);
						}
						if(etLimitAlarmQmin.getText().toString().length() > 0){
							String s = etLimitAlarmQmin.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f * 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitAlarmQmin.setText(s);
						}
						if(etLimitAlarmQmax.getText().toString().length() > 0){
							String s = etLimitAlarmQmax.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f * 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitAlarmQmax.setText(s);
						}
						if(etLimitOstrzQminP2.getText().toString().length() > 0){
							String s = etLimitOstrzQminP2.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f * 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitOstrzQminP2.setText(s);
						}
						if(etLimitOstrzQmaxP2.getText().toString().length() > 0){
							String s = etLimitOstrzQmaxP2.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f * 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitOstrzQmaxP2.setText(s);
						}
						if(etLimitAlarmQminP2.getText().toString().length() > 0){
							String s = etLimitAlarmQminP2.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f * 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitAlarmQminP2.setText(s);
						}
						if(etLimitAlarmQmaxP2.getText().toString().length() > 0){
							String s = etLimitAlarmQmaxP2.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f * 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitAlarmQmaxP2.setText(s);
						}
					}catch(Exception e){
						e.getMessage();
					}
				}
			}
		};
		chbJedn1.setOnCheckedChangeListener(chbJednkPa);

		// Checking the bar box divides every non-empty field by 100, the reverse of the kPa
		// listener: "150" becomes "1.50". Two-place formatting drops smaller digits, so "0.4"
		// becomes "0.00".
		CompoundButton.OnCheckedChangeListener chbJednBar = new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				// Only a check event acts. If the user unchecks the active box, both boxes end up
				// unchecked, and submit then reports bar because it tests only the first box.
				if(flag){
					chbJedn1.setChecked(false);

					try{
						if(etLimitOstrzQmin.getText().toString().length() > 0){
							String s = etLimitOstrzQmin.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f / 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitOstrzQmin.setText(s);
						}
						if(etLimitOstrzQmax.getText().toString().length() > 0){
							String s = etLimitOstrzQmax.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f / 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitOstrzQmax.setText(s);
						}
						if(etLimitAlarmQmin.getText().toString().length() > 0){
							String s = etLimitAlarmQmin.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f / 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitAlarmQmin.setText(s);
						}
						if(etLimitAlarmQmax.getText().toString().length() > 0){
							String s = etLimitAlarmQmax.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f / 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitAlarmQmax.setText(s);
						}
						if(etLimitOstrzQminP2.getText().toString().length() > 0){
							String s = etLimitOstrzQminP2.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f / 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitOstrzQminP2.setText(s);
						}
						if(etLimitOstrzQmaxP2.getText().toString().length() > 0){
							String s = etLimitOstrzQmaxP2.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f / 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitOstrzQmaxP2.setText(s);
						}
						if(etLimitAlarmQminP2.getText().toString().length() > 0){
							String s = etLimitAlarmQminP2.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f / 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitAlarmQminP2.setText(s);
						}
						if(etLimitAlarmQmaxP2.getText().toString().length() > 0){
							String s = etLimitAlarmQmaxP2.getText().toString().replace(',', '.');
							float f = Float.parseFloat(s);
							f = f / 100;
							s = String.format("%.2f",f).replace(',', '.');
							etLimitAlarmQmaxP2.setText(s);
						}
					}catch(Exception e){
						e.getMessage();
					}
				}
			}
		};
		chbJedn2.setOnCheckedChangeListener(chbJednBar);
		
		chbLimitOstrzNat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETLimitOstrz.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETLimitOstrz.setVisibility(LinearLayout.GONE);
				}
			}
		});
		chbLimitAlarmNat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETLimitAlarm.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETLimitAlarm.setVisibility(LinearLayout.GONE);
				}
			}
		});
		chbLimitOstrzNatP2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETLimitOstrzP2.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETLimitOstrzP2.setVisibility(LinearLayout.GONE);
				}
			}
		});
		chbLimitAlarmNatP2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					layETLimitAlarmP2.setVisibility(LinearLayout.VISIBLE);
				}else{
					layETLimitAlarmP2.setVisibility(LinearLayout.GONE);
				}
			}
		});
		
		// The header buttons collapse and expand whole sections. They change display only and have
		// no effect on what is sent.
		tbWyciek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(layWyciek.getVisibility() == LinearLayout.GONE){
					layWyciek.setVisibility(LinearLayout.VISIBLE);
					tvLeakArrow.setText("\u25b2");
				}else{
					layWyciek.setVisibility(LinearLayout.GONE);
					tvLeakArrow.setText("\u25bc");
				}
			}
		});
		tbLimitPrzep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(layLimitPrzep.getVisibility() == LinearLayout.GONE){
					layLimitPrzep.setVisibility(LinearLayout.VISIBLE);
					tvLimitPrzepArrow.setText("\u25b2");
				}else{
					layLimitPrzep.setVisibility(LinearLayout.GONE);
					tvLimitPrzepArrow.setText("\u25bc");
				}
			}
		});
		tbLimitKond.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(layLimitKond.getVisibility() == LinearLayout.GONE){
					layLimitKond.setVisibility(LinearLayout.VISIBLE);
					tvLimitKondArrow.setText("\u25b2");
				}else{
					layLimitKond.setVisibility(LinearLayout.GONE);
					tvLimitKondArrow.setText("\u25bc");
				}
			}
		});
		tbLimitKond2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(layLimitKond2.getVisibility() == LinearLayout.GONE){
					layLimitKond2.setVisibility(LinearLayout.VISIBLE);
					tvLimitKond2Arrow.setText("\u25b2");
				}else{
					layLimitKond2.setVisibility(LinearLayout.GONE);
					tvLimitKond2Arrow.setText("\u25bc");
				}
			}
		});
		tbLimitOstrz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(layLimitOstrz.getVisibility() == LinearLayout.GONE){
					layLimitOstrz.setVisibility(LinearLayout.VISIBLE);
					tvLimitOstrzArrow.setText("\u25b2");
				}else{
					layLimitOstrz.setVisibility(LinearLayout.GONE);
					tvLimitOstrzArrow.setText("\u25bc");
				}
			}
		});
		tbLimitAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(layLimitAlarm.getVisibility() == LinearLayout.GONE){
					layLimitAlarm.setVisibility(LinearLayout.VISIBLE);
					tvLimitAlarmArrow.setText("\u25b2");
				}else{
					layLimitAlarm.setVisibility(LinearLayout.GONE);
					tvLimitAlarmArrow.setText("\u25bc");
				}
			}
		});
		tbLimitOstrzP2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(layLimitOstrzP2.getVisibility() == LinearLayout.GONE){
					layLimitOstrzP2.setVisibility(LinearLayout.VISIBLE);
					tvLimitOstrzArrowP2.setText("\u25b2");
				}else{
					layLimitOstrzP2.setVisibility(LinearLayout.GONE);
					tvLimitOstrzArrowP2.setText("\u25bc");
				}
			}
		});
		tbLimitAlarmP2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(layLimitAlarmP2.getVisibility() == LinearLayout.GONE){
					layLimitAlarmP2.setVisibility(LinearLayout.VISIBLE);
					tvLimitAlarmArrowP2.setText("\u25b2");
				}else{
					layLimitAlarmP2.setVisibility(LinearLayout.GONE);
					tvLimitAlarmArrowP2.setText("\u25bc");
				}
			}
		});

		// A null first-pressure warning hides the section and its header row, and submit then
		// sends null for both first-pressure values.
		if(press1Warn == null){
			layLimitKond.setVisibility(LinearLayout.GONE);
			RelativeLayout rlayLimitKond = (RelativeLayout) dialogView.findViewById(R.id.rlayLimitCisn);
			rlayLimitKond.setVisibility(LinearLayout.GONE);
		}
		
		if(press2Min == null){
			layLimitKond2.setVisibility(LinearLayout.GONE);
			RelativeLayout rlayLimitKond2 = (RelativeLayout) dialogView.findViewById(R.id.rlayLimitCisn2);
			rlayLimitKond2.setVisibility(LinearLayout.GONE);

		}
		
		// A missing leak value counts as 0. Any value not above 0 hides the whole leak section,
		// including its header row and toggle button, not just the edit row.
		if(bdLeakWarn == null){
			bdLeakWarn = new BigDecimal(0);
		}
		if(bdLeakWarn.compareTo(new BigDecimal(0)) <= 0){
			chbWyciekNat.setChecked(false);
			layETWyciek.setVisibility(LinearLayout.GONE);
			rlayWyciek.setVisibility(LinearLayout.GONE);
			tbWyciek.setVisibility(Button.GONE);
			etWyciekWart.setText("");
		}else{
			chbWyciekNat.setChecked(true);
			layETWyciek.setVisibility(LinearLayout.VISIBLE);
			etWyciekWart.setText(leakWarn);
		}
		
		// The flow section follows the leak rule: it is filled and checked only when both ends
		// parse and max is above min; otherwise it is hidden entirely with empty fields.
		if(bdFlowMin == null || bdFlowMax == null || bdFlowMax.compareTo(bdFlowMin) <= 0){
			chbLimitPrzepNat.setChecked(false);
			layETLimitPrzep.setVisibility(LinearLayout.GONE);
			rlayLimitPrzep.setVisibility(LinearLayout.GONE);
			tbLimitPrzep.setVisibility(Button.GONE);
			etLimitPrzepQmin.setText("");
			etLimitPrzepQmax.setText("");
		}else{
			chbLimitPrzepNat.setChecked(true);
			layETLimitPrzep.setVisibility(LinearLayout.VISIBLE);
			etLimitPrzepQmin.setText(flowMin);
			etLimitPrzepQmax.setText(flowMax);
		}
		
		// Unlike leak and flow, an unusable pressure pair only unchecks the box and hides the edit
		// row, and the section header stays visible.
		if(bdPress1Alert == null || bdPress1Warn == null || bdPress1Alert.compareTo(bdPress1Warn) <= 0){
			chbLimitKondNat.setChecked(false);
			layETLimitKond.setVisibility(LinearLayout.GONE);
			etLimitCisalniePwMin.setText("");
			etLimitCisalniePwMax.setText("");
		}else{
			chbLimitKondNat.setChecked(true);
			layETLimitKond.setVisibility(LinearLayout.VISIBLE);
			etLimitCisalniePwMin.setText(press1Warn);
			etLimitCisalniePwMax.setText(press1Alert);
		}
		
		if(bdPress2Max == null || bdPress2Min == null || bdPress2Max.compareTo(bdPress2Min) <= 0){
			chbLimitKond2Nat.setChecked(false);
			layETLimitKond2.setVisibility(LinearLayout.GONE);
			etLimitCisalniePawMin.setText("");
			etLimitCisalniePawMax.setText("");
		}else{
			chbLimitKond2Nat.setChecked(true);
			layETLimitKond2.setVisibility(LinearLayout.VISIBLE);
			etLimitCisalniePawMin.setText(press2Min);
			etLimitCisalniePawMax.setText(press2Max);
		}

		// values in bar are shown divided by 100
		try{
			// Example in bar mode: "250" is parsed and shown as 2.50. In kPa mode the strings are
			// shown as given. The box is checked only when max is strictly above min.
			if(stdWarnMin != null && stdWarnMax != null){
				if(new BigDecimal(stdWarnMax).compareTo(new BigDecimal(stdWarnMin)) > 0){
					chbLimitOstrzNat.setChecked(true);
					if(chbJedn1.isChecked()){
						etLimitOstrzQmin.setText(stdWarnMin);
						etLimitOstrzQmax.setText(stdWarnMax);
					}
					else{
						float min = Float.parseFloat(stdWarnMin);
						float max = Float.parseFloat(stdWarnMax);
						etLimitOstrzQmin.setText(String.format("%.2f", min / 100).replace(',', '.'));
						etLimitOstrzQmax.setText(String.format("%.2f", max / 100).replace(',', '.'));
					}
				}else{
					chbLimitOstrzNat.setChecked(false);
					layETLimitOstrz.setVisibility(LinearLayout.GONE);
				}
			}else{
				layLimitOstrz.setVisibility(LinearLayout.GONE);
				((LinearLayout) dialogView.findViewById(R.id.layLimitOstrz)).setVisibility(LinearLayout.GONE);
			}
			// The alarm pair uses the same rule. A max not above min unchecks the box and hides
			// the edit row, while a missing end hides the whole section.
			if(stdAlertMin != null && stdAlertMax != null){
				if(new BigDecimal(stdAlertMax).compareTo(new BigDecimal(stdAlertMin)) > 0){
					chbLimitAlarmNat.setChecked(true);
					if(chbJedn1.isChecked()){
						etLimitAlarmQmin.setText(stdAlertMin);
						etLimitAlarmQmax.setText(stdAlertMax);
					}
					else{
						float min = Float.parseFloat(stdAlertMin);
						float max = Float.parseFloat(stdAlertMax);
						etLimitAlarmQmin.setText(String.format("%.2f", min / 100).replace(',', '.'));
						etLimitAlarmQmax.setText(String.format("%.2f", max / 100).replace(',', '.'));
					}
				}else{
					chbLimitAlarmNat.setChecked(false);
					layETLimitAlarm.setVisibility(LinearLayout.GONE);
				}
			}else{
				layLimitAlarm.setVisibility(LinearLayout.GONE);
				((LinearLayout) dialogView.findViewById(R.id.layLimitAlarm)).setVisibility(LinearLayout.GONE);
			}
	
			// The extra pairs write into the same warning and alarm checkboxes and fields as the
			// standard pairs, after them. When both kinds are given, the extra values are the ones
			// shown.
			if(extraWarnMin != null && extraWarnMax != null){
				if(new BigDecimal(extraWarnMax).compareTo(new BigDecimal(extraWarnMin)) > 0){
					chbLimitOstrzNat.setChecked(true);
					if(chbJedn1.isChecked()){
						etLimitOstrzQmin.setText(extraWarnMin);
						etLimitOstrzQmax.setText(extraWarnMax);
					}else{
						float min = Float.parseFloat(extraWarnMin);
						float max = Float.parseFloat(extraWarnMax);
						etLimitOstrzQmin.setText(String.format("%.2f", min / 100).replace(',', '.'));
						etLimitOstrzQmax.setText(String.format("%.2f", max / 100).replace(',', '.'));
					}
				}else{
					chbLimitOstrzNat.setChecked(false);
					layETLimitOstrz.setVisibility(LinearLayout.GONE);
				}
			}else{
				layLimitOstrz.setVisibility(LinearLayout.GONE);
				((LinearLayout) dialogView.findViewById(R.id.layLimitOstrz)).setVisibility(LinearLayout.GONE);
			}
			if(extraAlertMin != null && extraAlertMax != null){
				if(new BigDecimal(extraAlertMax).compareTo(new BigDecimal(extraAlertMin)) > 0){
					chbLimitAlarmNat.setChecked(true);
					if(chbJedn1.isChecked()){
						etLimitAlarmQmin.setText(extraAlertMin);
						etLimitAlarmQmax.setText(extraAlertMax);
					}else{
						float min = Float.parseFloat(extraAlertMin);
						float max = Float.parseFloat(extraAlertMax);
						etLimitAlarmQmin.setText(String.format("%.2f", min / 100).replace(',', '.'));
						etLimitAlarmQmax.setText(String.format("%.2f", max / 100).replace(',', '.'));
					}
				}else{
					chbLimitAlarmNat.setChecked(false);
					layETLimitAlarm.setVisibility(LinearLayout.GONE);
				}
			}else{
				layLimitAlarm.setVisibility(LinearLayout.GONE);
				((LinearLayout) dialogView.findViewById(R.id.layLimitAlarm)).setVisibility(LinearLayout.GONE);
			}

			// The second-pressure warning pair shows its header row only when both ends are
			// present. Filling then follows the same check-and-unit rule as the pairs above.
			if(warn2Min == null || warn2Max == null){
				layLimitOstrzP2.setVisibility(LinearLayout.GONE);
				((LinearLayout) dialogView.findViewById(R.id.layLimitOstrzP2)).setVisibility(LinearLayout.GONE);
				((RelativeLayout) dialogView.findViewById(R.id.rlayLimitOstrzP2)).setVisibility(LinearLayout.GONE);
			}
			else{
				((RelativeLayout) dialogView.findViewById(R.id.rlayLimitOstrzP2)).setVisibility(LinearLayout.VISIBLE);
				if(new BigDecimal(warn2Max).compareTo(new BigDecimal(warn2Min)) > 0){
					chbLimitOstrzNatP2.setChecked(true);
					if(chbJedn1.isChecked()){
						etLimitOstrzQminP2.setText(warn2Min);
						etLimitOstrzQmaxP2.setText(warn2Max);
					}else{
						float min = Float.parseFloat(warn2Min);
						float max = Float.parseFloat(warn2Max);
						etLimitOstrzQminP2.setText(String.format("%.2f", min / 100).replace(',', '.'));
						etLimitOstrzQmaxP2.setText(String.format("%.2f", max / 100).replace(',', '.'));
					}
				}else{
					chbLimitOstrzNatP2.setChecked(false);
					layETLimitOstrzP2.setVisibility(LinearLayout.GONE);
				}
			}

			// The second-pressure alarm pair mirrors the warning pair above, using its own header
			// row and fields.
			if(alert2Min == null || alert2Max == null){
				layLimitAlarmP2.setVisibility(LinearLayout.GONE);
				((LinearLayout) dialogView.findViewById(R.id.layLimitAlarmP2)).setVisibility(LinearLayout.GONE);
				((RelativeLayout) dialogView.findViewById(R.id.rlayLimitAlarmP2)).setVisibility(LinearLayout.GONE);
			}
			else{
				((RelativeLayout) dialogView.findViewById(R.id.rlayLimitAlarmP2)).setVisibility(LinearLayout.VISIBLE);
				if(new BigDecimal(alert2Max).compareTo(new BigDecimal(alert2Min)) > 0){
					chbLimitAlarmNatP2.setChecked(true);
					if(chbJedn1.isChecked()){
						etLimitAlarmQminP2.setText(alert2Min);
						etLimitAlarmQmaxP2.setText(alert2Max);
					}else{
						float min = Float.parseFloat(alert2Min);
						float max = Float.parseFloat(alert2Max);
						etLimitAlarmQminP2.setText(String.format("%.2f", min / 100).replace(',', '.'));
						etLimitAlarmQmaxP2.setText(String.format("%.2f", max / 100).replace(',', '.'));
					}
				}else{
					chbLimitAlarmNatP2.setChecked(false);
					layETLimitAlarmP2.setVisibility(LinearLayout.GONE);
				}
			}

		}catch(Exception e){
			// A parse failure anywhere in this block is swallowed. Sections not yet processed keep
			// their layout state, and the dialog is still shown.
			e.getMessage();
		}

		dialogBuilder.setCancelable(false).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj), null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Builds the bit word from the checkboxes. Example: for the model string tested
				// here with firmware 2.30, the word starts at FLAG_CLEAR_MASK, 0x8, and a checked
				// leak box adds 0x10000, giving 0x10008. For any other model or version, a checked
				// leak box gives 0x8 | 0x4000 = 0x4008.
				int limit1 = FLAG_DEFAULT;
				// There are two half-open windows: from 2.29 up to but not including 3.0, and from
				// 5.29 up to but not including 6.0. So 2.29 and 5.5 qualify, while 3.0 and 5.2 do
				// not.
				if(deviceModel.equals("MacR6-W") && ((firmwareVersion >= 2.29f && firmwareVersion < 3.0f) || (firmwareVersion >= 5.29f && firmwareVersion < 6.0f))){
					limit1 = FLAG_CLEAR_MASK;
					if(chbWyciekNat.isChecked()){
						limit1 |= FLAG_FLOW_HIGH;
					}
					if(chbLimitPrzepNat.isChecked()){
						limit1 |= FLAG_FLOW_MID;
					}
					if(chbLimitKondNat.isChecked()){
						limit1 |= FLAG_PRESSURE_MID;
					}
				}
				else{
					if(chbWyciekNat.isChecked()){
						limit1 |= FLAG_LEAK;
					}
					if(chbLimitPrzepNat.isChecked()){
						limit1 |= FLAG_LEAK_ALT;
					}
					if(chbLimitKondNat.isChecked()){
						limit1 |= FLAG_PRESSURE_LOW;
					}
				}
				// MacR6-Z0-P replaces the flags collected above
				if(deviceModel.equals("MacR6-Z0-P")){
					limit1 = 0;
					// Each checkbox in this branch sets two bits. Example: with the warning box
					// and the second alarm box checked, the word is 0x10 | 0x4 | 0x200 | 0x80 =
					// 0x294.
					if(chbLimitOstrzNat.isChecked()){
						limit1 |= FLAG_WARN_P1;
						limit1 |= FLAG_ALERT_P2_B;
					}
					if(chbLimitAlarmNat.isChecked()){
						limit1 |= FLAG_WARN_P2_A;
						limit1 |= FLAG_ALERT_P2_A;
					}
					if(chbLimitOstrzNatP2.isChecked()){
						limit1 |= FLAG_ACCON_ON;
						limit1 |= FLAG_ALARM_BASE;
					}
					if(chbLimitAlarmNatP2.isChecked()){
						limit1 |= FLAG_SCALE;
						limit1 |= FLAG_ACCON_OFF;
					}
				}
				// For this model, the warning and alarm boxes add two bits each, and bit 0x8 is
				// cleared at the end. Example: leak and alarm checked give 0x4008, then 0x4C08,
				// then 0x4C00.
				if(deviceModel.equals("MacR6-P")){
					if(chbLimitOstrzNat.isChecked()){
						limit1 |= FLAG_WARN_A;
						limit1 |= FLAG_WARN_B;
					}
					if(chbLimitAlarmNat.isChecked()){
						limit1 |= FLAG_ALERT_A;
						limit1 |= FLAG_ALERT_B;
					}
					limit1 &= ~FLAG_CLEAR_MASK;
				}
				// This runs for every model, after the model branches, so these two bits survive
				// both the reset and the mask above.
				if(chbLimitKond2Nat.isChecked()){
					limit1 |= FLAG_ALARM_EXTRA;
					limit1 |= FLAG_ALARM_EXTRA_2;
				}

				// Every checked section is validated before the final check, so several toasts can
				// appear from one click, and the dialog stays open while any one of them failed.
				boolean valid = true;

				// The leak value must be present and above 0, the same rule used when the dialog
				// was filled.
				if(chbWyciekNat.isChecked()){
					if(etWyciekWart.getText().length() == 0){
						Toast.makeText(activity, context.getString(R.string.leakreq), Toast.LENGTH_LONG).show();
						valid = false;
					}
					else{
						BigDecimal bdWyciekWart = new BigDecimal(etWyciekWart.getText().toString());
						if(bdWyciekWart.compareTo(new BigDecimal(0)) <= 0){
							Toast.makeText(activity, context.getString(R.string.leakgreater), Toast.LENGTH_LONG).show();
							valid = false;
						}
					}
				}
				if(chbLimitPrzepNat.isChecked()){
					if(etLimitPrzepQmin.getText().length() == 0 || etLimitPrzepQmax.getText().length() == 0){
						Toast.makeText(activity, context.getString(R.string.qminmaxreq), Toast.LENGTH_LONG).show();
						valid = false;
					}else{
						BigDecimal bdLimitPrzepQmax = new BigDecimal(etLimitPrzepQmax.getText().toString());
						BigDecimal bdLimitPrzepQmin = new BigDecimal(etLimitPrzepQmin.getText().toString());
						if(bdLimitPrzepQmax.compareTo(bdLimitPrzepQmin) <= 0){
							Toast.makeText(activity, context.getString(R.string.qminmaxgreater), Toast.LENGTH_LONG).show();
							valid = false;
						}
					}
				}
				if(chbLimitKondNat.isChecked()){
					if(etLimitCisalniePwMin.getText().length() == 0 || etLimitCisalniePwMax.getText().length() == 0){
						Toast.makeText(activity, context.getString(R.string.pwminmaxreq), Toast.LENGTH_LONG).show();
						valid = false;
					}else{
						BigDecimal bdLimitCisalniePwMax = new BigDecimal(etLimitCisalniePwMax.getText().toString());
						BigDecimal bdLimitCisalniePwMin = new BigDecimal(etLimitCisalniePwMin.getText().toString());
						if(bdLimitCisalniePwMax.compareTo(bdLimitCisalniePwMin) <= 0){
							Toast.makeText(activity, context.getString(R.string.pwminmaxgreater), Toast.LENGTH_LONG).show();
							valid = false;
						}
					}
				}
				if(chbLimitKond2Nat.isChecked()){
					if(etLimitCisalniePawMin.getText().length() == 0 || etLimitCisalniePawMax.getText().length() == 0){
						Toast.makeText(activity, context.getString(R.string.pawminmaxreq), Toast.LENGTH_LONG).show();
						valid = false;
					}else{
						BigDecimal bdLimitCisalniePawMax = new BigDecimal(etLimitCisalniePawMax.getText().toString());
						BigDecimal bdLimitCisalniePawMin = new BigDecimal(etLimitCisalniePawMin.getText().toString());
						if(bdLimitCisalniePawMax.compareTo(bdLimitCisalniePawMin) <= 0){
							Toast.makeText(activity, context.getString(R.string.pawminmaxgreater), Toast.LENGTH_LONG).show();
							valid = false;
						}
					}
				}
				if(chbLimitOstrzNat.isChecked()){
					if(etLimitOstrzQmin.getText().length() == 0 || etLimitOstrzQmax.getText().length() == 0){
						Toast.makeText(activity, context.getString(R.string.pwarningminmaxreq), Toast.LENGTH_LONG).show();
						valid = false;
					}else{
						BigDecimal bdLimitCisalnieQmax = new BigDecimal(etLimitOstrzQmax.getText().toString());
						BigDecimal bdLimitCisalnieQmin = new BigDecimal(etLimitOstrzQmin.getText().toString());
						if(bdLimitCisalnieQmax.compareTo(bdLimitCisalnieQmin) <= 0){
							Toast.makeText(activity, context.getString(R.string.pwarningminmaxgreater), Toast.LENGTH_LONG).show();
							valid = false;
						}
					}
				}
				if(chbLimitAlarmNat.isChecked()){
					if(etLimitAlarmQmin.getText().length() == 0 || etLimitAlarmQmax.getText().length() == 0){
						Toast.makeText(activity, context.getString(R.string.palarmminmaxreq), Toast.LENGTH_LONG).show();
						valid = false;
					}else{
						BigDecimal bdLimitCisalnieQmax = new BigDecimal(etLimitAlarmQmax.getText().toString());
						BigDecimal bdLimitCisalnieQmin = new BigDecimal(etLimitAlarmQmin.getText().toString());
						if(bdLimitCisalnieQmax.compareTo(bdLimitCisalnieQmin) <= 0){
							Toast.makeText(activity, context.getString(R.string.palarmminmaxgreater), Toast.LENGTH_LONG).show();
							valid = false;
						}
					}
				}
				// The second-pressure pairs are validated only for this model, which is also the
				// only one whose submit branch sends them.
				if(deviceModel.equals("MacR6-Z0-P")){
					if(chbLimitOstrzNatP2.isChecked()){
						if(etLimitOstrzQminP2.getText().length() == 0 || etLimitOstrzQmaxP2.getText().length() == 0){
							Toast.makeText(activity, context.getString(R.string.p2warningminmaxreq), Toast.LENGTH_LONG).show();
							valid = false;
						}else{
							BigDecimal bdLimitCisalnieQmax = new BigDecimal(etLimitOstrzQmaxP2.getText().toString());
							BigDecimal bdLimitCisalnieQmin = new BigDecimal(etLimitOstrzQminP2.getText().toString());
							if(bdLimitCisalnieQmax.compareTo(bdLimitCisalnieQmin) <= 0){
								Toast.makeText(activity, context.getString(R.string.p2warningminmaxgreater), Toast.LENGTH_LONG).show();
								valid = false;
							}
						}
					}
					if(chbLimitAlarmNatP2.isChecked()){
						if(etLimitAlarmQminP2.getText().length() == 0 || etLimitAlarmQmaxP2.getText().length() == 0){
							Toast.makeText(activity, context.getString(R.string.p2alarmminmaxreq), Toast.LENGTH_LONG).show();
							valid = false;
						}else{
							BigDecimal bdLimitCisalnieQmax = new BigDecimal(etLimitAlarmQmaxP2.getText().toString());
							BigDecimal bdLimitCisalnieQmin = new BigDecimal(etLimitAlarmQminP2.getText().toString());
							if(bdLimitCisalnieQmax.compareTo(bdLimitCisalnieQmin) <= 0){
								Toast.makeText(activity, context.getString(R.string.p2alarmminmaxgreater), Toast.LENGTH_LONG).show();
								valid = false;
							}
						}
					}
				}
				
				if(valid){
					// The unit string follows only the first box. Values are sent as shown in the
					// fields, so in bar mode the receiver gets the divided numbers together with
					// "bar".
					String selectedUnits = chbJedn1.isChecked()? "kPa" : "bar";
					String leakValue = chbWyciekNat.isChecked()? etWyciekWart.getText().toString() : "0";
					String flowMinValue = chbLimitPrzepNat.isChecked()? etLimitPrzepQmin.getText().toString() : "0";
					String flowMaxValue = chbLimitPrzepNat.isChecked()? etLimitPrzepQmax.getText().toString() : "0";
					// A null input string marks a setting the device lacks and is returned as
					// null. A present setting goes back as the field text when checked and as "0"
					// when unchecked. press2Min alone decides this for both second-pressure
					// values.
					String press1MinValue = press1Warn != null ? (chbLimitKondNat.isChecked()? etLimitCisalniePwMin.getText().toString() : "0") : null;
					String press1MaxValue = press1Warn != null ? (chbLimitKondNat.isChecked()? etLimitCisalniePwMax.getText().toString() : "0") : null;
					String press2MinValue = press2Min != null ? (chbLimitKond2Nat.isChecked()? etLimitCisalniePawMin.getText().toString() : "0") : null;
					String press2MaxValue = press2Min != null ? (chbLimitKond2Nat.isChecked()? etLimitCisalniePawMax.getText().toString() : "0") : null;
					String warnMin, warnMax, alarmMin, alarmMax, extraWarnMinValue, extraWarnMaxValue, extraAlarmMinValue, extraAlarmMaxValue, warnMin2, warnMax2, alarmMin2, alarmMax2;
					// For this model, the standard warning and alarm values are always null, and
					// the extra and second-pressure values are filled. Every other model gets the
					// reverse.
					if(deviceModel.equals("MacR6-Z0-P")){
						warnMin = null;
						warnMax = null;
						alarmMin = null;
						alarmMax = null;
						extraWarnMinValue = extraWarnMin != null ? (chbLimitOstrzNat.isChecked()? etLimitOstrzQmin.getText().toString() : "0") : null;
						extraWarnMaxValue = extraWarnMax != null ? (chbLimitOstrzNat.isChecked()? etLimitOstrzQmax.getText().toString() : "0") : null;
						extraAlarmMinValue = extraAlertMin != null ? (chbLimitAlarmNat.isChecked()? etLimitAlarmQmin.getText().toString() : "0") : null;
						extraAlarmMaxValue = extraAlertMax != null ? (chbLimitAlarmNat.isChecked()? etLimitAlarmQmax.getText().toString() : "0") : null;
						warnMin2 = warn2Min != null ? (chbLimitOstrzNatP2.isChecked()? etLimitOstrzQminP2.getText().toString() : "0") : null;
						warnMax2 = warn2Max != null ? (chbLimitOstrzNatP2.isChecked()? etLimitOstrzQmaxP2.getText().toString() : "0") : null;
						alarmMin2 = alert2Min != null ? (chbLimitAlarmNatP2.isChecked()? etLimitAlarmQminP2.getText().toString() : "0") : null;
						alarmMax2 = alert2Max != null ? (chbLimitAlarmNatP2.isChecked()? etLimitAlarmQmaxP2.getText().toString() : "0") : null;
					}
					else{
						warnMin = stdWarnMin != null ? (chbLimitOstrzNat.isChecked()? etLimitOstrzQmin.getText().toString() : "0") : null;
						warnMax = stdWarnMax != null ? (chbLimitOstrzNat.isChecked()? etLimitOstrzQmax.getText().toString() : "0") : null;
						alarmMin = stdAlertMin != null ? (chbLimitAlarmNat.isChecked()? etLimitAlarmQmin.getText().toString() : "0") : null;
						alarmMax = stdAlertMax != null ? (chbLimitAlarmNat.isChecked()? etLimitAlarmQmax.getText().toString() : "0") : null;
						extraWarnMinValue = null;
						extraWarnMaxValue = null;
						extraAlarmMinValue = null;
						extraAlarmMaxValue = null;
						warnMin2 = null;
						warnMax2 = null;
						alarmMin2 = null;
						alarmMax2 = null;
					}
					((ProgramListener) activity).sendLeakageAlarms(leakValue, flowMinValue, flowMaxValue, press1MinValue, press1MaxValue, press2MinValue, press2MaxValue, limit1,
						warnMin, warnMax, alarmMin, alarmMax, extraWarnMinValue, extraWarnMaxValue, extraAlarmMinValue, extraAlarmMaxValue,
						warnMin2, warnMax2, alarmMin2, alarmMax2, selectedUnits);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Joins the NUL-separated parts of info, skipping empty ones, one per line. Example: "A\0\0B"
	 * with extraLines {"C"} gives "A\nB\nC\n". A null info shows empty text and ignores
	 * extraLines.
	 */
	public static void showInfoDialog(String dialogTitle, String info, String[] extraLines, Context context, Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.info_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		TextView tvInfo = (TextView) dialogView.findViewById(R.id.vtInfo);
		if(info != null){
			String text = "";
			// info holds several texts separated by NUL characters
			String[] parts = info.split("\0");
			if(parts != null){
				for(int i = 0; i < parts.length; i++){
					if(parts[i] != null && parts[i].length() > 0){
						text = text + parts[i] + "\n";
					}
				}
			}
			// Null entries in extraLines are skipped, but an empty string still adds a blank line.
			if(extraLines != null && extraLines.length > 0){
				for(int i = 0; i < extraLines.length; i++){
					if(extraLines[i] != null){
						text = text + extraLines[i] + "\n";
					}
				}
			}
			tvInfo.setText(text);
		}
		else{
			tvInfo.setText("");
		}
		// OK closes the dialog both through the builder listener and through the late button
		// listener; either one alone would close it.
		dialogBuilder.setCancelable(true).setTitle(dialogTitle)
			.setPositiveButton("OK",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
	}

	/**
	 * Erase selection dialog. The install-key box is unchecked first, so when it is hidden it
	 * always reports false.
	 */
	public static void showEraseDialog(String dialogTitle, boolean showInstallKey, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.kasowanie_dialog, null);
		final CheckBox chbData = (CheckBox) dialogView.findViewById(R.id.chbKasowanieDaneRejestrowane);
		final CheckBox chbEvents = (CheckBox) dialogView.findViewById(R.id.chbKasowanieZdarzenia);
		final CheckBox chbInstallKey = (CheckBox) dialogView.findViewById(R.id.chbKasowanieKluczaInst);
		chbInstallKey.setChecked(false);
		if(showInstallKey) chbInstallKey.setVisibility(View.VISIBLE);
		else chbInstallKey.setVisibility(View.GONE);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		dialogBuilder.setCancelable(true).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.delete_btn),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				int mask = 0;
				try{
					if(chbData.isChecked()){
						// The mask is 4 for recorded data and 8 is added for events, so both
						// together give 12. The byte casts do not change values this small.
						mask = (byte)4;
					}
					if(chbEvents.isChecked()){
						mask += 8;
						mask = (byte)mask;
					}
					// A zero mask is accepted only when the install-key box is checked. With
					// nothing selected, the empty-parameter message is shown and the dialog stays
					// open.
					if(mask == 0 && !chbInstallKey.isChecked()){
						showMessageNoButtons(activity.getString(R.string.param_is_empty), activity);
						return;
					}
					if(activity instanceof ProgrammingActivity){
						((ProgrammingActivity) activity).setFlag((byte)mask, chbInstallKey.isChecked());
					}
				}
				catch(Exception e){
					showMessageNoButtons(activity.getString(R.string.param_is_incorrect), activity);
					return;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the pair table used by mapKeyToValue. Passing null turns the mapping off, and only
	 * the '#' cut then applies.
	 */
	public static void setLookupTable(String[] table){
		lookupTable = table;
	}

	/**
	 * True when exactly one argument is true: (true, false) and (false, true) give true, while
	 * (true, true) and (false, false) give false.
	 */
	public static boolean exclusiveOr(boolean first, boolean second){
		return (first || second) && (!first || !second);
	}

	// lookupTable holds key/message pairs; without a match the text before '#' is returned
	public static String mapKeyToValue(String s){
		// Pairs are tested in table order, and the first key found anywhere inside s wins; an odd
		// trailing entry is skipped because the loop runs to length / 2. s must not be null.
		// Example: with the table {"E01", "Timeout"}, "read E01#7" becomes "Timeout", while "Bad
		// frame#12" has no match and becomes "Bad frame".
		if(lookupTable != null){
			for(int i = 0; i < lookupTable.length / 2; i++){
				if(s.indexOf(lookupTable[i * 2]) != -1){
					return lookupTable[i * 2 + 1];
				}
			}
		}
		return s.indexOf('#') != -1 ? s.substring(0, s.indexOf('#')) : s;
	}

	/**
	 * Opens an RFCOMM socket on channel 1 by calling createRfcommSocket through reflection, then
	 * connects it. The field is assigned before connect, so if connect fails the socket stays
	 * stored until disconnectSocket runs. Every failure is rethrown as a ProtocolException that
	 * wraps the cause.
	 */
	public static void connectSocket() throws ProtocolException{
		try{
			if(bluetoothSocket != null){
				// Refuses to open a second socket while one is stored. This throw is caught by the
				// catch below and wrapped again.
				throw new ProtocolException("Gniazdo ju\u017c po\u0142\u0105czone. Nale\u017cy zamkn\u0105\u0107 aplikacj\u0119.");
			}
			bluetoothSocket = (BluetoothSocket) bluetoothDevice.getClass().getMethod("createRfcommSocket", int.class).invoke(bluetoothDevice, 1);
			bluetoothSocket.connect();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new ProtocolException(e);
		}
	}

	/**
	 * One-field dialog for a byte limit. The two screen-type checks are separate ifs rather than
	 * an else-if chain.
	 */
	public static void showFirstByteLimitDialog(String dialogTitle, byte limit, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.limit_oc_dialog, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final EditText etLimitOC = (EditText) dialogView.findViewById(R.id.tvLimitOC);
		etLimitOC.setFilters(new InputFilter[]{new DecimalInputFilter(10,1)});
		((EditText) dialogView.findViewById(R.id.tvLimitOC)).setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		((EditText) dialogView.findViewById(R.id.tvLimitOC)).setTag("");
		// The filter is installed before setText, and Android applies it to setText as well, so
		// the prefilled text must match the digits-and-one-decimal pattern. A plain value such as
		// 12 does.
		etLimitOC.setText(Integer.toString(limit));
		etLimitOC.setSelection(etLimitOC.getText().length());

		dialogBuilder.setCancelable(true).setTitle(dialogTitle).setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
		});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				try{
					String s = etLimitOC.getText().toString();
					if(s.equals("")){
						showMessageNoButtons(activity.getString(R.string.param_is_empty), activity);
						return;
					}
					byte value = Byte.parseByte(s);
					if(activity instanceof EkranProgramMacR6LF){
						((EkranProgramMacR6LF) activity).programFirstLimit(value);
					}
					if(activity instanceof EkranProgramMacR6Z0){
						((EkranProgramMacR6Z0) activity).programFirstLimit(value);
					}
				}
				catch(Exception e){
					showMessageNoButtons(activity.getString(R.string.param_is_incorrect), activity);
					return;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Non-cancelable prompt with two buttons. The negative button runs reconnect in the click
	 * handler, then closes the dialog; the positive button, labeled buttonLabel, only closes it.
	 * This prompt ignores dialogBlocked.
	 */
	public static void showReconnectPrompt(String message, Activity activity){
		if(activity == null || activity.isFinishing()) return;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(message);
		dialogBuilder.setNegativeButton("Po\u0142\u0105cz", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				reconnect();
				dialog.dismiss();
			}
		});
		dialogBuilder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = dialogBuilder.create();
		if(activity instanceof DialogInterface.OnDismissListener){
			dialog.setOnDismissListener((DialogInterface.OnDismissListener) activity);
		}
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				dialog.show();
			}
		});
	}

	/**
	 * The message is shown with a single button only while dialogBlocked is false. This method
	 * reads the flag and its button clears it, but nothing in this method sets it.
	 */
	public static void showConnectPromptWithCallback(String message, Activity activity, BluetoothConnectActivity.ConnectTask connectTaskCallback){
		if(activity == null || activity.isFinishing()) return;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				DialogHelper.dialogBlocked = false;
				dialog.dismiss();
			}
		});
		if(!dialogBlocked){
			final AlertDialog dialog = dialogBuilder.create();
			if(activity instanceof DialogInterface.OnDismissListener){
				dialog.setOnDismissListener((DialogInterface.OnDismissListener) activity);
			}
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					dialog.show();
				}
			});
		}
	}

	/**
	 * Service unlock dialog. The entered number must equal a value derived from code and today's
	 * date, and on success the matching screen type is unlocked. code must not be null.
	 */
	public static void showPasswordDialog(final String code, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.haslo_dialog, null);
		final EditText etPassword = (EditText) dialogView.findViewById(R.id.etpHaslo);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		dialogBuilder.setCancelable(true).setTitle(activity.getString(R.string.haslo))
			.setPositiveButton(activity.getString(R.string.alert_OK),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				try{
					boolean valid = false;
					String password = etPassword.getText().toString();
					// An empty password or code leaves valid false, so the incorrect-parameter
					// message is shown and the dialog stays open.
					if(password != null && password.length() > 0 && code.length() > 0){
						int codeValue;
						int passwordValue;
						int dayOfYear;
						int dayOfWeek;
						try{
							codeValue = Integer.parseInt(code);
							passwordValue = Integer.parseInt(password);
							// The date parts come from the device clock in the default time zone,
							// so the expected password changes when the local day changes.
							Calendar calendar = Calendar.getInstance();
							dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
							dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
						}
						catch(Exception e){
							showMessageNoButtons(activity.getString(R.string.param_is_incorrect), activity);
							return;
						}
						// expected password: both 16-bit halves of the code xor-ed with today's day of week and day of year
						if(((((codeValue & ~0xffff) >> 16) & 0xffff) ^ (codeValue & 0xffff) ^ (((dayOfWeek << 10) & 0xfe00) | dayOfYear)) == passwordValue){
							// Example: code 0x00030005 has halves 3 and 5, and 3 ^ 5 = 6. On day
							// of week 2 and day of year 40, the date part is (2 << 10) | 40 =
							// 0x828, so the expected password is 0x828 ^ 6 = 0x82E, typed as 2094.
							// Day of year stays below 512, so it never overlaps the shifted week
							// bits.
							valid = true;
						}
					}
					if(!valid){
						showMessageNoButtons(activity.getString(R.string.param_is_incorrect), activity);
						return;
					}
					// The first matching screen type wins. One type opens a key-clearing dialog
					// instead of unlocking, and an activity of none of these types only closes the
					// dialog.
					if(activity instanceof EkranProgramMacR6sms){
						((EkranProgramMacR6sms) activity).enableServiceMode();
					}
					else if(activity instanceof EkranProgramMacR6P){
						((EkranProgramMacR6P) activity).unlockService();
					}
					else if(activity instanceof EkranProgramMacR6LF){
						((EkranProgramMacR6LF) activity).unlockService();
					}
					else if(activity instanceof EkranProgramMacR6GNF){
						((EkranProgramMacR6GNF) activity).unlockService();
					}
					else if(activity instanceof EkranProgramMacR6SMART){
						((EkranProgramMacR6SMART) activity).unlockService();
					}
					else if(activity instanceof EkranProgramMacR6Z0){
						((EkranProgramMacR6Z0) activity).showClearKeyDialog();
					}
				}
				catch(Exception e){
					showMessageNoButtons(activity.getString(R.string.param_is_incorrect), activity);
					return;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Install-key entry with suggestions taken from the semicolon-separated keys; keys must not be
	 * null. Any edit hides the not-valid note. Submit shows the note again when isInstallKeyValid
	 * fails, and the dialog stays open.
	 */
	public static void showInstallKeyDialog(String dialogTitle, Context context, final Activity activity, String keys){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.installkey_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final TextView tvNotValid = (TextView) dialogView.findViewById(R.id.tvInstallKeyNotValid);
		final AutoCompleteTextView etInstallKey = (AutoCompleteTextView) dialogView.findViewById(R.id.etInstallKeyTekst);
		// AllCaps turns typed letters into capitals before they reach the field, so keys are
		// checked and saved in upper case.
		etInstallKey.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		String[] keyList = keys.split(";");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, keyList);
		// A threshold of 1 makes suggestions appear after the first typed character.
		etInstallKey.setThreshold(1);
		etInstallKey.setAdapter(adapter);
		etInstallKey.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable editable){}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after){}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count){
				if(tvNotValid.getVisibility() == View.VISIBLE){
					tvNotValid.setVisibility(View.GONE);
				}
			}
		});
		dialogBuilder.setCancelable(true).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				String key = etInstallKey.getText().toString();
				// On success, two values are saved: the key without its last four characters, and
				// the full key. Example: a 12-character key passes its first 8 characters as the
				// first argument.
				if(isInstallKeyValid(key)){
					if(activity instanceof ProgrammingActivity){
						((ProgrammingActivity) activity).saveInstallKey(key.substring(0, key.length() - 4), key);
					}
					dialog.dismiss();
				}
				else{
					tvNotValid.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Zeroing dialog with both pressure rows hidden; the two zero boxes exclude each other. Submit
	 * sends mode 1 for the second box and 0 for the first. While neither box is checked, submit
	 * does nothing and the dialog stays open.
	 */
	public static void showPressureZeroDialog(String dialogTitle, String currentValue, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.press_zero_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		// only checks that the value is a number
		if(currentValue != null){
			// Text that is not a number throws NumberFormatException out of this method before
			// anything is shown.
			new BigDecimal(currentValue);
		}
		LinearLayout layPress1 = (LinearLayout) dialogView.findViewById(R.id.layPress1);
		LinearLayout layPress2 = (LinearLayout) dialogView.findViewById(R.id.layPress2);
		layPress1.setVisibility(View.GONE);
		layPress2.setVisibility(View.GONE);
		final CheckBox chbZeroPress1 = (CheckBox) dialogView.findViewById(R.id.chbZeroPress1);
		final CheckBox chbZeroPress2 = (CheckBox) dialogView.findViewById(R.id.chbZeroPress2);
		chbZeroPress1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					chbZeroPress2.setChecked(false);
				}
			}
		});
		chbZeroPress2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					chbZeroPress1.setChecked(false);
				}
			}
		});
		// Both boxes start unchecked. The listeners act only on a check event, so these calls
		// trigger nothing.
		chbZeroPress1.setChecked(false);
		chbZeroPress2.setChecked(false);
		dialogBuilder.setCancelable(false).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(chbZeroPress1.isChecked() || chbZeroPress2.isChecked()){
					int mode = chbZeroPress2.isChecked() ? 1 : 0;
					((EkranProgramMacR6P) activity).programPressureZero(mode);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Returns everything after the last "Exception:", or the whole string when it does not occur;
	 * null becomes an empty string. The offset 10 is the marker's length, so any following space
	 * is kept. Example: "java.io.IOException: read failed" gives " read failed".
	 */
	public static String stripExceptionPrefix(String s){
		if(s == null) return "";
		int index = s.lastIndexOf("Exception:");
		if(index == -1) return s;
		return s.substring(index + 10);
	}

	/**
	 * Same dialog as showFirstByteLimitDialog, but the value goes to each screen type's
	 * second-limit method.
	 */
	public static void showSecondByteLimitDialog(String dialogTitle, byte limit, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.limit_oc_dialog, null);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final EditText etLimitOC = (EditText) dialogView.findViewById(R.id.tvLimitOC);
		etLimitOC.setFilters(new InputFilter[]{new DecimalInputFilter(10,1)});
		((EditText) dialogView.findViewById(R.id.tvLimitOC)).setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if(hasFocus){
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getTag().toString().equals("")){
							text.setTag(text.getText().toString());
						}
					}
				}
				else{
					if(v instanceof EditText){
						EditText text = (EditText) v;
						if(text.getText().toString().equals("")){
							text.setText(text.getTag().toString());
						}
					}
				}
			}
		});
		((EditText) dialogView.findViewById(R.id.tvLimitOC)).setTag("");
		etLimitOC.setText(Integer.toString(limit));
		etLimitOC.setSelection(etLimitOC.getText().length());

		dialogBuilder.setCancelable(true).setTitle(dialogTitle).setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
		});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				try{
					String s = etLimitOC.getText().toString();
					if(s.equals("")){
						showMessageNoButtons(activity.getString(R.string.param_is_empty), activity);
						return;
					}
					byte value = Byte.parseByte(s);
					if(activity instanceof EkranProgramMacR6LF){
						((EkranProgramMacR6LF) activity).programSecondLimit(value);
					}
					if(activity instanceof EkranProgramMacR6Z0){
						((EkranProgramMacR6Z0) activity).programSecondLimit(value);
					}
				}
				catch(Exception e){
					showMessageNoButtons(activity.getString(R.string.param_is_incorrect), activity);
					return;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows a non-cancelable message with one button, labeled buttonLabel, that only closes it.
	 * The dialog is built on the caller's thread and shown on the UI thread, and an activity that
	 * listens for dismissals is notified when it closes.
	 */
	public static void showMessageNoButtons(String message, Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.setButton(buttonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		if(activity instanceof DialogInterface.OnDismissListener){
			dialog.setOnDismissListener((DialogInterface.OnDismissListener) activity);
		}
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				dialog.show();
			}
		});
	}

	/**
	 * Zeroing dialog with both pressure rows visible. Mode bits are 0x10 for the first channel,
	 * 0x20 for the second, and 1 when the second zero box is checked. Example: both channels with
	 * the second zero box give 0x31, and both channels with the first zero box give 0x30, because
	 * &~0xf clears only bits below 0x10.
	 */
	public static void showDualPressureZeroDialog(String dialogTitle, String currentValue, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.press_zero_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		// only checks that the value is a number
		if(currentValue != null){
			new BigDecimal(currentValue);
		}
		LinearLayout layPress1 = (LinearLayout) dialogView.findViewById(R.id.layPress1);
		LinearLayout layPress2 = (LinearLayout) dialogView.findViewById(R.id.layPress2);
		layPress1.setVisibility(View.VISIBLE);
		layPress2.setVisibility(View.VISIBLE);
		final CheckBox chbZeroPress1 = (CheckBox) dialogView.findViewById(R.id.chbZeroPress1);
		final CheckBox chbZeroPress2 = (CheckBox) dialogView.findViewById(R.id.chbZeroPress2);
		final CheckBox chbPress1 = (CheckBox) dialogView.findViewById(R.id.chbPress1);
		final CheckBox chbPress2 = (CheckBox) dialogView.findViewById(R.id.chbPress2);
		chbZeroPress1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					chbZeroPress2.setChecked(false);
				}
			}
		});
		chbZeroPress2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean flag){
				if(flag){
					chbZeroPress1.setChecked(false);
				}
			}
		});
		chbZeroPress1.setChecked(false);
		chbZeroPress2.setChecked(false);
		chbPress1.setChecked(false);
		chbPress2.setChecked(false);
		dialogBuilder.setCancelable(false).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Nothing is sent while neither zero box is checked; the channel boxes alone do
				// not enable submit.
				if(chbZeroPress1.isChecked() || chbZeroPress2.isChecked()){
					int mode = 0;
					if(chbPress1.isChecked()){
						mode = 0x10;
					}
					if(chbPress2.isChecked()){
						mode |= 0x20;
					}
					if(chbZeroPress1.isChecked()){
						mode &= ~0xf;
					}
					if(chbZeroPress2.isChecked()){
						mode |= 1;
					}
					((EkranProgramMacR6P) activity).programPressureZero(mode);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Prepares the connect screen, drops the old socket and opens a new one. A failed connect is
	 * only printed, and the method returns false on every path.
	 */
	public static boolean reconnect(){
		BluetoothConnectActivity.prepareReconnect();
		disconnectSocket();
		try{
			connectSocket();
		}
		catch(ProtocolException e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Cuts the string at a fixed offset of 15 from where the last occurrence of the marker begins;
	 * a string without the marker comes back unchanged. s must not be null, which holds in the
	 * chains here because stripExceptionPrefix runs first.
	 */
	public static String stripGm2FPrefix(String s){
		int index = s.lastIndexOf("com.renterio.gm2.f:");
		if(index == -1) return s;
		return s.substring(index + 15);
	}

	/**
	 * On/off dialog in which only state 1 starts checked, and the label follows the box on every
	 * click. Submit sends 1 or 0 to the matching screen type whether or not the state changed.
	 */
	public static void showFlowmeterDialog(String dialogTitle, byte state, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.flowmeter_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final CheckBox toggleFlowmeter = (CheckBox) dialogView.findViewById(R.id.toggleFlowmeter);
		if(state == 1){
			toggleFlowmeter.setChecked(true);
			toggleFlowmeter.setText(activity.getString(R.string.on_text));
		}
		else{
			toggleFlowmeter.setChecked(false);
			toggleFlowmeter.setText(activity.getString(R.string.off_text));
		}
		toggleFlowmeter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(toggleFlowmeter.isChecked()){
					toggleFlowmeter.setText(activity.getString(R.string.on_text));
				}
				else{
					toggleFlowmeter.setText(activity.getString(R.string.off_text));
				}
			}
		});
		dialogBuilder.setCancelable(true).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				boolean checked = toggleFlowmeter.isChecked();
				if(activity instanceof EkranProgramMacR6P){
					((EkranProgramMacR6P) activity).programFlowmeter(checked ? (byte)1 : (byte)0);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Edits one APN text and sends it to the first matching screen type, through a method whose
	 * name differs per type. A null apn starts the field empty.
	 */
	public static void showServiceApnDialog(String dialogTitle, String apn, Context context, final Activity activity){
		if(activity == null || activity.isFinishing()) return;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.apnservis_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context); dialogBuilder.setView(dialogView);
		final EditText etApn = (EditText) dialogView.findViewById(R.id.tvAPNserwisowy);
		etApn.setText(apn == null ? "" : apn);
		dialogBuilder.setCancelable(true).setTitle(dialogTitle)
			.setPositiveButton(activity.getString(R.string.programuj),null)
			.setNegativeButton(activity.getString(R.string.anuluj),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				String apnValue = etApn.getText().toString();
				if(activity instanceof EkranProgramMacR6P){
					((EkranProgramMacR6P) activity).programServiceApn(apnValue == null ? "" : apnValue);
				}
				else if(activity instanceof EkranProgramMacR6sms){
					((EkranProgramMacR6sms) activity).setServiceApn(apnValue == null ? "" : apnValue);
				}
				else if(activity instanceof EkranProgramMacR6LF){
					((EkranProgramMacR6LF) activity).saveServiceApn(apnValue == null ? "" : apnValue);
				}
				else if(activity instanceof EkranProgramMacR6GNF){
					((EkranProgramMacR6GNF) activity).setServiceApn(apnValue == null ? "" : apnValue);
				}
				else if(activity instanceof EkranProgramMacR6SMART){
					((EkranProgramMacR6SMART) activity).setServiceApn(apnValue == null ? "" : apnValue);
				}
				else if(activity instanceof EkranProgramMacR6Z0){
					((EkranProgramMacR6Z0) activity).programServiceApn(apnValue == null ? "" : apnValue);
				}
				else if(activity instanceof EkranProgramMacR6P){
					((EkranProgramMacR6P) activity).programServiceApn(apnValue == null ? "" : apnValue);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same fixed-offset cut as stripGm2FPrefix but for the second marker. In every chain here it
	 * runs after the first marker strip.
	 */
	public static String stripGm2HPrefix(String s){
		int index = s.lastIndexOf("com.renterio.gm2.h:");
		if(index == -1) return s;
		return s.substring(index + 15);
	}

	// the last two decoded bytes are checked against the rest of the key
	static boolean isInstallKeyValid(String key){
		// A decoded key needs at least three bytes: the last two go to CodecUtils.verifyChecksum
		// as the checksum and the bytes before them as the data. A null decode result, or a
		// shorter array, counts as invalid.
		byte[] data = CodecUtils.decode(key);
		if(data != null && data.length > 2){
			return CodecUtils.verifyChecksum(Arrays.copyOfRange(data, 0, data.length - 2),
				Arrays.copyOfRange(data, data.length - 2, data.length));
		}
		return false;
	}

	/**
	 * InputFilter that accepts an edit only when the whole resulting text matches a pattern of
	 * digits, an optional dot and a limited number of digits after it.
	 */
	public static class DecimalInputFilter implements InputFilter {
		private final Pattern pattern;

		public DecimalInputFilter(int digitsBefore, int digitsAfter){
			// With (10, 1), up to ten digits are allowed before the dot and at most one after it.
			// "12.3" and "12." match, but "12.34", "-1" and "1,5" do not. Empty text matches, so
			// clearing a field is always allowed.
			pattern = Pattern.compile(String.format("[0-9]{0,%d}(\\.[0-9]{0,%d})?", Integer.valueOf(digitsBefore), Integer.valueOf(digitsAfter)));
		}

		/**
		 * Rebuilds the text the edit would produce: the head of dest before dstart, the inserted
		 * slice of source, and the tail of dest from dend. Example: dest "12" with dstart and dend
		 * both 2 and source "5" gives "125".
		 */
		private String buildResult(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
			String sourceText = source.toString();
			String destText = dest.toString();
			return destText.substring(0, dstart) + sourceText.substring(start, end) + destText.substring(dend);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
			// Returning an empty string drops the whole inserted slice, and returning null tells
			// Android to keep the source unchanged.
			if(!pattern.matcher(buildResult(source, start, end, dest, dstart, dend)).matches()){
				return "";
			}
			return null;
		}
	}
	
}
