/*
 * Shows four holiday idea tiles, each with a fixed title and image, and starts a result search for
 * the id bound to the tapped tile. The home button posts a DrawerNavEvent for SearchActivity
 * instead of finishing.
 */
package com.galrario.android.fewoapp.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.events.DrawerNavEvent;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.model.UrlaubsIdee;
import com.galrario.android.fewoapp.uielements.RecyclingImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class IdeenActivity extends BaseActivity {
	
	ViewGroup root;
	
	ArrayList<UrlaubsIdee> ideen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ideen_n);
        
        setupDrawer();
        setupToolbar(true);
        
	    root = (ViewGroup) findViewById(R.id.root);
	    ideen = UrlaubsIdee.getIdeen();

		populateIdeen();
	}
	
	
	/**
	 * Each tile is a view from the layout holding a textView1 and an imageView1; its title and
	 * picture are set here, and its click listener passes its own fixed id to startSearch.
	 */
	private void populateIdeen() {
		// Badeurlaub
		View baden = findViewById(R.id.baden);
		((TextView)baden.findViewById(R.id.textView1)).setText("Badeurlaub");		
		((RecyclingImageView)baden.findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.idee_baden));
		baden.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startSearch(1);
			}
		});

		// Familienurlaub
		View familie = findViewById(R.id.familie);
		((TextView)familie.findViewById(R.id.textView1)).setText("Familienurlaub");		
		((RecyclingImageView)familie.findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.idee_familie));
		familie.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startSearch(72);
			}
		});
		
		// Skiurlaub
		View ski = findViewById(R.id.ski);
		((TextView)ski.findViewById(R.id.textView1)).setText("Skiurlaub");		
		((RecyclingImageView)ski.findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.idee_ski));
		ski.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startSearch(16);
			}
		});		
		
		// Hundeurlaub
		View hund = findViewById(R.id.hund);
		((TextView)hund.findViewById(R.id.textView1)).setText("Urlaub mit Hund");		
		((RecyclingImageView)hund.findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.idee_hunt));
		hund.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startSearch(77);
			}
		});		
	}
	
	
	/**
	 * The same id is stored as the search's idee id and also added to its merkmal ids, so the
	 * result screen receives a Search carrying the id both ways.
	 */
	private void startSearch(int eqid){
		Search s = new Search();
		s.setIdeeId(eqid);
		s.getMerkmalIds().add(eqid);
		Intent i = new Intent(getApplicationContext(), ResultActivity.class);
		// The Search travels as the fewo_key_search extra, the same key MeineSuchenFragment uses
		// when it starts ResultActivity.
		i.putExtra("fewo_key_search", s);
		startActivity(i);
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:{
            	// Home does not finish this activity; it asks through the event bus for navigation
            	// to SearchActivity, handled wherever DrawerNavEvent is subscribed.
            	EventBus.getDefault().post(new DrawerNavEvent(SearchActivity.class));
            	return true;
           		}
           		
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
