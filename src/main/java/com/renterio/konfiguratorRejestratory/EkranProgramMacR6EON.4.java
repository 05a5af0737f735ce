/*
 * Wires a programming screen's dialog flow: a view click opens managed dialog 0, and a dialog's
 * positive button shows the selected report hours before the dialog closes. The fields hold dialog
 * and formatting state shared by the activity.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.SpinnerSkipFirstListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;

import java.text.DecimalFormat;

public class EkranProgramMacR6EON extends ProgrammingActivity 
	             implements CoordinateListener, ProgramListener {

	AlertDialog alertDialog;
	protected SpinnerSkipFirstListener spinnerListener;
	protected DecimalFormat decimalFormat;
	protected String firstLabel;
	protected String secondLabel;
	protected CharSequence[] dialogItems;
	protected boolean[] dialogCheckedItems;
	
	public class OkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button triggers showSelectedReportHours; negative or neutral
            // buttons fall through to dismissal alone.
            if(which == DialogInterface.BUTTON_POSITIVE){
            	showSelectedReportHours();  
            }
            // Dismissal runs for every button, so the dialog closes whether or not the selection
            // was shown.
            dialog.dismiss();
        }
    }
    
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        }
    }
	
	public class ShowDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    // Id 0 goes through Activity.showDialog, which creates the dialog on first use and
		    // reuses that instance on later clicks.
		    showDialog(0);
		}
	}
	


	
	
	
	


}
