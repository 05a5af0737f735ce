/*
 * Shows and hides seven single views and a set of view groups according to the row id chosen in a
 * spinner. After the first callback it also calls ViewUtils.setViewImage with the primary and
 * secondary ids. Ids 0 and 1 show layout8 and the groups and hide the rest. Every other id hides
 * layout8 and the groups and sets a pattern for the other views, and unlisted ids hide all of
 * them. The view with viewId3 must be an EditText, since it is cast.
 */
package com.renterio.konfigurator;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

public class MultiStateVisibilityListener implements AdapterView.OnItemSelectedListener {
	private Activity activity;
	private int viewId1 = 0;
	private int viewId2 = 0;
	private int viewId3 = 0;
	private int viewId4 = 0;
	private int viewId5 = 0;
	private int viewId6 = 0;
	private int viewId7 = 0;
	private int viewId8 = 0;
	/**
	 * Only the first id of each row is used, so every row needs at least one element.
	 */
	private int[][] visibilityGroups = new int[0][];
	int primaryId, secondaryId;
	
	public MultiStateVisibilityListener(Activity activity, int viewId1, int viewId2, int viewId3,
			int viewId4, int viewId5, int viewId6, int primaryId, int secondaryId, int[][] visibilityGroups, int viewId7, int viewId8) {
		this.activity = activity;
		this.viewId1 = viewId1;
		this.viewId2 = viewId2;
		this.viewId3 = viewId3;
		this.viewId4 = viewId4;
		this.viewId5 = viewId5;
		this.viewId6 = viewId6;
		this.visibilityGroups = visibilityGroups;
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
		this.viewId7 = viewId7;
		this.viewId8 = viewId8;
	}
	
	/**
	 * Applies the given visibility to the first view of each group.
	 */
	private void setGroupVisibility(int visibility) {
		for (int i=0; i < visibilityGroups.length; ++i) {
			int[] group = visibilityGroups[i];
			View v = activity.findViewById(group[0]);
			v.setVisibility(visibility);
		}
	}
	
	public void setEnabled(boolean enabled) {

	}
	
	/**
	 * False until the first callback, which therefore skips setViewImage.
	 */
	boolean initialized = false;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		EditText textView = (EditText) activity.findViewById(viewId3);
		View layout4 = activity.findViewById(viewId4);
		View layout1 = activity.findViewById(viewId1);
		View layout2 = activity.findViewById(viewId2);
		View layout5 = activity.findViewById(viewId5);
		View layout6 = activity.findViewById(viewId6);
		View layout7 = activity.findViewById(viewId7);
		View layout8 = activity.findViewById(viewId8);
		if (id == 0 || id == 1) {
			layout1.setVisibility(View.GONE);
			layout5.setVisibility(View.GONE);
			layout6.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
			layout7.setVisibility(View.GONE);
			layout8.setVisibility(View.VISIBLE);
			setGroupVisibility(View.VISIBLE);
		} else {
			// Ids 2 and 3 show layouts 1, 4, 5 and 7; 4 shows 1, 4, 5 and 6; 5 shows only 2; 6
			// shows 1, 4, 6 and 7.
			if (id == 2 || id == 3) {
				layout1.setVisibility(View.VISIBLE);
				layout5.setVisibility(View.VISIBLE);
				layout6.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				layout7.setVisibility(View.VISIBLE);
			} else if (id == 4) {
				layout1.setVisibility(View.VISIBLE);
				layout5.setVisibility(View.VISIBLE);
				layout6.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				layout7.setVisibility(View.GONE);
			} else if (id == 5) {
				layout1.setVisibility(View.GONE);
				layout5.setVisibility(View.GONE);
				layout6.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				layout4.setVisibility(View.GONE);
				layout7.setVisibility(View.GONE);
			} else if (id == 6) {
				layout1.setVisibility(View.VISIBLE);
				layout5.setVisibility(View.GONE);
				layout6.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				layout7.setVisibility(View.VISIBLE);
			} else {
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				layout5.setVisibility(View.GONE);
				layout6.setVisibility(View.GONE);
				layout4.setVisibility(View.GONE);
				layout7.setVisibility(View.GONE);
			}
			setGroupVisibility(View.GONE);
			layout8.setVisibility(View.GONE);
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
