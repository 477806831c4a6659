/*
 * Shows the Merkmale model as an expandable list: categories from getKats as groups, each
 * category's getEinzelMerkmale as checkable rows, with the check state read from each Merkmal.
 * switchMerkmal and deselectAll change the model and then redraw, and getMerkmale hands the edited
 * model back to the caller.
 */
package com.galrario.android.fewoapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galrario.android.fewoapp.model.Merkmal;
import com.galrario.android.fewoapp.model.MerkmalKat;
import com.galrario.android.fewoapp.model.Merkmale;

/**
 * Feature categories as groups, their features as checkable children. The feature of a holiday
 * idea (ideeId) stays selected.
 */
public class MerkmaleAdapter extends BaseExpandableListAdapter {

	Merkmale merkmale;
	int ideeId;
	LayoutInflater myInflater;

	public MerkmaleAdapter(Context ctx, Merkmale merkmale, ExpandableListView elv, int ideeId) {
		this.merkmale = merkmale;
		this.ideeId = ideeId;
		myInflater = LayoutInflater.from(ctx);
	}

	public Merkmale getMerkmale() {
		return merkmale;
	}

	public void switchMerkmal(int group, int child) {
		Merkmal m = getChild(group, child);
		// The feature whose id equals ideeId can never be toggled here, so the idea's own feature
		// keeps its state.
		if (m.getId() != ideeId) {
			m.setSelected(!m.isSelected());
			notifyDataSetChanged();
		}
	}

	public void deselectAll() {
		// ideeId is passed so the model can leave that feature selected.
		merkmale.deselectAll(ideeId);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return merkmale.getKats().size();
	}

	@Override
	public int getChildrenCount(int group) {
		return getGroup(group).getEinzelMerkmale().size();
	}

	@Override
	public MerkmalKat getGroup(int group) {
		return merkmale.getKats().get(group);
	}

	@Override
	public Merkmal getChild(int group, int child) {
		return getGroup(group).getEinzelMerkmale().get(child);
	}

	@Override
	public long getGroupId(int group) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return group;
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled views come from this same inflation, so the cast to TextView holds.
		TextView tv = (TextView) (convertView != null ? convertView
				: myInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		tv.setText(getGroup(group).getName());
		return tv;
	}

	@Override
	public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
		CheckedTextView ctv = (CheckedTextView) (convertView != null ? convertView
				: myInflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
		Merkmal m = getChild(group, child);
		ctv.setText(m.getName());
		// Set on every bind, since a recycled row still carries the previous child's check state.
		ctv.setChecked(m.isSelected());
		return ctv;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}
}
