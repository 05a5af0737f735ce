/*
 * Wires dialog and focus listeners into a subclass of ProgrammingActivity. A view click requests
 * dialog 0, and a button listener on that dialog refreshes the report-hour text before closing it.
 * Two focus listeners manage EditText contents. One swaps a five-dash placeholder for an empty
 * field. The other remembers a field's first value in its tag and brings it back when the field is
 * left empty.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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


      public class ConfirmClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                  // Only the positive button refreshes the report-hour text; dismiss below runs
                  // for every button, so other presses just close the dialog.
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                        updateReportHourText();
                  }
                  dialog.dismiss();
            }

      }


      public class ShowDialogClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                  // Requests the managed dialog with id 0 from the hosting activity.
                  showDialog(0);
            }

      }


      public class DashPlaceholderFocusListener implements View.OnFocusChangeListener {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                  if (hasFocus) {
                        if (v instanceof EditText) {
                              EditText t = (EditText) v;
                              String txt = t.getText().toString();
                              // The placeholder is cleared only on an exact match, so typing
                              // starts in an empty field; text such as "----" is kept.
                              if (txt.equals("-----")) {
                                    t.setText("");
                              }
                        }
                  } else {
                        EditText t = (EditText) v;
                        String txt = t.getText().toString();
                        // Leaving the field empty restores the placeholder, so an untouched field
                        // reads "-----" again.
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
                              String tag = t.getTag().toString();
                              // The tag holds the remembered value and is filled only while it is
                              // still an empty string, so later focus changes keep the first
                              // value.
                              if (tag.equals("")) {
                                    t.setTag(t.getText().toString());
                              }
                        }
                  } else {
                        if (v instanceof EditText) {
                              EditText t = (EditText) v;
                              String txt = t.getText().toString();
                              // For example, with tag "12", a field cleared and then left shows
                              // "12" again.
                              if (txt.equals("")) {
                                  t.setText(t.getTag().toString());
                              }
                        }
                  }
            }

      }



}
