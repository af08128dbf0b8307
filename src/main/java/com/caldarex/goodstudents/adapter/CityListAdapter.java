/*
 * Feeds an expandable list with cities as groups and their areas as children. groups and children
 * are parallel lists: children.get(n) holds the area maps for groups.get(n), and each area map
 * supplies a "name" to display. Views are recycled through convertView, and their text is reset on
 * every call.
 */
package com.caldarex.goodstudents.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.caldarex.goodstudents.R;

import java.util.List;
import java.util.Map;

/**
 * Cities as groups (titles "name_id", shown by name) with their areas as children.
 */
public class CityListAdapter extends BaseExpandableListAdapter {
	private final FragmentActivity activity;
	private final List<List<Map<String, String>>> children;
	private final List<String> groups;

	public CityListAdapter(FragmentActivity activity, List<List<Map<String, String>>> children,
			List<String> groups) {
		this.activity = activity;
		this.children = children;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		// A null group list reads as zero groups, so no child lookups are made.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions and are not kept stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.expandable_list_group_item, null);
		}
		String title = groups.get(groupPosition);
		// Text after the last underscore is dropped. "Haidian_12" shows "Haidian", "a_b_c" shows
		// "a_b", and a title with no underscore is shown whole.
		int cut = title.lastIndexOf('_');
		((TextView) convertView.findViewById(R.id.expandable_list_group_item_department))
				.setText(cut < 0 ? title : title.substring(0, cut));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.expandable_list_child_item, null);
		}
		((TextView) convertView.findViewById(R.id.expandable_list_child_item_name))
				.setText(children.get(groupPosition).get(childPosition).get("name"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
