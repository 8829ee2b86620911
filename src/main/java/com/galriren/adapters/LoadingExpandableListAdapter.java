package com.galriren.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.galriren.erp.R;

/**
 * Stands in an ExpandableListView while its groups load: one group row with the progress
 * indicator (item_progress) and no children. The screen swaps in its real adapter when the data
 * arrives.
 */
public class LoadingExpandableListAdapter extends BaseExpandableListAdapter {

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// No group ever has children, so getChild and getChildView are never reached with a real
		// position.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions. They stay stable because the single group never moves.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses the recycled progress view, since there is only one layout here.
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Not reached, because getChildrenCount is always 0.
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
