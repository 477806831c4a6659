package com.galrario.android.fewoapp.activities.merkzettel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseFragment;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.activities.expose.ExposeActivity;
import com.galrario.android.fewoapp.adapters.MerkzettelAdapter;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.events.ExposeSelectedEvent;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.events.OpenExposeViewEvent;
import com.galrario.android.fewoapp.events.ResultItemClickedEvent;

import de.greenrobot.event.EventBus;

/**
 * Grid of saved favourites. It is registered on the EventBus from onCreate to onDestroy. Because
 * the activity retains this fragment, that span covers configuration changes.
 */
public class MerkzettelFragment extends BaseFragment {
	
	GridView gv;
	MerkzettelAdapter adapter;
	
	
	/**
	 * EventBus Event: Favs changed
	 * @param e
	 */
	public void onEventMainThread(FavsChangedEvent e) {
		checkAdapter();
	}
	

	/**
	 * EventBus Event: Expose fragment was scrolled, so we need to make sure that the
	 * marker shows the right index
	 * @param e
	 */
	public void onEventMainThread(ExposeSelectedEvent e) {
		// The list sits beside the expose only when two-pane mode is on and the expose is open.
		// Otherwise there is no visible marker to follow.
		if(GlobalApp.twoPane && GlobalApp.exposeViewOpen){
			adjustListPosition(e.getPosition());
			adapter.setSelected(e.getPosition());
		}
	}
	

	/**
	 * Takes care that the clicked item always stays 1 items from
	 * the top, e.g. always right below the corresponding indicator
	 * @param pos
	 */
	@SuppressLint("NewApi")
	private void adjustListPosition(final int pos) {
		Log.d("ADJ", "Adjusting to pos: "+pos);
        // Clearing focus stops a focused item from pulling the selection back.
        gv.clearFocus();
        // The selection is posted so it applies after pending layout. It keeps one item above the
        // selected one: pos 5 gives selection 4, and pos 0 stays at 0.
        gv.post(new Runnable() {
       		@Override
       		public void run() {
        		gv.setSelection(Math.max(0, pos-1));
        	}
        });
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

        // The adapter is null when no view was ever created.
        if (adapter != null){
            adapter.cancelPop();
            adapter.destroy();
        }
	}
	
	public GridView getGv() {
		return gv;
	}

	
	public MerkzettelAdapter getAdapter(){
		return adapter;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.empty_gridview, null);
		layout = v;
		gv = (GridView) v.findViewById(R.id.gridView1);
		// The grid starts hidden. onViewCreated fades it in.
		gv.setVisibility(View.INVISIBLE);
		adapter = new MerkzettelAdapter(getActivity(), getLoaderManager());
		gv.setAdapter(adapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Devices other than xl open the expose as its own activity and pass the grid
				// position. On xl the expose opens inside this activity through events.
				if(GlobalApp.devType != GlobalApp.deviceType.xl) {
                    Log.d("EXPA","Open Exp Act");
					Intent intent = new Intent(getActivity(), ExposeActivity.class);
                    intent.putExtra("fewo_key_initpos", position);
                    startActivity(intent);
				} else {
					// If the expose is already open, it only scrolls to the item. Otherwise the
					// open event carries the position to start at.
					if(GlobalApp.exposeViewOpen) {
						// Just scroll the right fewo, ExposeFragment in
                        // the ExposeHostFragment will take care of this
						EventBus.getDefault().post(new ResultItemClickedEvent(position));
					} else {
                        EventBus.getDefault().post(new OpenExposeViewEvent(null, null, position));
					}
				}

			}

		});
		return v;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fade gridView in
		fadeIn(gv, Settings.FADEIN_TIME);
		// The empty overlay is decided once the view exists, then again on every FavsChangedEvent.
		checkAdapter();
	}
	
	
	/**
	 * Shows the user an notification overlay if the Merkzettel is empty
	 */
	private void checkAdapter() {
		if(adapter.getCount()==0){
			showNotification(R.drawable.ic_star_light, getString(R.string.merkzettel_leer_short),
					getString(R.string.merkzettel_leer_long));
		}else{
			unshow();
		}
	}

}
