/*
 * Lists share targets, one row per resolved app with its label and icon, inflating the given row
 * layout.
 */
package com.galrario.android.fewoapp.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;

/**
 * Apps to share with: one row per ResolveInfo with the app's label and icon.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	int layoutRes;

	public ShareIntentListAdapter(Context ctx, int layoutRes, Object[] items) {
		super(ctx, layoutRes, items);
		this.layoutRes = layoutRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);

		// The items array must hold ResolveInfo objects, or this cast throws ClassCastException.
		ResolveInfo info = (ResolveInfo) getItem(position);
		// Label and icon are loaded through the PackageManager on each bind, including for
		// recycled rows.
		PackageManager pm = getContext().getPackageManager();
		((TextView) convertView.findViewById(R.id.textView1)).setText(info.loadLabel(pm));
		((ImageView) convertView.findViewById(R.id.iv)).setImageDrawable(info.loadIcon(pm));
		return convertView;
	}
}
