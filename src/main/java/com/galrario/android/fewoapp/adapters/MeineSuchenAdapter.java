/*
 * Lists the saved searches held in MeineSuchen. Each row shows the search description, one line
 * per active filter, the hit count and a map icon or country flag. Tapping delete fades the row
 * out and then removes the search by its hash. At the same time an UndoPopup offers
 * MeineSuchen.undo(). The adapter redraws on MeineSuchenChangedEvent. destroy() unregisters it
 * from the EventBus, and cancelPop() dismisses the last popup.
 */
package com.galrario.android.fewoapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.FewoTools;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.MeineSuchen;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.events.MeineSuchenChangedEvent;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.uielements.UndoPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class MeineSuchenAdapter extends BaseAdapter {

	ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	Context ctx;
	LayoutInflater myInflater;
	
	/**
	 * Holds the most recent undo popup so cancelPop can dismiss it.
	 */
	UndoPopup pop;
	
	public MeineSuchenAdapter(Context ctx) {
		
		this.ctx = ctx;
		myInflater = LayoutInflater.from(ctx);
		EventBus.getDefault().register(this);
	}
	
	public void destroy() {
		
		EventBus.getDefault().unregister(this);
	}
	
	public void cancelPop() {
		
		if(pop != null)
			pop.dismiss();
	}
	
	public void onEventMainThread(MeineSuchenChangedEvent e) {
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return MeineSuchen.getSearches().size();
	}

	@Override
	public Object getItem(int position) {

		return MeineSuchen.getSearches().get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	private void addStandardTextViewToInfoLayout(ViewHolder holder, String text){
		
		// A new TextView is inflated for each filter line on every bind.
		TextView t = (TextView) myInflater.inflate(R.layout.standard_textview, null);
		t.setText(text);
		holder.info.addView(t);
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		final Search s = MeineSuchen.getSearches().get(position);
		
		ViewHolder holder;

		if(convertView == null) { // If we can't reuse an item, we have to load it from xml
			
			convertView = myInflater.inflate(R.layout.item_savedsearch, null);
			
			holder = new ViewHolder();
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.info = (ViewGroup) convertView.findViewById(R.id.info);
			holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.hits = (TextView) convertView.findViewById(R.id.hits);
	        
	        convertView.setTag(holder);
	       
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv1.setText(s.getSearchDescription());
		
		// Reused rows would otherwise keep the filter lines of the search they showed before.
		holder.info.removeAllViews();
			
		// Personen
		if(s.getMinPersons() > 0) {
			
			addStandardTextViewToInfoLayout(holder, "Personen " + s.getPersonText());
		}
			
		// Zeitraum
		if(s.getStartTime() != null || s.getEndTime() != null) {

			addStandardTextViewToInfoLayout(holder, "Reisezeit " + s.getAnreiseText());
		}
			
		// Schlafzimmer
		if(s.getMinBedrooms() > 0) {

			addStandardTextViewToInfoLayout(holder, "Schlafzimmer " + s.getBedroomText());
		}
			
		// Preis
		if(s.getMinPricePerNight() != 0 || s.getMaxPricePerNight() != 0){
			
			addStandardTextViewToInfoLayout(holder, "Preis / Nacht " + s.getPriceText());
		}

		// Typ
		if(s.getHousetype() > 0) {

			addStandardTextViewToInfoLayout(holder, "Typ: " + s.getHousetypeText());
		}

		// Merkmale
		if(s.getMerkmalIds().size() > 0) {
			
			String ends = s.getMerkmalIds().size() == 1 ? " Merkmal" : " Merkmale";
			addStandardTextViewToInfoLayout(holder, s.getMerkmalIds().size() + ends);
		}

		// keine Einschränkungen
		if(holder.info.getChildCount() == 0) {
			
			addStandardTextViewToInfoLayout(holder, "keine Einschränkungen");
		}
		
		// A total of -1 means the hit count is unknown.
		if(s.getTotalCount() == -1) {
		
			holder.hits.setText("? Treffer");
		} else {
			holder.hits.setText(s.getTotalCount() + " Treffer");
		}
			
		// No region shows no icon, a map search shows the map icon, and otherwise the country flag
		// is used, falling back to the feworld drawable.
		if(s.getRegion() == null)
			holder.flag.setImageDrawable(null);
		else {
			
			if(s.isFromMap())
				holder.flag.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_map_dark));
			else {
				Drawable flag = FewoTools.getFlagForCountry(s.getRegion().getCountryId(), ctx);
				if(flag == null)
					flag = ctx.getResources().getDrawable(R.drawable.feworld);
				
				holder.flag.setImageDrawable(flag);
			}
		}
	
		final View forAnim = convertView;
		
		// The search's hash is captured at bind time and passed to removeSearch when the fade
		// ends, rather than a row position.
		final int hash = s.hashCode();
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.d("PPP", "Click");

				Animation anim = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
				anim.setDuration(Settings.ITEM_DEL_FADE_TIME);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// Removal waits until the fade ends. The redraw then drops the row.
						MeineSuchen.removeSearch(hash);
						notifyDataSetChanged();
					}
				});
				forAnim.startAnimation(anim);
				
				// The popup appears at once while the fade is still running and replaces any
				// earlier popup in pop.
				pop = new UndoPopup(parent, "Suche gelöscht");
				pop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Undo restores the search in MeineSuchen, and the redraw shows it again.
						MeineSuchen.undo();
						notifyDataSetChanged();
					}
				});
				pop.show();
			}
		});
		
    	return convertView;
    }
    
    static class ViewHolder {
		
		ImageView flag;
		ImageView delete;
		TextView tv1;
		ViewGroup info;
		TextView hits;
	    TextView best;
	}
}
