/*
 * Spinner used as a button that shows a left text, a right text and a flag, and on tap runs up to
 * two listeners instead of opening its dropdown. The display lives in an inner adapter holding a
 * single empty item. getView builds the button face from the adapter's texts and the outer view's
 * flag, and each setter calls notifyDataSetChanged so the spinner redraws it. setRegion fills the
 * right text and the flag from a region in one step.
 */
package com.galrario.android.fewoapp.uielements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.classes.FewoTools;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.model.Region;

public class RegionButton extends Spinner {

	private Context context;
	private Region region;
	private Drawable flag;
	CustomAdapter adapter;
	OnKlickListener onKlickListener;
	OnKlickListener secondOnKlickListener;
	
	public void setOnKlickListener(OnKlickListener listener) {
		this.onKlickListener = listener;
	}
	
	public void setSecondOnKlickListener(OnKlickListener listener) {
		this.secondOnKlickListener = listener;
	}
	
	public RegionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The one-element array gives the spinner exactly one row to render; its null content is
		// never shown because getCustomView draws the texts instead.
		adapter = new CustomAdapter(context, R.layout.uielement_spinnerbutton, new String[1], "", "", this.flag);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.setAdapter(adapter);
	}
	
	public RegionButton(Context context, AttributeSet attrs, String leftText, String rightText) {
		super(context, attrs);
		this.context = context;
		adapter = new CustomAdapter(context, R.layout.uielement_regionbutton, new String[1], leftText, rightText, this.flag);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.setAdapter(adapter);
	}
	
	public void setText(String leftText, String rightText) {
		setLeftText(leftText);
		setRightText(rightText);
	}

	public void setLeftText(String text) {
		adapter.setLeftText(text);
		adapter.notifyDataSetChanged();
	}

	public void setRightText(String text) {
		adapter.setRightText(text);
		adapter.notifyDataSetChanged();
	}

	public String getLeftText() {
		return adapter.getLeftText();
	}

	public String getRightText() {
		return adapter.getRightText();
	}

	@Override
	public boolean performClick() {
		if (onKlickListener != null) onKlickListener.onKlick();
		if (secondOnKlickListener != null) secondOnKlickListener.onKlick();
		return true;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
		// Clearing the region removes the flag but leaves the previous right text in place.
		if (region == null) {
			flag = null;
		}
		else {
			setRightText(region.getName());
			flag = FewoTools.getFlagForCountry(region.getRegionId().toLowerCase(), this.context);
		}
		adapter.notifyDataSetChanged();
	}
	
	public Drawable getFlag() {
		return flag;
	}

	public void setFlag(Drawable flag) {
		this.flag = flag;
		adapter.notifyDataSetChanged();
	}

	/**
	 * don't show the selected item in dropdown list
	 */
	public class CustomAdapter extends ArrayAdapter<String> {
		private String leftText;
		private String rightText;

		/**
		 * The adapter draws with RegionButton's own flag field, read at draw time through the
		 * inner-class reference. That is why setFlag and setRegion take effect on the next
		 * notifyDataSetChanged.
		 */
		public CustomAdapter(Context context, int textViewResourceId, String[] objects, String leftText, String rightText, Drawable flag) {
			super(context, textViewResourceId, objects);
			setLeftText(leftText);
			setRightText(rightText);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent, true);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent, false);
		}

		/**
		 * Always inflates uielement_regionbutton for the button face, whatever layout id the
		 * constructor received. Dropdown rows get the empty layout, so no item shows in the list.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent, boolean empty) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v;
			if (empty) {
				v = inflater.inflate(R.layout.empty, parent, false);		
			}
			else {
				v = inflater.inflate(R.layout.uielement_regionbutton, parent, false);
				TextView left = (TextView) v.findViewById(R.id.textView1);
				left.setText(getLeftText());
				TextView right = (TextView) v.findViewById(R.id.textView2);
				right.setText(getRightText());
				ImageView iv = (ImageView) v.findViewById(R.id.flag);
				// This branch only logs; a null flag still reaches setImageDrawable, which clears
				// the image.
				if (flag == null) {
					Log.d("ABC","Flag is null");
				}
				else {
					Log.d("ABC","In adapter flag: "+flag.toString());
				}
				iv.setImageDrawable(flag);
			}
			return v;
		}

		public String getLeftText() {
			return leftText;
		}

		public void setLeftText(String leftText) {
			this.leftText = leftText;
		}

		public String getRightText() {
			return rightText;
		}

		public void setRightText(String rightText) {
			this.rightText = rightText;
		}
	}

	public interface OnKlickListener {
		void onKlick();
	}
}
