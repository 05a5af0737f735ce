package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.FloatRangeInputFilter;
import com.renterio.konfigurator.IntRangeInputFilter;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.ProtocolException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class EkranProgramMacR6EON extends ProgrammingActivity implements
		CoordinateListener, ProgramListener{
	
	protected DecimalFormat df4f;
	
	protected CharSequence[] items;
	protected SpinnerExtendedVisibilityListener config;
	
	public class OkClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button applies the picked report hours; every button closes the
			// dialog.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				showSelectedReportHours();
			}
			dialog.dismiss();

		}

	}

	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which,
				boolean isChecked) {

		}

	}
	
	public class TagRestoreFocusListener implements View.OnFocusChangeListener {

		/**
		 * An empty field gets back the value saved in its tag when focus leaves it. On gaining
		 * focus, the current text is stored in the tag only if the tag is still empty, so the
		 * first value seen is kept.
		 */
		@Override
		public void onFocusChange(View v, boolean focus) {
			if (!focus) {
				if (v instanceof EditText) {
					if (((EditText) v).getText().toString().equals(""))
						((EditText) v).setText(v.getTag()
								.toString());
				}
			} else {
				if (v instanceof EditText ) {
					if (v.getTag()
							.toString().equals("")) {
						v.setTag(((EditText) v)
								.getText().toString());
					}
				}
			}
		}

	}
	
	public class PlaceholderFocusListener implements
			View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean focus) {
			// "-----" is the placeholder: it is cleared on focus and put back when the field is
			// left empty. The cast on focus loss assumes only EditText views use this listener.
			if (focus) {
				if (v instanceof EditText) {
					if (((EditText) v).getText().toString().equals("-----"))
						((EditText) v).setText("");
				}
			} else {
				if (((EditText) v).getText().toString().equals(""))
					((EditText) v).setText("-----");
			}
		}

	}
	
	public class ShowDialogClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			showDialog(0);
		}

	}
	
	@Override
	protected void setTitleFromIntent() {
		
		try {
		
			super.setTitleFromIntent();
			
			df4f = new DecimalFormat();
			df4f.setDecimalFormatSymbols(new DecimalFormatSymbols());
			
			decimalSeparator = df4f.getDecimalFormatSymbols()
					.getDecimalSeparator();
			
			String[] items4f = getResources().getStringArray(R.array.SspinWagiImpGazom);
			
			// Resource strings are rewritten to the locale's decimal separator read just above, so
			// the fields must be set up first.
			for(int i=0;i<items4f.length;i++){
				items4f[i]=toLocalDecimal(items4f[i]);
			}
			
			ArrayAdapter<String> adapters4f = new ArrayAdapter<String>(this,
					R.layout.spinner_przycisk,R.id.tvSpinner,  items4f);
			adapters4f.setDropDownViewResource(R.layout.spinner_wiersz);
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON))
				.setAdapter(adapters4f);
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON))
				.setSelection(2);
			
			((Spinner) findViewById(R.id.spinWagaImpGazomMacR6EON))
				.setOnTouchListener(new View.OnTouchListener() {
					
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			
			String gasConn = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
			
			// The connection-type spinner is filled only for the "EM" connection; for any other
			// value or no extra it keeps its layout content.
			if (gasConn!=null){
				if (gasConn.equals("EM"))
				{
					String[] typPolaczenia = getResources()
							.getStringArray(R.array.SspinTypPolaczeniaMacR6sms);
					ArrayAdapter<String> adaptersTypPolaczenia = new ArrayAdapter<String>(
							this,R.layout.spinner_przycisk,R.id.tvSpinner, typPolaczenia);
					adaptersTypPolaczenia
							.setDropDownViewResource(R.layout.spinner_wiersz);
					((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON))
							.setAdapter(adaptersTypPolaczenia);
					((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON))
						.setSelection(1);
					
					((Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON))
						.setOnTouchListener(new View.OnTouchListener() {
							
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
				}
			}
			
			String[] hour = getResources()
					.getStringArray(R.array.SspinHarmonogram);
			ArrayAdapter<String> adapterHour = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,R.id.tvSpinnerDodatkowe,  hour);
			adapterHour.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			final Spinner spinner = (Spinner) findViewById(R.id.spinHarmonogramMacR6EON);
			spinner.setAdapter(adapterHour);
			spinner.setSelection(1);

			String[] hour1 = getResources().getStringArray(
					R.array.SspinOpcjaCzasMacR6EON);
			ArrayAdapter<String> adaptersMin = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,R.id.tvSpinnerDodatkowe,  hour1);
			adaptersMin.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinnerQ = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON);
			spinnerQ.setAdapter(adaptersMin);
			spinnerQ.setSelection(0);

			// This listener shows the table rows that belong to the chosen schedule type. It is
			// attached after setSelection(1), so that first selection is made before the listener
			// is registered.
			config = new SpinnerExtendedVisibilityListener(this,
					R.id.tabRowDzienMiesMacR6EON,
					R.id.tabRowDzienTygMacR6EON,
					R.id.tabRowReportHourMacR6EON,
					R.id.tabRowReportIntervalMacR6EON,
					R.id.tabRowGodzinaMacR6EON,
					R.id.imgVEditHarmonogramMacR6EON,
					R.drawable.harmonogram_wysylki_danych_mod);
			spinner.setOnItemSelectedListener(config);

			String[] daysOfWeek = getResources().getStringArray(
					R.array.SspinDniTygodnia);
			ArrayAdapter<String> adaptersDei2wrz = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,R.id.tvSpinnerDodatkowe,  daysOfWeek);
			adaptersDei2wrz.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinnerDeiWrzesnia = (Spinner) findViewById(R.id.spinDniTygodniaMacR6EON);
			spinnerDeiWrzesnia.setAdapter(adaptersDei2wrz);

			// days in month
			String[] daysOfMonth = new String[32];
			daysOfMonth[0] = "";
			for (int i = 1; i < daysOfMonth.length; i++) {
				daysOfMonth[i] = String.valueOf(i);
			}

			ArrayAdapter<String> dayInMonth = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk,R.id.tvSpinnerDodatkowe,  daysOfMonth);
			dayInMonth.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinnerDayInMonth = (Spinner) findViewById(R.id.spinDniMiesiacaMacR6EON);
			spinnerDayInMonth.setAdapter(dayInMonth);
			
			// report hour
			String[] hours = new String[24];
			for (int i = 0; i < hours.length; i++) {
				hours[i] = String.valueOf(i);
			}
			
			ArrayAdapter<String> reportHour = new ArrayAdapter<String>(this,
					R.layout.spinner_dodatkowe_przycisk, R.id.tvSpinnerDodatkowe, hours);
			
			reportHour.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			Spinner spinnerReportHour = (Spinner) findViewById(R.id.spinReportHourMacR6EON);
			spinnerReportHour.setAdapter(reportHour);

			((EditText)findViewById(R.id.etxtReportIntervalMacR6EON)).setFilters(new InputFilter[] {new IntRangeInputFilter(1,23)});
			
			((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setFilters(new InputFilter[] {new IntRangeInputFilter(0,23)});
			
			((EditText)findViewById(R.id.etxtHSMacR6EON)).setFilters(new InputFilter[] {new FloatRangeInputFilter(0.0F, 100.0F)});
			
			// The extra-parameters section is toggled once at startup, so it opens in the state
			// this toggle produces.
			zwinRozwReszteParamImg(findViewById(R.id.imBtnRozwResztParamMacR6EON));
			
		} catch (Exception e) {
			DialogHelper.showErrorDialog(e, this, 0);
		}
	}
	
	@Override
	protected void programParameters() throws ProtocolException  {
		
		
		// autoStart is set first, so only a validation failure below turns it off.
		autoStart = true;
		
		// "Schedule Type" is sent only when the chosen schedule differs from the device's index.
		// The switch below can still re-enable it when one of the edit icons shows a modified
		// state.
		if (((Spinner) findViewById(R.id.spinHarmonogramMacR6EON)).getSelectedItemPosition()==BluetoothConnectActivity.deviceSession.getParamRecord("Schedule Type").getIndex())
			EkranPowitStart.configManager.setParamEnabled("Schedule Type",
				false);
		else
			EkranPowitStart.configManager
					.setParamEnabled("Schedule Type", true);
		
		switch((byte) ((Spinner) findViewById(R.id.spinHarmonogramMacR6EON))
				.getSelectedItemPosition()){
		// An icon's tag holds the drawable id as a string, so comparing it with the "mod" drawable
		// id tells whether that field was edited, even when the schedule type itself is unchanged.
		case 2:if( ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))){
				EkranPowitStart.configManager
							.setParamEnabled("Schedule Type", true);
				EkranPowitStart.configManager
							.setParamEnabled("Report Day", true);}
				
			break;
		case 3:if( ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))){
				EkranPowitStart.configManager
							.setParamEnabled("Schedule Type", true);
				EkranPowitStart.configManager
							.setParamEnabled("Report Day", true);}
			break;
			
		case 4:if( ((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))){
				EkranPowitStart.configManager
							.setParamEnabled("Schedule Type", true);
				EkranPowitStart.configManager
							.setParamEnabled("Report Hour", true);}
			// In interval mode the interval value goes into "Report Day", so an edited, non-empty
			// interval re-enables both "Schedule Type" and "Report Day".
			if( ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod)) && !(ViewUtils.getViewText((findViewById(R.id.etxtReportIntervalMacR6EON)))).equals("")){
				EkranPowitStart.configManager
							.setParamEnabled("Schedule Type", true);
				EkranPowitStart.configManager
							.setParamEnabled("Report Day", true);}
			break;
		default:
			break;
		}
		
		// The schedule check reads deviceSession while the flags above were set on configManager,
		// so this branch depends on both referring to the same parameter state.
		if (BluetoothConnectActivity.deviceSession
				.isParamEnabled("Schedule Type")) {
			BluetoothConnectActivity.deviceSession.setParamEnabled("Report Hour",
					true);
			// Spinner positions map to schedules: 1 sends a fixed day of 1 with the typed hour, 2
			// a weekday, 3 a day of the month, 4 an interval with a report hour. Position 0 and
			// any others only enable "Report Hour" without a new value.
			if (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON,this) == 1) {
				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",-1,
						new ValueSource() {
							
							@Override
							public Object getValue() {
								return 1;
							}
						});

				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour",
						R.id.etxtGodzinaMacR6EON, new ValueSource() {
							public Object getValue() {
								return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
							};
						});

			} else if (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON,this) == 2) {
				AbsSpinner spinner = ViewUtils.findSpinner(
						R.id.spinDniTygodniaMacR6EON, this);
				// The send goes ahead only when isFilled returns false for this spinner; otherwise
				// the day icon is marked as an error and programming is stopped.
				if (!ViewUtils.isFilled(spinner, this)) {
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",
							R.id.spinDniTygodniaMacR6EON, new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getSpinnerPosition(
											R.id.spinDniTygodniaMacR6EON,
											EkranProgramMacR6EON.this);
								}
							});
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour",
							R.id.etxtGodzinaMacR6EON, new ValueSource() {
								public Object getValue() {
									return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
								};
							});
				} else {
					
					spinner.requestFocus();
					((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON))
							.setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
					// autoStart is cleared before throwing, so a validation failure never leads to
					// an automatic start after the exception is handled.
					autoStart = false;
					throw new ProtocolException(getString(R.string.dzien_tyg_niepusty));
				}
			} else if (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON,this) == 3) {
				AbsSpinner spinner = ViewUtils.findSpinner(
						R.id.spinDniMiesiacaMacR6EON, this);
				if (!ViewUtils.isFilled(spinner, this)) {
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",
							R.id.spinDniMiesiacaMacR6EON, new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getSpinnerPosition(
											R.id.spinDniMiesiacaMacR6EON,
											EkranProgramMacR6EON.this);
								}
							});
					BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour",
							R.id.etxtGodzinaMacR6EON, new ValueSource() {
								public Object getValue() {
									return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
								};
							});

				} else {
					spinner.requestFocus();
					((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON))
							.setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
					autoStart = false;
					throw new ProtocolException(getString(R.string.dzien_mies_niepusty));
				}
			} else if (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON,this) == 4) {
				
				// In interval mode "Report Day" takes the interval text (1..23 by its filter) and
				// "Report Hour" takes the hour spinner position, where position equals the hour
				// shown (0..23).
				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Day",
						R.id.etxtReportIntervalMacR6EON, new ValueSource() {
	
							@Override
							public Object getValue() {
								return ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON));
							}
						});
				BluetoothConnectActivity.deviceSession.updateParamCallback("Report Hour",
						R.id.spinReportHourMacR6EON, new ValueSource() {
	
							@Override
							public Object getValue() {
								return ViewUtils.getSpinnerPosition(
										R.id.spinReportHourMacR6EON,
										EkranProgramMacR6EON.this);
							}
						});
			}
		} else {
			BluetoothConnectActivity.deviceSession
					.setParamEnabled("Report Hour", false);
			BluetoothConnectActivity.deviceSession
					.setParamEnabled("Report Day", false);
		}


		EkranPowitStart.configManager.setParamEnabled("Tel Num", false);
		
		EkranPowitStart.configManager.setParamEnabled("Work Mode", false);
		EkranPowitStart.configManager.setParamEnabled("Serv Menu", false);
		EkranPowitStart.configManager.setParamEnabled("Leakage Threshold", false);
		EkranPowitStart.configManager.setParamEnabled("Q Min", false);
		EkranPowitStart.configManager.setParamEnabled("Q Max", false);
		EkranPowitStart.configManager.setParamEnabled("Pw Min", false);
		EkranPowitStart.configManager.setParamEnabled("Pw Max", false);
		
		if(BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg")!=null)
		{
			int alarmCfg = BluetoothConnectActivity.deviceSession.getParamRecord("Alarm Cfg").getValue();
		
			// program the alarm configuration only when the default flag is not yet set
			if((alarmCfg&DialogHelper.FLAG_DEFAULT)!=DialogHelper.FLAG_DEFAULT)
			{
				// The value is captured once here, because the callback may run later and must
				// return exactly what was computed from the record read above.
				final int flags = alarmCfg|DialogHelper.FLAG_DEFAULT; 
				
				BluetoothConnectActivity.deviceSession.addParamWithCallback("Alarm Cfg", -1,
						new ValueSource() {
	
							@Override
							public Object getValue() {
								return flags;
							} });
				EkranPowitStart.configManager.setParamEnabled("Alarm Cfg", true);
			}
			else
				EkranPowitStart.configManager.setParamEnabled("Alarm Cfg", false);
		}
		else
			EkranPowitStart.configManager.setParamEnabled("Alarm Cfg", false);
		
		EkranPowitStart.configManager.setParamEnabled("Update APN", false);
		
		// "GM Pass" is sent only when a new password was typed; an empty field leaves the device
		// password as it is.
		if(!ViewUtils.findEditText(R.id.etxtZmHasloMacR6EON, this).getText().toString().equals("") )
			EkranPowitStart.configManager.setParamEnabled("GM Pass", true);
		else
			EkranPowitStart.configManager.setParamEnabled("GM Pass", false);
		
		// Every enable flag must be set before this call, so that it sees the final selection.
		commitChanges();

		
	}
	
	protected String getPassword() {
		return ((EditText)findViewById(R.id.etxtZmHasloMacR6EON)).getText().toString();
	}
	
	protected void savePassword() {
		// The password is stored with commit(), which writes it synchronously before it is set in
		// memory and the message is cleared.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("hasloMacR6EON", getPassword());
		editor.commit();
		setPassword(getPassword());
		showMessage("");
		((ImageView) findViewById(R.id.imgVEditZmHasloMacR6EON))
				.setImageResource(R.drawable.haslo_caly_button_zapis);
	}
	
	/**
	 * The checkbox state is returned as a byte, 1 or 0, for the caller.
	 */
	protected byte isAutoSendChecked(){
		return (byte)(((CheckBox)findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked() ? 1 : 0);
	}
	
	
}
