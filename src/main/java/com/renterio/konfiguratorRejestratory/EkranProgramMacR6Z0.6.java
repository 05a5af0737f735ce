package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.CodecUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, RegistrationListener {
      protected CharSequence[] choiceItems;
      protected boolean[] checkedItems;
      AlertDialog alertDialog;

      public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

            }
      }

      /**
       * Images and edit fields get an empty tag here, and TagSyncFocusListener later reads those
       * tags. Views guarded by install keys keep their layout defaults when the device lacks that
       * key.
       */
      public void setupViews() {
            ((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
            ((ImageView) findViewById(R.id.imgVLiczbGazomMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
            ((ImageView) findViewById(R.id.imgVDlugoscGeograficzna)).setTag("");

            ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setImageResource(R.drawable.wielkosc_nominalna_gazomierza);
            ((ImageView) findViewById(R.id.imgVSzerokoscGeograficzna)).setTag("");

            if (hasInstallKey("Watermeter S/N")) {
                  ((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");
            }

            if (hasInstallKey("Watermeter S/N")) {
                  ((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVNrSerWodMacR6EON)).setTag("");
            }
            if (hasInstallKey("V1 max")) {
                  ((ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVLiczb1MaxGazomMacR6Z0)).setTag("");
            }
            if (hasInstallKey("V2 max")) {
                  ((ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVLiczb2MaxGazomMacR6Z0)).setTag("");
            }

            ((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).setImageResource(R.drawable.waga_impulsu_gazomierza);
            ((ImageView) findViewById(R.id.imgVWagaImpGazomMacR6EON)).setTag("");

            // The gas connection type comes from the starting intent. When the extra is missing,
            // neither the connection-type image nor the gas serial image is set.
            Intent intent = getIntent();
            String deviceGasConn = intent.getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceGasConn != null) {
                  if (deviceGasConn.equals("EM")) {
                        ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON))
                          .setImageResource(R.drawable.parametry_wod_caly_button);
                        ((ImageView) findViewById(R.id.imgTypPolaczeniaMacR6EON)).setTag("");
                  }

                  ((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON))
                    .setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVNrSerGazMacR6EON)).setTag("");
            }

            ((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).setImageResource(R.drawable.pin_caly_button);
            ((ImageView) findViewById(R.id.imgVEditPINMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).setImageResource(R.drawable.adres_apn);
            ((ImageView) findViewById(R.id.imgVEditAPNMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).setImageResource(R.drawable.cieplo_spalania);
            ((ImageView) findViewById(R.id.imgVEditHSMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setImageResource(R.drawable.adres_ntp);
            ((ImageView) findViewById(R.id.imgVEditSerwerNTPMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setImageResource(R.drawable.adres_serwera_danych);
            ((ImageView) findViewById(R.id.imgVEditAdresSerwDanychMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych);
            ((ImageView) findViewById(R.id.imgVEditHarmonogramMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych);
            ((ImageView) findViewById(R.id.imgVEditDzienTygMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).setImageResource(R.drawable.harmonogram_wysylki_danych);
            ((ImageView) findViewById(R.id.imgVEditDzienMiesMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditReportHourMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditReportIntervalMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditGodzinaMacR6EON)).setTag("");

            ((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setImageResource(R.drawable.opcja_synchronizacji);
            ((ImageView) findViewById(R.id.imgVEditOpcjaCzasMacR6EON)).setTag("");

            if (hasInstallKey("GM Address")) {
                  ((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).setImageResource(R.drawable.parametry_wod_caly_button);
                  ((ImageView) findViewById(R.id.imgVAdresGM_MacR6EON)).setTag("");
            }
            ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setImageResource(R.drawable.godzina_telefon);
            ((ImageView) findViewById(R.id.imgVEditMuliReportHourMacR6EON)).setTag("");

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

            if (hasInstallKey("V2")) {
                  ((ImageView) findViewById(R.id.imgVLiczbGazom2MacR6)).setImageResource(R.drawable.licznik_gazomierza_caly_button);
                  ((ImageView) findViewById(R.id.imgVLiczbGazom2MacR6)).setTag("");
            }
            if (hasInstallKey("imp LF2")) {
                  ((ImageView) findViewById(R.id.imgVWagaImpGazom2MacR6)).setImageResource(R.drawable.waga_impulsu_gazomierza);
                  ((ImageView) findViewById(R.id.imgVWagaImpGazom2MacR6)).setTag("");
            }

      }

      @Override
      protected void showMessage(final String message) {
            EditText etxt = ((EditText) findViewById(R.id.etxtZmHasloMacR6EON));
            etxt.setText(message);
      }

      @Override
      protected void displayStatus(final String status) {
      }

      @Override
      protected void showError(final String error) {
      }

      protected void updateReportHourText() {
            String text = "";
            // This assumes checkedItems is at least as long as choiceItems. Each checked index i
            // is listed as "i; ", and when nothing is checked the "brak" string is shown.
            for (int i = 0; i < choiceItems.length; i++) {
                  if (checkedItems[i]) {
                        text += Integer.toString(i) + "; ";
                  }
            }

            if (text.length() > 0) {
                  ((TextView) findViewById(R.id.tvMultiReportHourMacR6EON)).setText(text);
            } else {
                  ((TextView) findViewById(R.id.tvMultiReportHourMacR6EON)).setText(getString(R.string.brak));
            }

      }

      public class ConfirmClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                  // Only the positive button refreshes the text. Any other button just closes the
                  // dialog, while the checked flags keep the changes made in the dialog.
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                        updateReportHourText();
                  }
                  dialog.dismiss();
            }

      }

      @Override
      protected void saveApnSettings(String apn) throws ProtocolException {
            // The view is reset before the parameters are registered, so this sequence runs before
            // each addition.
            resetView();

            Intent intent = getIntent();
            String deviceGasConn = intent.getStringExtra("DEVICE_INFO_GAS_CONN");
            if (deviceGasConn != null) {
                  if (deviceGasConn.equals("EM")) {
                        // For an EM gas connection, "Pulse Inputs Status" is deselected so that it
                        // is not written together with the new APN.
                        EkranPowitStart.parameterSelection.setSelected("Pulse Inputs Status", false);
                  }
            }

            // The value source returns the apn captured here, so the parameter sends the text
            // passed to this call.
            ParamStore.instance.addParameter("Update APN", -1, new ValueSource() { @Override public Object getValue() { return apn; } });
            EkranPowitStart.parameterSelection.setSelected("Update APN", true);
      }

      @Override
      public void setOption(final byte option, boolean enableStop) throws ProtocolException {
            resetView();

            // Only devices that report an "Erasing" install key get this parameter, so on other
            // devices the option value is dropped.
            if (hasInstallKey("Erasing")) {

                  ParamStore.instance.addParameter("Erasing", -1, new ValueSource() {
                        @Override
                        public Object getValue() {
                              return option;
                        }
                  });

                  // The parameter is registered for any option, but it is selected only when the
                  // option is positive. Zero or a negative byte leaves it deselected.
                  if (option > 0) {
                        EkranPowitStart.parameterSelection.setSelected("Erasing", true);
                  } else {
                        EkranPowitStart.parameterSelection.setSelected("Erasing", false);
                  }
            }

            if (enableStop) {
                  // The install command carries a key built from receivedData and extraData, so
                  // both must be set before stop is enabled.
                  ParamStore.instance.addCommandParameter("Install Key", -1, "INSTALL", CodecUtils.buildKey(receivedData, extraData), new ValueSource() {
                        @Override
                        public Object getValue() {
                              return 0;
                        }
                  });

                  EkranPowitStart.parameterSelection.setSelected("Install Key", true);
            }

      }

      protected void setReportHour(final byte hour) {
            Spinner spin = (Spinner) findViewById(R.id.spinReportHourMacR6EON);
            // The hour is used directly as the spinner position, so position n must stand for hour
            // n.
            spin.setSelection(hour);
      }

      protected void setReportInterval(final byte interval) {
            TextView txt = (TextView) findViewById(R.id.etxtReportIntervalMacR6EON);
            txt.setText("" + interval);
      }

      protected void setMultiReportHours(final int hours) {
            // Zero or a negative value shows the "brak" text and clears every checked item, so a
            // negative mask never reaches the bit loop.
            if (hours > 0) {
                  String text = "";
                  for (int i = 0; i < checkedItems.length; i++) {
                        // Bit i of hours marks hour i as checked; for example 0b101 (5) checks
                        // hours 0 and 2 and produces "0; 2; ". Bits at or above
                        // checkedItems.length are ignored.
                        if ((hours & (1 << i)) != 0) {
                              text += Integer.toString(i) + "; ";
                              checkedItems[i] = true;
                        } else {
                              checkedItems[i] = false;
                        }
                  }

                  ((TextView) findViewById(R.id.tvMultiReportHourMacR6EON)).setText(text);
            } else {
                  ((TextView) findViewById(R.id.tvMultiReportHourMacR6EON)).setText(getString(R.string.brak));
                  for(int i=0; i<checkedItems.length; i++) {
                        checkedItems[i] = false;
                  }
            }
      }

      protected void setTimeSyncOption(final byte option) {
            String[] r = getResources().getStringArray(R.array.SspinOpcjaCzasMacR6EON);
            // An option that is not below the array length falls back to the first entry. A
            // negative byte passes this check unchanged.
            if (option < r.length) {
                  Spinner spin = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON);
                  spin.setSelection(option);
            } else {
                  Spinner spin = (Spinner) findViewById(R.id.spinOpcjaCzasMacR6EON);
                  spin.setSelection(0);
            }
      }


      protected void setImpulseWeight(int weight) {

            float f = (float) weight/1000f;
            String format = Parameter.formatFloat(f) + " " + getString(R.string.m3_na_imp);
            // A raw weight of 1000000 gives f == 1000.0f, which is the only case checked against
            // the second entry of spinWagaImpGazom2MacR6.
            if (f == 1000.0f) {
                  String s = ((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6)).getItemAtPosition(1).toString();

                  // the formatted label is kept only when its second byte matches the spinner entry
                  if(format.getBytes()[1] != s.getBytes()[1]) {
                        format = s;
                  }
            }


            ViewUtils.selectSpinnerItem((Spinner) findViewById(R.id.spinWagaImpGazom2MacR6), format);

      }

      protected int convertByte(byte key, byte value) {
            switch (key) {
                  case 0x03:
                        return value;
                  case 0x02:
                        // For key 0x02 a zero value is mapped to 7, and any other value passes
                        // through unchanged. Keys other than 0x02 and 0x03 always give 0.
                        if (value == 0) {
                              return 7;
                        } else {
                              return value;
                        }

            }

            return 0;
      }

      public class ShowDialogClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                  showDialog(0);
            }

      }

      protected void setConnectionType(byte con) {
            String[] spinCon = getResources().getStringArray(R.array.SspinTypPolaczeniaMacR6sms);

            // Any connection code outside 0..3 keeps index 2. Codes 0, 1 and 3 share index 1, and
            // code 2 maps to index 0. The array therefore needs at least three entries.
            int sId = 2;

            switch (con) {
                  case 3:
                  case 0:
                  case 1:
                        sId = 1;
                        break;
                  case 2:
                        sId = 0;
                        break;
                  default:
                        break;
            }

            Spinner spin = (Spinner) findViewById(R.id.spinTypPolaczeniaMacR6EON);
            ViewUtils.selectSpinnerItem(spin, spinCon[sId]);
      }

      public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                  if (hasFocus) {
                        if (v instanceof EditText) {
                              EditText t = (EditText) v;
                              String txt = t.getText().toString();
                              // The "-----" placeholder is cleared when the field gains focus and
                              // put back when it loses focus with no text left.
                              if (txt.equals("-----")) {
                                    t.setText("");
                              }
                        }
                  } else {
                        // On focus loss the view is cast without a type check, so this listener
                        // must only be attached to EditText views.
                        EditText t = (EditText) v;
                        String txt = t.getText().toString();
                        if (txt.equals("")) {
                            t.setText("-----");
                        }
                  }
            }
      }

      public class TagSyncFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                  if (hasFocus) {
                        if (v instanceof EditText) {
                              EditText t = (EditText) v;
                              // The tag keeps the text the field had when it first gained focus,
                              // as long as the tag was still empty. Leaving the field empty
                              // restores that text. This relies on setupViews having set a
                              // non-null tag.
                              String tag = t.getTag().toString();
                              if (tag.equals("")) {
                                    t.setTag(t.getText().toString());
                              }
                        }
                  } else {
                        if (v instanceof EditText) {
                              EditText t = (EditText) v;
                              String txt = t.getText().toString();
                              if (txt.equals("")) {
                                  t.setText(t.getTag().toString());
                              }
                        }
                  }
            }

      }

      @Override
      public void stop() {

      }

      protected void setHarmonogram(byte option) {
            Spinner spin = (Spinner) findViewById(R.id.spinHarmonogramMacR6EON);
            // The option byte is used directly as the spinner position, with no range check.
            spin.setSelection(option);
      }


      public void validateAndStart(float version) {
            if (!mode.equals("demo")) {
                  try {
                        setVersion(version);

                        // Programming starts only when at least one parameter has been queued;
                        // with none, a message without buttons is shown instead. Demo mode skips
                        // both branches.
                        if (ParamStore.instance.getParameterCount() != 0) {
                              ProgrammingActivity.ProgrammingThread thread = new ProgrammingActivity.ProgrammingThread();
                              thread.start();
                        } else {
                              DialogHelper.showMessageNoButtons(getString(R.string.brak_parametrow),
                                      this);
                        }
                  } catch (final ProtocolException e) {
                        // A ProtocolException from setVersion is only printed, and no thread is
                        // started in that case.
                        e.printStackTrace();
                  }
            }
      }

      protected float reciprocalOf(final int i) {
            // Integer 0 gives positive infinity rather than an exception, because the division is
            // done in float.
            return 1f / i;
      }


}
