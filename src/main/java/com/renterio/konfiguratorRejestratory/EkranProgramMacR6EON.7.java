/*
 * Supplies focus and click listeners for an activity's edit fields. A value remembered in each
 * field's tag is put back when the field is left empty, a dash placeholder is cleared on entry and
 * restored on exit, and a click opens dialog id 0.
 */
package com.renterio.konfiguratorRejestratory;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.nfcreader.ProtocolException;

public class EkranProgramMacR6EON extends ProgrammingActivity implements CoordinateListener, RegistrationListener {
	
	protected String deviceTypeName;
    
    public class TagRestoreFocusListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// When focus is lost, an emptied field gets back the text saved in its tag. The field
			// needs a non-null tag, and an empty tag means nothing has been saved yet.
			if(!hasFocus){
				if(v instanceof EditText){
					EditText et = (EditText)v;
					if(et.getText().toString().equals("")){
						et.setText(et.getTag().toString());
					}
				}
			}else{
				if(v instanceof EditText){
					EditText et = (EditText)v;
					// The text is saved only while the tag is still empty, so later edits never
					// replace the first remembered value.
					if(et.getTag().toString().equals("")){
						et.setTag(et.getText().toString());
					}
				}
			}
		}
    	
    }
    
    public class ShowDialogClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			 showDialog(0);
		}
    	
    }
    
    public class PlaceholderFocusListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String text = "-----";
			if(hasFocus){
				if(!(v instanceof EditText)) return;
				EditText textFld = (EditText)v;
				// Only the exact placeholder is cleared, so text the user typed stays when the
				// field gains focus.
				if(textFld.getText().toString().equals(text)){
					textFld.setText("");
				}
			}else{
				EditText textFld = (EditText)v;
				if(textFld.getText().toString().equals("")){
					textFld.setText(text);
				}
			}
		}
    	
    }
    
    protected boolean[] checkedItems;
    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener{

		@Override
		public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
		}
    	
    }

}
