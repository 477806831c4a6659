/*
 * Adapts a region list for a spinner, optionally with an extra first row for no restriction, and
 * shows a country flag next to each name when the list holds countries.
 */
package com.galrario.android.fewoapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.FewoTools;
import com.galrario.android.fewoapp.model.Region;

import java.util.List;

/**
 * Regions to choose from (flags for countries). With withNoRestriction the first row is
 * "keine Einschränkung", whose item is null.
 */
public class RegionSpinnerAdapter extends BaseAdapter {

	Context ctx;
	List<Region> regions;
	boolean isCountryList;
	boolean withNoRestriction;

	public RegionSpinnerAdapter(Context ctx, List<Region> regions, boolean isCountryList, boolean withNoRestriction) {
		this.ctx = ctx;
		this.regions = regions;
		this.isCountryList = isCountryList;
		this.withNoRestriction = withNoRestriction;
	}

	@Override
	public int getCount() {
		// Example: 3 regions with withNoRestriction give 4 rows, and position 2 maps to
		// regions.get(1) in getItem.
		return withNoRestriction ? regions.size() + 1 : regions.size();
	}

	@Override
	public Object getItem(int position) {
		if (withNoRestriction)
			return position == 0 ? null : regions.get(position - 1);
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_region, parent, false);

		// null only for the no-restriction row, which takes its text from keine_einschraenkung.
		Region r = (Region) getItem(position);
		((TextView) convertView.findViewById(R.id.textView1)).setText(r == null ? ctx.getString(R.string.keine_einschraenkung) : r.getName());
		ImageView flag = (ImageView) convertView.findViewById(R.id.flag);
		flag.setVisibility(isCountryList ? View.VISIBLE : View.GONE);
		// The no-restriction row gets no flag; FewoTools.getFlagForCountry also yields null when
		// no drawable flag_<code> exists, which clears the image of a recycled row.
		flag.setImageDrawable(isCountryList && r != null ? FewoTools.getFlagForCountry(r.getRegionId(), ctx) : null);
		return convertView;
	}
}
