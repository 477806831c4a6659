/*
 * Pairs a view with the SeasonalPrice it shows, and switches that view's background between dark
 * gray and fully transparent; the view must be set before either highlight call.
 */
package com.galrario.android.fewoapp.model;

import android.graphics.Color;
import android.view.View;

public class SeasonInterval {
	
	private View view;
	private SeasonalPrice seasonPrice;
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	public SeasonalPrice getSeasonPrice() {
		return seasonPrice;
	}
	public void setSeasonPrice(SeasonalPrice seasonPrice) {
		this.seasonPrice = seasonPrice;
	}
	
	public void highlight(){
		view.setBackgroundColor(Color.parseColor("#555555"));
	}
	
	public void unHighlight(){
		view.setBackgroundColor(Color.parseColor("#00000000"));
	}

}
