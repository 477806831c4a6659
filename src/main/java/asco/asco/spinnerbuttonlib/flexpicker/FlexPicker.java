/*
 * Shows a list of strings in a number picker: the maximum becomes the list's last index and the
 * strings its labels, so the chosen integer maps back to a string by index.
 */
package asco.asco.spinnerbuttonlib.flexpicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class FlexPicker extends NumberPicker {

	private ArrayList<String> values;

	public FlexPicker(Context context) {
		super(context);
	}
	
	public FlexPicker(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}
	
	public FlexPicker(Context context, ArrayList<String> values) {
		super(context);
		this.values = values;
		setMaxValue(values.size() - 1);
		String[] valuesArray = values.toArray(new String[values.size()]);
		setDisplayedValues(valuesArray);
	}

	/**
	 * Values is only set by the list constructor or setCustomValues, so one of them must run
	 * before this.
	 */
	public String getCustomValue(){
		return this.values.get(this.getValue());
	}
	
	public void setCustomValues(ArrayList<String> values){
		this.values = values;
		setMaxValue(values.size() - 1);
		String[] valuesArray = values.toArray(new String[values.size()]);
		setDisplayedValues(valuesArray);
	}

}
