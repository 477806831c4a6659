/*
 * Shows the Merkmale list as a dialog and returns the picked ids to the fragment that opened it.
 * onCreateDialog rebuilds a Merkmale model from the id list passed in the arguments under
 * "fewo_key_merkmale", and wraps it in a MerkmaleAdapter that toggles entries on child clicks. OK
 * calls quit, which sends the adapter's current ids back through the target fragment's
 * onActivityResult. Cancel only dismisses the dialog, so no result is sent.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseDialogFragment;
import com.galrario.android.fewoapp.adapters.MerkmaleAdapter;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.model.Merkmale;

import java.util.ArrayList;

public class MerkmaleDialog extends BaseDialogFragment {

	MerkmaleAdapter adapter;
	ExpandableListView elv;
	/**
	 * Stays -1 unless setIdeeId is called before onCreateDialog, because the value is read only
	 * when the adapter is built.
	 */
	int ideeId = -1;

	public static MerkmaleDialog newInstance() {
		return new MerkmaleDialog();
	}

	public int getIdeeId() {
		return ideeId;
	}

	public void setIdeeId(int ideeId) {
		this.ideeId = ideeId;
	}

	private void quit() {
		Intent data = new Intent();

		data.putIntegerArrayListExtra("fewo_key_merkmale", adapter.getMerkmale().getMerkmalIds());
		// The target fragment receives request code 2 with RESULT_OK. A target fragment must have
		// been set before OK is pressed.
		getTargetFragment().onActivityResult(2, Activity.RESULT_OK, data);
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Log.d("FGH", "Oncreate dia, idee id: " + ideeId);

		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_merkmale, null);

		// Arguments must be present and carry this key; the dialog has no other source for the
		// preselected ids.
		ArrayList<Integer> merkmalIds = getArguments().getIntegerArrayList("fewo_key_merkmale");

		Merkmale merkmale = new Merkmale();
		merkmale.setMerkmaleFromIds(merkmalIds);

		elv = (ExpandableListView) v.findViewById(R.id.listView);

		// A freshly inflated list has no adapter yet, so this branch runs on every dialog
		// creation.
		if (elv.getAdapter() == null) {
			adapter = new MerkmaleAdapter(getActivity(), merkmale, elv, ideeId);
			elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					adapter.switchMerkmal(groupPosition, childPosition);
					// Returning false leaves the click unconsumed, so the list's default
					// child-click handling still runs after the toggle.
					return false;
				}
			});

			elv.setAdapter(adapter);

		}

		return new AlertDialog.Builder(getActivity()).setView(v).setTitle("Merkmale auswählen")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						quit();
					}
				}).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismiss();
					}
				}).create();
	}

}
