/*
 * Reads, edits and writes one device's settings through the shared session
 * EkranPowitStart.deviceSession. startSetupMode builds the widgets and fills them from the
 * session's parameter records. It then registers every setting with a view or with a ValueSource
 * that supplies its value when the write happens, and attaches watchers that are given each
 * field's icon and its *_mod drawable. Before a write, programParameters and updateChangedFlags
 * turn icon tags equal to a *_mod drawable id into per-parameter enabled flags, and finishProgress
 * later marks written fields as saved. Each service action (clock, APN, FTP, repeat, erase) first
 * clears every flag, enables only its own parameters, and starts a ProgrammingThread when anything
 * is enabled. Many branches depend on the DEVICE_INFO_GAS_CONN extra being "EM", which adds the
 * connection-type spinner and its icon.
 */
package com.renterio.konfiguratorRejestratory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.AsystentPolaczenia;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.IntRangeInputFilter;
import com.renterio.konfigurator.ResultTask;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.TextChangeWatcher;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

public class EkranProgramMacR6GNF extends ProgrammingActivity implements
		CoordinateListener, ProgramListener {
	
	/**
	 * Session key of the clock parameter; writeClock enables it after registering it, and
	 * programParameters turns it off for an ordinary write.
	 */
	protected final static String WORK_MODE_KEY = "Work Mode";
	/**
	 * Indexed by the impulse-weight spinner position minus one in loadData, so position 1 gives
	 * 1000 and position 2 gives 100; setImpulseWeightText divides a weight by 1000 for display, so
	 * 100 is shown from 0.1.
	 */
	public static final long IMPULSE_WEIGHTS[] = { 1000L, 100L, 10L };
	/**
	 * Indexed directly by the connection-type spinner position: position 0 gives 2 and position 1
	 * gives 3, the same pairs that setConnectionTypeSelection maps back from device values.
	 */
	public static final byte PULSE_INPUT_TYPES[] = { 2, 3 };
	/**
	 * Passed as the user argument of every writeDateTime call in writeClock.
	 */
	protected final String defaultUser = "USER-000";

	/**
	 * FTP update state shared by several methods: setupListeners fills it from the session
	 * records, programWithParams overwrites it with the dialog's input, and showFtpSettingsDialog
	 * and showError read it. The ValueSources registered in loadData read these fields when the
	 * write runs, so the device gets whatever they hold at that moment.
	 */
	protected byte scheduleType;
	protected String updatePath;
	protected String ftpAddress;
	protected String ftpUser;
	protected String ftpPass;

	/**
	 * Decides what the next zwinRozwReszteParamImg call does; it starts true, so the first call,
	 * made from setTitleFromIntent, hides the advanced panel and flips the flag to false.
	 */
	protected boolean panelCollapsed = true;
	
	/**
	 * Created in setTitleFromIntent with the default locale's symbols; its decimal separator is
	 * copied into decimalSeparator there.
	 */
	protected DecimalFormat decimalFormat5;


	/**
	 * Empties each input and spinner through ViewUtils.clearView. The connection-type spinner is
	 * cleared only for "EM" devices, the only case in which setTitleFromIntent gives it an
	 * adapter.
	 */
	@Override
	protected void clearDevice(){
		ViewUtils.clearView(R.id.etxtLicznikMacR6GNF, this);
		ViewUtils.clearView(R.id.spinWagaImpGazomMacR6GNF, this);
		ViewUtils.clearView(R.id.etxtPINMacR6GNF, this);
		ViewUtils.clearView(R.id.spinReportHourMacR6GNF, this);
		ViewUtils.clearView(R.id.etxtZmHasloMacR6GNF, this);
		String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((conn != null) && (conn.equals("EM"))) {
			ViewUtils.clearView(R.id.spinTypPolaczeniaMacR6GNF, this);
		}
		ViewUtils.clearView(R.id.etxtSerwerNTPMacR6GNF, this);
		ViewUtils.clearView(R.id.etxtPbMacR6GNF, this);
		ViewUtils.clearView(R.id.etxtACL1MacR6GNF, this);
		ViewUtils.clearView(R.id.etxtStationIdNbMacR6GNF, this);
		ViewUtils.clearView(R.id.spinOpcjaCzasMacR6GNF, this);
		ViewUtils.clearView(R.id.etxtNrTelSeweraDMacR6sms, this);
		ViewUtils.clearView(R.id.etxtNrTelDodSeweraDMacR6sms, this);
		ViewUtils.clearView(R.id.etxtSmsHeadMacR6GNF, this);
	}
	
	/**
	 * A long press on any of these views reaches onLongClick, which opens the context menu for
	 * that view. Only the views also passed to registerForContextMenu below have the activity set
	 * as their context menu source; the rest get just the long-click handler.
	 */
	@Override
	protected void readAll(){
		((EditText) findViewById(R.id.etxtLicznikMacR6GNF)).setOnLongClickListener(this);
		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6GNF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtPINMacR6GNF)).setOnLongClickListener(this);
		((Spinner) findViewById(R.id.spinReportHourMacR6GNF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtZmHasloMacR6GNF)).setOnLongClickListener(this);
		String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((conn != null) && (conn.equals("EM"))) {
			((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6GNF)).setOnLongClickListener(this);
		}
		registerForContextMenu(((EditText) findViewById(R.id.etxtLicznikMacR6GNF)));
		registerForContextMenu(((EditText) findViewById(R.id.etxtPINMacR6GNF)));
		registerForContextMenu(((Spinner) findViewById(R.id.spinWagaImpGazomMacR6GNF)));
		if ((conn != null) && (conn.equals("EM"))) {
			registerForContextMenu(((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6GNF)));
		}
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6GNF)).setOnLongClickListener(this);
		registerForContextMenu(((EditText) findViewById(R.id.etxtSerwerNTPMacR6GNF)));
		((Spinner) findViewById(R.id.spinOpcjaCzasMacR6GNF)).setOnLongClickListener(this);
		registerForContextMenu(((Spinner) findViewById(R.id.spinOpcjaCzasMacR6GNF)));
		((EditText) findViewById(R.id.etxtPbMacR6GNF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtACL1MacR6GNF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtStationIdNbMacR6GNF)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).setOnLongClickListener(this);
		((EditText) findViewById(R.id.etxtSmsHeadMacR6GNF)).setOnLongClickListener(this);
	}

	
	/**
	 * Prepares a clock-only write: it clears every enabled flag, registers "Work Mode" with a
	 * callback that sends the phone's current time, and enables only that parameter.
	 */
	@Override
	protected void writeClock() throws ProtocolException {
		// Clearing all flags first keeps any pending field edits out of this write.
		resetDeviceState();
		EkranPowitStart.deviceSession.addParamWithCallbacks("Work Mode", R.id.txtVDataMacR6GNF,
				null, new ResultTask() {

					@Override
					public void execute() throws ProtocolException {
						// Takes the phone's local time when the callback runs, not when it is
						// registered. Calendar.MONTH counts from zero, so March reads as 2 and is
						// sent as 3. Seconds are sent as 0. Minute, hour, day and month fit in a
						// byte, but the year is passed as an int because values such as 2000
						// exceed the byte range.
						Calendar c = Calendar.getInstance();
						final int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
						final int month = c.get(Calendar.MONTH) + 1;
						final int year = c.get(Calendar.YEAR);
						final int hour = c.get(Calendar.HOUR_OF_DAY);
						final int minute = c.get(Calendar.MINUTE);
						// getProgramData supplies the text of etxtHaslo, which hideProgress and
						// savePasswordLocally fill.
						DialogHelper.gm2Connection.writeDateTime((byte) 0, (byte) minute,
								(byte) hour, (byte) dayOfMonth, (byte) month,
								year, defaultUser, getProgramData());
					}

					@Override
					public Object getResult() {
						// The callback gives no result value; all of its work is the write in
						// execute.
						return null;
					}

				});
		EkranPowitStart.deviceSession.setParamEnabled(WORK_MODE_KEY, true);
	}

	@Override
	protected void programPhoneNumber() {
		resetDeviceState();
	}
	
	/**
	 * Builds the spinner adapters and input limits. It must run before setupListeners, which
	 * selects spinner items by their text and so needs the adapters in place. Any exception shows
	 * the error dialog and skips the remaining setup steps in this method.
	 */
	@Override
	protected void setTitleFromIntent() {
		try {
			super.setTitleFromIntent();
			// The default-locale symbols set decimalSeparator before the loop below passes every
			// weight entry through toLocalDecimal.
			decimalFormat5 = new DecimalFormat();
			decimalFormat5
					.setDecimalFormatSymbols(new DecimalFormatSymbols());
			decimalSeparator = decimalFormat5.getDecimalFormatSymbols()
					.getDecimalSeparator();
			String[] strings_sspin_waga_imp_gazom = getResources()
					.getStringArray(R.array.SspinWagiImpGazom);
			for (int i = 0; i < strings_sspin_waga_imp_gazom.length; i++) {
				strings_sspin_waga_imp_gazom[i] = toLocalDecimal(strings_sspin_waga_imp_gazom[i]);
			}
			ArrayAdapter<String> sspinWagiImpGazomAdapter = new ArrayAdapter<String>(
					this, R.layout.spinner_przycisk, R.id.tvSpinner,
					strings_sspin_waga_imp_gazom);
			sspinWagiImpGazomAdapter
					.setDropDownViewResource(R.layout.spinner_wiersz);
			Spinner spinner_waga_imp_gazom = (Spinner) findViewById(R.id.spinWagaImpGazomMacR6GNF);
			spinner_waga_imp_gazom.setAdapter(sspinWagiImpGazomAdapter);
			// The default position is 2, which IMPLF in loadData turns into IMPULSE_WEIGHTS[1],
			// that is 100.
			spinner_waga_imp_gazom.setSelection(2);
			spinner_waga_imp_gazom
					.setOnTouchListener(new View.OnTouchListener() {	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
			String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
			if ((conn != null) && (conn.equals("EM"))) {
				String[] strings_sspin_typ_polaczenia = getResources()
						.getStringArray(R.array.SspinTypPolaczeniaMacR6sms);
				ArrayAdapter<String> sspinTypPolaczeniaAdapter = new ArrayAdapter<String>(
						this, R.layout.spinner_przycisk, R.id.tvSpinner,
						strings_sspin_typ_polaczenia);
				sspinTypPolaczeniaAdapter
						.setDropDownViewResource(R.layout.spinner_wiersz);
				Spinner spinner_typ_polaczenia = (Spinner) findViewById(R.id.spinTypPolaczeniaMacR6GNF);
				spinner_typ_polaczenia.setAdapter(sspinTypPolaczeniaAdapter);
				// The default position is 1, which loadData's typ_polaczenia source sends as
				// PULSE_INPUT_TYPES[1], that is 3.
				spinner_typ_polaczenia.setSelection(1);
				spinner_typ_polaczenia
						.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return false;
							}
						});
			}
			ArrayAdapter<String> sspinOpcjaCzasAdapter = new ArrayAdapter<String>(
					this, R.layout.spinner_dodatkowe_przycisk,
					R.id.tvSpinnerDodatkowe, getResources().getStringArray(
							R.array.SspinOpcjaCzas));
			sspinOpcjaCzasAdapter
					.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinner_opcja_czas = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6GNF);
			spinner_opcja_czas.setAdapter(sspinOpcjaCzasAdapter);
			spinner_opcja_czas.setSelection(0);
			
			// The hour spinner holds 24 entries, "0" to "23", so a position equals the hour:
			// setReportHourSelection selects by position, and the reportHour source in loadData
			// returns the position.
			String[] hours = new String[24];
			for (int i = 0; i < hours.length; i++) {
				hours[i] = String.valueOf(i);
			}
			ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,
					R.id.tvSpinnerDodatkowe, hours);
			hoursAdapter
					.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinner_hours = (Spinner) findViewById(R.id.spinReportHourMacR6GNF);
			spinner_hours.setAdapter(hoursAdapter);
			((EditText) findViewById(R.id.etxtReportMinuteMacR6GNF))
					.setFilters(new InputFilter[] { new IntRangeInputFilter(0,
							59) });
			
			// With panelCollapsed still true, this first call hides the advanced panel and sets
			// its button image.
			zwinRozwReszteParamImg(findViewById(R.id.imBtnRozwResztParamMacR6GNF));
		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	/**
	 * Decides which parameters an ordinary write sends. Each one is disabled first and enabled
	 * only when its row is visible and its icon tag equals the id of its *_mod drawable, which the
	 * code treats as "edited".
	 */
	@Override
	protected void programParameters() {
		autoStart = true;
		// Only a starting value; updateChangedFlags sets "Time Auto Change" again at the end from
		// the time-option icon.
		EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", true);
		EkranPowitStart.deviceSession.setParamEnabled("Update Path", false);
		EkranPowitStart.deviceSession.setParamEnabled("FTP Address", false);
		EkranPowitStart.deviceSession.setParamEnabled("FTP User", false);
		EkranPowitStart.deviceSession.setParamEnabled("FTP Pass", false);
		EkranPowitStart.deviceSession.setParamEnabled("Update Schedule Type", false);
		getIntent().getFloatExtra("DP_VERSION", 0.0F);
		EkranPowitStart.deviceSession.setParamEnabled("F Schedule Minute", false);
		if (findViewById(R.id.tabRowReportMinuteMacR6GNF).getVisibility() == View.VISIBLE) {
			if (((ImageView) findViewById(R.id.imgVEditReportMinuteMacR6GNF)).getTag()
					.toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("F Schedule Minute", true);
			}
		}
		EkranPowitStart.deviceSession.setParamEnabled("F Schedule Hour", false);
		if (findViewById(R.id.tabRowReportHourMacR6GNF).getVisibility() == View.VISIBLE) {
			if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6GNF)).getTag()
					.toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("F Schedule Hour", true);
			}
		}
		EkranPowitStart.deviceSession.setParamEnabled("F Schedule Period", false);
		// The report day is the one value checked here.
		if (findViewById(R.id.tabRowReportDayMacR6GNF).getVisibility() == View.VISIBLE) {
			if (((ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF)).getTag()
					.toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
				String reportDay = ViewUtils.getViewText(findViewById(R.id.etxtReportDayMacR6GNF));
				try {
					// Only 60 to 65535 is accepted. For example, 120 enables "F Schedule Period",
					// while 30, or text that does not parse, puts the device's stored period back
					// into the field, resets the icon to its plain image and leaves the parameter
					// disabled.
					int day = Integer.parseInt(reportDay);
					if ((day < 60) || (day > 65535)) {
						((EditText) findViewById(R.id.etxtReportDayMacR6GNF))
								.setText(Integer.toString(EkranPowitStart.deviceSession
										.getParamRecord("F Schedule Period").getInt()));
						((ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF))
								.setImageResource(R.drawable.godzina_telefon);
					} else {
						EkranPowitStart.deviceSession.setParamEnabled("F Schedule Period", true);
					}
				} catch (Exception e) {
					// A NumberFormatException from parseInt lands here, as does a missing period
					// record. The parameter is disabled again and, where possible, the field is
					// restored.
					EkranPowitStart.deviceSession.setParamEnabled("F Schedule Period", false);
					((EditText) findViewById(R.id.etxtReportDayMacR6GNF))
							.setText(Integer.toString(EkranPowitStart.deviceSession
									.getParamRecord("F Schedule Period").getInt()));
					((ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF))
							.setImageResource(R.drawable.godzina_telefon);
				}
			}
		}
		EkranPowitStart.deviceSession.setParamEnabled("F Station ID", false);
		if (findViewById(R.id.tabRowStationIdNbMacR6GNF).getVisibility() == View.VISIBLE) {
			if (((ImageView) findViewById(R.id.imgVEditStationIdNbMacR6GNF)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.adres_serwera_danych_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("F Station ID", true);
			}
		}
		// "PB" and "ACL1" are decided here from their table rows, but updateChangedFlags sets both
		// again from the SMS phone icons, and that later value is the one that stands.
		EkranPowitStart.deviceSession.setParamEnabled("PB", false);
		if (findViewById(R.id.tabRowPbMacR6GNF).getVisibility() == View.VISIBLE) {
			if (((ImageView) findViewById(R.id.imgVEditPbMacR6GNF)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("PB", true);
			}
		}
		EkranPowitStart.deviceSession.setParamEnabled("ACL1", false);
		if (findViewById(R.id.tabRowACL1MacR6GNF).getVisibility() == View.VISIBLE) {
			if (((ImageView) findViewById(R.id.imgVEditACL1MacR6GNF)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.harmonogram_wysylki_sms_mod))) {
				EkranPowitStart.deviceSession.setParamEnabled("ACL1", true);
			}
		}
		// "Work Mode" stays off in an ordinary write, so the clock is written only through
		// writeClock. "Serv Menu" is cleared here and enabled again by updateChangedFlags when the
		// meter reading really changed.
		EkranPowitStart.deviceSession.setParamEnabled(WORK_MODE_KEY, false);
		EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", false);
		// "GM Pass" goes out only when the entry field etxtZmHasloMacR6GNF holds text.
		if (!ViewUtils.findEditText(R.id.etxtZmHasloMacR6GNF, this).getText().toString()
				.equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("GM Pass", false);
		}
		EkranPowitStart.deviceSession.setParamEnabled("Update APN", false);
		// This must run last, because it overwrites several flags set above.
		updateChangedFlags();
	}
	
	/**
	 * Reads the current text of etxtZmHasloMacR6GNF.
	 */
	protected String getPasswordText() {
		return ((EditText) findViewById(R.id.etxtZmHasloMacR6GNF)).getText()
				.toString();
	}
	
	/**
	 * Stores the entry field's text under "hasloMacR6GNF" and copies it into etxtHaslo with
	 * setPassword. Both reads of getPasswordText must come before showMessage(""), which clears
	 * that same field; reversing the order would store an empty string. commit writes the
	 * preference synchronously.
	 */
	protected void savePasswordLocally() {
		SharedPreferences.Editor editor;
		editor = preferences.edit();
		editor.putString("hasloMacR6GNF", getPasswordText());
		editor.commit();
		setPassword(getPasswordText());
		showMessage("");
		((ImageView) findViewById(R.id.imgVEditZmHasloMacR6GNF))
				.setImageResource(R.drawable.haslo_caly_button_zapis);
	}
	
	/**
	 * The title is the same in both branches. The APN stays null when there is no session or no
	 * "Update APN" record. Exceptions are only printed, so a failure shows no dialog.
	 */
	public void showApnDialog() {
		try {
			String apn = null;
			String title = null;
			if (EkranPowitStart.deviceSession != null) {
				title = getString(R.string.opcja_apn_serwis_tytul);
				// A missing "Update APN" record gives a null value for the dialog.
				if (EkranPowitStart.deviceSession.getParamRecord("Update APN") != null) {
					apn = EkranPowitStart.deviceSession.getParamRecord("Update APN")
							.getString();
				}
			} else {
				title = getString(R.string.opcja_apn_serwis_tytul);
			}
			DialogHelper.showServiceApnDialog(title, apn, this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a session, the dialog is prefilled from the FTP fields that setupListeners or
	 * programWithParams last set; without one, it opens with mode 0 and null fields. The password
	 * argument is null in both cases, so the dialog never shows a stored FTP password.
	 */
	public void showFtpSettingsDialog() {
		byte mode = 0;
		String path = null;
		String address = null;
		String user = null;
		String title = null;
		if (EkranPowitStart.deviceSession != null) {
			title = getString(R.string.opcja_ftp_ustawienia_tytul);
			mode = scheduleType;
			path = updatePath;
			address = ftpAddress;
			user = ftpUser;
		} else {
			title = getString(R.string.opcja_ftp_ustawienia_tytul);
		}
		DialogHelper.showFtpParamsDialog(title, mode, path, address, user, null,
				this, this);
	}

	/**
	 * Sets the enabled flag of each field-backed parameter from its icon tag and current text. It
	 * also puts the "-----" placeholder into empty phone and NTP fields that are marked as edited.
	 */
	protected void updateChangedFlags(){
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6GNF)).getTag().toString().equals(
				String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.etxtLicznikMacR6GNF)).equals("")) {
			// The meter field's tag holds the value captured by TagRestoringFocusListener on first
			// focus. If the text still equals it (for example, the user typed 12345.6 back over
			// 12345.6), "V" is not sent and the icon returns to its plain image. Otherwise "V" and
			// "Serv Menu" are both enabled.
			if (ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6GNF))
					.equals(((EditText) findViewById(R.id.etxtLicznikMacR6GNF))
							.getTag().toString())) {
				EkranPowitStart.deviceSession.setParamEnabled("V", false);
				((ImageView) findViewById(R.id.imgVLiczbGazomMacR6GNF))
						.setImageResource(R.drawable.licznik_gazomierza_caly_button);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("V", true);
				EkranPowitStart.deviceSession.setParamEnabled("Serv Menu", true);
			}
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("V", false);
		}
		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6GNF)).getTag().toString().equals(
				String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.spinWagaImpGazomMacR6GNF)).equals("")) {
			// "imp LF" is sent only when the weight icon is marked and the spinner shows some
			// text.
			EkranPowitStart.deviceSession.setParamEnabled("imp LF", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("imp LF", false);
		}
		String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((conn != null) && (conn.equals("EM"))) {
			// For "EM" devices, the dashed entry counts as no selection, just like empty text.
			if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6GNF)).getTag().toString().equals(
					String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.spinTypPolaczeniaMacR6GNF)).equals("")
					&& !(ViewUtils.getViewText(
							findViewById(R.id.spinTypPolaczeniaMacR6GNF)).equals("----------"))) {
				EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
			}
		}
		if (((ImageView) findViewById(R.id.imgVEditPINMacR6GNF)).getTag().toString().equals(
				String.valueOf(R.drawable.pin_caly_button_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6GNF))
						.equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("PIN", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("PIN", false);
		}
		if (((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))) {
			// An empty phone field gets the "-----" placeholder before "PB" is enabled, so the
			// parameter bound to the field then reads the placeholder rather than an empty string.
			if (ViewUtils.findEditText(R.id.etxtNrTelSeweraDMacR6sms, this)
					.getText().toString().equals("")) {
				setPhoneText("-----");
			}
			EkranPowitStart.deviceSession.setParamEnabled("PB", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("PB", false);
		}
		// The NTP server works the same way. The NTP source in loadData turns "-----" back into
		// "0".
		if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6GNF)).getTag().toString().equals(
				String.valueOf(R.drawable.adres_ntp_mod))) {
			if (ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6GNF, this)
					.getText().toString().equals("")) {
				setNtpServerText("-----");
			}
			EkranPowitStart.deviceSession.setParamEnabled("NTP Server", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("NTP Server", false);
		}
		if (((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))) {
			if (ViewUtils.findEditText(R.id.etxtNrTelDodSeweraDMacR6sms, this)
					.getText().toString().equals("")) {
				setSecondaryPhoneText("-----");
			}
			EkranPowitStart.deviceSession.setParamEnabled("ACL1", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("ACL1", false);
		}
		if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6GNF)).getTag().toString().equals(
				String.valueOf(R.drawable.opcja_synchronizacji_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.spinOpcjaCzasMacR6GNF)).equals("")) {
			EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("Time Auto Change", false);
		}
		if (((ImageView) findViewById(R.id.imgVEditSmsHeadMacR6GNF)).getTag().toString().equals(
				String.valueOf(R.drawable.nr_telefon_serwera_danych_mod))) {
			EkranPowitStart.deviceSession.setParamEnabled("F SMS Header", true);
		} else {
			EkranPowitStart.deviceSession.setParamEnabled("F SMS Header", false);
		}
		// When these install-key parameters exist, they are kept out of an ordinary write;
		// setOption enables "Erasing" and "Install Key" on its own path.
		if (hasInstallKey("Flowmeter On/Off")) {
			EkranPowitStart.deviceSession.setParamEnabled("Flowmeter On/Off", false);
		}
		if (hasInstallKey("Install Key")) {
			EkranPowitStart.deviceSession.setParamEnabled("Install Key", false);
		}
		if (hasInstallKey("Erasing")) {
			EkranPowitStart.deviceSession.setParamEnabled("Erasing", false);
		}
		// The repeat parameters are sent only through storeRepeatSettings.
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Cycle", false);
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Number", false);

	}
	

	@Override
	public void onCoordinates(double latitude, double longitude) {
	}
	
	/**
	 * Turns off every parameter in the session; each service path calls this first and then
	 * enables only what it needs.
	 */
	protected void resetDeviceState() {
		EkranPowitStart.deviceSession.setAllEnabled(false);
	}
	
	/**
	 * Each info line is null when its session record is missing. Temperature is read as an int and
	 * shown with a degree suffix, and the identifier comes from the "ID" intent extra. Exceptions
	 * are only printed.
	 */
	public void showDeviceInfoDialog() {
		try {
			String id = getIntent().getStringExtra("ID");

			String[] data = new String[] {
					EkranPowitStart.deviceSession.getParamRecord("Battery Lvl") != null ? "Battery levl: "
							+ EkranPowitStart.deviceSession.getParamRecord("Battery Lvl")
									.getString() : null,
					EkranPowitStart.deviceSession.getParamRecord("CSQ") != null ? "CSQ: "
							+ EkranPowitStart.deviceSession.getParamRecord("CSQ").getString()
							: null,
					EkranPowitStart.deviceSession.getParamRecord("Modem Temp.") != null ? "Modem Temp.: "
							+ EkranPowitStart.deviceSession.getParamRecord("Modem Temp.")
									.getInt() + " °C" : null };
			DialogHelper.showInfoDialog(getString(R.string.identyfikator),
					id == null ? null : id, data, this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens DialogHelper's password dialog with the serial number record's string. Any exception,
	 * such as a missing record, is swallowed, and then no dialog appears.
	 */
	public void showSerialNumberDialog() {
		try {
			DialogHelper.showPasswordDialog(
					EkranPowitStart.deviceSession
							.getParamRecord("Serial Number")
							.getString(), this, this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Opens the erase dialog with its flag argument set to false.
	 */
	public void unlockService() {
		DialogHelper.showEraseDialog(getString(R.string.kasowanie), false,
				this, this);
	}
	
	/**
	 * Outside demo mode, writeClock leaves "Work Mode" as the only enabled parameter, and a
	 * ProgrammingThread starts if the session then counts any enabled parameter. Otherwise a
	 * message without buttons appears. In demo mode nothing happens.
	 */
	public void startSendingParameters() throws ProtocolException {
		if (!mode.equals("demo")) {
			writeClock();
			if (EkranPowitStart.deviceSession.countEnabled() != 0) {
				(new ProgrammingActivity.ProgrammingThread()).start();
			} else {
				DialogHelper.showMessageNoButtons(
						getString(R.string.brak_parametrow), this);
			}
		}
	}
	
	/**
	 * Puts every icon back to its plain image and clears its tag, so no field counts as edited
	 * until a watcher marks it again. Clearing the meter and NTP field tags lets
	 * TagRestoringFocusListener capture a fresh value on the next focus.
	 */
	public void clearFieldImages() {
		((ImageView) findViewById(R.id.imgVLiczbGazomMacR6GNF))
				.setImageResource(R.drawable.licznik_gazomierza_caly_button);
		((ImageView) findViewById(R.id.imgVLiczbGazomMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6GNF))
				.setImageResource(R.drawable.waga_impulsu_gazomierza);
		((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6GNF)).setTag("");
		String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((conn != null) && (conn.equals("EM"))) {
			((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6GNF))
					.setImageResource(R.drawable.parametry_wod_caly_button);
			((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6GNF)).setTag("");
		}
		((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6GNF))
				.setImageResource(R.drawable.adres_ntp);
		((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6GNF))
				.setImageResource(R.drawable.opcja_synchronizacji);
		((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditPINMacR6GNF))
				.setImageResource(R.drawable.pin_caly_button);
		((ImageView) findViewById(R.id.imgVEditPINMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditReportHourMacR6GNF))
				.setImageResource(R.drawable.godzina_telefon);
		((ImageView) findViewById(R.id.imgVEditReportHourMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditReportMinuteMacR6GNF))
				.setImageResource(R.drawable.godzina_telefon);
		((ImageView) findViewById(R.id.imgVEditReportMinuteMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF))
				.setImageResource(R.drawable.godzina_telefon);
		((ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditPbMacR6GNF))
				.setImageResource(R.drawable.nr_telefon_serwera_danych);
		((ImageView) findViewById(R.id.imgVEditPbMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditACL1MacR6GNF))
				.setImageResource(R.drawable.harmonogram_wysylki_sms);
		((ImageView) findViewById(R.id.imgVEditACL1MacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditStationIdNbMacR6GNF))
				.setImageResource(R.drawable.adres_serwera_danych);
		((ImageView) findViewById(R.id.imgVEditStationIdNbMacR6GNF)).setTag("");
		((EditText) findViewById(R.id.etxtLicznikMacR6GNF)).setTag("");
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6GNF)).setTag("");
		((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms))
				.setImageResource(R.drawable.nr_telefon_serwera_danych);
		((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).setTag("");
		((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms))
				.setImageResource(R.drawable.nr_telefon_serwera_danych);
		((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).setTag("");
		((ImageView) findViewById(R.id.imgVEditSmsHeadMacR6GNF))
				.setImageResource(R.drawable.nr_telefon_serwera_danych);
		((ImageView) findViewById(R.id.imgVEditSmsHeadMacR6GNF)).setTag("");
	}
	
	/**
	 * Passes the stored repeat number and cycle as bytes, or 0 for whichever record is missing.
	 * Exceptions are only printed.
	 */
	public void showRepeatSettingsDialog() {
		try {
			DialogHelper
					.showLimitPairDialog(
							getString(R.string.rep_mechanism),
							EkranPowitStart.deviceSession.getParamRecord(
									"Report Repeat Number") != null ? EkranPowitStart.deviceSession
									.getParamRecord("Report Repeat Number")
									.getByte() : 0,
							EkranPowitStart.deviceSession.getParamRecord("Report Repeat Cycle") != null ? EkranPowitStart.deviceSession
									.getParamRecord("Report Repeat Cycle")
									.getByte() : 0, this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeSetting(byte value) {
	}

	/**
	 * Registers the two repeat parameters through storeRepeatSettings and starts a
	 * ProgrammingThread if anything is enabled. Otherwise it shows the no-parameters message. In
	 * demo mode it does nothing, and a ProtocolException is only printed.
	 */
	public void programRepMech(byte pcktNbr, byte cycles) {
		if (!mode.equals("demo")) {
			try {
				storeRepeatSettings(pcktNbr, cycles);
				if (EkranPowitStart.deviceSession.countEnabled() != 0) {
					(new ProgrammingActivity.ProgrammingThread()).start();
				} else {
					DialogHelper.showMessageNoButtons(
							getString(R.string.brak_parametrow), this);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the FTP dialog's input in the shared fields and then asks for the service password.
	 * The FTP ValueSources and showError read these fields later, so they must be set before that
	 * step.
	 */
	@Override
	protected void programWithParams(byte type, String path, String address,
			String user, String pass) {
		updatePath = path;
		ftpAddress = address;
		ftpUser = user;
		ftpPass = pass;
		scheduleType = type;
		DialogHelper.showServicePasswordDialog(getString(R.string.haslo_service),
				this, this);
	}

	/**
	 * Same pattern as programRepMech, with setOption preparing the erase and install-key
	 * parameters.
	 */
	@Override
	protected void setFlag(byte erasingProgress, boolean reverseFlow) {
		if (!mode.equals("demo")) {
			try {
				setOption(erasingProgress, reverseFlow);
				if (EkranPowitStart.deviceSession.countEnabled() != 0) {
					(new ProgrammingActivity.ProgrammingThread()).start();
				} else {
					DialogHelper.showMessageNoButtons(
							getString(R.string.brak_parametrow), this);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern, with saveApnSettings preparing a write that contains only the APN.
	 */
	public void setServiceApn(String value) {
		if (!mode.equals("demo")) {
			try {
				saveApnSettings(value);
				if (EkranPowitStart.deviceSession.countEnabled() != 0) {
					(new ProgrammingActivity.ProgrammingThread()).start();
				} else {
					DialogHelper.showMessageNoButtons(
							getString(R.string.brak_parametrow), this);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * showError prepares the FTP flags, and the thread receives the password through
	 * setServiceMode before it starts. Any exception is printed and no thread starts.
	 */
	@Override
	public void displayStatus(String password) {
		if (!mode.equals("demo")) {
			try {
				showError(password);
				if (EkranPowitStart.deviceSession.countEnabled() != 0) {
					ProgrammingActivity.ProgrammingThread thread = new ProgrammingActivity.ProgrammingThread();
					thread.setServiceMode(password);
					thread.start();
				} else {
					DialogHelper.showMessageNoButtons(
							getString(R.string.brak_parametrow), this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stop() {
		
	}

	/**
	 * Clears every flag and, only when the install key is present, registers "Limit OC" with a
	 * source that returns the given version and enables it.
	 */
	@Override
	public void setVersion(float version) throws ProtocolException {
		resetDeviceState();
		if (hasInstallKey("Limit OC")) {
			ValueSource Limit_Oc = new ValueSource() {

				@Override
				public Object getValue() {
					return version;
				}

			};
			EkranPowitStart.deviceSession.addParamWithCallback("Limit OC", -1, Limit_Oc);
			EkranPowitStart.deviceSession.setParamEnabled("Limit OC", true);
		}
	}
	

	/**
	 * Selects the spinner entry whose text matches the weight, shown as weight divided by 1000
	 * (100 becomes 0.1) formatted by Parameter.formatFloat plus the unit string.
	 */
	protected void setImpulseWeightText(long weight) {
		float floatWeight = (float) weight / 1000.0f;
		String f = Parameter.formatFloat(floatWeight);
		String toast = f + " " + getString(R.string.m3_na_imp);
		String selected;
		// Only a weight of 1,000,000 reaches this branch. It starts from the entry at position 1
		// and uses the built text instead only when the second bytes of the two strings are equal.
		if (floatWeight == 1000f) {
			selected = ((Spinner) findViewById(R.id.spinWagaImpGazomMacR6GNF))
					.getItemAtPosition(1).toString();
			byte[] sign = toast.getBytes();
			byte[] zeroVal = selected.getBytes();
			if (sign[1] == zeroVal[1]) {
				selected = toast;
			}
		} else {
			selected = toast;
		}
		ViewUtils.selectSpinnerItem(
				(Spinner) findViewById(R.id.spinWagaImpGazomMacR6GNF), selected);
	}
	
	@Override
	protected void setDeviceTime(String time){
		((TextView) findViewById(R.id.txtVDataMacR6GNF)).setText(time);
	}

	@Override
	public void sendLeakageAlarms(String nrFab, String gasMeterType,
			String connectionType, String V, String branchID,
			String lastSync, String meterValueOnHomepage,
			int intervalGraphic, String impulseWeightGraphic, String internetVarID,
			String publicPhoneNumber, String alertSmsTimetable, String PIN, 
			String GPRS, String updateOnHomepage, String updateLocationGraphic,
			String swap_HH_MM_informationSMS, String smsFunctionConfiguration, 
			String datapoint_Report, String reportConfiguration, String time) {
		if (!mode.equals("demo")) {
			DialogHelper.showMessageNoButtons(
					getString(R.string.brak_parametrow), this);
		}
	}

	// Maps the device's pulse input status to an entry of the connection type spinner
	protected void setConnectionTypeSelection(byte type) {
		int index = 2;
		if (type != 3 && type != 0 && type != 1) {
			if (type == 2) {
				index = 0;
			}
		} else {
			index = 1;
		}
		ViewUtils.selectSpinnerItem(
				(Spinner) findViewById(R.id.spinTypPolaczeniaMacR6GNF),
				getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms)[index]);
	}

	/**
	 * After clearing all flags, it registers both repeat values as constant ValueSources, passing
	 * -1 in place of a view id as for the other parameters fed only by a source, and enables just
	 * these two.
	 */
	protected void storeRepeatSettings(final byte pcktNbr, final byte cycles)
			throws ProtocolException {
		resetDeviceState();
		ValueSource Report_Repeat_Number = new ValueSource() {

			@Override
			public Object getValue() {
				return pcktNbr;
			}

		};
		EkranPowitStart.deviceSession.addParamWithCallback("Report Repeat Number", -1,
				Report_Repeat_Number);
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Number", true);
		ValueSource Report_Repeat_Cycle = new ValueSource() {

			@Override
			public Object getValue() {
				return cycles;
			}

		};
		EkranPowitStart.deviceSession.addParamWithCallback("Report Repeat Cycle", -1,
				Report_Repeat_Cycle);
		EkranPowitStart.deviceSession.setParamEnabled("Report Repeat Cycle", true);
	}

	/**
	 * Prepares an option write after clearing all flags. "Erasing" is registered only when its
	 * install key exists, and "Install Key" is updated only when reverseFlow is true.
	 */
	@Override
	public void setOption(final byte erasingProgress, boolean reverseFlow)
			throws ProtocolException {
		resetDeviceState();
		if (hasInstallKey("Erasing")) {
			ValueSource Erasing = new ValueSource() {

				@Override
				public Object getValue() {
					return erasingProgress;
				}

			};
			EkranPowitStart.deviceSession.addParamWithCallback("Erasing", -1, Erasing);
			// erasingProgress is a signed byte: 5 enables "Erasing", while 0 or any negative value
			// registers it but leaves it disabled.
			if (erasingProgress > 0) {
				EkranPowitStart.deviceSession.setParamEnabled("Erasing", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("Erasing", false);
			}
		}
		if (reverseFlow) {
			// "Install Key" is updated with the "INSTALL" label, data encoded by CodecUtils.encode
			// from receivedData and extraData, and a source that returns 0.
			EkranPowitStart.deviceSession.updateParam("Install Key", -1, "INSTALL", CodecUtils.encode(receivedData, extraData), new ValueSource() {

				@Override
				public Object getValue() {
					return 0;
				}

			});
			EkranPowitStart.deviceSession.setParamEnabled("Install Key", true);
		}
	}

	
	/**
	 * Writes into the entry field etxtZmHasloMacR6GNF; savePasswordLocally calls it with an empty
	 * string to clear that field after saving.
	 */
	@Override
	protected void showMessage(String mes) {
		((EditText) findViewById(R.id.etxtZmHasloMacR6GNF)).setText(mes);
	}

	/**
	 * Spinner positions map one-to-one to the device's time-option values, matching the opcjaCzasu
	 * source in loadData.
	 */
	protected void setTimeOptionSelection(byte selection) {
		((Spinner) findViewById(R.id.spinOpcjaCzasMacR6GNF))
				.setSelection(selection);
	}

	protected void setReportDayText(int day) {
		((EditText) findViewById(R.id.etxtReportDayMacR6GNF))
				.setText(Integer.toString(day));
	}
	
	/**
	 * The position equals the hour because the hour spinner holds "0" to "23" in order.
	 */
	protected void setReportHourSelection(byte pos) {
		((Spinner) findViewById(R.id.spinReportHourMacR6GNF))
				.setSelection(pos);
	}

	protected void setStationIdText(int id) {
		((EditText) findViewById(R.id.etxtStationIdNbMacR6GNF))
				.setText(Integer.toString(id));
	}

	/**
	 * Clears every flag, keeps "Pulse Inputs Status" off for "EM" devices, and registers and
	 * enables only "Update APN" with the given text.
	 */
	@Override
	protected void saveApnSettings(final String apn) throws ProtocolException {
		resetDeviceState();
		String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((conn != null) && (conn.equals("EM"))) {
			EkranPowitStart.deviceSession.setParamEnabled("Pulse Inputs Status", false);
		}
		ValueSource UpdateApn = new ValueSource() {
			@Override
			public Object getValue() {
				return apn;
			}
		};
		EkranPowitStart.deviceSession.addParamWithCallback("Update APN", -1, UpdateApn);
		EkranPowitStart.deviceSession.setParamEnabled("Update APN", true);
	}

	protected void setReportMinuteText(byte min) {
		((EditText) findViewById(R.id.etxtReportMinuteMacR6GNF))
				.setText(Integer.toString(min));
	}

	/**
	 * Despite its name, this prepares the service write. After clearing every flag, schedule type
	 * 1 enables the path, address and user. "FTP Pass" is added only when a non-empty one was
	 * entered. "Update Schedule Type" is enabled for every schedule type.
	 */
	@Override
	protected void showError(String error) {
		resetDeviceState();
		if (scheduleType == 1) {
			EkranPowitStart.deviceSession.setParamEnabled("Update Schedule Type", true);
			EkranPowitStart.deviceSession.setParamEnabled("Update Path", true);
			EkranPowitStart.deviceSession.setParamEnabled("FTP Address", true);
			EkranPowitStart.deviceSession.setParamEnabled("FTP User", true);
			if ((ftpPass != null) && (ftpPass.length() > 0)) {
				EkranPowitStart.deviceSession.setParamEnabled("FTP Pass", true);
			} else {
				EkranPowitStart.deviceSession.setParamEnabled("FTP Pass", false);
			}
		}
		EkranPowitStart.deviceSession.setParamEnabled("Update Schedule Type", true);
	}
	

	@Override
	public void onDeviceError(int code) {
		if (!mode.equals("demo")) {
			DialogHelper.showMessageNoButtons(
					getString(R.string.brak_parametrow), this);
		}
	}

	/**
	 * Null or empty input leaves etxtHaslo unchanged, so a missing stored value does not wipe what
	 * the field already holds.
	 */
	@Override
	protected void setPassword(String data) {
		if ((data != null) && (!(data.equals("")))) {
			((EditText) findViewById(R.id.etxtHasloMacR6GNF)).setText(data);
		}
	}

	/**
	 * Loads the plain icon into each field's image view; the connection-type icon exists only for
	 * "EM" devices.
	 */
	@Override
	protected void initViews() {
		loadImageInto(R.drawable.pasek_fioletowy_gorny, (ImageView) findViewById(R.id.imgVPasekFioletowyMacR6GNF));
		loadImageInto(R.drawable.licznik_gazomierza_caly_button, (ImageView) findViewById(R.id.imgVLiczbGazomMacR6GNF));
		loadImageInto(R.drawable.waga_impulsu_gazomierza, (ImageView) findViewById(R.id.imgVWagaImpGazomMacR6GNF));
		loadImageInto(R.drawable.pin_caly_button, (ImageView) findViewById(R.id.imgVEditPINMacR6GNF));
		loadImageInto(R.drawable.pin_caly_button, (ImageView) findViewById(R.id.imgVEditZmHasloMacR6GNF));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportHourMacR6GNF));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportMinuteMacR6GNF));
		loadImageInto(R.drawable.godzina_telefon, (ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF));
		loadImageInto(R.drawable.adres_ntp, (ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6GNF));
		loadImageInto(R.drawable.opcja_synchronizacji, (ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6GNF));
		loadImageInto(R.drawable.nr_telefon_serwera_danych, (ImageView) findViewById(R.id.imgVEditPbMacR6GNF));
		loadImageInto(R.drawable.harmonogram_wysylki_sms, (ImageView) findViewById(R.id.imgVEditACL1MacR6GNF));
		loadImageInto(R.drawable.adres_serwera_danych, (ImageView) findViewById(R.id.imgVEditStationIdNbMacR6GNF));
		String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if ((conn != null) && (conn.equals("EM"))) {
			loadImageInto(R.drawable.parametry_wod_caly_button, 
					(ImageView) findViewById(R.id.imgTypPolaczeniaMacR6GNF));
		}
		loadImageInto(R.drawable.nr_telefon_serwera_danych, (ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms));
		loadImageInto(R.drawable.nr_telefon_serwera_danych, (ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms));
		loadImageInto(R.drawable.nr_telefon_serwera_danych, (ImageView) findViewById(R.id.imgVEditSmsHeadMacR6GNF));
	}

	protected void setDeviceTypeText(String typ){
		((TextView) findViewById(R.id.txtVTypUrzMacR6GNF)).setText(typ);
	}
	
	/**
	 * Fills the screen from the session records after setTitleFromIntent has built the adapters.
	 * If any record read here is missing or its read fails, the exception skips every step after
	 * it and shows the error dialog, leaving those fields as they were.
	 */
	@Override
	protected void setupListeners(){
		try {
			setDeviceTypeText(getIntent().getStringExtra("TYP_URZ"));
			setSerialNumberText((EkranPowitStart.deviceSession.getParamRecord("Serial Number").getString()));
			setDeviceTime(EkranPowitStart.deviceSession.getParamRecord("Date/Time").getString());
			setMeterReadingText(EkranPowitStart.deviceSession.getParamRecord("V").formatValue(2));
			setImpulseWeightText(EkranPowitStart.deviceSession.getParamRecord("imp LF").getLong());
			// The connection type is read only when its install key exists.
			if(hasInstallKey("Pulse Inputs Status"))
				setConnectionTypeSelection(EkranPowitStart.deviceSession.getParamRecord("Pulse Inputs Status").getByte());
			setNtpServerText(EkranPowitStart.deviceSession.getParamRecord("NTP Server").getString());
			setPhoneText(EkranPowitStart.deviceSession.getParamRecord("PB").getString());
			setSecondaryPhoneText(EkranPowitStart.deviceSession.getParamRecord("ACL1").getString());
			setSmsHeadText(EkranPowitStart.deviceSession.getParamRecord("F SMS Header").getString());
			setReportHourSelection(EkranPowitStart.deviceSession.getParamRecord("F Schedule Hour").getByte());
			setReportMinuteText(EkranPowitStart.deviceSession.getParamRecord("F Schedule Minute").getByte());
			setReportDayText(EkranPowitStart.deviceSession.getParamRecord("F Schedule Period").getInt());
			setStationIdText(EkranPowitStart.deviceSession.getParamRecord("F Station ID").getInt());
			setPbText(EkranPowitStart.deviceSession.getParamRecord("PB").getString());
			setTimeOptionSelection(EkranPowitStart.deviceSession.getParamRecord("Time Auto Change").getByte());
			// Missing FTP records leave the shared fields null.
			updatePath = (EkranPowitStart.deviceSession.getParamRecord("Update Path") != null) ? EkranPowitStart.deviceSession.getParamRecord("Update Path").getString() : null;
			ftpAddress = (EkranPowitStart.deviceSession.getParamRecord("FTP Address") != null) ? EkranPowitStart.deviceSession.getParamRecord("FTP Address").getString() : null;
			ftpUser = (EkranPowitStart.deviceSession.getParamRecord("FTP User") != null) ? EkranPowitStart.deviceSession.getParamRecord("FTP User").getString() : null;
			// The FTP password is not read back from the device, so "FTP Pass" stays disabled in
			// showError until programWithParams supplies a non-empty one.
			ftpPass = "";
			// A missing schedule record gives type 0, which skips the FTP branch in showError.
			scheduleType = (EkranPowitStart.deviceSession.getParamRecord("Update Schedule Type") != null) ? EkranPowitStart.deviceSession.getParamRecord("Update Schedule Type").getByte() : 0;
		} catch (Exception e){
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}
	
	protected void setSerialNumberText(String sn){
		if (getIntent().getStringExtra("") != null) {
			((TextView) findViewById(R.id.txtVNrFabrMacR6GNF)).setText(getIntent()
					.getStringExtra(""));
		}
	}

	/**
	 * Binds each parameter to where its value comes from at write time: a view id for
	 * addParamQuiet, or a ValueSource for addParamWithCallback, with -1 when no view is involved.
	 * It runs after setupListeners, so these sources read fields that are already filled.
	 */
	@Override
	protected void loadData() {
		try {
			EkranPowitStart.deviceSession.setActivity(this);
			// "Serv Menu" always supplies the constant shown; updateChangedFlags decides whether
			// it is sent.
			ValueSource cValueSource = new ValueSource() {
				@Override
				public Object getValue() {
					return 5;
				}
			};
			EkranPowitStart.deviceSession.addParamWithCallback("Serv Menu", -1, cValueSource);
		
			// "Time Auto Change" is first registered with a constant 0 and then registered again
			// below, bound to the time-option spinner.
			ValueSource autoTimeChangeValue = new ValueSource() {

				@Override
				public Object getValue() {
					return 0;
				}

			};
			EkranPowitStart.deviceSession.addParamWithCallback("Time Auto Change", -1,
					autoTimeChangeValue);
			ValueSource IMPLF = new ValueSource() {

				@Override
				public Object getValue() {
					// The value comes from the spinner position minus one: position 2 sends
					// IMPULSE_WEIGHTS[1], that is 100, and position 1 sends 1000.
					return IMPULSE_WEIGHTS[((Spinner) findViewById(R.id.spinWagaImpGazomMacR6GNF))
							.getSelectedItemPosition() - 1];
				}
			};
			EkranPowitStart.deviceSession.addParamWithCallback("imp LF",
					R.id.spinWagaImpGazomMacR6GNF, IMPLF);
			String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
			if ((conn != null) && (conn.equals("EM"))) {
				ValueSource typ_polaczenia = new ValueSource() {
					@Override
					public Object getValue() {
						// The position is used directly as the index: 0 sends 2 and 1 sends 3.
						return PULSE_INPUT_TYPES[((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6GNF))
								.getSelectedItemPosition()];
					}
				};
				EkranPowitStart.deviceSession.addParamWithCallback("Pulse Inputs Status",
						R.id.spinTypPolaczeniaMacR6GNF, typ_polaczenia);
			}
			ValueSource reportHour = new ValueSource() {

				@Override
				public Object getValue() {
					// The selected position is sent as the hour, for example position 7 for "7".
					return ViewUtils.getSpinnerPosition(
							R.id.spinReportHourMacR6GNF,
							EkranProgramMacR6GNF.this);
				}

			};
			EkranPowitStart.deviceSession.addParamWithCallback("F Schedule Hour",
					R.id.spinReportHourMacR6GNF, reportHour);
			// Minute, period and station id are bound to their text fields without a callback;
			// programParameters checks the period range before enabling it.
			EkranPowitStart.deviceSession.addParamQuiet("F Schedule Minute",
					R.id.etxtReportMinuteMacR6GNF);
			EkranPowitStart.deviceSession.addParamQuiet("F Schedule Period",
					R.id.etxtReportDayMacR6GNF);
			EkranPowitStart.deviceSession.addParamQuiet("F Station ID",
					R.id.etxtStationIdNbMacR6GNF);
			ValueSource NTP = new ValueSource() {

				@Override
				public Object getValue() {
					// An empty field or the "-----" placeholder is sent as "0". Any other text is
					// returned as the field's editable text object, not a String.
					if (ViewUtils.findEditText(
							R.id.etxtSerwerNTPMacR6GNF,
							EkranProgramMacR6GNF.this).getText().toString()
							.equals("")
							|| ViewUtils
									.findEditText(
											R.id.etxtSerwerNTPMacR6GNF,
											EkranProgramMacR6GNF.this)
									.getText().toString().equals("-----")) {
						return "0";
					}
					return ViewUtils.findEditText(
							R.id.etxtSerwerNTPMacR6GNF,
							EkranProgramMacR6GNF.this).getText();
				}

			};
			EkranPowitStart.deviceSession.addParamWithCallback("NTP Server",
					R.id.etxtSerwerNTPMacR6GNF, NTP);
			ValueSource opcjaCzasu = new ValueSource() {

				@Override
				public Object getValue() {
					// The spinner position is the value sent for "Time Auto Change".
					return ((Spinner) findViewById(R.id.spinOpcjaCzasMacR6GNF))
							.getSelectedItemPosition();
				}

			};
			EkranPowitStart.deviceSession.addParamWithCallback("Time Auto Change",
					R.id.spinOpcjaCzasMacR6GNF, opcjaCzasu);
			EkranPowitStart.deviceSession.addParamQuiet("V",
					R.id.etxtLicznikMacR6GNF);
			EkranPowitStart.deviceSession.addParamQuiet("PIN",
					R.id.etxtPINMacR6GNF);
			EkranPowitStart.deviceSession.addParamQuiet("GM Pass",
					R.id.etxtZmHasloMacR6GNF);
			// "PB" and "ACL1" are each registered twice, first with their table-row fields and
			// then with the SMS phone fields.
			EkranPowitStart.deviceSession.addParamQuiet("PB", R.id.etxtPbMacR6GNF);
			EkranPowitStart.deviceSession.addParamQuiet("ACL1", R.id.etxtACL1MacR6GNF);
			EkranPowitStart.deviceSession.addParamQuiet("PB",
					R.id.etxtNrTelSeweraDMacR6sms);
			EkranPowitStart.deviceSession.addParamQuiet("ACL1",
					R.id.etxtNrTelDodSeweraDMacR6sms);
			EkranPowitStart.deviceSession.addParamQuiet("F SMS Header", R.id.etxtSmsHeadMacR6GNF);
			// These sources read the shared FTP fields when the write runs, so values that
			// programWithParams sets after loadData still reach the device.
			ValueSource file_path = new ValueSource() {

				@Override
				public Object getValue() {
					return updatePath;
				}
			};
			EkranPowitStart.deviceSession.addParamWithCallback("Update Path", -1, file_path);
			ValueSource ftp_address = new ValueSource() {

				@Override
				public Object getValue() {
					return ftpAddress;
				}
			};
			EkranPowitStart.deviceSession.addParamWithCallback("FTP Address", -1, ftp_address);
			ValueSource ftp_user = new ValueSource() {

				@Override
				public Object getValue() {
					return ftpUser;
				}
			};
			EkranPowitStart.deviceSession.addParamWithCallback("FTP User", -1, ftp_user);
			ValueSource ftp_pass = new ValueSource() {

				@Override
				public Object getValue() {
					return ftpPass;
				}
			};
			EkranPowitStart.deviceSession.addParamWithCallback("FTP Pass", -1, ftp_pass);
			ValueSource ftp_schedule_type = new ValueSource() {

				@Override
				public Object getValue() {
					return scheduleType;
				}
			};
			EkranPowitStart.deviceSession.addParamWithCallback("Update Schedule Type", -1,
					ftp_schedule_type);
			// "Install Key" is registered only when its install key exists; setOption later
			// updates it with its data and value.
			if (hasInstallKey("Install Key")) {
				EkranPowitStart.deviceSession.addParamQuiet("Install Key", -1);
			}
		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}
	

	protected void onTextReady(String text) {
	}

	/**
	 * The entry field is read here, and when it holds text, savePasswordLocally is run through
	 * runOnUiThread because it stores the value and updates views that belong to the UI thread.
	 */
	@Override
	protected void onProgrammingDone() {
		if (((EditText) findViewById(R.id.etxtZmHasloMacR6GNF)).getText()
				.length() > 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					savePasswordLocally();
				}
			});
		}
	}

	/**
	 * After setting the text, the caret moves to the end of the reading.
	 */
	protected void setMeterReadingText(String reading) {
		((EditText) findViewById(R.id.etxtLicznikMacR6GNF)).setText(reading);
		((EditText) findViewById(R.id.etxtLicznikMacR6GNF)).setSelection(
				((EditText) findViewById(R.id.etxtLicznikMacR6GNF)).getText()
						.length());
	}


	/**
	 * Kept as fields so the dialog's cancel button can reach the task and finishRefresh can
	 * dismiss the dialog.
	 */
	AlertDialog refreshDialog;
	RefreshValuesTask refreshTask;

	/**
	 * Re-reads the device's current values off the UI thread and then fills the screen again. The
	 * String[] argument is the field list of the device type.
	 */
	public class RefreshValuesTask extends AsyncTask<String[], Void, String> {


		@Override
		protected void onPreExecute() {

		}

		/**
		 * Returns "OK" or "ERROR". It first logs the "DP Ver" parameter read from the connection,
		 * then has the session assign values for the given field list. Any exception gives
		 * "ERROR". In demo mode nothing is read and the answer is "OK".
		 */
		protected String readParametersInBackground(String[]... id) {
			String response = "OK";
			if (!mode.equals("demo")) {
				try {
					Log.d("Refres Values",
							"Read DP ver.: "
									+ DialogHelper.gm2Connection.readParameter("DP Ver").getString()
									+ " OK; ");
					// The field list of the device type is passed as the list of parameters to read.
					EkranPowitStart.deviceSession.assignValues(null, id[0]);
				} catch (Exception e) {
					response = "ERROR";
					Log.d("Refres Values",
							"Read current val: error: " + e.getMessage());
				}
			}
			return response;
		}

		/**
		 * Runs on the UI thread. It fills the fields from the refreshed records, clears every edit
		 * mark so the new values do not count as changes, closes the progress dialog and reports
		 * the result.
		 */
		protected void finishRefresh(String response) {
			setupListeners();
			clearFieldImages();
			refreshDialog.dismiss();
			String message;
			if (response.equals("OK")) {
				message = getString(R.string.refresh_data_result_OK);
			} else {
				message = getString(R.string.refresh_data_result_ERROR);
			}
			DialogHelper.showMessageNoButtons(message, EkranProgramMacR6GNF.this);
		}

		@Override
		protected String doInBackground(String[]... id) {
			return readParametersInBackground(id);
		}


		@Override
		protected void onPostExecute(String result) {
			finishRefresh(result);
		}
	}

	/**
	 * Starts a refresh outside demo mode. The field list comes from BluetoothConnectActivity for
	 * the "DP_VERSION" extra turned into text, for example 2.5f becomes "2.5".
	 */
	public void odswiezWartosciParametrow(View view) {
		if (!mode.equals("demo")) {
			float dp_version = getIntent().getFloatExtra("DP_VERSION", 0.0F);
			String[] answer = BluetoothConnectActivity.fieldsForDeviceType(Float.valueOf(
					dp_version).toString());
			refreshTask = new RefreshValuesTask();
			AlertDialog.Builder refreshBuilder = new AlertDialog.Builder(
					view.getContext());
			refreshBuilder.setTitle(getString(R.string.refresh_data));
			refreshBuilder.setMessage(getString(R.string.reading_data))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.anuluj),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// cancel(true) may interrupt the worker. Because onPostExecute
									// is then skipped, finishRefresh does not run and this handler
									// closes the dialog itself.
									refreshTask.cancel(true);
									dialog.cancel();
								}
							});
			// The task starts before the dialog exists, but refreshDialog is still assigned in
			// time: onPostExecute is posted to the main thread, which stays in this method until
			// it returns.
			refreshTask.execute(new String[][] { answer });
			refreshDialog = refreshBuilder.create();
			refreshDialog.show();
		}
	}

	public void onClickEnableACL1(View view) {
	}

	@Override
	public boolean onLongClick(View view) {
		openContextMenu(view);
		return true;
	}
	
	@Override
	protected void showDemoScreen() {
		try {
			setTitle(getIntent().getStringExtra(
					"com.example.konfigurator.NAGLOWEK")
					+ " (Offline)");
			EditText stan = ((EditText) findViewById(R.id.etxtLicznikMacR6GNF));
			stan.setText("12345.6");
			stan.setSelection(stan.getText().length());
		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

	protected void setNtpServerText(String server) {
		((TextView) findViewById(R.id.etxtSerwerNTPMacR6GNF))
				.setText(server);
	}

	/**
	 * Remembers a field's value in its tag. On gaining focus, an empty tag takes the current text;
	 * on losing focus, empty text gets the tag back. For example, a field showing 12345.6 keeps
	 * that value in its tag, and clearing the field and leaving it restores 12345.6.
	 * updateChangedFlags compares the meter text with this tag.
	 */
	public class TagRestoringFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				if (v instanceof EditText){
					EditText et = ((EditText)v);
					if(et.getText().toString().equals("")) et.setText(et.getTag().toString());
				}
			} else {
				if (v instanceof EditText){
					EditText et = ((EditText)v);
					if(et.getTag().toString().equals("")) et.setTag(et.getText().toString());
				}
			}
		}
	}
	
	/**
	 * Shows the options list as a cancelable dialog fragment.
	 */
	public void pokazOpcjeDialog(View view) {
		OptionsDialogFragment ft = new OptionsDialogFragment();
        ft.setCancelable(true);
		ft.show(getSupportFragmentManager(), "");
	}
	
	@SuppressLint("ValidFragment")
	public class OptionsDialogFragment extends android.support.v4.app.DialogFragment {
		int selectedItem = -1;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.opcje);
			builder.setItems(R.array.selectOpcjeMacR6GNF,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The cases follow the order of the entries in the selectOpcjeMacR6GNF
							// array.
							switch (which) {
							case 0:
								enterInstallKey();
								break;
							case 1:
								showDeviceInfoDialog();
								break;
							case 2: // GPS
								// The GPS item toggles location tracking: the first tap creates
								// the service, and a later tap stops updates and drops it. If GPS
								// is off, the settings dialog appears and the field goes back to
								// null, so the next tap tries again.
								if (exitListener == null) {
									exitListener = new GpsLocationService(
											EkranProgramMacR6GNF.this);
									exitListener
											.setActivity(EkranProgramMacR6GNF.this);
									if (!exitListener.isGpsEnabled()) {
										exitListener.showGpsSettingsDialog();
										exitListener = null;
										break;
									}
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.gps_enable),
											Toast.LENGTH_LONG).show();
								} else {
									exitListener.stopLocationUpdates();
									exitListener = null;
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.gps_disable),
											Toast.LENGTH_LONG).show();
								}
								break;
							case 3:// Wyslij parametry
								try {
									startSendingParameters();
								} catch (ProtocolException e) {
									e.printStackTrace();
								}
								break;
							case 4: // Ustawienia APN
								showApnDialog();
								break;
							case 5: // Ustawienia FTP
								showFtpSettingsDialog();
								break;
							case 6: // Repeat
								// The repeat dialog opens only when both repeat install keys
								// exist; otherwise the unavailable message appears.
								if (hasInstallKey("Report Repeat Cycle")
										&& (hasInstallKey("Report Repeat Number"))) {
									showRepeatSettingsDialog();
								} else {
									DialogHelper
											.showMessageNoButtons(
													getString(R.string.configuration_unavailable),
													EkranProgramMacR6GNF.this);
								}
								break;
							case 7:
								showSerialNumberDialog();
								break;
							}
						}
					});
			builder.setNegativeButton(R.string.anuluj,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}


	
	/**
	 * Keeps "-----" as a placeholder: focusing a field that shows it empties the field, and
	 * leaving an empty field puts "-----" back. Both the NTP source in loadData and
	 * updateChangedFlags rely on this placeholder text.
	 */
	public class PlaceholderFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if (v instanceof EditText){
					if(((EditText)v).getText().toString().equals("-----"))((EditText)v).setText("");
				}
			} else {
				if(((EditText)v).getText().toString().equals(""))((EditText)v).setText("-----");
			}
		}
	}

	
	
	/**
	 * Toggles the advanced panel and swaps the button image to match. Collapsing also sets the
	 * ACL1 checkbox from the device record: checked when the record holds text, and unchecked when
	 * it is empty, missing or its read fails.
	 */
	@Override
	public void zwinRozwReszteParamImg(View view) {
		View pnlAdvanced = (View) findViewById(R.id.tabLayResztaParamMacR6GNF);
		if (panelCollapsed) {
			pnlAdvanced.setVisibility(View.GONE);
			try {
				if (!"".equals(EkranPowitStart.deviceSession.getParamRecord("ACL1").getString())) {
					((CheckBox) findViewById(R.id.chkBEnableACL1MacR6GNF))
							.setChecked(true);
				} else {
					((CheckBox) findViewById(R.id.chkBEnableACL1MacR6GNF))
							.setChecked(false);
				}
			} catch (Exception e) {
				((CheckBox) findViewById(R.id.chkBEnableACL1MacR6GNF))
						.setChecked(false);
			}
			((ImageButton) view)
					.setImageResource(R.drawable.wiecej_parametrow);
		} else {
			pnlAdvanced.setVisibility(View.VISIBLE);
			((ImageButton) view)
					.setImageResource(R.drawable.mniej_parametrow);
		}
		// Flipping the flag after the branch means the next call does the opposite action.
		panelCollapsed = !panelCollapsed;
	}

	/**
	 * Null or empty values are ignored, so an existing number is not wiped.
	 */
	protected void setSecondaryPhoneText(String phone) {
		if ((phone != null) && (!(phone.equals("")))) {
			((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms))
					.setText(phone);
		}
	}
	
	/**
	 * After programming, each field that was marked as edited and is not empty gets its *_zapis
	 * image and an empty tag, so it no longer counts as edited in the next write.
	 */
	@Override
	public void finishProgress() {
		if ((((ImageView) findViewById(R.id.imgVLiczbGazomMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod)))
				&& (!ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6GNF))
						.equals(""))) {
			((ImageView) findViewById(R.id.imgVLiczbGazomMacR6GNF))
					.setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
			((ImageView) findViewById(R.id.imgVLiczbGazomMacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.spinWagaImpGazomMacR6GNF)).equals(""))) {
			((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6GNF))
					.setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6GNF)).setTag("");
		}
		String conn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		// The connection-type icon is checked only for "EM" devices, with the dashed entry treated
		// as no value.
		if ((conn != null) && (conn.equals("EM")))
			if ((((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6GNF)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod)))
					&& (!ViewUtils.getViewText(
							findViewById(R.id.spinTypPolaczeniaMacR6GNF))
							.equals("")
							&& (!(ViewUtils.getViewText(
									findViewById(R.id.spinTypPolaczeniaMacR6GNF))
									.equals("----------"))))) {
				((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6GNF))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6GNF)).setTag("");
			}

		if ((((ImageView) findViewById(R.id.imgVEditPINMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.pin_caly_button_mod)))
				&& (!ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6GNF))
						.equals(""))) {
			((ImageView) findViewById(R.id.imgVEditPINMacR6GNF))
					.setImageResource(R.drawable.pin_caly_button_zapis);
			((ImageView) findViewById(R.id.imgVEditPINMacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditReportHourMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.spinReportHourMacR6GNF)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditReportHourMacR6GNF))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditReportHourMacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditReportMinuteMacR6GNF)).getTag()
				.toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.etxtReportMinuteMacR6GNF)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditReportMinuteMacR6GNF))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditReportMinuteMacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.etxtReportDayMacR6GNF)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditReportDayMacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.adres_ntp_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.etxtSerwerNTPMacR6GNF)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6GNF))
					.setImageResource(R.drawable.adres_ntp_zapis);
			((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.opcja_synchronizacji_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.spinOpcjaCzasMacR6GNF)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6GNF))
					.setImageResource(R.drawable.opcja_synchronizacji_zapis);
			((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditPbMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod)))
				&& (!ViewUtils.getViewText(findViewById(R.id.etxtPbMacR6GNF))
						.equals(""))) {
			((ImageView) findViewById(R.id.imgVEditPbMacR6GNF))
					.setImageResource(R.drawable.nr_telefon_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditPbMacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditACL1MacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.harmonogram_wysylki_sms_mod)))
				&& (!ViewUtils.getViewText(findViewById(R.id.etxtACL1MacR6GNF))
						.equals(""))) {
			((ImageView) findViewById(R.id.imgVEditACL1MacR6GNF))
					.setImageResource(R.drawable.harmonogram_wysylki_sms_zapis);
			((ImageView) findViewById(R.id.imgVEditACL1MacR6GNF)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditStationIdNbMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.adres_serwera_danych_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.etxtStationIdNbMacR6GNF)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditStationIdNbMacR6GNF))
					.setImageResource(R.drawable.adres_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditStationIdNbMacR6GNF)).setTag("");
		}
		((EditText) findViewById(R.id.etxtLicznikMacR6GNF)).setTag("");
		// SMS
		if ((((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.etxtNrTelSeweraDMacR6sms)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms))
					.setImageResource(R.drawable.nr_telefon_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditSerwTelMacR6sms)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms))
					.setImageResource(R.drawable.nr_telefon_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditDodSerwTelMacR6sms)).setTag("");
		}
		if ((((ImageView) findViewById(R.id.imgVEditSmsHeadMacR6GNF)).getTag().toString()
				.equals(String.valueOf(R.drawable.nr_telefon_serwera_danych_mod)))
				&& (!ViewUtils.getViewText(
						findViewById(R.id.etxtSmsHeadMacR6GNF)).equals(""))) {
			((ImageView) findViewById(R.id.imgVEditSmsHeadMacR6GNF))
					.setImageResource(R.drawable.nr_telefon_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditSmsHeadMacR6GNF)).setTag("");
		}
	}
	
	/**
	 * Reloads the value stored under "hasloMacR6GNF", or the given default, into etxtHaslo;
	 * setPassword ignores empty values.
	 */
	@Override
	protected void hideProgress(){
		try {
			setPassword(preferences.getString("hasloMacR6GNF", "4096"));
		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}
	
	@Override
	protected void setupDemo() {
		setContentView(R.layout.activity_programowanie_macr6gnf);
	}
	
	protected void setSmsHeadText(String head) {
		if ((head != null) && (!(head.equals("")))) {
			((EditText) findViewById(R.id.etxtSmsHeadMacR6GNF)).setText(head);
		}
	}

	protected void setPbText(String num) {
		((EditText) findViewById(R.id.etxtPbMacR6GNF)).setText(num);
	}

	@Override
	protected void resetScreen(){
		// The connection-type rows become visible only for "EM" devices that have the "Pulse
		// Inputs Status" install key.
		if ("EM".equals(getIntent().getStringExtra("DEVICE_INFO_GAS_CONN"))
				&& hasInstallKey("Pulse Inputs Status")) {
			((TableRow) findViewById(R.id.tableRowTvTypPolaczeniaMacR6GNF))
					.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tabRowTypPolaczeniaSpinMacR6GNF))
					.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setAcl1Text(String number) {
		((EditText) findViewById(R.id.etxtACL1MacR6GNF)).setText(number);
	}
	
	@Override
	protected String getProgramData(){
		return ((EditText)findViewById(R.id.etxtHasloMacR6GNF)).getText().toString();
	}
	
	public void wartosciParametrow(View view) {
		// Outside demo mode, a tap reloads the stored value into etxtHaslo through hideProgress.
		if ((mode != null) && (!mode.equals("demo"))){
			hideProgress();
		}
	}
	
	@Override
	protected void openSettingsScreen() {
		Intent intent = new Intent(this, UstawieniaMacR6GNF.class);
		startActivity(intent);
	}

	@Override
	protected void startSetupMode() {
		setupDemo();
		resetScreen();
		initViews();
		initDemo();
		initDecimalFormat();
		setTitleFromIntent();
		setupListeners();
		loadData();
		refreshScreen();
		readAll();
		// Binds to AsystentPolaczenia, creating it if needed, and listens for "asystent"
		// broadcasts with the base class's connection and receiver.
		bindService(new Intent(this, AsystentPolaczenia.class), serviceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(broadcastReceiver, new IntentFilter("asystent"));
	}

	@Override
	public void initDemo() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeProBk.otf");
		((TextView) findViewById(R.id.txtVTypUrzMacR6GNF)).setTypeface(typeface);
		((TextView) findViewById(R.id.txtVNrFabrMacR6GNF)).setTypeface(typeface);
		((TextView) findViewById(R.id.txtVDataMacR6GNF)).setTypeface(typeface);
	}

	@Override
	protected void refreshScreen() {
		((EditText) findViewById(R.id.etxtLicznikMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVLiczbGazomMacR6GNF,
						R.drawable.licznik_gazomierza_caly_buttom_mod));
		((EditText) findViewById(R.id.etxtLicznikMacR6GNF))
				.setOnFocusChangeListener(new TagRestoringFocusListener());
		((EditText) findViewById(R.id.etxtLicznikMacR6GNF)).setTag("");
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6GNF))
				.setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSerwerNTPMacR6GNF,
						R.drawable.adres_ntp_mod));
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6GNF)).setTag("");
		((Spinner) findViewById(R.id.spinWagaImpGazomMacR6GNF))
				.setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgVWagaImpGazomMacR6GNF,
						R.drawable.waga_impulsu_gazomierza_mod));
		((EditText) findViewById(R.id.etxtPINMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditPINMacR6GNF,
						R.drawable.pin_caly_button_mod));
		((Spinner) findViewById(R.id.spinReportHourMacR6GNF))
				.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,
						R.id.imgVEditReportHourMacR6GNF,
						R.drawable.godzina_telefon_mod));
		((EditText) findViewById(R.id.etxtReportMinuteMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this,
						R.id.imgVEditReportMinuteMacR6GNF,
						R.drawable.godzina_telefon_mod));
		((EditText) findViewById(R.id.etxtReportDayMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditReportDayMacR6GNF,
						R.drawable.godzina_telefon_mod));
		((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6GNF))
				.setOnItemSelectedListener(new SpinnerSkipFirstListener(this, R.id.imgTypPolaczeniaMacR6GNF,
						R.drawable.parametry_wod_caly_button_mod));
		((EditText) findViewById(R.id.etxtZmHasloMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditZmHasloMacR6GNF,
						R.drawable.haslo_caly_button_mod));
		((Spinner) findViewById(R.id.spinOpcjaCzasMacR6GNF))
				.setOnItemSelectedListener(new SpinnerSkipFirstListener(this,
						R.id.imgVEditOpcjaCzasMacR6GNF,
						R.drawable.opcja_synchronizacji_mod));
		((EditText) findViewById(R.id.etxtPbMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditPbMacR6GNF,
						R.drawable.nr_telefon_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtACL1MacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditACL1MacR6GNF,
						R.drawable.harmonogram_wysylki_sms_mod));
		((EditText) findViewById(R.id.etxtStationIdNbMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditStationIdNbMacR6GNF,
						R.drawable.adres_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSerwTelMacR6sms,
						R.drawable.nr_telefon_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms))
				.setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditDodSerwTelMacR6sms,
						R.drawable.nr_telefon_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms))
				.setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtNrTelDodSeweraDMacR6sms)).setTag("");
		((EditText) findViewById(R.id.etxtSmsHeadMacR6GNF))
				.addTextChangedListener(new TextChangeWatcher(this, R.id.imgVEditSmsHeadMacR6GNF,
						R.drawable.nr_telefon_serwera_danych_mod));
		((EditText) findViewById(R.id.etxtSmsHeadMacR6GNF))
				.setOnFocusChangeListener(new PlaceholderFocusListener());
		((EditText) findViewById(R.id.etxtSmsHeadMacR6GNF)).setTag("");
	}

	protected void updateNtpServerText(String server) {
		// Replaces the NTP text only when the new value is non-empty and differs from what is
		// shown, then moves the caret to the end.
		if (!server.equals("") && !((TextView) findViewById(R.id.etxtSerwerNTPMacR6GNF))
				.getText().toString().equals(server)) {
			((TextView) findViewById(R.id.etxtSerwerNTPMacR6GNF)).setText(server);
			((EditText) findViewById(R.id.etxtSerwerNTPMacR6GNF)).setSelection(
					((EditText) findViewById(R.id.etxtSerwerNTPMacR6GNF)).getText()
							.length());
		}
	}

	@Override
	protected void showResults() {
	}

	protected void setPhoneText(String phone) {
		// Null or empty values are ignored, so the field keeps its current number.
		if ((phone != null) && (!(phone.equals("")))) {
			((EditText) findViewById(R.id.etxtNrTelSeweraDMacR6sms))
					.setText(phone);
		}
	}

	@Override
	public void programuj(View view) {
		try {
			if (!mode.equals("demo")) {
				startDeviceProgramming();
			}
		} catch (ProtocolException e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}

}
