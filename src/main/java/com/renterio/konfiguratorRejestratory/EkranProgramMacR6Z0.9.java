/*
 * Supplies the focus and click listeners behind the MAC Z0 programming screen's input fields and
 * buttons. Two focus listeners rewrite an EditText's text as focus moves: one restores a
 * remembered value, the other swaps in a dash placeholder. A click listener opens dialog 0 through
 * the enclosing activity.
 */
package com.renterio.konfiguratorRejestratory;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

/**
 * Draws programming screen for MAC Z0 devices
 */

public class EkranProgramMacR6Z0 extends
		ProgrammingActivity implements CoordinateListener,RegistrationListener{	
		
	protected String defaultUser;

	protected boolean[] checkedItems;

	
	public class MultiChoiceListener implements
			DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			
	    }
	}
	
	/**
	 * Remembers the field's text in its tag on focus and restores it when the field is left empty.
	 */
	public class TagSyncFocusListener implements View.OnFocusChangeListener{
	    @Override
	    public void onFocusChange(View view, boolean hasFocus) {
	    	if(!hasFocus){
	    		if(view instanceof EditText){
	    			EditText etTemp = (EditText)view;
	    			if(etTemp.getText().toString().equals("")){
	    				// Example: a field first focused while holding 12 keeps 12 in its tag, so
	    				// clearing it and leaving brings 12 back.
	    				etTemp.setText(etTemp.getTag().toString());	    				
	    			}
	    		}
	    	}else{
	    		if(view instanceof EditText){
	    			EditText etTemp = (EditText)view;
	    			// The tag must already be set, since toString is called on it; it is recorded
	    			// only while still empty, so later edits never replace the first value.
	    			if(etTemp.getTag().toString().equals("")){
	    				etTemp.setTag(etTemp.getText().toString());	    				
	    			}
	    		}				
	    	}
	    }
	}
	
	/**
	 * Shows "-----" in an empty field without focus and clears it when the field gains focus.
	 */
	public class DashPlaceholderFocusListener implements View.OnFocusChangeListener{
	    @Override
	    public void onFocusChange(View view, boolean hasFocus) {
	    	if(!hasFocus){
	    		EditText etTemp = (EditText)view;
	    		if(etTemp.getText().toString().equals("")){
	    			etTemp.setText("-----");	    				
	    		}
	    	}else{
	    		if(view instanceof EditText){
	    			EditText etTemp = (EditText)view;
	    			// The placeholder is literal text, so a user who types exactly ----- has it
	    			// erased on the next focus.
	    			if(etTemp.getText().toString().equals("-----")){
	    				etTemp.setText("");	    				
	    			}
	    		}				
	    	}
	    }
	}

	public class ShowDialogClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			EkranProgramMacR6Z0.this.showDialog(0);
		}		
	}
}
