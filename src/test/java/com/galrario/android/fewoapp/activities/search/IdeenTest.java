/*
 * Checks that the ski tile on the ideas screen shows its label and that tapping it starts the
 * result list with a Search carrying idea id 16 and the same number as its only feature id.
 */
package com.galrario.android.fewoapp.activities.search;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galrario.android.fewoapp.AppTest;
import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.model.Search;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IdeenTest extends AppTest {

	@Test
	public void anIdeaTileStartsItsIdeaSearch() {
		Application app = RuntimeEnvironment.getApplication();
		IdeenActivity a = start(IdeenActivity.class, new Intent(app, IdeenActivity.class));
		assertEquals("Skiurlaub", ((TextView) a.findViewById(R.id.ski).findViewById(R.id.textView1)).getText().toString());
		a.findViewById(R.id.ski).performClick();
		// The start is read from the application's shadow.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		Search s = (Search) next.getSerializableExtra("fewo_key_search");
		assertEquals(16, s.getIdeeId());
		// The idea's id doubles as the single feature of its search.
		assertEquals(Arrays.asList(16), s.getMerkmalIds());
	}
}
