package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

/**
 * Programming screen for this recorder model. After a write it marks each field the user changed
 * as saved. The CoordinateListener and ProgramListener callbacks tie it to location input and to
 * the programming run.
 */
public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, ProgramListener {

	/**
	 * Listener for multi-choice dialogs that ignores item toggles. Choices are presumably read
	 * from the dialog when it is confirmed, not as each item changes.
	 */
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which,boolean isChecked) {
			// no action on item toggle
		}	
	}

	// Switches the icons of modified fields to the saved state and clears the edit markers
	@Override
	public void finishProgress() {
		// An icon counts as modified only while its tag equals the decimal string of its "_mod"
		// drawable id. An empty tag means unmodified. The tag must never be null here, because
		// getTag().toString() would throw before any later field is handled.
		if (((ImageView)findViewById(R.id.imgVLiczbGazomMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON));
			// A field left empty keeps its "_mod" icon and tag. The user still sees it as pending,
			// even after a successful write.
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVLiczbGazomMacR6EON)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
				((ImageView)findViewById(R.id.imgVLiczbGazomMacR6EON)).setTag("");
			}
		}
		// Optional fields are checked only when isActive reports them present for this device.
		// Inactive fields are skipped entirely, so their tags are never read and need not be set.
		if (isActive("V2")) {
			if (((ImageView)findViewById(R.id.imgVLiczbGazom2MacR6)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtLicznik2MacR6));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVLiczbGazom2MacR6)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
					((ImageView)findViewById(R.id.imgVLiczbGazom2MacR6)).setTag("");
				}
			}
		}
		// Pulse weight for the second channel. It is checked with the same "_mod" or "_zapis" icon
		// pair as the first channel's pulse weight.
		if (isActive("imp LF2")) {
			if (((ImageView)findViewById(R.id.imgVWagaImpGazom2MacR6)).getTag().toString().equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazom2MacR6));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVWagaImpGazom2MacR6)).setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
					((ImageView)findViewById(R.id.imgVWagaImpGazom2MacR6)).setTag("");
				}
			}
		}
		// The two maximum counters are checked only when active, like the second counter above.
		if (isActive("V1 max")) {
			if (((ImageView)findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtLicznik1MaxMacR6Z0));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
					((ImageView)findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).setTag("");
				}
			}
		}
		if (isActive("V2 max")) {
			if (((ImageView)findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).getTag().toString().equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtLicznik2MaxMacR6Z0));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
					((ImageView)findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).setTag("");
				}
			}
		}

		// Longitude and latitude use the nominal-size icon pair, not a location-specific one. Any
		// tag set for these fields must use that same drawable id, or this comparison never
		// matches.
		if (((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
				((ImageView)findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString().equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
				((ImageView)findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
			}
		}
		if (isActive("Watermeter S/N")) {
			if (((ImageView)findViewById(R.id.imgVNrSerWodMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtNrSerWodMacR6EON));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVNrSerWodMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView)findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");
				}
			}
		}
		if (isActive("Watermeter Overlay S/N")) {
			if (((ImageView)findViewById(R.id.imgVNrSerNaklMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtNrSerNaklMacR6EON));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVNrSerNaklMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView)findViewById(R.id.imgVNrSerNaklMacR6EON)).setTag("");
				}
			}
		}


		// The first pulse weight is checked unconditionally, unlike its second-channel
		// counterpart.
		if (((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6EON)).setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
				((ImageView)findViewById(R.id.imgVWagaImpGazomMacR6EON)).setTag("");
			}
		}
		// The connection type extra passed in the launching intent decides whether the gas meter
		// fields below are handled at all.
		Intent intent = getIntent();
		String connectType = intent.getStringExtra("DEVICE_INFO_GAS_CONN");
		// If no connection type was supplied, neither the connection type spinner nor the gas
		// serial number is ever switched to saved. Their "_mod" state then stays in place.
		if (connectType != null) {
			// The connection type spinner is handled only for "EM". Any other non-null value still
			// allows the gas serial number check below.
			if (connectType.equals("EM")) {
				if (((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
					String value = ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON));
					// The dashed entry is a placeholder with no selection. It is treated like
					// empty text, so picking it leaves the field marked modified.
					if (value.equals("") == false  && value.equals("----------") == false) {
						((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
						((ImageView)findViewById(R.id.imgTypPolaczeniaMacR6EON)).setTag("");
					}
				}
			}

			// The gas serial number depends only on the extra being non-null, not on its value.
			if (((ImageView)findViewById(R.id.imgVNrSerGazMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6EON));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVNrSerGazMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView)findViewById(R.id.imgVNrSerGazMacR6EON)).setTag("");
				}
			}
		}

		if (((ImageView)findViewById(R.id.imgVEditPINMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.pin_caly_button_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditPINMacR6EON)).setImageResource(R.drawable.pin_caly_button_zapis);
				((ImageView)findViewById(R.id.imgVEditPINMacR6EON)).setTag("");
			}
		}
		// Several unrelated fields share the phone-hour icon pair: this one, the report hour, the
		// report interval, the hour field and the multi report hour. The tag alone cannot tell
		// which kind of field it belongs to.
		if (((ImageView)findViewById(R.id.imgVEditOkresRejestracjiMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinOkresRejestrMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditOkresRejestracjiMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView)findViewById(R.id.imgVEditOkresRejestracjiMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditAPNMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.adres_apn_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtAPNMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditAPNMacR6EON)).setImageResource(R.drawable.adres_apn_zapis);
				((ImageView)findViewById(R.id.imgVEditAPNMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditHSMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.cieplo_spalania_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditHSMacR6EON)).setImageResource(R.drawable.cieplo_spalania_zapis);
				((ImageView)findViewById(R.id.imgVEditHSMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.adres_ntp_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtSerwerNTPMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setImageResource(R.drawable.adres_ntp_zapis);
				((ImageView)findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.adres_serwera_danych_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setImageResource(R.drawable.adres_serwera_danych_zapis);
				((ImageView)findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinHarmonogramMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView)findViewById(R.id.imgVEditHarmonogramMacR6EON)).setTag("");
			}
		}
		// Day-of-week and day-of-month reuse the schedule icon pair, matching the schedule spinner
		// above.
		if (((ImageView)findViewById(R.id.imgVEditDzienTygMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinDniTygodniaMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditDzienTygMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView)findViewById(R.id.imgVEditDzienTygMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinDniMiesiacaMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView)findViewById(R.id.imgVEditDzienMiesMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditReportHourMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinReportHourMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditReportHourMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView)findViewById(R.id.imgVEditReportHourMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView)findViewById(R.id.imgVEditReportIntervalMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditGodzinaMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditGodzinaMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView)findViewById(R.id.imgVEditGodzinaMacR6EON)).setTag("");
			}
		}
		if (((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.opcja_synchronizacji_mod))) {
			String value = ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6EON));
			if (value.equals("") == false) {
				((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setImageResource(R.drawable.opcja_synchronizacji_zapis);
				((ImageView)findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setTag("");
			}
		}
		// The GM address is gated on isActive, while its EditText tag further down is cleared
		// regardless.
		if (isActive("GM Address")) {
			if (((ImageView)findViewById(R.id.imgVAdresGM_MacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				String value = ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON));
				if (value.equals("") == false) {
					((ImageView)findViewById(R.id.imgVAdresGM_MacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView)findViewById(R.id.imgVAdresGM_MacR6EON)).setTag("");
				}
			}
		}	
		// The multi report hour has no text check. A "_mod" tag is always turned into saved,
		// because there is no single view value to validate.
		if (((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6EON)).getTag().toString().equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView)findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setTag("");
		}

		((EditText)findViewById(R.id.etxtLicznikMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerWodMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerNaklMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText)findViewById(R.id.etxtHSMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtAPNMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtSerwerNTPMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtAdresSerwDMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtGodzinaMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtNrSerGazMacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtAdresGM_MacR6EON)).setTag("");
		((EditText)findViewById(R.id.etxtLicznik1MaxMacR6Z0)).setTag("");
		((EditText)findViewById(R.id.etxtLicznik2MaxMacR6Z0)).setTag("");
	}

}
