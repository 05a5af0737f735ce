/*
 * Declares a programming screen that extends ProgrammingActivity and receives coordinate and
 * registration callbacks, keeping a schedule spinner visibility controller, a decimal formatter
 * and the items for a multiple-choice list, plus an inner click listener for that list.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfiguratorRejestratory.ParamStore;

import java.text.DecimalFormat;

/**
 * 
 * Ekran sesji programowania rejestratora R6-EON
 * 
 */
public class EkranProgramMacR6Z0 extends ProgrammingActivity implements CoordinateListener, RegistrationListener {

  /**
   * Sterownik widocznosci elementów spinnera harmonogramu
   */
  protected SpinnerExtendedVisibilityListener scheduleController;

  /**
   * Formatter przecinka
   */
  protected DecimalFormat decimalFormat9;

  /**
   * Elementy listy wyboru
   */
  protected CharSequence[] choiceItems;

  /**
   * Listener wyboru elementów listy
   */
  public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Receives the index of the toggled item and its new checked state but changes no field of the
     * outer screen.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
  }



}
