/*
 * Builds the static list of drawer entries used by BaseActivity's drawer: each entry resolves its
 * name and icon from resources at construction and names the activity a click starts.
 */
package com.galrario.android.fewoapp.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.PrefActivity;
import com.galrario.android.fewoapp.activities.info.InfoActivity;
import com.galrario.android.fewoapp.activities.merkzettel.MerkzettelActivity;
import com.galrario.android.fewoapp.activities.search.IdeenActivity;
import com.galrario.android.fewoapp.activities.search.MeineSuchenActivity;
import com.galrario.android.fewoapp.activities.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the navigation drawer: name, icon and the activity a click opens.
 */
public class DrawerCats {

	/**
	 * Shared, mutable and empty until init runs; its order is the order of the drawer rows, and
	 * BaseActivity indexes it by clicked position.
	 */
	public static List<DrawerCat> cats = new ArrayList<DrawerCat>();

	public static class DrawerCat {
		public String name;
		public Drawable icon;
		public Class<?> target;

		/**
		 * Resources are read once here, so the strings and drawables stay as they were when init
		 * ran.
		 */
		DrawerCat(Context ctx, int nameRes, int iconRes, Class<?> target) {
			this.name = ctx.getString(nameRes);
			this.icon = ctx.getResources().getDrawable(iconRes);
			this.target = target;
		}
	}

	public static void init(Context ctx) {
		// Clearing first lets init run again without doubling the entries.
		cats.clear();
		cats.add(new DrawerCat(ctx, R.string.nav_suche, R.drawable.ic_drawer_suche, SearchActivity.class));
		cats.add(new DrawerCat(ctx, R.string.nav_meinesuchen, R.drawable.ic_drawer_meinesuchen, MeineSuchenActivity.class));
		cats.add(new DrawerCat(ctx, R.string.nav_merkzettel, R.drawable.ic_drawer_merkzettel, MerkzettelActivity.class));
		cats.add(new DrawerCat(ctx, R.string.nav_ideen, R.drawable.ic_drawer_ideen, IdeenActivity.class));
		cats.add(new DrawerCat(ctx, R.string.nav_info, R.drawable.ic_drawer_info, InfoActivity.class));
		cats.add(new DrawerCat(ctx, R.string.nav_einstellungen, R.drawable.ic_drawer_einstellungen, PrefActivity.class));
	}
}
