/*
 * Toggles two layouts from the row id chosen in a spinner: 0 hides both, 1 shows only layout A, 2
 * shows only layout B, and any other id leaves them unchanged. From the second callback on, it
 * also calls ViewUtils.setViewImage with the primary and secondary ids.
 */
package com.renterio.konfigurator;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

public class TwoStateVisibilityListener implements AdapterView.OnItemSelectedListener {
	private Activity activity;
	private boolean enabled = true;
	private int textViewId = 0;
	private int layoutAId = 0;
	private int layoutBId = 0;
	int primaryId, secondaryId;
	
	public TwoStateVisibilityListener(Activity activity, int textViewId, int layoutAId, int layoutBId, int primaryId, int secondaryId ) {
		this.activity = activity;
		this.textViewId = textViewId;
		this.layoutAId = layoutAId;
		this.layoutBId = layoutBId;
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * False until the first callback, so setViewImage is skipped on that one.
	 */
	boolean initialized = false;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// textViewId must name an EditText, since the result of the lookup is cast.
		EditText textView = (EditText) activity.findViewById(textViewId);
		View layoutA = activity.findViewById(layoutAId);
		View layoutB = activity.findViewById(layoutBId);
		if (id == 0) {
			layoutA.setVisibility(View.GONE);
			layoutB.setVisibility(View.GONE);
		} else if (id == 1) {
			layoutA.setVisibility(View.VISIBLE);
			layoutB.setVisibility(View.GONE);
		} else if (id == 2) {
			layoutA.setVisibility(View.GONE);
			layoutB.setVisibility(View.VISIBLE);
		}
		if (initialized) {
			ViewUtils.setViewImage(activity, primaryId, secondaryId);
		}
		initialized = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
