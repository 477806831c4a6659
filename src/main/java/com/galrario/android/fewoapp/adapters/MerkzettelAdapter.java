/*
 * Lists the favourites straight from the static FavItems store, so count and rows follow its
 * current state, and redraws on each FavsChangedEvent. The adapter registers on the EventBus when
 * constructed, so its owner must call destroy to unregister it. Tapping a row's star fades the row
 * out, removes the favourite by guid once the animation ends, and shows an UndoPopup whose click
 * calls FavItems.undo; cancelPop dismisses the latest popup.
 */
package com.galrario.android.fewoapp.adapters;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.classes.FewoTools;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.uielements.CheckableImageButton;
import com.galrario.android.fewoapp.uielements.RecyclingImageView;
import com.galrario.android.fewoapp.uielements.UndoPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * The favourites (FavItems) as fewo_item rows (the layout's defaults hide the loading row and
 * the spinner). The star removes a favourite: the row fades out and an undo popup is offered.
 */
public class MerkzettelAdapter extends BaseAdapter {

	ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	Context ctx;
	LayoutInflater myInflater;
	UndoPopup pop;
	/**
	 * Position of the highlighted row; -1 highlights none.
	 */
	private int selected = -1;

	public MerkzettelAdapter(Context ctx, LoaderManager loaderManager) {
		this.ctx = ctx;
		myInflater = LayoutInflater.from(ctx);
		// Stays registered until destroy() is called.
		EventBus.getDefault().register(this);
	}

	public void destroy() {
		EventBus.getDefault().unregister(this);
	}

	public void cancelPop() {
		if (pop != null)
			pop.dismiss();
	}

	public void onEventMainThread(FavsChangedEvent e) {
		notifyDataSetChanged();
	}

	/** Highlights the row shown in the expose view (two-pane only). */
	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return FavItems.size();
	}

	@Override
	public Object getItem(int position) {
		return FavItems.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a favourite is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final Item item = FavItems.getItem(position);
		// Rows reuse ItemAdapter's ViewHolder and the fewo_item layout, so both adapters bind the
		// same fields.
		ItemAdapter.ViewHolder holder;

		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.fewo_item, null);
			holder = new ItemAdapter.ViewHolder();
			holder.iv = (RecyclingImageView) convertView.findViewById(R.id.imageView1);
			holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.textView2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.textView3);
			holder.tv4 = (TextView) convertView.findViewById(R.id.textView4);
			holder.tv5 = (TextView) convertView.findViewById(R.id.textView5);
			holder.tv6 = (TextView) convertView.findViewById(R.id.textView6); // nur auf großen devices
			holder.favBtn = (CheckableImageButton) convertView.findViewById(R.id.favbtn);
			holder.bg1 = (ViewGroup) convertView.findViewById(R.id.bg_layout);
			convertView.setTag(holder);
		} else {
			holder = (ItemAdapter.ViewHolder) convertView.getTag();
		}

		holder.tv1.setText(Html.fromHtml(FewoTools.getStarString(item.getStars()) + item.getTitle()));
		// An empty city leaves only the location description, e.g. "Ostsee"; otherwise the row
		// reads "Rostock, Ostsee".
		if (item.getAddress().getCity().equals(""))
			holder.tv2.setText(item.getLocation().getDescription());
		else
			holder.tv2.setText(item.getAddress().getCity() + ", " + item.getLocation().getDescription());
		holder.tv3.setText(item.getPrice().getPriceText() + " " + item.getPrice().getPaymentIntervalShort());
		holder.tv4.setText("bis " + item.getPersonsMax() + " Personen");
		// A count of 0 or less is shown as unknown rather than as "0 Schlafzimmer".
		holder.tv5.setText(item.getBedrooms() > 0 ? item.getBedrooms() + " Schlafzimmer" : "Schlafzimmer: k.a.");
		// tv6 is null where the layout has no textView6, so it is only filled when found.
		if (holder.tv6 != null)
			holder.tv6.setText(item.getBathrooms() + " Badezimmer");

		// The highlight needs all three: this position selected, a two-pane layout and an open
		// expose view, so a leftover selected index shows nothing once the expose is closed.
		boolean sel = position == selected && GlobalApp.twoPane && GlobalApp.exposeViewOpen;
		holder.bg1.setBackgroundDrawable(ctx.getResources().getDrawable(sel ? R.drawable.fewoitem_bg_selected_selector : R.drawable.fewoitem_bg_selector));

		// URLs containing "nopicthumb" get the local no_image drawable instead of being loaded.
		if (item.getBigUrl().contains("nopicthumb"))
			holder.iv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.no_image));
		else
			imageLoader.displayImage(item.getBigUrl(), holder.iv);

		// Every row here is a favourite, so the star is always shown checked.
		holder.favBtn.setChecked(true);
		// The row view is captured so the click can fade out the whole row, not just the star.
		final View forAnim = convertView;
		holder.favBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation anim = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
				anim.setDuration(Settings.ITEM_DEL_FADE_TIME);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// FavItems posts FavsChangedEvent, which redraws the grid
						FavItems.removeFav(item.getGuid());
					}
				});
				forAnim.startAnimation(anim);

				// Kept in the field so cancelPop can dismiss it; a later removal replaces the
				// reference with its own popup.
				pop = new UndoPopup(parent, "Vom Merkzettel entfernt");
				pop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FavItems.undo();
					}
				});
				pop.show();
			}
		});

		return convertView;
	}
}
