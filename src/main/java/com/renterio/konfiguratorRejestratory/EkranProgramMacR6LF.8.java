package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

/**
 * Programming screen for the MacR6LF device. After a write, finishProgress() turns each edited
 * field's "_mod" icon into its "_zapis" icon and clears the stored tags.
 */
public class EkranProgramMacR6LF extends ProgrammingActivity
		implements CoordinateListener, ProgramListener {

	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}

	}


	// Przelacza ikony zmodyfikowanych ("_mod") pol na zapisane ("_zapis") i czysci tagi pol edycyjnych
	@Override
	public void finishProgress() {
		// The icon's tag holds the drawable id, as a string, of its current image. A match on the
		// "_mod" id is the only sign that this field was edited. getTag() must never be null here,
		// or toString() throws.
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))) {
			// A field edited down to empty text keeps its "_mod" icon and tag, so it still shows
			// as changed after this pass.
			if (!ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF))
						.setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
				((ImageView) findViewById(R.id.imgVLiczbGazomMacR6LF))
						.setTag("");
			}
		}
		// The longitude and latitude icons share the nominal-size "_mod"/"_zapis" drawables, so
		// only the view id tells them apart.
		if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna))
				.getTag().toString().equals(String
				.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
				((ImageView) findViewById(R.id.imgVDlugoscGeograficzna))
						.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
				((ImageView) findViewById(R.id.imgVDlugoscGeograficzna))
						.setTag("");
			}
		}
		if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
				.getTag().toString().equals(String
				.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
				((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
						.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
				((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
						.setTag("");
			}
		}


		// NUMER SERYJNY WODOMIERZA //
		if (isFieldEnabled("Watermeter S/N")) {
			// This icon is checked only while the "Watermeter S/N" field is enabled. When
			// disabled, its tag is left untouched, but the edit field's tag is still cleared
			// below.
			if (((ImageView) findViewById(R.id.imgVNrSerWodMacR6LF))
					.getTag().toString().equals(String
					.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if (!ViewUtils.getViewText(findViewById(R.id.etxtNrSerWodMacR6LF)).equals("")) {
					((ImageView) findViewById(R.id.imgVNrSerWodMacR6LF))
							.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView) findViewById(R.id.imgVNrSerWodMacR6LF))
							.setTag("");
				}
			}
		}

		// NUMER SERYJNY NAKLADKI NA WODOMIERZ //
		if (isFieldEnabled("Watermeter Overlay S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerNaklMacR6LF))
					.getTag().toString().equals(String
					.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if (!ViewUtils.getViewText(findViewById(R.id.etxtNrSerNaklMacR6LF)).equals("")) {
					((ImageView) findViewById(R.id.imgVNrSerNaklMacR6LF))
							.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView) findViewById(R.id.imgVNrSerNaklMacR6LF))
							.setTag("");
				}
			}
		}

		// WAGA IMPULSU GAZOMIERZA //
		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.waga_impulsu_gazomierza_mod))) {
			// For spinners, ViewUtils.getViewText reads the selected entry, so an empty selection
			// keeps the "_mod" state.
			if (!ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6LF))
						.setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
				((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6LF))
						.setTag("");
			}
		}

		// DANE GRUPY GAZOWEJ //
		String shaDevice = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");
		// Without the DEVICE_INFO_GAS_CONN extra, both the connection-type icon and the
		// gas-electronics serial icon are skipped.
		if (shaDevice != null) {
			// The connection type is handled only for "EM". Other non-null values still reach the
			// gas serial check below.
			if (shaDevice.equals("EM")) {
				// TYP POLACZENIA //
				if (((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6LF))
						.getTag().toString().equals(String
						.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
					// "----------" is the spinner's placeholder entry. Leaving it selected counts
					// as no value, like empty text.
					if (!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6LF)).equals("") &&
							!ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6LF)).equals("----------")) {
						((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6LF))
								.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
						((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6LF))
								.setTag("");
					}
				}
			}
			// NUMER SERYJNY ELEKTRONIKI GAZOWEJ //
			if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6LF))
					.getTag().toString().equals(String
					.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				// This serial check runs for every non-null DEVICE_INFO_GAS_CONN value, not only
				// "EM".
				if (!ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6LF)).equals("")) {
					((ImageView) findViewById(R.id.imgVNrSerGazMacR6LF))
							.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView) findViewById(R.id.imgVNrSerGazMacR6LF))
							.setTag("");
				}
			}
		}

		// PIN //
		if (((ImageView) findViewById(R.id.imgVEditPINMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.pin_caly_button_mod))) {
			// The PIN gets its "_zapis" icon only when its text field is non-empty. An edited but
			// blank PIN keeps the "_mod" icon and its "_mod" tag.
			if (!ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditPINMacR6LF))
						.setImageResource(R.drawable.pin_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVEditPINMacR6LF))
						.setTag("");
			}
		}

		// APN //
		if (((ImageView) findViewById(R.id.imgVEditAPNMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.adres_apn_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtAPNMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditAPNMacR6LF))
						.setImageResource(R.drawable.adres_apn_zapis);
				((ImageView) findViewById(R.id.imgVEditAPNMacR6LF))
						.setTag("");
			}
		}

		// HS //
		if (((ImageView) findViewById(R.id.imgVEditHSMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.cieplo_spalania_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditHSMacR6LF))
						.setImageResource(R.drawable.cieplo_spalania_zapis);
				((ImageView) findViewById(R.id.imgVEditHSMacR6LF))
						.setTag("");
			}
		}

		// SERWER NTP //
		if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.adres_ntp_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtSerwerNTPMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6LF))
						.setImageResource(R.drawable.adres_ntp_zapis);
				((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6LF))
						.setTag("");
			}
		}

		// ADRES SERWERA DANYCH //
		if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.adres_serwera_danych_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6LF))
						.setImageResource(R.drawable.adres_serwera_danych_zapis);
				((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6LF))
						.setTag("");
			}
		}

		// HARMONOGRAM WYSYLANIA RAPORTOW //
		if (((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinHarmonogramMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6LF))
						.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6LF))
						.setTag("");
			}
		}

		// DZIEN TYGODNIA //
		if (((ImageView) findViewById(R.id.imgVEditDzienTygMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			// The weekday, day-of-month and schedule icons all share the harmonogram
			// "_mod"/"_zapis" pair. Each is judged only by its own spinner.
			if (!ViewUtils.getViewText(findViewById(R.id.spinDniTygodniaMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditDzienTygMacR6LF))
						.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView) findViewById(R.id.imgVEditDzienTygMacR6LF))
						.setTag("");
			}
		}

		// DZIEN MIESIACA //
		if (((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.harmonogram_wysylki_danych_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinDniMiesiacaMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6LF))
						.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
				((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6LF))
						.setTag("");
			}
		}

		// GODZINA TELEFON //
		if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.godzina_telefon_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinReportHourMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditReportHourMacR6LF))
						.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditReportHourMacR6LF))
						.setTag("");
			}
		}

		// CZESTOTLIWOSC REEMISJI //
		if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.godzina_telefon_mod))) {
			// The report interval and plain hour icons reuse the godzina_telefon drawables, so the
			// image alone does not identify the field.
			if (!ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6LF))
						.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6LF))
						.setTag("");
			}
		}

		// GODZINA //
		if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.godzina_telefon_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditGodzinaMacR6LF))
						.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditGodzinaMacR6LF))
						.setTag("");
			}
		}

		// OPCJA //
		if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.opcja_synchronizacji_mod))) {
			if (!ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6LF)).equals("")) {
				((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6LF))
						.setImageResource(R.drawable.opcja_synchronizacji_zapis);
				((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6LF))
						.setTag("");
			}

		}

		// ADRES GM //
		if (isFieldEnabled("GM Address")) {
			// The GM address icon is checked only when the "GM Address" field is enabled, like the
			// serial-number fields above.
			if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF))
					.getTag().toString().equals(String
					.valueOf(R.drawable.parametry_wod_caly_button_mod))) {
				if (!ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6LF)).equals("")) {
					((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF))
							.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
					((ImageView) findViewById(R.id.imgVAdresGM_MacR6LF))
							.setTag("");
				}
			}
		}

		// GODZINA MULTI TELEFONU //
		if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF))
				.getTag().toString().equals(String
				.valueOf(R.drawable.godzina_telefon_mod))) {
				((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF))
						.setImageResource(R.drawable.godzina_telefon_zapis);
				((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6LF))
						.setTag("");
		}

		// USTAWIENIE TAGOW //
		((EditText) findViewById(R.id.etxtLicznikMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerWodMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerNaklMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtHSMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtAPNMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtGodzinaMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerGazMacR6LF)).setTag("");
		((EditText) findViewById(R.id.etxtAdresGM_MacR6LF)).setTag("");

	}

}
