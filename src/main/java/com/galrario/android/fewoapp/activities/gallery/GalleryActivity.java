/*
 * Shows an expose's images followed by its star certifications as swipeable full-screen pages,
 * opening at the page given by the "startindex" extra. onCreate reads the serialized expose and
 * derives the page count and the last image index. The inner adapter and toastPicTitle both use
 * those two values to map a page position either to an image or to a certification. A page-change
 * listener keeps the dot indicator and a single reused title toast in step with swiping.
 */
package com.galrario.android.fewoapp.activities.gallery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseActivity;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Image;
import com.galrario.android.fewoapp.model.StarCertification;
import com.galrario.android.fewoapp.uielements.HackyViewPager;
import com.galrario.android.fewoapp.uielements.ViewPagerIndicator;

@SuppressLint("ShowToast")
public class GalleryActivity extends BaseActivity {

	HackyViewPager viewPager;
	SectionsPagerAdapter pagerAdapter;
	
	Toast toast;
	
	Expose expose;
	ViewPagerIndicator vpi;
	
	/**
	 * Number of pages, images plus certifications; 0 until onCreate runs.
	 */
	int totalPics=0;
	/**
	 * Position of the last image page, or -1 when the expose has no images, in which case every
	 * page maps to a certification.
	 */
	int lastRealPicIndex=0;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		toast.cancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup content view and action bar
		setContentView(R.layout.activity_gallery_n);
		setupDrawer();
		setupToolbar(true);
		
		vpi = (ViewPagerIndicator) findViewById(R.id.viewpageindicator);

		expose = (Expose)getIntent().getSerializableExtra("expose");
		int startindex = getIntent().getIntExtra("startindex", 0);
	
		// images first, star certifications appended after them
		totalPics = expose.getImages().size()+expose.getStarCertifications().size();
		// With 3 images and 2 certifications, totalPics is 5 and this is 2, so pages 0-2 are
		// images and pages 3 and 4 are certifications 0 and 1.
		lastRealPicIndex = expose.getImages().size()-1;
		
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager = (HackyViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// The page listener is registered further down, so this starting page does not reach
		// onPageSelected; the indicator and the title toast are set by hand for startindex
		// instead.
		viewPager.setCurrentItem(startindex);
		vpi.setCurrentPosition(startindex, false);
		
		// One Toast is created and reused, so each new title replaces the text of the same toast
		// instead of stacking a new one per swipe; onDestroy cancels it.
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
		
		toast.getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_frame_orange));
		
		toastPicTitle(startindex);
		
		// With zero or one page there is nothing to navigate, so the indicator is hidden instead
		// of being given a count.
		if(totalPics<2){
			vpi.setVisibility(View.GONE);
		}else{
			vpi.setViewCount(totalPics);
		}
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// set correct indicator position
				vpi.setCurrentPosition(position,false);
				// show correct pictureTitle
				toastPicTitle(position);
			}
			
		} );
		
		// track activity on start
		if (savedInstanceState == null) {
			// Only on a fresh start; when the activity is recreated from saved state the view is
			// not tracked again.
			Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.objektdetails_bilder);
		}
		
	}

	
	/**
	 * Shows the title of the image or certification at pos. It returns without showing anything
	 * when the title is blank or there is no picture at pos.
	 */
	private void toastPicTitle(int pos){
		String title;
		
		// Positions past the last page show nothing.
		if(pos>=totalPics) return;
		// Positions after the last image index are certifications; subtracting lastRealPicIndex+1
		// turns page 3 into certification 0 in the 3-image example.
		if(pos>lastRealPicIndex){
			title = expose.getStarCertifications().get(pos-(lastRealPicIndex+1)).getDescription();
			// A title of only whitespace shows no toast and leaves any toast already on screen as
			// it is.
			if(title.trim().equals("")){
				return;
			}
		}else{
			title = expose.getImages().get(pos).getTitle();
			if(title.trim().equals("")){
				return;
			}
		}
		
		toast.setText(title);
		toast.show();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
		
		
		switch(item.getItemId()){
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			finish();
			rv = true;
			break;
		default:
			rv = super.onOptionsItemSelected(item);
			break;
		}
		
		return rv;
	}
	

	/**
	 * Builds one PictureFragment per page using the same position split as toastPicTitle;
	 * certification pages also get their description as PDF title, while image pages get only a
	 * URL.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {


		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			PictureFragment f = new PictureFragment();
			if(position>lastRealPicIndex){				
				int certIndex = position-(lastRealPicIndex+1);
				
				f.setUri(expose.getStarCertifications().get(certIndex).getUrl());
				f.setPdfTitle(expose.getStarCertifications().get(certIndex).getDescription());
			}else{
				f.setUri(expose.getImages().get(position).getUrl());
			}
			// The URL and title live only in fields of the fragment, not in its arguments;
			// retaining the instance keeps them across a configuration change.
			f.setRetainInstance(true);
			return f;
		}

		@Override
		public int getCount() {
			// Show total pages.
			return totalPics;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Page titles are left empty; the current title is shown through the toast instead.
			return "";
		}
	}

}
