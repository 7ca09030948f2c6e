/*
 * Tests the lock screen the app launches into: a horizontal drag on its content opens either the
 * code entry or the calculator, depending on the stored HAS_CODE flag. setUp stores
 * HAS_SENT_STATISTICS, so the first-launch report does not run here. launch resolves the launcher
 * activity from the manifest instead of naming MainActivity, so the tests also prove which
 * activity the launcher starts. drag sends a down, one move halfway and an up, and animatedOffsets
 * samples the slide-back animation at its start and its end.
 */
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
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.torleto.calculator.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		// Matches the MAIN/LAUNCHER filter within this package only.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		// The resolved name is loaded as a class, so Robolectric can build it with the same
		// launcher intent.
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(start, launcher).setup().get();
	}

	private static void drag(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		// All three events share one down time, as they form one gesture; y stays at 10, so only x
		// changes.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		// The single move is halfway, so a drag to 0.7 of the width moves the content only 0.35 of
		// it before the up, which is what the return test measures.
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
		// 0.7 of the width opens an activity while 0.5 in shortDragOpensNothing does not, so the
		// threshold lies between the two.
		drag(content, 5, 5 + 0.7f * width);
		assertEquals(WellcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		prefs().edit().putBoolean("HAS_CODE", true).commit();
		drag(content, 5, 5 + 0.7f * width);
		assertEquals(CalculatingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The x offset that the content's animation gives it at the start and at the end. */
	private static float[] animatedOffsets(View content) {
		Animation anim = content.getAnimation();
		// The animation needs its own size and its parent's before getTransformation can give a
		// matrix.
		anim.initialize(content.getWidth(), content.getHeight(), content.getWidth(), content.getHeight());
		float[] offsets = new float[2];
		float[] values = new float[9];
		for (int i = 0; i < 2; i++) {
			Transformation t = new Transformation();
			// The two sample times are one duration apart, giving the start and the end of the
			// animation.
			anim.getTransformation(1000 + i * anim.getDuration(), t);
			t.getMatrix().getValues(values);
			// values[2] is the translate-x entry of the 3x3 matrix, Matrix.MTRANS_X.
			offsets[i] = values[2];
		}
		return offsets;
	}

	@Test
	public void returningAfterUnlockSlidesTheContentBackInPlace() {
		prefs().edit().putBoolean("HAS_CODE", true).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View content = controller.get().findViewById(R.id.wellcome_content);
		float width = content.getWidth();
		drag(content, 5, 5 + 0.7f * width);
		assertEquals(CalculatingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The drag's move left the content 0.35 of its width to the right.
		controller.pause().stop().restart().start().resume();
		float[] offsets = animatedOffsets(content);
		assertEquals(0.35f * width, offsets[0], 1f);
		assertEquals(0f, offsets[1], 0f);
		// The offset is spent, so a second return does not start from it again.
		controller.pause().stop().restart().start().resume();
		assertEquals(0f, animatedOffsets(content)[0], 0f);
	}

	@Test
	public void shortDragOpensNothing() throws Exception {
		Activity main = launch();
		View content = main.findViewById(R.id.wellcome_content);
		drag(content, 5, 5 + 0.5f * content.getWidth());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
