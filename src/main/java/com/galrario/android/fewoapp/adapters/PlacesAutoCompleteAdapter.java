package com.galrario.android.fewoapp.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.network.RegionLoader;

import java.util.ArrayList;

/**
 * Place suggestions for the quick search: the filter looks the typed text up on its own thread;
 * the rows are the region names.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {

	Context ctx;
	private ArrayList<Region> places = new ArrayList<Region>();
	private boolean destroyed = false;

	public PlacesAutoCompleteAdapter(Context ctx, int layoutRes) {
		super(ctx, layoutRes);
		this.ctx = ctx;
	}

	/** No further suggestions are looked up or shown. */
	public void destroy() {
		destroyed = true;
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public String getItem(int position) {
		return places.get(position).getName();
	}

	public Region getPlace(int position) {
		return places.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (constraint != null && !destroyed) {
					ArrayList<Region> found = new RegionLoader(ctx, null, false, constraint.toString(), -1).loadInBackground();
					if (found != null) {
						results.values = found;
						results.count = found.size(); // the drop-down opens only for a count above 0
					}
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.values != null && !destroyed) {
					places = (ArrayList<Region>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
