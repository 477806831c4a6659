/*
 * Backs the navigation drawer list with the static DrawerCats.cats list and shows each entry's
 * name and icon. The constructor fills that list and registers on the default EventBus, so a
 * MeineSuchenChangedEvent redraws the drawer on the main thread. destroy() must be called to
 * unregister.
 */
package com.galrario.android.fewoapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.DrawerCats;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.events.MeineSuchenChangedEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class DrawerAdapter extends BaseAdapter {

	ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	Context ctx;
	LayoutInflater myInflater;
	
	public DrawerAdapter(Context ctx) {
		
		this.ctx = ctx;
		myInflater = LayoutInflater.from(ctx);
		// The instance stays registered, and so reachable from the bus, until destroy() is called.
		EventBus.getDefault().register(this);
		// DrawerCats.cats is read by getCount, getItem and getView, so it is filled here before
		// the list asks for rows.
		DrawerCats.init(ctx);
	}
	
	public void destroy() {
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * The greenrobot EventBus calls methods named onEventMainThread on the UI thread, so
	 * notifyDataSetChanged is safe here.
	 */
	public void onEventMainThread(MeineSuchenChangedEvent e) {
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		Log.d("zzz", "getCount " + DrawerCats.cats.size());
		return DrawerCats.cats.size();
	}

	@Override
	public Object getItem(int position) {

		return DrawerCats.cats.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Rows have no stable ids, so the id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		Log.d("zzz", "getView");
		
		ViewHolder holder;

		// Inflated rows keep their child views in a ViewHolder tag, so reused rows skip the
		// findViewById lookups.
		if(convertView == null) { // If we can't reuse an item, we have to load it from xml
			
			convertView = myInflater.inflate(R.layout.drawer_list_item, null);
			
			holder = new ViewHolder();
		    
			holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
		
	        convertView.setTag(holder);
	       
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DrawerCats.DrawerCat cat = DrawerCats.cats.get(position);
		holder.tv1.setText(cat.name);
		holder.iv.setImageDrawable(cat.icon);
		
		return convertView;
	}
		
    static class ViewHolder {
		
		TextView tv1;
		ImageView iv;
		RelativeLayout root;
	}
}
