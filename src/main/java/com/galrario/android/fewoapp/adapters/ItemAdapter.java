/*
 * Loads search results page by page through ItemLoader and merges them into one combined Result
 * that is shown as list rows with a favourite toggle and an image. The constructor starts the
 * first loader. Each getView call runs checkLoadMore, which starts the next loader when the row is
 * near the end and pages remain. FewoCallback appends each page to combinedResult, posts a
 * ResultArrivedEvent and redraws. While a load runs, getCount adds one trailing row that shows the
 * loading view. The adapter listens for FavsChangedEvent on the EventBus, so destroy() must be
 * called to unregister it.
 */
package com.galrario.android.fewoapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.classes.FewoTools;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.MeineSuchen;
import com.galrario.android.fewoapp.classes.Queue;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.events.ResultArrivedEvent;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.ItemLoader;
import com.galrario.android.fewoapp.uielements.CheckableImageButton;
import com.galrario.android.fewoapp.uielements.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

public class ItemAdapter extends BaseAdapter {

	/**
	 * Set when a loader starts and cleared in onLoadFinished. While true, getCount adds the
	 * loading row and checkLoadMore starts no second load.
	 */
	private boolean loading = false;			
	
	Context ctx;
	
	ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	
	Queue loadedPics;

	LayoutInflater myInflater;

	LoaderManager loaderManager;
	FewoCallback fewoCallback;
	/**
	 * Each load takes a fresh id from Tools.giveId. initLoader with an id already in use would
	 * hand back that loader's old result instead of calling onCreateLoader for the next page.
	 */
	private int loaderId = 0;
	/**
	 * Checked in onLoadFinished. When true, incoming pages are dropped.
	 */
	private boolean cancelled = false;
	OnFailListener onFailListener;
	Search search;
	/**
	 * Position of the highlighted row; -1 highlights none.
	 */
	private int selected = -1;
	
	Animation inAnimation;
	Animation outAnimation;
	
	Toast mzToast;
	
	/**
	 * Stays null until the first page arrives, then gathers the items of every later page.
	 */
	private Result combinedResult;
	
	public ItemAdapter(Context ctx, LoaderManager loaderManager, Search s) {
		
		this.ctx = ctx;
		this.loaderManager = loaderManager;
		this.search = s;
		loadedPics = new Queue();
		
		myInflater = LayoutInflater.from(ctx);
		
		fewoCallback = new FewoCallback();

		EventBus.getDefault().register(this);
		
		inAnimation = AnimationUtils.loadAnimation(ctx, R.anim.slide_down_in);
		outAnimation = AnimationUtils.loadAnimation(ctx, R.anim.slide_down_out);
		
		loaderId = Tools.giveId();
		// combinedResult is still null here, so onCreateLoader requests page 1.
		loaderManager.initLoader(loaderId, null, fewoCallback);
		loading = true;
	}
	
	/* MUSS auf jedenfall in onDestroy aufgerufen werden!!! (wg. EventBus) */
	public void destroy() {
		
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(FavsChangedEvent e) {
		
		notifyDataSetChanged();
	}
	
	/**
	 * Starts a new loader. The page comes from combinedResult, so a failed first load asks for
	 * page 1 again and a failed later load asks for the page after the last one loaded.
	 */
	public void tryAgain() {
		
		loaderId = Tools.giveId();
		loaderManager.initLoader(loaderId, null, fewoCallback);
		loading = true;
		
	}

	/**
	 * Replacing the result also changes the page the next load requests. No redraw is triggered
	 * here.
	 */
	public void setResult(Result r) {
		this.combinedResult = r;
	}

	public Result getResult() {
		return combinedResult;
	}
	
	private class FewoCallback implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public void onLoadFinished(Loader<Result> loader, Result res) {

			Log.d("RRR", "Rcvd result in adapter");
			
			// Cleared even for a cancelled load, so later loads can still start.
			loading = false;
			
			if(!cancelled) {
				
				// A failed page only reaches the fail listener when nothing is shown yet. A failed
				// later page leaves the current list as it is.
				if(res == null) {
					
					if(combinedResult == null && onFailListener != null)
						onFailListener.onFail();
					
				} else {
					
					// On the first page the event flag is true, a hit-count toast is shown and a
					// clone of the search is stored in MeineSuchen.
					if(combinedResult == null) {
						combinedResult = res;
						EventBus.getDefault().post(new ResultArrivedEvent(search, combinedResult, true));
						Toast t = Toast.makeText(ctx, res.getTotalCount() + " Treffer", Toast.LENGTH_LONG);
						t.getView().setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.toast_frame_orange));
						t.show();
						MeineSuchen.addSearch(search.clone());
					} else {
						
						combinedResult.addItems(res.getItems());
						EventBus.getDefault().post(new ResultArrivedEvent(search, combinedResult, false));
					}
					
					// The next onCreateLoader asks for this page plus one. For example, after page
					// 2 arrives the next request is for page 3.
					combinedResult.setLastLoadedPage(res.getLastLoadedPage());
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {

			int page = 1;
			if(combinedResult != null)
				page = combinedResult.getLastLoadedPage() + 1;
			
			return new ItemLoader(ctx, search, page, 90);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}
	}
	
	public interface OnFailListener {
		
		public void onFail();
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	public void setOnFailListener(OnFailListener l) {
		this.onFailListener = l;
	}
	
    @Override 
    public int getCount() {
    	
    	// While loading, the extra row is the loading placeholder. For example, 30 items while
    	// loading gives 31 rows, and position 30 shows the spinner.
    	if(combinedResult != null && combinedResult.getItems() != null)
    		return loading ? combinedResult.getItems().size() + 1 : combinedResult.getItems().size();
    	else
			return 0;
    }
    
    @Override 
    public Object getItem(int position) {
    	// Only positions below the item count map to an item. The trailing loading row has none.
    	return combinedResult.getItems().get(position);
    }
    
    @Override 
    public long getItemId(int position) {
    	return position;
    }

    @Override 
    public View getView(int pos, View convertView, ViewGroup parent) {
    	
		Log.d("DIR", "getView pos " + pos);
		
		// Runs before binding, so scrolling toward the end is what pulls in the next page.
		checkLoadMore(pos);
		
    	ViewHolder holder;

		if(convertView == null) { // If we can't reuse an item, we have to load it from xml
			
			convertView = myInflater.inflate(R.layout.fewo_item, null);
			
			holder = new ViewHolder();
	        
			holder.iv = (RecyclingImageView) convertView.findViewById(R.id.imageView1);
			holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
		    holder.tv4 = (TextView) convertView.findViewById(R.id.textView4);
		    holder.tv5 = (TextView) convertView.findViewById(R.id.textView5);
		    holder.tv6 = (TextView) convertView.findViewById(R.id.textView6); // --> nur auf großen devices
		    holder.favBtn = (CheckableImageButton) convertView.findViewById(R.id.favbtn);
		    holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
		    holder.bg1 = (ViewGroup) convertView.findViewById(R.id.bg_layout);
		    holder.bg2 = (ViewGroup) convertView.findViewById(R.id.bg_layout2);
		    holder.content = (ViewGroup) convertView.findViewById(R.id.content);
		    holder.loading = (ViewGroup) convertView.findViewById(R.id.loading);
	        
	        convertView.setTag(holder);
	       
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row may still be running a favourite animation from the item it showed
			// before.
			holder.favBtn.clearAnimation();
		}
		
		
		// Position equal to the item count is the extra row that getCount adds while loading.
		if(pos == combinedResult.getItems().size()) {
			
			holder.content.setVisibility(View.GONE);
			holder.loading.setVisibility(View.VISIBLE);
			
		} else {
			
			holder.content.setVisibility(View.VISIBLE);
			holder.loading.setVisibility(View.GONE);
			
			final Item item = combinedResult.getItems().get(pos);
			
			holder.favBtn.setChecked(FavItems.contains(item.getGuid()));

			holder.favBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					
					// FavItems is changed only when the slide animation ends, so the toggle
					// finishes animating before the list reacts to the change.
					if(FavItems.contains(item.getGuid())) {
						
						// Each click gets its own animation, so a second row's click cannot replace
						// this row's listener before it ends.
						outAnimation = AnimationUtils.loadAnimation(ctx, R.anim.slide_down_out);
						outAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {

								FavItems.removeFav(item.getGuid());
							}
						});
						
						v.startAnimation(outAnimation);
						
					} else {
						
						// Cancels the previous toast so quick taps on several rows do not queue
						// messages.
						if(mzToast != null)
							mzToast.cancel();

						mzToast = Toast.makeText(ctx, "Auf Merkzettel gesetzt", Toast.LENGTH_SHORT);
						mzToast.getView().setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.toast_frame_orange));
						mzToast.show();
						
						inAnimation = AnimationUtils.loadAnimation(ctx, R.anim.slide_down_in);
						inAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
								FavItems.addFav(item);
							}
						});
						
						v.startAnimation(inAnimation);
					}
				}
			});

			holder.tv1.setText(Html.fromHtml(FewoTools.getStarString(item.getStars()) + item.getTitle()));
			
			String loc;
			// With an empty city only the location description is shown. Otherwise the result is
			// "city, description".
			if(item.getAddress().getCity().equals(""))
				loc = item.getLocation().getDescription();
			else
				loc = item.getAddress().getCity() + ", " + item.getLocation().getDescription();
			
			holder.tv2.setText(loc);
			holder.tv3.setText(item.getPrice().getPriceText() + " " + item.getPrice().getPaymentIntervalShort());
			holder.tv4.setText("bis " + item.getPersonsMax() + " Personen");
			
			// A bedroom count of zero or less shows the "not specified" text instead of a number.
			if(item.getBedrooms() > 0)
				holder.tv5.setText(item.getBedrooms() + " Schlafzimmer");
			else
				holder.tv5.setText("Schlafzimmer: k.a.");
			
			// tv6 exists only in some layouts, so it can be null.
			if(holder.tv6 != null)
				holder.tv6.setText(item.getBathrooms() + " Badezimmer");
			
			// The highlight is shown only in two-pane mode while the detail view is open.
			// Otherwise every row gets the normal selector.
			if(pos == selected && GlobalApp.twoPane && GlobalApp.exposeViewOpen) {
				
				holder.bg1.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.fewoitem_bg_selected_selector));
			} else {
				
				holder.bg1.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.fewoitem_bg_selector));
			}
			
			displayImage(item.getBigUrl(), holder.iv, holder.root);
		}
		
    	return convertView;
    }

    /**
     * Starts the next page when no load is running, more pages remain and fewer than 10 loaded
     * items lie at or below pos. For example, with 90 items, position 81 leaves 9 and triggers a
     * load, while position 80 leaves 10 and does not.
     */
    private void checkLoadMore(int pos) {
    	
    	if(!loading) {

    			if(combinedResult != null && combinedResult.getItems() != null) {
    				
    				if(combinedResult.getLastLoadedPage() < combinedResult.getLastPage()) {
    					
						// Load the next page when fewer than 10 items remain below this position
						if(combinedResult.getItems().size() - pos < 10) {
							
							loaderId = Tools.giveId();
							loaderManager.initLoader(loaderId, null, fewoCallback);
							loading = true;
						}
    				}
    			}
    	}
    }
    
    private void displayImage(String url, final RecyclingImageView iv, RelativeLayout root) {

		// URLs containing "nopicthumb" get the bundled placeholder image and skip the image
		// loader.
		if(url.contains("nopicthumb")) {
			iv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.no_image));
		} else {
			
			// The row's progress bar stays visible from load start until the image completes,
			// fails or is cancelled.
			final ProgressBar pb = (ProgressBar) root.findViewById(R.id.ipb);

			ImageLoadingListener ill = new ImageLoadingListener() {
		        
				@Override
		        public void onLoadingStarted(String imageUri, View view) {
					pb.setVisibility(View.VISIBLE);
				}
		        @Override
		        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		        	pb.setVisibility(View.GONE);
		        }
		        @Override
		        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        	pb.setVisibility(View.GONE);
		        }
		        @Override
		        public void onLoadingCancelled(String imageUri, View view) {
		        	pb.setVisibility(View.GONE);
		        }
		    };

			imageLoader.displayImage(url, iv, ill); // Display the image in imageview
		}	
    }
    
    public int getSelected() {
		return selected;
	}

	/**
	 * The redraw moves the highlight to the new row.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
		
		notifyDataSetChanged();
	}
    
    /**
     * Filled once per inflated row and stored as its tag, so reused rows skip the lookups.
     */
    static class ViewHolder {
		
		RecyclingImageView iv;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
	    TextView tv6;
	    TextView best;
		CheckableImageButton favBtn;
		RelativeLayout root;
		ViewGroup bg1;
		ViewGroup bg2;
		ViewGroup content;
		ViewGroup loading;
		CheckBox cb;
	}
   
}
