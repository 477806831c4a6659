/*
 * Shows the same Merkmale list inside an activity and returns the selection as that activity's
 * result. The model is built once in onCreate from the "fewo_key_merkmale" argument ids, so
 * toggled state outlives view re-creation. Each onCreateView wraps that model in a new adapter.
 * The OK button sets RESULT_OK with the selected ids and finishes the activity. The options menu
 * either finishes the activity without a result or clears every selection through the adapter.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseDialogFragment;
import com.galrario.android.fewoapp.adapters.MerkmaleAdapter;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.model.Merkmale;

import java.util.ArrayList;

public class MerkmaleFragment extends BaseDialogFragment {

	MerkmaleAdapter adapter;
	ExpandableListView elv;
	Button ok;
	/**
	 * Must be set before onCreateView, where it is passed to the adapter; otherwise the adapter
	 * receives -1.
	 */
	int ideeId = -1;
	Merkmale merkmale;

	public static MerkmaleFragment newInstance() {
		return new MerkmaleFragment();
	}

	public void setIdeeId(int id) {
		ideeId = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("MMM", "onCreate " + getClass().toString());

		// Arguments must be present with this key; the list is built only from these ids.
		ArrayList<Integer> merkmalIds = getArguments().getIntegerArrayList("fewo_key_merkmale");

		merkmale = new Merkmale();
		merkmale.setMerkmaleFromIds(merkmalIds);

	}

	private void quit() {
		Intent data = new Intent();
		data.putIntegerArrayListExtra("fewo_key_merkmale", adapter.getMerkmale().getMerkmalIds());
		// setResult has to come before finish so the caller receives the ids.
		getActivity().setResult(Activity.RESULT_OK, data);

		getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_merkmale, null);

		ok = (Button) v.findViewById(R.id.ok);
		// The layout is shared with MerkmaleDialog, which uses AlertDialog buttons instead; here
		// the layout's own OK button is made visible explicitly.
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
		});

		elv = (ExpandableListView) v.findViewById(R.id.listView);

		// Each view gets a new adapter for its own activity; toggled features are kept in merkmale,
		// which the fragment holds.
		Log.d("PPP", "In MMF, ideeid: " + ideeId);
		adapter = new MerkmaleAdapter(getActivity(), merkmale, elv, ideeId);
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				adapter.switchMerkmal(groupPosition, childPosition);
				return false;
			}
		});

		elv.setAdapter(adapter);

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing without setResult gives the caller RESULT_CANCELED, so any toggles made
			// are dropped.
			getActivity().finish();

			break;
		case R.id.action_removefilters:
			// Clears all selections in the shared model but keeps the screen open; OK must still
			// be pressed to return the cleared list.
			adapter.deselectAll();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_merkmale, menu);
	}
}
