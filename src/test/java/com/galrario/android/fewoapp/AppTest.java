package com.galrario.android.fewoapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.classes.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend replacement on loopback, and helpers that act as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void startBackend() {
		int port = Integer.getInteger("backend.port", 8089);
		backend.BackendServer.start(port);
		Settings.baseUrl = "http://127.0.0.1:" + port + "/";
	}

	/** Ends the activities a test started and drops every EventBus subscriber, so tests stay apart. */
	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> c : controllers) {
			try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
		}
		waitForSaves(); // a write still running would go to the next test's database
		Field f = EventBus.class.getDeclaredField("defaultInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		controllers.add(c);
		T a = c.setup().get();
		idle();
		return a;
	}

	/** Starts the activity that {@code from} started last, with its intent, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		assertTrue("started " + next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
		return start(expected, next);
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Draws frames for a second, as the screen would, so that views that settle while drawn (drawer) settle.
	 * Each frame gets the current drawing time, as the view root would set it, so view animations run too.
	 */
	protected static void frames(Activity a) {
		View root = a.getWindow().getDecorView();
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) {
			Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
			if (attachInfo != null) org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
			root.draw(new android.graphics.Canvas(bmp));
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Lets animations and delayed posts run out. */
	protected static void settle() {
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** Runs the main looper until the condition holds (loaders answer from background threads). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Waits until GlobalApp's background writes of favourites and saved searches are done. */
	protected static void waitForSaves() {
		waitFor(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getStaticField(GlobalApp.class, "favDbInProgr")
				&& !(Boolean) org.robolectric.util.ReflectionHelpers.getStaticField(GlobalApp.class, "ssDbInProgr"));
	}

	/** All texts shown below the view, for assertions on what the user sees. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
