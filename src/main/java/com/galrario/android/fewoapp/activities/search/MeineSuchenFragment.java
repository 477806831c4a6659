package com.galrario.android.fewoapp.activities.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseFragment;
import com.galrario.android.fewoapp.adapters.MeineSuchenAdapter;
import com.galrario.android.fewoapp.classes.MeineSuchen;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.events.MeineSuchenChangedEvent;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.CountLoader;

import de.greenrobot.event.EventBus;

/**
 * Grid of saved searches. It refreshes stale result counts one search at a time through a loader.
 */
public class MeineSuchenFragment extends BaseFragment {
	
	GridView gv;
	MeineSuchenAdapter adapter;
	
	Context ctx;
	
	LoaderManager lm;

	CountCallback countCallback;
	/**
	 * The search the current loader counts. onCreateLoader and onLoadFinished both read it, so
	 * only one count request runs at a time.
	 */
	Search toResolve;
	
	
	/**
	 * EventBus Event: Searches changed
	 * @param e
	 */
	public void onEventMainThread(MeineSuchenChangedEvent e) {
		checkAdapter();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

        if (adapter != null){
            adapter.cancelPop();
            adapter.destroy();
        }
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.empty_gridview, null);
		layout = v;
		
		ctx = getActivity();
		countCallback = new CountCallback();
		// The activity's loader manager is used, not the fragment's.
		lm = getActivity().getSupportLoaderManager();

		gv = (GridView) v.findViewById(R.id.gridView1);
		adapter = new MeineSuchenAdapter(getActivity());
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Search search = (Search) adapter.getItem(position);
                Intent i = new Intent(getActivity(), ResultActivity.class);
                i.putExtra("fewo_key_search", search);
                startActivity(i);
			}
		});

		return v;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		checkAdapter();
		getCountsForSearches();
	}
	
	
	/**
	 * Shows the user an notification overlay if there are no saved searches
	 */
	private void checkAdapter() {
		if(adapter.getCount()==0){
			showNotification(R.drawable.ic_search_light, getString(R.string.meinesuchen_leer_short),
					getString(R.string.meinesuchen_leer_long));
		}else{
			unshow();
		}
	}
	

	/**
	 * Checks locally saved totalCounts: for the first search whose count is not fresh,
	 * a loader is initialized to refresh its total results count in the background.
	 * In any case, searches are still shown directly, with or without updated count
	 */
	private void getCountsForSearches(){		
		// Only the first stale search is loaded per round. onLoadFinished calls this again, which
		// chains the rounds through the list. Each round takes its id from Tools.giveId, because
		// initLoader returns an existing loader for an id it already holds.
		for(Search s : MeineSuchen.getSearches()){
			if(!s.isTotalCountIsFresh()){
				toResolve = s;
				lm.initLoader(Tools.giveId(), null, countCallback);
				break;
			}
		}
	}
	
	
	/**
	 * Outsourced Loader logic
	 */
	private class CountCallback implements LoaderManager.LoaderCallbacks<Integer>{

		@Override
		public void onLoadFinished(Loader<Integer> loader, Integer result) {
			// A result of -1 or below is not stored, the count shown stays as it was, and the
			// chain stops, since the same stale search would be asked for again.
			if(result > -1){
				// The count is stored keyed by the search's hashCode.
				MeineSuchen.setCountForSearch(toResolve.hashCode(), result);
				adapter.notifyDataSetChanged();
				getCountsForSearches();
			}
		}

		@Override
		public Loader<Integer> onCreateLoader(int id, Bundle args) {
			// The loader is built for whatever toResolve holds at creation, so toResolve must be
			// set before initLoader.
			return new CountLoader(ctx, toResolve);
		}

		@Override
		public void onLoaderReset(Loader<Integer> loader) {}
		
	}

}
