/*
 * Keeps state and click listeners for a programming screen: a button listener opens dialog id 0
 * through the activity's dialog mechanism, and the dialog's confirm listener refreshes the
 * multi-report text on the positive button, then closes the dialog.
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
import com.renterio.konfigurator.SpinnerExtendedVisibilityListener;
import com.renterio.konfigurator.ValueSource;
import com.renterio.konfigurator.ViewUtils;

import java.text.DecimalFormat;

// Screen with the device programming form: dialogs for flowmeter, limit and report settings,
// spinner selections, coordinates, stored limits and resetting of the field icons.
public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, ProgramListener 
{
	protected DecimalFormat decimalFormat6;
	protected String defaultUser;
	protected String apnLabel;
	protected SpinnerExtendedVisibilityListener configStore;
    
    protected CharSequence[] choiceItems;
    
    protected boolean[] checkedItems;
	AlertDialog alertDialog;
    /*
     * Listener dla przycisku.
     * Wywołuje na przyciśnięcie metodę onCreateDialog().
     */
    public class ShowDialogClickListener implements View.OnClickListener 
    {

		@Override
		public void onClick(View v) {
			// Activity.showDialog builds the dialog through onCreateDialog on first use and reuses
			// it afterwards.
			showDialog(0);
		}
    	
    }
    
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
    {
		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			
		}
    }
    
    public class ConfirmClickListener implements DialogInterface.OnClickListener
    {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// Only the positive button triggers the text refresh; negative, neutral or any other
			// value falls to default and changes nothing.
			switch (which) 
			{
			
			case DialogInterface.BUTTON_POSITIVE:
			{
				
				updateMultiReportText();
					
				break;
			}
		
			
			default:
				
				break;
			}
			
		// Runs after the switch for every button, so the dialog closes whether or not the text was
		// updated.
		dialog.dismiss();
		}
    	
    }
    
}
