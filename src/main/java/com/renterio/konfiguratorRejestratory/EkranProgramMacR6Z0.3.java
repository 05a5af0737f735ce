package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements
		CoordinateListener, RegistrationListener {
	

	/**
	 * On focus this keeps the first text in the tag, but only while the tag is empty. On blur an
	 * emptied field gets the tag text back. This needs a non-null tag, which would otherwise
	 * throw.
	 */
	public class TagSyncFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (v instanceof EditText) {
					final EditText editText = (EditText) v;
					if (editText.getText().toString().equals(""))
						editText.setText(editText.getTag().toString());
					
				}
			} else {
				if (v instanceof EditText) {
					final EditText editText = (EditText) v;
					if (editText.getTag().toString().equals(""))
						((EditText) v).setTag(editText.getText()
								.toString());
						
				}
			}
		}

	}

	/**
	 * "-----" is shown only while the field is unfocused and empty. On blur there is no instanceof
	 * check, so a view that is not an EditText would throw.
	 */
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (v instanceof EditText) {
					final EditText editText = (EditText) v;
					if (editText.getText().toString().equals("-----"))
						editText.setText("");

				}
			} else {
				final EditText editText = (EditText) v;
				if (editText.getText().toString().equals(""))
					editText.setText("-----");
			}
		}

	}


	
	/**
	 * Only the positive button updates the report hour text. Every button dismisses the dialog.
	 */
	public class ConfirmClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				updateReportHourText();
			}

			dialog.dismiss();
		}
	}

	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {

		}
	}

	public class ShowDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showDialog(0);
		}


	}

	@Override
	protected void programParameters() throws ProtocolException {
		autoStart = true;
		
		// Schedule Type is sent only when the chosen position differs from the device's stored
		// value; an unchanged schedule stays disabled unless a case below re-enables it.
		if (((Spinner) findViewById(R.id.spinHarmonogramMacR6EON))
				.getSelectedItemPosition() == SessionHolder.deviceSession.getParamRecord(
				"Schedule Type").getIntValue()) {
			EkranPowitStart.configManager.setParamEnabled("Schedule Type",
					false);
		} else {
			EkranPowitStart.configManager.setParamEnabled("Schedule Type", true);
		}

		// Positions 2 to 4 re-enable Schedule Type even when the position is unchanged, but only
		// if the matching edit icon's tag holds the modified drawable id, compared as a string.
		switch ((byte) ((Spinner) findViewById(R.id.spinHarmonogramMacR6EON))
				.getSelectedItemPosition()) {

		case 2:
			if (((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
				EkranPowitStart.configManager.setParamEnabled("Schedule Type",
						true);
				EkranPowitStart.configManager.setParamEnabled("Report Day",
						true);
			}
			break;
		case 3:
			if (((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
				EkranPowitStart.configManager.setParamEnabled("Schedule Type",
						true);
				EkranPowitStart.configManager.setParamEnabled("Report Day",
						true);
			}
			break;
		case 4:
			if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
				EkranPowitStart.configManager.setParamEnabled("Schedule Type",
						true);
				EkranPowitStart.configManager.setParamEnabled("Report Hour",
						true);
			}
			// Report Day is re-enabled here, not Report Interval, because in position 4 the
			// interval field supplies the Report Day value below. An empty interval field leaves
			// it disabled.
			if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.godzina_telefon_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtReportIntervalMacR6EON))
							.equals("")) {
				EkranPowitStart.configManager.setParamEnabled("Schedule Type",
						true);
				EkranPowitStart.configManager.setParamEnabled("Report Day",
						true);
			}
			break;

		}

		// This reads the session's enabled state, set through configManager above, so the checks
		// above decide whether the schedule parameters are written at all.
		if (SessionHolder.deviceSession.isParamEnabled("Schedule Type")) {
			SessionHolder.deviceSession.setParamEnabled("Report Hour", true);
			switch (ViewUtils.getSpinnerPosition(R.id.spinHarmonogramMacR6EON, this)) {
			case (0):
				break;
			case (1):
				// Position 1 always writes Report Day as the constant 1, with -1 in place of a
				// view id.
				SessionHolder.deviceSession.updateParamCallback("Report Day", -1,
						new ValueSource() {

							@Override
							public Object getValue() {
								return 1;
							}

						});
				SessionHolder.deviceSession.updateParamCallback(
						"Report Hour",
						R.id.etxtGodzinaMacR6EON,
						new ValueSource() {

							@Override
							public Object getValue() {
								return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
							}

						});
				break;
			case (2):

				final AbsSpinner spinner = ViewUtils.findSpinner(
						R.id.spinDniTygodniaMacR6EON, this);
				// When isFilled returns true, programming stops here: autoStart is cleared, the
				// icon shows the error drawable and the exception carries the message shown to the
				// user. Parameters already disabled above stay disabled.
				if (ViewUtils.isFilled(spinner, this)) {
					spinner.requestFocus();
					((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
					autoStart = false;
					throw new ProtocolException(
							getString(R.string.dzien_tyg_niepusty));

				} else {
					// The callbacks read the views when the value is fetched, not now, so later
					// edits before saving still count.
					SessionHolder.deviceSession.updateParamCallback("Report Day",
							R.id.spinDniTygodniaMacR6EON, new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getSpinnerPosition(
											R.id.spinDniTygodniaMacR6EON,
											EkranProgramMacR6Z0.this);
								}

							});
					SessionHolder.deviceSession.updateParamCallback(
							"Report Hour",
							R.id.etxtGodzinaMacR6EON,
							new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
								}

							});
				}
				break;
			case (3):
				final AbsSpinner spinner2 = ViewUtils.findSpinner(
						R.id.spinDniMiesiacaMacR6EON, this);
				if (ViewUtils.isFilled(spinner2, this)) {
					spinner2.requestFocus();
					((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_blad);
					autoStart = false;
					throw new ProtocolException(
							getString(R.string.dzien_mies_niepusty));

				} else {
					SessionHolder.deviceSession.updateParamCallback("Report Day",
							R.id.spinDniMiesiacaMacR6EON, new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getSpinnerPosition(
											R.id.spinDniMiesiacaMacR6EON,
											EkranProgramMacR6Z0.this);
								}

							});
					SessionHolder.deviceSession.updateParamCallback(
							"Report Hour",
							R.id.etxtGodzinaMacR6EON,
							new ValueSource() {

								@Override
								public Object getValue() {
									return ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
								}

							});
				}
				break;
			// In position 4 the interval text goes into Report Day and the hour spinner position
			// goes into Report Hour, unlike positions 1 to 3, which take the hour from the text
			// field.
			case (4):
				SessionHolder.deviceSession.updateParamCallback(
						"Report Day",
						R.id.etxtReportIntervalMacR6EON,
						new ValueSource() {

							@Override
							public Object getValue() {
								return ViewUtils
										.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON));
							}

						});
				SessionHolder.deviceSession.updateParamCallback(
						"Report Hour",
						R.id.spinReportHourMacR6EON,
						new ValueSource() {

							@Override
							public Object getValue() {
								return ViewUtils.getSpinnerPosition(
										R.id.spinReportHourMacR6EON,
										EkranProgramMacR6Z0.this);
							}

						});
				break;
			}
		} else {
			// With no schedule change, neither day nor hour is written, so the device keeps its
			// current values.
			SessionHolder.deviceSession.setParamEnabled("Report Hour", false);
			SessionHolder.deviceSession.setParamEnabled("Report Day", false);
		}

		// These parameters are never sent from this screen, whatever the user changed.
		EkranPowitStart.configManager.setParamEnabled("Tel Num", false);
		EkranPowitStart.configManager.setParamEnabled("Work Mode", false);
		EkranPowitStart.configManager.setParamEnabled("Serv Menu", false);
		EkranPowitStart.configManager
				.setParamEnabled("Leakage Threshold", false);
		EkranPowitStart.configManager.setParamEnabled("Q Min", false);
		EkranPowitStart.configManager.setParamEnabled("Q Max", false);
		EkranPowitStart.configManager.setParamEnabled("Pw Min", false);
		EkranPowitStart.configManager.setParamEnabled("Pw Max", false);
		EkranPowitStart.configManager.setParamEnabled("Acc State", false);
		// make sure the default alarm bits are set in the alarm configuration
		if (SessionHolder.deviceSession.getParamRecord("Alarm Cfg") != null) {
			int flags = SessionHolder.deviceSession.getParamRecord("Alarm Cfg").getFlags();
			int mask = AlarmConfig.DEFAULT_MASK;
			// Only bits missing from the default mask are added and the other flags are kept. For
			// example, flags 0x04 with mask 0x03 gives 0x07. When all mask bits are already set,
			// nothing is queued.
			if ((flags & mask) != mask) {
				// This is a final copy so the anonymous ValueSource can capture it.
				final int withDefault = flags | mask;
				SessionHolder.deviceSession
						.addParamWithCallback("Alarm Cfg", -1, new ValueSource() {

							@Override
							public Object getValue() {
								return withDefault;
							}

						});
			}
		}
		// Alarm Cfg is disabled in configManager right after the callback is queued on the
		// session. The two switches are separate, so this call does not drop the queued value.
		EkranPowitStart.configManager.setParamEnabled("Alarm Cfg", false);
		EkranPowitStart.configManager.setParamEnabled("Update APN", false);
		// An empty password field means the device password is left unchanged.
		if (!ViewUtils.findEditText(
				R.id.etxtZmHasloMacR6EON, this).getText().toString().equals("")) {
			EkranPowitStart.configManager.setParamEnabled("GM Pass", true);
		} else {
			EkranPowitStart.configManager.setParamEnabled("GM Pass", false);
		}
		
		// This must stay last so that every enable flag and callback above is in place before the
		// save.
		saveAllParams();
	}


	protected String getPassword() {
		return ((EditText) findViewById(R.id.etxtZmHasloMacR6EON)).getText()
				.toString();
	}

	/**
	 * The password is stored in preferences before setPassword, so it survives a restart. commit
	 * writes synchronously.
	 */
	protected void savePassword() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("hasloMacR6EON", getPassword());
		editor.commit();
		setPassword(getPassword());
		// This clears any message left on screen.
		showMessage("");
		
		final ImageView imageView = (ImageView) findViewById(R.id.imgVEditZmHasloMacR6EON);
		imageView.setImageResource(R.drawable.haslo_caly_button_zapis);
	}


	/**
	 * The checkbox maps to a single byte: 1 when checked, 0 when not.
	 */
	protected byte getAutoSendFlag() {
		return (byte) (((CheckBox) findViewById(R.id.chkBAutomWyslDGMacR6EON)).isChecked() ? 1
				: 0);
	}



}
