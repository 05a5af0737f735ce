/*
 * Screen for one program type, built on the base program screen and registered as a coordinate and
 * program listener. Its inner listener classes handle clicks, edit-field focus and a choice
 * dialog. Clicking a bound view opens dialog 0, and that dialog's positive button runs
 * showSelectedReportHours. Two focus listeners put text back into edit fields left empty, one from
 * the field's tag and one from a fixed "-----" placeholder.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6EON extends EkranProgramBazowy implements CoordinateListener, ProgramListener{

    //*****************************************************************************//
    //*****************************************************************************//

	/*		LISTENERY	   		*/

    public class ShowDialogClickListener implements View.OnClickListener{

        @Override
        public void onClick(View arg0) {
            // Every view using this listener opens the same dialog id, and the clicked view is not
            // read.
            showDialog(0);
        }
    }

    public class TagRestoreFocusListener implements View.OnFocusChangeListener{
        // ustawia przywracanie pola z tagu do edittext
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Leaving a field that was emptied restores the text saved in its tag. The tag must be
            // non-null, because toString() is called on it in both branches.
            if(!hasFocus) {
                if(v instanceof EditText) {
                    EditText txt = (EditText) v;
                    if(txt.getText().toString().equals("")) {
                        txt.setText(txt.getTag().toString());
                    }
                }
            }else{
                if(v instanceof EditText) {
                    EditText txt = (EditText) v;
                    // The tag is only filled while it is still empty, so the first value seen on
                    // focus is kept. For example, with tag "" and text "25", focus sets the tag to
                    // "25", and later clearing the field and leaving restores "25".
                    if(txt.getTag().toString().equals("")) {
                        txt.setTag(txt.getText().toString());
                    }
                }
            }

        }

    }

    public static final long[] POLL_DELAYS_MS = new long[] { 1000L, 100L, 10L };
    public static final byte[] MODE_CODES = new byte[] { 2, 3 };

    public class PlaceholderFocusListener implements View.OnFocusChangeListener{
        //ustawia przywracanie pola z tagiem "-----"
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus)
            {
                if(v instanceof EditText)
                {
                    EditText txt = (EditText)v;
                    // Clearing the "-----" placeholder on focus lets the user type into an empty
                    // field instead of editing the dashes.
                    if(txt.getText().toString().equals("-----"))
                        txt.setText("");
                }
            }else{
                EditText txt = (EditText)v;
                // A field left empty gets the placeholder back, so it never stays blank.
                if(txt.getText().toString().equals(""))
                    txt.setText("-----");
            }
        }
    }

	/*****************************************************************************/
	/*---------------------------------------------------------------------------*/

    protected boolean[] checkedItems;
    protected CharSequence[] choiceLabels;
    AlertDialog alertDialog;
    RefreshValuesTask asyncTask;
    protected boolean active = true;


    //****************************************************************************//
    //****************************************************************************//
    /* NOWE METODY I KLASY ZWIAZANE Z DEVICE SESSION */


    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        }


    }

    public class OkClickListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Only the positive button shows the selected hours, while every button closes the
            // dialog below.
            if(which == AlertDialog.BUTTON_POSITIVE){
                showSelectedReportHours();
            }

            dialog.dismiss();

        }

    }

}
