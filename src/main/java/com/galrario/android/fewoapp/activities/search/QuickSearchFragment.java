/*
 * Runs the single-field quick search. The user types a place or an online id, with suggestions
 * from PlacesAutoCompleteAdapter. startSearch picks one of three paths. A region whose name still
 * matches the text opens ResultActivity. Text that Tools.isOnlineId accepts loads that expose. Any
 * other text is resolved to regions through RegionLoader, and a single or chosen match feeds back
 * into startSearch. loading and notloading lock and unlock the input around each request, and a
 * DrawerOpenEvent from EventBus hides the keyboard.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseFragment;
import com.galrario.android.fewoapp.activities.expose.ExposeActivity;
import com.galrario.android.fewoapp.adapters.PlacesAutoCompleteAdapter;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.MeineSuchen;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.DrawerOpenEvent;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.ExposeLoader;
import com.galrario.android.fewoapp.network.RegionLoader;
import com.galrario.android.fewoapp.uielements.MyAutoCompleteTextView;
import com.google.common.collect.Iterables;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class QuickSearchFragment extends BaseFragment {

	/**
	 * Builds an ExposeLoader for the onlineId field. A null result means a network failure, HTTP
	 * 404 means no expose for that id, and anything else is passed to ExposeActivity as the
	 * "quickExpose" extra.
	 */
	private class ExposeCallback implements LoaderManager.LoaderCallbacks<Expose> {

		@Override
		public void onLoadFinished(Loader<Expose> loader, Expose result) {

			// Runs before the branch so the input is unlocked whatever the outcome.
			notloading();

			if (result == null) {

				showAlert("Fehler", getString(R.string.kein_netzwerk));

			} else if (result.getHttpStatus() == 404) {

				showAlert("Kein Expose", "Kein Expose gefunden für Online-Id " + result.getOnlineIdFromSearch());

				Tracker.exposeViewInvalid();

			} else {

				Intent intent = new Intent(getActivity(), ExposeActivity.class);

				intent.putExtra("quickExpose", result);

				startActivity(intent);
			}

		}

		@Override
		public Loader<Expose> onCreateLoader(int id, Bundle args) {
			// Reads onlineId when the loader is created; startSearch assigns it just before
			// initLoader.
			return new ExposeLoader(getActivity(), onlineId);
		}

		@Override
		public void onLoaderReset(Loader<Expose> loader) {

		}

	}

	/**
	 * Turns the typed text into regions. Null means a network error and an empty list means no
	 * place was found. One match starts the search at once, and several open a chooser.
	 */
	private class RegionCallback implements LoaderManager.LoaderCallbacks<ArrayList<Region>> {

		@Override
		public void onLoadFinished(Loader<ArrayList<Region>> loader, ArrayList<Region> regionList) {

			notloading();

			if (regionList == null) {

				showAlert("Fehler", getString(R.string.kein_netzwerk));

			} else if (regionList.isEmpty()) {

				showAlert("Fehler", "Ort nicht gefunden");

			} else if (regionList.size() == 1) {

				// Setting both the text and regionForSearch to the same region makes the name
				// check in startSearch pass, so it goes straight to ResultActivity instead of
				// looking the region up again.
				autoCompView.setText(regionList.get(0).getName());
				regionForSearch = regionList.get(0);
				hideKeyboard();
				autoCompView.clearFocus();
				startSearch();

			} else {

				showChooseRegionAlert(regionList);

			}

		}

		@Override
		public Loader<ArrayList<Region>> onCreateLoader(int id, Bundle args) {
			// The query is whatever text the field holds when the loader is created.
			return new RegionLoader(getActivity(), null, false, autoCompView.getText().toString(), -1);
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<Region>> loader) {

		}

	}

	Activity act;
	MyAutoCompleteTextView autoCompView;
	ImageView deleteButton;
	PlacesAutoCompleteAdapter placesAdapter;
	ImageButton searchButton;
	RegionCallback regionCallback;
	ExposeCallback exposeCallback;
	LoaderManager lm;
	/**
	 * Holds -1 until the first request. Each later request destroys the previous loader before
	 * starting one under a new id from Tools.giveId.
	 */
	private int lastLoaderId = -1;
	boolean loading = false;
	ProgressBar pb;
	Region regionForSearch;
	String onlineId;

	public void onEventMainThread(DrawerOpenEvent e) {
		hideKeyboard();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	
	/**
	 * Dims the field to 40% opacity and removes focusability, so the text cannot be edited while a
	 * request is running.
	 */
	private void loading() {
		pb.setVisibility(View.VISIBLE);
		ViewHelper.setAlpha(autoCompView, 0.4f);
		autoCompView.clearFocus();
		autoCompView.setFocusable(false);
		autoCompView.setFocusableInTouchMode(false);
	}

	private void notloading() {
		pb.setVisibility(View.INVISIBLE);
		ViewHelper.setAlpha(autoCompView, 1f);
		autoCompView.setFocusable(true);
		autoCompView.setFocusableInTouchMode(true);
	}

	private void startSearch() {

		// Empty or whitespace-only input is cleared and shaken. No loader, tracking or keyboard
		// hiding happens in that case.
		if (autoCompView.getText().toString().trim().equals("")) {

			autoCompView.setText("");
			autoCompView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));

		} else {

			// regionForSearch stays set after the user edits the text, so the exact name match
			// guards against using an outdated region. Example: pick "Berlin", then change the
			// text to "Bern"; the names differ and the region lookup path runs instead.
			if (regionForSearch != null && autoCompView.getText().toString().equals(regionForSearch.getName())) {

				Search search = new Search();
				search.setRegion(regionForSearch);

				Log.d("MMM", "Region set: " + regionForSearch.toString());

				Intent i = new Intent(getActivity(), ResultActivity.class);
				i.putExtra("fewo_key_search", search);
				startActivity(i);

			} else if (Tools.isOnlineId(autoCompView.getText().toString())) {

				// isOnlineId was checked on the raw text, but the id stored for the loader is
				// trimmed and upper-cased.
				onlineId = autoCompView.getText().toString().trim().toUpperCase();

				lm.destroyLoader(lastLoaderId);
				lastLoaderId = Tools.giveId();
				lm.initLoader(lastLoaderId, null, exposeCallback);

				loading();

			} else {

				lm.destroyLoader(lastLoaderId);
				lastLoaderId = Tools.giveId();
				lm.initLoader(lastLoaderId, null, regionCallback);

				loading();
			}
			
			// Reached by all three non-empty paths, including the two that only start a loader.
			Tracker.editText(autoCompView.getText().toString());
			hideKeyboard();
		}
	}

	private void delete() {
		autoCompView.setText("");
		autoCompView.requestFocus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The adapter is released with the view; onCreateView creates a new one each time.
		if (placesAdapter != null)
			placesAdapter.destroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_quicksearch, null);

		exposeCallback = new ExposeCallback();
		regionCallback = new RegionCallback();

		TextView wosuchen = (TextView) v.findViewById(R.id.wosuchen);
		wosuchen.setText(Html.fromHtml("<b>Wo</b> soll es hingehen?"));

		searchButton = (ImageButton) v.findViewById(R.id.imgbtn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		autoCompView = (MyAutoCompleteTextView) v.findViewById(R.id.ortedit);
		autoCompView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		deleteButton = (ImageView) v.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});

		placesAdapter = new PlacesAutoCompleteAdapter(getActivity(), R.layout.item_autocomplete);
		autoCompView.setAdapter(placesAdapter);
		autoCompView.setThreshold(0);
		autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a suggestion only records the region; the search starts from the button
				// or the editor action.
				regionForSearch = placesAdapter.getPlace(position);
				hideKeyboard();
			}
		});

		autoCompView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				startSearch();
				// Returning false leaves the editor action unconsumed, so default handling still
				// follows the search.
				return false;
			}
		});

		pb = (ProgressBar) v.findViewById(R.id.progressBar1);

		// Only on a fresh start is the field prefilled from the first region in
		// MeineSuchen.getSearchedRegions(). After a restore, regionForSearch is not set here, so
		// the restored text goes through the lookup path.
		if (savedInstanceState == null && MeineSuchen.getSearchedRegions().size() > 0) {

			Region r = Iterables.get(MeineSuchen.getSearchedRegions().values(), 0);
			regionForSearch = r;
			autoCompView.setText(r.getName());

		}

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Uses the host activity's loader manager and fetches it on attach, so lm is ready before
		// any search can run.
		lm = getActivity().getSupportLoaderManager();
	}

	/**
	 * Names are added in the same order as regions, so list position pos maps to regions.get(pos).
	 * Picking a name fills both the field and regionForSearch, then calls startSearch, which
	 * passes the name check and opens the results.
	 */
	private void showChooseRegionAlert(final ArrayList<Region> regions) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Meinten Sie:");
		builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The dialog is created before the list is wired so the item listener can dismiss it.
		final AlertDialog dialog = builder.create();

		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_choosesomething, null);

		ListView lv = (ListView) v.findViewById(R.id.listView1);

		ArrayList<String> names = new ArrayList<String>();

		for (Region reg : regions) {
			names.add(reg.getName());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				dialog.dismiss();
				autoCompView.setText(regions.get(pos).getName());
				regionForSearch = regions.get(pos);
				hideKeyboard();
				autoCompView.clearFocus();
				startSearch();
			}

		});

		dialog.setView(v);

		dialog.show();

	}
	
	public void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager)getActivity(). getSystemService(Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(autoCompView.getWindowToken(), 0);
	}
	

}
