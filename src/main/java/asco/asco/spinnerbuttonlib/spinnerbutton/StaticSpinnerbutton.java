package asco.asco.spinnerbuttonlib.spinnerbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import asco.asco.spinnerbuttonlib.R;

/**
 * Diese Klasse ist Spinnerbutton ein UI-Element das als Wrapper
 * für einen Spinner dient
 */
public class StaticSpinnerbutton extends Spinner {

	private Context context;
	CustomAdapter adapter;
	/**
	 * Two independent listeners, both fired on every click.
	 */
	OnKlickListener onKlickListener;
	OnKlickListener secondOnKlickListener;

	public void setOnKlickListener(OnKlickListener listener) {
		this.onKlickListener = listener;

	}

	public void setSecondOnKlickListener(OnKlickListener listener) {
		this.secondOnKlickListener = listener;

	}

	/**
	 * Both texts start as empty strings until set.
	 */
	public StaticSpinnerbutton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		adapter = new CustomAdapter(context, R.layout.uielement_spinnerbutton,
				new String[1], "", "");
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		this.setAdapter(adapter);

	}

	/**
	 * The given texts are shown from the start and returned by getLeftText and getRightText until
	 * replaced.
	 */
	public StaticSpinnerbutton(Context context, AttributeSet attrs,
			String left, String right) {
		super(context, attrs);

		this.context = context;

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		adapter = new CustomAdapter(context, R.layout.uielement_spinnerbutton,
				new String[1], left, right);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		this.setAdapter(adapter);

	}

	/**
	 * This adapter inflates the view to be shown in the spinner combo.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {

		public CustomAdapter(Context context, int textViewResourceId,
				String[] objects, String left, String right) {
			super(context, textViewResourceId, objects);
			setLeftText(left);
			setRightText(right);

		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent, true);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent, false);
		}

		/**
		 * No convertView reuse: every call inflates a new view. Dropdown rows get the empty
		 * layout, so only the closed spinner shows the two texts.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent, boolean dropdown) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			if (dropdown) {
				v = inflater.inflate(R.layout.empty, parent, false);
			} else {
				v = inflater.inflate(R.layout.uielement_spinnerbutton, parent,
						false);

				TextView leftText = (TextView) v.findViewById(R.id.textView1);

				leftText.setText(getLeftText());

				TextView rightText = (TextView) v.findViewById(R.id.textView2);

				rightText.setText(getRightText());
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

		private String leftText;
		private String rightText;

	}

	/**
	 * Set both texts, left and right
	 * 
	 * @param left
	 * @param right
	 */
	public void setText(String left, String right) {
		// Goes through both setters, so the adapter is notified twice.
		setLeftText(left);
		setRightText(right);
	}

	/**
	 * Set left text
	 * 
	 * @param left
	 */
	public void setLeftText(String left) {
		adapter.setLeftText(left);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Set right text
	 * 
	 * @param right
	 */
	public void setRightText(String right) {
		adapter.setRightText(right);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the left text
	 */
	public String getLeftText() {
		// Returns the last text set, including the constructor's value.
		return adapter.getLeftText();
	}

	/**
	 * Returns the right text
	 */
	public String getRightText() {
		return adapter.getRightText();
	}

	/**
	 * Local performclick
	 */
	@Override
	public boolean performClick() {
		// super is not called, so the spinner's own dropdown never opens. onKlickListener runs
		// before secondOnKlickListener, and true is returned even when neither is set.
		if (onKlickListener != null) {
			onKlickListener.onKlick();
		}
		if (secondOnKlickListener != null) {
			secondOnKlickListener.onKlick();
		}

		return true;
	}

	/**
	 * Eventlistener for clicking
	 */
	public interface OnKlickListener {
		public void onKlick();
	}

}
