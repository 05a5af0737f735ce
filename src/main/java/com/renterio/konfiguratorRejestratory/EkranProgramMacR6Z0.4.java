package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements
		CoordinateListener, ProgramListener {

	/**
	 * Metoda odpowiedzialna za sprawdzanie poprawnosci wprowadzonych danych
	 * 
	 * @throws ProtocolException
	 */
	protected void validateEnteredData() throws ProtocolException {
		// The edit icon's tag holds the drawable resource id as text; a tag equal to the "_mod"
		// drawable marks a field the user has opened for editing. Every check below compares
		// against that string, so swapping icons without updating the tag breaks detection.
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON))
						.equals("")) {

			
			// The EditText tag holds the value last read from the device. If the typed text still
			// equals it, nothing is sent and the icon is reset to its unmodified drawable, so the
			// next pass also sees it as unchanged.
			if(ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON)).equals((((EditText)findViewById(R.id.etxtLicznikMacR6EON)).getTag().toString()))){
				EkranPowitStart.parameters.setModified("V", false);
				((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
			} else {
				EkranPowitStart.parameters.setModified("V", true);
				// A changed "V" also flags "Serv Menu" as modified; no other branch here sets or
				// clears "Serv Menu".
				EkranPowitStart.parameters.setModified("Serv Menu", true);
			}
		} else {
			// An empty field counts as unmodified even when its icon shows the edit state, so
			// blank input is never programmed.
			EkranPowitStart.parameters.setModified("V", false);
		}

		// Second-channel parameters are checked only when the loaded parameter set contains them;
		// otherwise their views are not consulted.
		if (hasParameter("V2")) {
			if (((ImageView) findViewById(R.id.imgVLiczbGazom2MacR6))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
					&& !ViewUtils
							.getViewText(
									findViewById(R.id.etxtLicznik2MacR6))
							.equals("")) {
				if(ViewUtils.getViewText(findViewById(R.id.etxtLicznik2MacR6)).equals((((EditText)findViewById(R.id.etxtLicznik2MacR6)).getTag().toString()))){
					EkranPowitStart.parameters.setModified("V2", false);
					((ImageView) findViewById(R.id.imgVLiczbGazom2MacR6)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
				} else {
					EkranPowitStart.parameters.setModified("V2", true);
				}
				
			} else {
				EkranPowitStart.parameters.setModified("V2", false);
			}
		}
		// Pulse weight has no stored original to compare with, so any non-empty selection in edit
		// state counts as modified.
		if (hasParameter("imp LF2")) {
			if (((ImageView) findViewById(R.id.imgVWagaImpGazom2MacR6))
					.getTag()
					.toString()
					.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
					&& !ViewUtils
							.getViewText(
									findViewById(R.id.spinWagaImpGazom2MacR6))
							.equals("")) {
				EkranPowitStart.parameters.setModified("imp LF2", true);
			} else {
				EkranPowitStart.parameters.setModified("imp LF2", false);
			}
		}

		// Max counters are considered only while their checkbox is ticked. When it is unticked the
		// modified flag is left as it was, not cleared.
		if (hasParameter("V1 max")) {
			if (((CheckBox) findViewById(R.id.chkBProgV1MaxMacR6Z0))
					.isChecked()) {
				if (((ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0))
						.getTag()
						.toString()
						.equals(String
								.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
						&& !ViewUtils
								.getViewText(
										findViewById(R.id.etxtLicznik1MaxMacR6Z0))
								.equals("")) {

					// These two calls discard their results; the comparison below repeats them.
					ViewUtils.getViewText(findViewById(R.id.etxtLicznik1MaxMacR6Z0));
					((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).getTag().toString();
					if(ViewUtils.getViewText(findViewById(R.id.etxtLicznik1MaxMacR6Z0)).equals((((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).getTag().toString()))){
						EkranPowitStart.parameters.setModified("V1 max", false);
						((ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0))
								.setImageResource(R.drawable.licznik_gazomierza_caly_button);
					} else {
						EkranPowitStart.parameters.setModified("V1 max", true);
					}
				} else {
					EkranPowitStart.parameters.setModified("V1 max", false);
				}
			}
		}

		if (hasParameter("V2 max")) {
			if (((CheckBox) findViewById(R.id.chkBProgV2MaxMacR6Z0))
					.isChecked()) {
				if (((ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0))
						.getTag()
						.toString()
						.equals(String
								.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
						&& !ViewUtils
								.getViewText(
										findViewById(R.id.etxtLicznik2MaxMacR6Z0))
								.equals("")) {
					if(ViewUtils.getViewText(findViewById(R.id.etxtLicznik2MaxMacR6Z0)).equals((((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).getTag().toString()))){
						EkranPowitStart.parameters.setModified("V2 max", false);
						((ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0))
						.setImageResource(R.drawable.licznik_gazomierza_caly_button);
					} else {
						EkranPowitStart.parameters.setModified("V2 max", true);
					}
				} else {
					EkranPowitStart.parameters.setModified("V2 max", false);
				}
			}
		}

		// Longitude and latitude are checked for every device, with no hasParameter guard, and
		// follow the same compare-with-tag rule as the counters.
		if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {

			if(ViewUtils.getViewText(
					findViewById(R.id.etxtDlugoscGeograficzna)).equals((((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).getTag().toString()))){
				EkranPowitStart.parameters.setModified("Longitude", false);
				((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			} else {
				EkranPowitStart.parameters.setModified("Longitude", true);
			}
		} else {
			EkranPowitStart.parameters.setModified("Longitude", false);
		}

		if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
				.getTag()
				.toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {

			if(ViewUtils.getViewText(
					findViewById(R.id.etxtSzerokoscGeograficzna)).equals((((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).getTag().toString()))){
				EkranPowitStart.parameters.setModified("Latitude", false);
				((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
			} else {
				EkranPowitStart.parameters.setModified("Latitude", true);
			}
		} else {
			EkranPowitStart.parameters.setModified("Latitude", false);
		}

		if (hasParameter("Watermeter S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				// An empty serial number in edit state is replaced with "-----" and still flagged
				// as modified, so the field is sent with that placeholder rather than skipped.
				if(ViewUtils.findEditText(R.id.etxtNrSerWodMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("")) {
					setWaterSerialNumber("-----");
				}
				EkranPowitStart.parameters.setModified("Watermeter S/N", true);
			} else {
				EkranPowitStart.parameters.setModified("Watermeter S/N", false);
			}
		}

		if (hasParameter("Watermeter Overlay S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if(ViewUtils.findEditText(R.id.etxtNrSerNaklMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("")) {
					setOverlaySerialNumber("-----");
				}
				EkranPowitStart.parameters.setModified("Watermeter Overlay S/N", true);
			} else {
				EkranPowitStart.parameters.setModified("Watermeter Overlay S/N", false);
			}
		}

		if (hasParameter("Hs")) {
			if (((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).getTag()
					.toString()
					.equals(String.valueOf(R.drawable.cieplo_spalania_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtHSMacR6EON)).equals("")) {
				if(ViewUtils.getViewText(
						findViewById(R.id.etxtHSMacR6EON)).equals((((EditText)findViewById(R.id.etxtHSMacR6EON)).getTag().toString()))){
					EkranPowitStart.parameters.setModified("Hs", false);
					((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).setImageResource(R.drawable.cieplo_spalania);
				} else {
					EkranPowitStart.parameters.setModified("Hs", true);
				}
			} else {
				EkranPowitStart.parameters.setModified("Hs", false);
			}
		}

		// "imp LF" has no hasParameter guard, unlike "imp LF2".
		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.spinWagaImpGazomMacR6EON)).equals("")) {
			EkranPowitStart.parameters.setModified("imp LF", true);
		} else {
			EkranPowitStart.parameters.setModified("imp LF", false);
		}

		// Connection type and gas meter serial are evaluated only when the launching intent
		// supplied DEVICE_INFO_GAS_CONN; without it their flags are not touched.
		String deviceType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		if (deviceType != null) {
			// Pulse input status applies only to connection type "EM". The "----------" entry is
			// treated like an empty selection.
			if (deviceType.equals("EM")) {
				if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON))
						.getTag()
						.toString()
						.equals(String
								.valueOf(R.drawable.parametry_wod_caly_button_mod))
						&& !ViewUtils
								.getViewText(
										findViewById(R.id.spinTypPolaczeniaMacR6EON))
								.equals("")
						&& !ViewUtils.getViewText(
								findViewById(R.id.spinTypPolaczeniaMacR6EON))
								.equals("----------")) {
					EkranPowitStart.parameters.setModified("Pulse Inputs Status", true);
				} else {
					EkranPowitStart.parameters.setModified("Pulse Inputs Status", false);
				}
			}

			if (hasParameter("Gasmeter S/N")) {
				if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON))
						.getTag()
						.toString()
						.equals(String
								.valueOf(R.drawable.parametry_wod_caly_button_mod))
						&& !ViewUtils
								.getViewText(
										findViewById(R.id.etxtNrSerGazMacR6EON))
								.equals("")) {
					EkranPowitStart.parameters.setModified("Gasmeter S/N", true);
				} else {
					EkranPowitStart.parameters.setModified("Gasmeter S/N", false);
				}
			}
		}

		if (((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.pin_caly_button_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6EON))
						.equals("")) {
			EkranPowitStart.parameters.setModified("PIN", true);
		} else {
			EkranPowitStart.parameters.setModified("PIN", false);
		}

		if (((ImageView) findViewById(R.id.imgVEditOkresRejestracjiMacR6EON))
				.getTag()
				.toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.spinOkresRejestrMacR6EON)).equals(
						"")) {
			EkranPowitStart.parameters.setModified("Registration period", true);
		} else {
			EkranPowitStart.parameters.setModified("Registration period", false);
		}

		// APN also registers its EditText under "Update APN" and flags that key as modified. The
		// else branch clears only "APN", so "Update APN" stays set once it has been set.
		if (((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.adres_apn_mod))) {
				if(ViewUtils.findEditText(R.id.etxtAPNMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("")) {
					setApn("-----");
				}
				EkranPowitStart.parameters.setModified("APN", true);
				// This one call goes through ProgramState.parameters while the rest use
				// EkranPowitStart.parameters.
				ProgramState.parameters.setViewId("Update APN", R.id.etxtAPNMacR6EON);
			EkranPowitStart.parameters.setModified("Update APN", true);
		} else {
			EkranPowitStart.parameters.setModified("APN", false);
		}
		if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.adres_ntp_mod))) {
				// An empty NTP server is sent as "-----", like an empty APN.
				if(ViewUtils.findEditText(R.id.etxtSerwerNTPMacR6EON, EkranProgramMacR6Z0.this).getText().toString().equals("")) {
					setServerNtpText("-----");
				}
				EkranPowitStart.parameters.setModified("NTP Server", true);
		} else {
			EkranPowitStart.parameters.setModified("NTP Server", false);
		}
		if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON))
				.getTag()
				.toString()
				.equals(String.valueOf(R.drawable.adres_serwera_danych_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.etxtAdresSerwDMacR6EON)).equals("")) {
			EkranPowitStart.parameters.setModified("Data Server Address", true);
		} else {
			EkranPowitStart.parameters.setModified("Data Server Address", false);
		}

		// Report hour is evaluated only while its row is visible; a hidden row keeps its previous
		// flag.
		if (findViewById(R.id.tabRowGodzinaMacR6EON).getVisibility() == View.VISIBLE) {

			if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.godzina_telefon_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtGodzinaMacR6EON)).equals("")) {
				EkranPowitStart.parameters.setModified("Report Hour", true);
			} else {
				EkranPowitStart.parameters.setModified("Report Hour", false);
			}
		}

		// The report interval field drives the "Report Day" key.
		if (findViewById(R.id.tabRowReportIntervalMacR6EON).getVisibility() == View.VISIBLE) {

			if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.godzina_telefon_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtReportIntervalMacR6EON)).equals("")) {
				EkranPowitStart.parameters.setModified("Report Day", true);
			} else {
				EkranPowitStart.parameters.setModified("Report Day", false);
			}
		}
		
		if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).getTag()
				.toString()
				.equals(String.valueOf(R.drawable.opcja_synchronizacji_mod))
				&& !ViewUtils.getViewText(
						findViewById(R.id.spinOpcjaCzasMacR6EON)).equals("")) {
			EkranPowitStart.parameters.setModified("Time Auto Change", true);
		} else {
			EkranPowitStart.parameters.setModified("Time Auto Change", false);
		}

		if (hasParameter("Flowmeter On/Off")) {
			// Flowmeter On/Off is always cleared here, whatever the screen shows.
			EkranPowitStart.parameters.setModified("Flowmeter On/Off", false);
		}
		if (hasParameter("GM Address")) {

			if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(
							findViewById(R.id.etxtAdresGM_MacR6EON)).equals("")) {
					
					if(ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON)).equals((((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).getTag().toString()))){
						EkranPowitStart.parameters.setModified("GM Address", false);
						((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button);
						
					} else {
						// A changed GM address must parse as an integer in 1..65535 (for example
						// "0" or "70000" is rejected). Non-numeric text falls into the catch and
						// is likewise left unmodified rather than raising an error.
						String temp = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON));
						try {
							int temp2 = Integer.parseInt(temp);
							if((temp2 > 0) && (temp2 <= 65535)) {
								EkranPowitStart.parameters.setModified("GM Address", true);
							} else { // liczba spoza zakresu
								EkranPowitStart.parameters.setModified("GM Address", false);
							}
						} catch (Exception e) { // blad konwersji
							EkranPowitStart.parameters.setModified("GM Address", false);
						}
					}
			} else {
				EkranPowitStart.parameters.setModified("GM Address", false);
			}

			// Multi report hours are evaluated only inside the "GM Address" guard, and they need
			// no non-empty text, only the edit icon.
			if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON))
					.getTag()
					.toString()
					.equals(String
							.valueOf(R.drawable.godzina_telefon_mod))) {
				EkranPowitStart.parameters.setModified("Registration Report Hours", true);
			} else {
				EkranPowitStart.parameters.setModified("Registration Report Hours", false);
			}
		}
		
		if (hasParameter("Install Key")) {
			// Install Key is always cleared, through ProgramState.parameters.
			ProgramState.parameters.setModified("Install Key", false);
		}		
	}

	/**
	 * Listener for multi-choice dialogs; it ignores every click, so checked state is kept only by
	 * the dialog itself.
	 */
	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}
}
