package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

/**
 * Programming screen for this device model; finishProgress() turns the icons of modified,
 * non-empty fields into their "saved" state and then clears the markers on the text fields.
 */
public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, ProgramListener {

	/**
	 * The callback body is empty, so checking or unchecking an item in a multi-choice dialog only
	 * changes the dialog's own state.
	 */
	public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		}
	}

	/**
	 * Oznacza zmodyfikowane i wypelnione pola jako zapisane oraz czysci
	 * znaczniki pol tekstowych
	 */
	@Override
	public void finishProgress() {
		// Each icon stores the resource id of its "_mod" drawable as a String tag while its field
		// is modified. Comparing the tag against String.valueOf of that id is the only test for a
		// pending change; after saving, the tag becomes "", so a second call leaves the icon
		// alone. getTag() must not be null here, or toString() throws.
		if (((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.licznik_gazomierza_caly_buttom_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtLicznikMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON))
					.setImageResource(R.drawable.licznik_gazomierza_caly_buttom_zapis);
			((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).setTag("");
		}

		// Longitude and latitude share the nominal-size drawables. A field left empty keeps its
		// "_mod" icon and tag even after programming.
		if (((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).getTag().toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtDlugoscGeograficzna)).equals("")) {
			((ImageView) findViewById(R.id.imgVDlugoscGeograficzna))
					.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).getTag().toString()
				.equals(String.valueOf(R.drawable.wielkosc_nominalna_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtSzerokoscGeograficzna)).equals("")) {
			((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna))
					.setImageResource(R.drawable.wielkosc_nominalna_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");
		}

		// The serial-number icon goes to the saved state only when sendRepeatNumber accepts the
		// "Watermeter S/N" key. Otherwise the icon and its tag stay marked as modified.
		if (sendRepeatNumber("Watermeter S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtNrSerWodMacR6EON)).equals("")) {
				// Zmiana obrazu
				((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");
			}
		}

		// Same rule as above, using the key "Watermeter Overlay S/N".
		if (sendRepeatNumber("Watermeter Overlay S/N")) {
			if (((ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtNrSerNaklMacR6EON)).equals("")) {
				// Zmiana obrazu
				((ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVNrSerNaklMacR6EON)).setTag("");
			}
		}

		// The pulse weight is read from a spinner through ViewUtils.getViewText, not from an
		// EditText, and this view does not have its tag cleared at the end.
		if (((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.waga_impulsu_gazomierza_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinWagaImpGazomMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON))
					.setImageResource(R.drawable.waga_impulsu_gazomierza_zapis);
			((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).setTag("");
		}

		// When the extra "DEVICE_INFO_GAS_CONN" is missing, both the connection-type icon and the
		// gas serial-number icon are skipped and keep their "_mod" state.
		String motherBoardType = getIntent().getStringExtra("DEVICE_INFO_GAS_CONN");

		if (motherBoardType != null) {
			// The connection type is committed only for "EM" boards and only when the spinner
			// shows neither "" nor the "----------" placeholder, so the placeholder never counts
			// as a saved choice.
			if ((motherBoardType.equals("EM")
					&& ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON)).getTag().toString()
							.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON)).equals(""))
					&& !ViewUtils.getViewText(findViewById(R.id.spinTypPolaczeniaMacR6EON)).equals("----------")) {
				((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON)).setTag("");
			}

			// The gas serial number depends only on the extra being present, not on its value
			// being "EM".
			if (((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtNrSerGazMacR6EON)).equals("")) {
				((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON)).setTag("");
			}
		}

		// The PIN field's tag is not cleared at the end of this method, unlike the other text
		// fields.
		if (((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.pin_caly_button_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtPINMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditPINMacR6EON))
					.setImageResource(R.drawable.pin_caly_button_zapis);
			((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.adres_apn_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtAPNMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditAPNMacR6EON))
					.setImageResource(R.drawable.adres_apn_zapis);
			((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.cieplo_spalania_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtHSMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditHSMacR6EON))
					.setImageResource(R.drawable.cieplo_spalania_zapis);
			((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.adres_ntp_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtSerwerNTPMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON))
					.setImageResource(R.drawable.adres_ntp_zapis);
			((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.adres_serwera_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtAdresSerwDMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON))
					.setImageResource(R.drawable.adres_serwera_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setTag("");
		}

		// The schedule, weekday and day-of-month icons share one pair of drawables, so each icon's
		// tag, not its image, tells which row is pending.
		if (((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinHarmonogramMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON))
					.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinDniTygodniaMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON))
					.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.harmonogram_wysylki_danych_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinDniMiesiacaMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON))
					.setImageResource(R.drawable.harmonogram_wysylki_danych_zapis);
			((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).setTag("");
		}

		// The report hour, report interval and hour rows share the "godzina_telefon" drawables in
		// the same way.
		if (((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinReportHourMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtReportIntervalMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.etxtGodzinaMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON)).setTag("");
		}

		if (((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.opcja_synchronizacji_mod))
				&& !ViewUtils.getViewText(findViewById(R.id.spinOpcjaCzasMacR6EON)).equals("")) {
			((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON))
					.setImageResource(R.drawable.opcja_synchronizacji_zapis);
			((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setTag("");
		}

		// The GM address is committed under the same sendRepeatNumber rule, with the key "GM
		// Address".
		if (sendRepeatNumber("GM Address")) {
			if (((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).getTag().toString()
					.equals(String.valueOf(R.drawable.parametry_wod_caly_button_mod))
					&& !ViewUtils.getViewText(findViewById(R.id.etxtAdresGM_MacR6EON)).equals("")) {
				// Zmiana obrazu
				((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON))
						.setImageResource(R.drawable.parametry_wod_caly_button_zapis);
				((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).setTag("");
			}
		}

		// This is the only row with no emptiness check: a "_mod" tag alone is enough to mark it
		// saved.
		if (((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON)).getTag().toString()
				.equals(String.valueOf(R.drawable.godzina_telefon_mod))) {
			((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON))
					.setImageResource(R.drawable.godzina_telefon_zapis);
			((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setTag("");
		}

		((EditText) findViewById(R.id.etxtLicznikMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtDlugoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerWodMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerNaklMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtSzerokoscGeograficzna)).setTag("");
		((EditText) findViewById(R.id.etxtHSMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtAPNMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtSerwerNTPMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtAdresSerwDMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtGodzinaMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtNrSerGazMacR6EON)).setTag("");
		((EditText) findViewById(R.id.etxtAdresGM_MacR6EON)).setTag("");
	}

}
