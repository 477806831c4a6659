/*
 * Shows the results of a search in a grid fed by an ItemAdapter, and routes taps, menu actions and
 * event-bus messages that change the search or react to it. setSearch is the central step: it
 * replaces the adapter with one bound to the new search, shows a loading state, and refreshes the
 * action bar title and menu. A later ResultArrivedEvent marked as first fades the grid in and
 * shows an empty-result notice if nothing came back. The detail-search and map screens hand a new
 * search back through onActivityResult with request codes 0 and 1. The fragment registers with the
 * default EventBus in onCreate and unregisters in onDestroy, where it also destroys the adapter.
 */
package com.galrario.android.fewoapp.activities.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseFragment;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.activities.expose.ExposeActivity;
import com.galrario.android.fewoapp.adapters.ItemAdapter;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.ExposeSelectedEvent;
import com.galrario.android.fewoapp.events.OpenExposeViewEvent;
import com.galrario.android.fewoapp.events.ResultArrivedEvent;
import com.galrario.android.fewoapp.events.ResultItemClickedEvent;
import com.galrario.android.fewoapp.model.Search;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;

public class ResultFragment extends BaseFragment  {
	ItemAdapter adapter;
	GridView gv;
	
	Activity act;
	LoaderManager lm;
	Search search;
	/**
	 * Cached pixel height of one grid item, measured lazily in adjustListPosition; any value below
	 * 1 means it has not been measured yet.
	 */
	int mItemHeight =0;
	
	
	public ItemAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ItemAdapter adapter) {
		this.adapter = adapter;
	}

	public GridView getGv() {
		return gv;
	}

	public void setGv(GridView gv) {
		this.gv = gv;
	}
	
	/**
	 * Only in two-pane mode with the detail pane open: scrolls the grid so the item shown in the
	 * pane is visible, then highlights it.
	 */
	public void onEventMainThread(ExposeSelectedEvent e) {
		if (GlobalApp.twoPane && GlobalApp.exposeViewOpen ) {
			adjustListPosition(e.getPosition());
			adapter.setSelected(e.getPosition());
		}
	}

	public void onEventMainThread(ResultArrivedEvent e) {
		Log.d("ACB","Result arrived in" +toString() + " getAct null? " + (getActivity() == null));
		if (getActivity() != null) Log.d("ACB","    attached Act: " + getActivity().toString());
		
		// Only the first result batch changes the view; later batches leave it as is. checkAdapter
		// runs after the fade-in so an empty result replaces the grid with a notice. The cast
		// requires the host to be an ActionBarActivity.
		if (e.isFirst() ) {
			unshow();
			fadeIn(gv,Settings.FADEIN_TIME);
			checkAdapter();
			ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
			Tools.setActionBarTitleForSearch(ab, search);
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.empty_gridview, null);
		// Kept in the inherited layout field as well as returned.
		layout = v;
		gv = (GridView) v.findViewById(R.id.gridView1);
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		    	// Non-xl devices open ExposeActivity with the result list, the search and the
		    	// tapped position. On xl devices the tap is posted as an event instead: if the
		    	// detail pane is already open it only switches to the tapped item, otherwise it
		    	// asks for the pane to be opened with the whole result.
		    	if (GlobalApp.devType != GlobalApp.deviceType.xl) {
		    		Intent intent = new Intent(getActivity(), ExposeActivity.class);
		    		intent.putExtra("fewo_key_result", adapter.getResult());
		    		intent.putExtra("fewo_key_search", search);
		    		intent.putExtra("fewo_key_initpos", position);
		    		startActivity(intent);
		    	} else {
		    		if (GlobalApp.exposeViewOpen) EventBus.getDefault().post(new ResultItemClickedEvent(position));	    		
		    		else EventBus.getDefault().post(new OpenExposeViewEvent(search, adapter.getResult(), position));
		    	}
			}
		});
		
		// The adapter outlives the view, so a recreated view reattaches it: if loading was still
		// under way the loading state is shown again and the load retried; otherwise the empty
		// check is applied again.
		if (adapter != null) {
			gv.setAdapter(adapter);
			if (adapter.isLoading()) {
				showLoading();
				adapter.tryAgain();
			} else {
				checkAdapter();
			}
		}	
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_resultfragment, menu);
	    
	    MenuItem mapitem = menu.findItem(R.id.menu_result_map);
	    MenuItem sort = menu.findItem(R.id.action_sort);
	    MenuItem edit = menu.findItem(R.id.action_editsearch);
	    
	    // Without a search there is nothing to map, sort or edit, so all three items are hidden.
	    // The map item is also hidden while the detail pane is open in two-pane mode, or when the
	    // search has no region.
	    if (search == null) {
	    	mapitem.setVisible(false);
	    	edit.setVisible(false);
	    	sort.setVisible(false);
	    } else {
	    	Log.d("YYY","Ocom, twopane "+GlobalApp.twoPane+" Expopen: "+GlobalApp.exposeViewOpen);
	    	if (GlobalApp.twoPane && GlobalApp.exposeViewOpen) mapitem.setVisible(false);
	    	if (search.getRegion() == null) mapitem.setVisible(false);
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mitem) {
	    switch (mitem.getItemId()) {
    	case android.R.id.home:
    		// Home closes the detail pane first if it is open; only otherwise does it finish the
    		// activity.
    		if (GlobalApp.exposeViewOpen) ((ResultActivity) getActivity()).closeExposeView();
    		else getActivity().finish();
    		return true;
    	
	    case R.id.action_editsearch:
	    	showDetailSearch();	    	
	        return true;
	    case R.id.action_sort: 
	    	showSortDialog();
	    	return true;
	    		    	
	    case R.id.menu_result_map:	    		    	
	    	// The map needs Google Play services; when they are not available, the library's error
	    	// dialog for that status is shown with request code 3 instead.
	    	if ( Tools.getPlayServicesStatus(getActivity()) == ConnectionResult.SUCCESS) {
		    	Intent intent = new Intent(getActivity(), ResultMapActivity.class);
		    	intent.putExtra("fewo_key_result", adapter.getResult());
		    	intent.putExtra("fewo_key_search", search);
		    	startActivityForResult(intent, 1); 
	    	} else {
	    		int resultCode = Tools.getPlayServicesStatus(getActivity());
	    		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 3);
	    		dialog.show();
	    	}
	    	return true;
	    	
	    default:
	        return super.onOptionsItemSelected(mitem);
	    }
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Code 0 comes from the detail search, code 1 from the map; both replace the current
		// search. Both assume data is present whenever the result is RESULT_OK.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			Search newSearch = (Search) data.getSerializableExtra("fewo_key_new_search");
			setSearch(newSearch);
		}		
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Search newSearch = (Search) data.getSerializableExtra("fewo_key_new_search");
			setSearch(newSearch);
			ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
			Tools.setActionBarTitleForSearch(ab, search);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("ACB","onAttach "+toString());
		// Kept so that setSearch can build the adapter with this activity.
		act = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with unregister in onDestroy, so events reach the fragment for its whole
		// lifetime, not just while its view exists.
		EventBus.getDefault().register(this);
		Log.d("ACB","onCreate ResFrg "+toString());
	}

	public Search getSearch() {
		return search;
	}
	
	
	/**
	 * Requires a non-null search, a created grid and an attached activity. The grid is hidden and
	 * the old adapter destroyed before a new one is built on the same loader manager. The grid
	 * becomes visible again through the fade-in on the first ResultArrivedEvent.
	 */
	public void setSearch(Search search) {
		this.search = search;
		if (search.getRegion() != null) Log.d("FFF","Search with region: "+search.getRegion().toString());
		
		Tracker.search(search);
		
		gv.setVisibility(View.INVISIBLE);
		unshow();
		if (adapter != null) adapter.destroy();
		
		adapter = new ItemAdapter(act, getActivity().getSupportLoaderManager(), search);
		// On a load failure, the loading state is replaced by a network-failure notice whose
		// button clears it, retries the load and shows the loading state again.
		adapter.setOnFailListener(new ItemAdapter.OnFailListener() {			
			@Override
			public void onFail() {
				
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unshow();
						adapter.tryAgain();
						showLoading();
					}
				};				
				unshow();
				showNetFailNoti("Keine Netzwerkverbindung","Nochmal versuchen",listener);
				
			}
		});
		gv.setAdapter(adapter);			
		
		showLoading();	
		
		Tools.setActionBarTitleForSearch(((ActionBarActivity) getActivity()).getSupportActionBar(), search);
		// Invalidating the menu makes onCreateOptionsMenu run again, so item visibility follows
		// the new search, for example the map item reappearing when the new search has a region.
		getActivity().supportInvalidateOptionsMenu();
		ActivityCompat.invalidateOptionsMenu(getActivity());
				
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (adapter != null) adapter.destroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Tools.setActionBarTitleForSearch(((ActionBarActivity) getActivity()).getSupportActionBar(), search);
		Log.d("ACB","onResume in "+toString());
	}
	
	
	private void checkAdapter() {
		// An empty result shows the alert notice; any other count clears whatever notice or
		// loading state was showing.
		if (adapter.getCount() == 0) {
			showNotification(R.drawable.ic_alert_light, getString(R.string.ergebnis_leer_short),getString(R.string.ergebnis_leer_long));
		} else {
			unshow();
		}
	}
	
	private void showDetailSearch() {
		// Both paths use request code 0: on xl devices a dialog with this fragment as its target,
		// elsewhere DetailSearchActivity started for a result.
		if (GlobalApp.devType == GlobalApp.deviceType.xl) {
			DialogFragment detailSearchFragment = DetailSearchFragment.newInstance();
			detailSearchFragment.setTargetFragment(this, 0);
			Bundle args = new Bundle();
			args.putSerializable("fewo_key_search", search);
			detailSearchFragment.setArguments(args);			
			detailSearchFragment.show(getFragmentManager(), "detaildialog");
			
		} else {
			Intent intent = new Intent(getActivity(), DetailSearchActivity.class);
			intent.putExtra("fewo_key_search", search);
			startActivityForResult(intent, 0);
		}
	}
	
	private void showSortDialog() {
		CharSequence[] options = { 	getString(R.string.sortby_place_asc),
									getString(R.string.sortby_place_desc),
									getString(R.string.sortby_price_asc),
									getString(R.string.sortby_price_desc),
									getString(R.string.sortby_persons_asc),
									getString(R.string.sortby_persons_desc)
									};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Sortieren");

		// Map the current sort code to the matching option index
		int preselected = -1;
		if (search.getSortby() == 8) preselected = 0;
		else if (search.getSortby() == 9) preselected = 1;
		else if (search.getSortby() == 12) preselected = 2;
		else if (search.getSortby() == 13) preselected = 3;
		else if (search.getSortby() == 16) preselected = 4;
		else if (search.getSortby() == 17) preselected = 5;

		// Option index i maps to sort codes 8, 9, 12, 13, 16 and 17 in order. For example,
		// choosing the fourth option (index 3) sets code 13, and setSearch then reloads the
		// results with that order. A code outside these six leaves preselected at -1, so no option
		// is checked.
		builder.setSingleChoiceItems(options, preselected,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch(item) {
				case 0: search.setSortby(8); break;
				case 1: search.setSortby(9); break;
				case 2: search.setSortby(12); break;
				case 3: search.setSortby(13); break;
				case 4: search.setSortby(16); break;
				case 5: search.setSortby(17); break;
				}
				dialog.dismiss();
				setSearch(search);
			}
		});
		
		AlertDialog alert = builder.create();				
		alert.show();
		
	}
	
	@SuppressLint("NewApi")
	private void adjustListPosition(final int pos) {
			Log.d("ADJ","To Pos: "+pos);
			// Within 20 positions of the first visible item the grid scrolls smoothly. Farther
			// away it jumps, selecting one item before the target (never below 0). The jump is
			// posted so it runs after the focus is cleared.
			if ((pos-gv.getFirstVisiblePosition() <= 20) && (pos-gv.getFirstVisiblePosition() >= -20)) {
				// One item view is built and measured once with unspecified size specs; the height
				// is then reused for every later call.
				if (mItemHeight < 1) {
					View v = adapter.getView(pos, null, null);
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				    
					v.measure(widthMeasureSpec, heightMeasureSpec);
					mItemHeight = v.getMeasuredHeight();
				}
				// Places the item near the bottom edge with a 120-pixel margin; for example, a
				// grid height of 1000 and an item height of 200 give an offset of 680.
				int offsetFromTop = gv.getHeight()-mItemHeight-120; //position at bottom edge
								
				// Smooth scrolling to an offset needs API level 11 or higher; on older devices a
				// nearby target causes no scrolling.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Log.d("ADJ","pos: "+pos+" firstVis: "+gv.getFirstVisiblePosition());
					
					// A target at or above the first visible row is scrolled to 120 pixels from
					// the top, and one at or below the last visible row to near the bottom. Items
					// strictly in between are already in view and are left alone.
					if (pos < gv.getFirstVisiblePosition() +1) {
						gv.smoothScrollToPositionFromTop(pos,120, 200);
						Log.d("ADJ","C1");
					}
					if (pos > gv.getLastVisiblePosition()-1) {
						gv.smoothScrollToPositionFromTop(pos,offsetFromTop, 200);
						Log.d("ADJ","C2");
					}										
				}
			} else {
				// View off list, just jump away
				gv.clearFocus();
				gv.post(new Runnable() {					
					@Override
					public void run() {
						gv.setSelection(Math.max(0,pos-1));
					}
				});
			}		
	}
}
