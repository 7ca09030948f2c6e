package com.torleto.calculator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torleto.calculator.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The statistics report has tests of its own.
		prefs().edit().putBoolean("HAS_SENT_STATISTICS", true).commit();
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("CALCULATOR_PREFS", Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	private Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(start, launcher).setup().get();
	}

	private static void drag(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void launcherShowsLockScreenAndDragOpensCodeEntryThenCalculator() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		TextView unlock = (TextView) main.findViewById(R.id.unlock_text);
		assertTrue(unlock.isShown());
		assertEquals("Slide to unlock  →", unlock.getText().toString());

		View content = main.findViewById(R.id.wellcome_content);
		float width = content.getWidth();
		assertTrue(width > 0);
		drag(content, 5, 5 + 0.7f * width);
		assertEquals(WellcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		prefs().edit().putBoolean("HAS_CODE", true).commit();
		drag(content, 5, 5 + 0.7f * width);
		assertEquals(CalculatingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortDragOpensNothing() throws Exception {
		Activity main = launch();
		View content = main.findViewById(R.id.wellcome_content);
		drag(content, 5, 5 + 0.5f * content.getWidth());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
