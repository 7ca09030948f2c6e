/*
 * Drives TouchImageView under Robolectric with synthetic touch events and reads its zoom and pan
 * back from the image matrix. The event helper builds multi-finger MotionEvents on one horizontal
 * line, and pinchOut replays a full two-finger gesture with them. The test first records the
 * fitted scale, then pinches and drags, resets, and finally lays the page out at an odd width to
 * check that it gives up horizontal scrolling.
 */
package com.torleto.calculator.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torleto.calculator.android.R;
import com.torleto.calculator.android.activities.ArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

	/**
	 * Only the X scale entry of the 3x3 matrix is read, and it is taken as the zoom level.
	 */
	public static float scale(TouchImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Each pointer's id equals its index and every pointer shares y, so pointer 0 stays the left
	 * finger in every event. All events of one gesture pass the same down time, while the event
	 * time is the current uptime.
	 */
	private static MotionEvent event(long down, int action, float[] xs, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		// The trailing arguments are meta state, button state, x and y precision, device id, edge
		// flags, source and flags. They are fixed here, so only the pointers change between calls.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers on a horizontal line, moving apart from a span of 100 to one of 300. */
	public static void pinchOut(TouchImageView view) {
		float centre = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[] {centre - 50}, y));
		// The pointer index shifted into the action marks finger 1 as the one landing, with both
		// fingers 100 apart.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {centre - 50, centre + 50}, y));
		// Ten moves widen the span by 20 each, from 120 to 300, three times the starting span.
		// Every span is even, so the integer span / 2 is exact. The sleep moves uptime forward
		// between events.
		for (int span = 120; span <= 300; span += 20) {
			SystemClock.sleep(10);
			view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[] {centre - span / 2, centre + span / 2}, y));
		}
		// Finger 1 lifts first at the final span of 300 (centre ±150), then finger 0 ends the
		// gesture.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {centre - 150, centre + 150}, y));
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[] {centre - 150}, y));
	}

	@Test
	public void pinchZoomsPastTheFitAndResetBringsItBack() {
		ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class).setup().get();
		// Running the queued main-looper work first lets layout finish before the fitted scale is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		TouchImageView page = (TouchImageView) activity.findViewById(R.id.pag1);
		float fit = scale(page);
		assertTrue(fit > 0);

		pinchOut(page);
		// Only more than 1.5 times the fit is required, well short of the threefold span change.
		assertTrue(scale(page) > fit * 1.5f);

		// While zoomed, a drag pans the page.
		float[] before = new float[9];
		page.getImageMatrix().getValues(before);
		long down = SystemClock.uptimeMillis();
		float y = page.getHeight() / 2f;
		page.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[] {100}, y));
		// The finger moves 30 right and 20 down in its first move. The exact-delta asserts below
		// fail if any part of that move is held back from the pan.
		page.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[] {130}, y + 20));
		float[] after = new float[9];
		page.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.001f);
		assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.001f);

		page.resetOriginalSize();
		assertEquals(fit, scale(page), 0.001f);

		// At its fit the page leaves horizontal drags to the pager, even at a width (241) where the
		// fitted edge lands a rounding error outside the view.
		page.layout(0, 0, 241, page.getHeight());
		// The arguments -1 and 1 ask about scrolling left and right, and both answers must be
		// false.
		assertFalse(page.canScrollHorizontally(-1) || page.canScrollHorizontally(1));
	}
}
