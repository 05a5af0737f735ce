/*
 * Shows and hides five views according to the row id chosen in a spinner. After the first callback
 * it also calls ViewUtils.setViewImage with the primary and secondary ids. Ids 0 to 4 each set a
 * fixed pattern, and any other id leaves every view as it was. All six ids must resolve to views
 * in the activity, and the one with viewId3 must be an EditText because it is cast.
 */
package com.renterio.konfigurator;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

public class FourStateVisibilityListener implements AdapterView.OnItemSelectedListener {
	private Activity activity;
	private int viewId2 = 0;
	private int viewId3 = 0;
	private int viewId4 = 0;
	private int viewId5 = 0;
	private int viewId6 = 0;
	private int viewId1 = 0;
	int primaryId, secondaryId;
	
	public FourStateVisibilityListener(Activity activity, int viewId1, int viewId2, int viewId3, int viewId4, int viewId5, int viewId6, int primaryId, int secondaryId ) {
		this.activity = activity;
		this.viewId1 = viewId1;
		this.viewId2 = viewId2;
		this.viewId3 = viewId3;
		this.viewId4 = viewId4;
		this.viewId5 = viewId5;
		this.viewId6 = viewId6;
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}
	
	public void setEnabled(boolean enabled) {

	}
	
	/**
	 * False until the first selection callback has run, so that callback sets visibility without
	 * calling setViewImage.
	 */
	boolean initialized = false;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		EditText textView = (EditText) activity.findViewById(viewId3);
		View layoutA = activity.findViewById(viewId4);
		View v1 = activity.findViewById(viewId1);
		View v2 = activity.findViewById(viewId2);
		View v5 = activity.findViewById(viewId5);
		View v6 = activity.findViewById(viewId6);
		// Id 4 shows v1 and v2 only; 1 and 2 show v1, v5 and layoutA; 3 shows all but v2; 0 hides
		// all five.
		if (id == 4) {
			v1.setVisibility(View.VISIBLE);
			v5.setVisibility(View.GONE);
			v6.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			layoutA.setVisibility(View.GONE);
		} else if (id == 1 || id == 2) {
			v1.setVisibility(View.VISIBLE);
			v5.setVisibility(View.VISIBLE);
			v6.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			layoutA.setVisibility(View.VISIBLE);
		} else if (id == 3) {
			v1.setVisibility(View.VISIBLE);
			v5.setVisibility(View.VISIBLE);
			v6.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			layoutA.setVisibility(View.VISIBLE);
		} else if (id == 0) {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v5.setVisibility(View.GONE);
			v6.setVisibility(View.GONE);
			layoutA.setVisibility(View.GONE);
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
