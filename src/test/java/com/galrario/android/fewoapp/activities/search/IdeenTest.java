package com.galrario.android.fewoapp.activities.search;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.ItemLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IdeenTest extends AppTest {

	@Test
	public void eachIdeaTileStartsItsIdeaSearch() {
		Application app = RuntimeEnvironment.getApplication();
		IdeenActivity a = start(IdeenActivity.class, new Intent(app, IdeenActivity.class));
		int[] tiles = { R.id.baden, R.id.familie, R.id.ski, R.id.hund };
		String[] labels = { "Badeurlaub", "Familienurlaub", "Skiurlaub", "Urlaub mit Hund" };
		int[] ids = { 1, 72, 16, 77 };
		// listings of the backend data with that feature
		String[] expected = { "FW1003,FW1004,FW1005,FW1009,FW1010", "FW1001,FW1002,FW1003,FW1007,FW1010,FW1012",
				"FW1002,FW1006,FW1007,FW1009", "FW1002,FW1005,FW1009,FW1012" };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(labels[i], ((TextView) a.findViewById(tiles[i]).findViewById(R.id.textView1)).getText().toString());
			a.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
			Search s = (Search) next.getSerializableExtra("fewo_key_search");
			assertEquals(ids[i], s.getIdeeId());
			assertEquals(Arrays.asList(ids[i]), s.getMerkmalIds());
			TreeSet<String> found = new TreeSet<>();
			for (Item it : new ItemLoader(app, s, 1, 90).loadInBackground().getItems()) found.add(it.getOnlineId());
			assertEquals(labels[i], expected[i], String.join(",", found));
		}
	}
}
