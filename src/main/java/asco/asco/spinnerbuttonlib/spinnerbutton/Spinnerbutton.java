package asco.asco.spinnerbuttonlib.spinnerbutton;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import asco.asco.spinnerbuttonlib.R;
import asco.asco.spinnerbuttonlib.flexpicker.FlexPicker;

import java.util.ArrayList;

/**
 * Diese Klasse ist Spinnerbutton ein UI-Element das als Wrapper
 * für einen Spinner dient
 */
public class Spinnerbutton extends Spinner {

	private Context context;
	private int leftSelectedPos = 0;
	private int rightSelectedPos = 0;
	private FlexPicker leftPicker;
	private FlexPicker rightPicker;
	/**
	 * Holds one placeholder item, so the spinner has exactly one row; the row's texts come from
	 * the adapter's left and right text, not from the array.
	 */
	CustomAdapter adapter;
	private ArrayList<String> leftValues;
	private ArrayList<String> rightValues;
	private OnSomethingSelectedListener onsthselectedlistener;

	/**
	 * leftValues and rightValues stay null here; set them before performClick or the
	 * selected-value getters use them.
	 */
	public Spinnerbutton(Context context, AttributeSet attrs) {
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

	public Spinnerbutton(Context context, AttributeSet attrs,
			ArrayList<String> leftValues, ArrayList<String> rightValues) {
		super(context, attrs);
		this.context = context;
		this.leftValues = leftValues;
		this.rightValues = rightValues;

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
			// Inflate the layout for the menu dropdown list
			return getCustomView(position, convertView, parent, true);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflate the layout for the main spinner text view *after* it is
			// selected
			return getCustomView(position, convertView, parent, false);
		}

		/**
		 * No convertView reuse: every call inflates a new view. Dropdown rows use the empty
		 * layout, while the closed spinner shows the two texts.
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
	 * Setzt beide Texte
	 * 
	 * @param left
	 * @param right
	 */
	public void setText(String left, String right) {
		// Both texts are set before one notify, so the row is redrawn once.
		adapter.setLeftText(left);
		adapter.setRightText(right);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Wird verwendet um den Text zu setzen
	 * @param left
	 */
	public void setLeftText(String left) {
		Log.d("SPIN", "Setting left text:_ " + left);
		adapter.setLeftText(left);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Wird verwendet um Text zu setzen
	 * 
	 * @param right
	 */
	public void setRightText(String right) {
		Log.d("SPIN", "Setting right text:_ " + right);
		adapter.setRightText(right);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Standard Klick-Ereignis
	 */
	@Override
	public boolean performClick() {
		// Shows a two-picker dialog in place of the spinner's own dropdown and reports the click
		// as handled.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.dialog_doublepicker,
				(ViewGroup) findViewById(R.id.pickerroot));
		builder.setView(view);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						leftSelectedPos = leftPicker.getValue();
						rightSelectedPos = rightPicker.getValue();
						// Swaps so the smaller position comes first, e.g. 3 and 1 become 1 and 3.
						// Because left > right, the inner check only excludes right == 0, so left
						// above 0 with right at 0 is kept unswapped: position 0 is "egal" in the
						// app's value lists, an open upper end ("ab" left).
						if (leftSelectedPos > rightSelectedPos) {
							if (leftSelectedPos != 0 && rightSelectedPos != 0) {
								int temp = rightSelectedPos;
								rightSelectedPos = leftSelectedPos;
								leftSelectedPos = temp;
							}
						}

						// Only the right text is replaced, with "left bis right", e.g. values
						// "1","2","3" at positions 0 and 2 give "1 bis 3".
						setRightText(leftValues.get(leftSelectedPos) + " bis "
								+ rightValues.get(rightSelectedPos));
						adapter.notifyDataSetChanged();
						// The listener runs only after the positions and text are updated.
						if (onsthselectedlistener != null) {
							onsthselectedlistener.onSomethingSelected();
						}
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.create();

		// dialog_doublepicker must contain FlexPicker views with ids min and max, or the cast
		// fails.
		leftPicker = (FlexPicker) view.findViewById(R.id.min);
		rightPicker = (FlexPicker) view.findViewById(R.id.max);
		// Values go in before setValue so the range already covers the restored positions.
		leftPicker.setCustomValues(leftValues);
		rightPicker.setCustomValues(rightValues);
		// Keeps the pickers' inner input text from taking focus, so values change by scrolling,
		// not typing.
		leftPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		rightPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Position 0 is not set explicitly and is left to the picker's initial value.
		if (leftSelectedPos != 0) {
			leftPicker.setValue(leftSelectedPos);
		}
		if (rightSelectedPos != 0) {
			rightPicker.setValue(rightSelectedPos);
		}

		alertDialog.show();

		return true;
	}

	public ArrayList<String> getRightValues() {
		return rightValues;
	}

	/**
	 * Setter mit Zugriff von aussen
	 * @param rightValues
	 */
	public void setRightValues(ArrayList<String> rightValues) {
		this.rightValues = rightValues;
	}

	/**
	 * Setter mit Zugriff von aussen
	 * @param bothValues
	 */
	public void setBothValues(ArrayList<String> bothValues) {
		// Both sides share the same list instance, so changes to it show on both pickers.
		this.leftValues = bothValues;
		this.rightValues = bothValues;
	}

	/**
	 * Getter mit Zugriff von aussen
	 */
	public ArrayList<String> getLeftValues() {
		return leftValues;
	}

	/**
	 * Setter mit Zugriff von aussen
	 * @param leftValues
	 */
	public void setLeftValues(ArrayList<String> leftValues) {
		this.leftValues = leftValues;
	}

	/**
	 * Getter mit Zugriff von aussen
	 */
	public String getLeftSelectedValue() {
		// The saved position is not rechecked; it must still be inside the current list.
		return leftValues.get(leftSelectedPos);
	}

	/**
	 * Unbenutzt
	 */
	public void setLeftSelectedValue() {
	}

	/**
	 * Getter mit Zugriff von aussen
	 */
	public String getRightSelectedValue() {
		return rightValues.get(rightSelectedPos);
	}

	/**
	 * Getter mit Zugriff aus nachnutzendem Code
	 */
	public int getLeftSelectedPos() {
		return leftSelectedPos;
	}

	/**
	 * Getter mit Zugriff aus nachnutzendem Code
	 */
	public int getRightSelectedPos() {
		return rightSelectedPos;
	}

	/**
	 * Setter mit Zugriff aus nachnutzendem Code
	 * @param leftSelectedPos
	 */
	public void setLeftSelectedPos(int leftSelectedPos) {
		// The position is stored unchecked and the text is rebuilt from both current positions;
		// the listener is not called.
		this.leftSelectedPos = leftSelectedPos;
		setRightText(leftValues.get(leftSelectedPos) + " bis "
				+ rightValues.get(rightSelectedPos));
	}

	/**
	 * Setter mit Zugriff aus nachnutzendem Code
	 * @param rightSelectedPos
	 */
	public void setRightSelectedPos(int rightSelectedPos) {
		this.rightSelectedPos = rightSelectedPos;
		setRightText(leftValues.get(leftSelectedPos) + " bis "
				+ rightValues.get(rightSelectedPos));
	}

	/**
	 * Hilfsinterface
	 *
	 */
	public interface OnSomethingSelectedListener {
		public void onSomethingSelected();
	}

	/**
	 * Setter mit Zugriff von aussen
	 * @param listener
	 */
	public void setOnSomethingSelectedListener(
			OnSomethingSelectedListener listener) {
		// Only one listener is kept; null turns notification off. It fires only from the dialog's
		// OK button.
		onsthselectedlistener = listener;
	}
}
