/*
 * Drives ArticleActivity under Robolectric: a cover button reveals a pager of sixteen
 * TouchImageView pages, each looked up by the resource id pagN and checked against the drawable
 * pagN. select turns the pager and then idles the main looper, so the page change and its
 * listeners have run before the assertions. The zoom test reuses the static scale and pinchOut
 * helpers of TouchImageViewTest.
 */
package com.torleto.calculator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torleto.calculator.android.R;
import com.torleto.calculator.android.views.TouchImageView;
import com.torleto.calculator.android.views.TouchImageViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	private final ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class).setup().get();
	private final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

	private void select(int position) {
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TouchImageView page(int number) {
		// Finds the page by name at run time, so page numbers are 1-based while pager positions
		// are 0-based.
		return (TouchImageView) activity.findViewById(activity.getResources().getIdentifier("pag" + number, "id", activity.getPackageName()));
	}

	@Test
	public void coverGivesWayToSixteenPagesEachWithItsOwnDrawable() {
		View cover = activity.findViewById(R.id.article_button);
		assertEquals(View.INVISIBLE, pager.getVisibility());
		cover.performClick();
		assertEquals(View.INVISIBLE, cover.getVisibility());
		assertEquals(View.VISIBLE, pager.getVisibility());

		assertEquals(16, pager.getAdapter().getCount());
		for (int number = 1; number <= 16; number++) {
			select(number - 1);
			int drawable = activity.getResources().getIdentifier("pag" + number, "drawable", activity.getPackageName());
			assertEquals(drawable, shadowOf(page(number).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void zoomedPageIsBackAtItsFitWhenSelectedAgain() {
		select(0);
		float fit = TouchImageViewTest.scale(page(1));
		TouchImageViewTest.pinchOut(page(1));
		assertTrue(TouchImageViewTest.scale(page(1)) > fit);

		// Turning to another page and back must refit page 1 to within 0.001 of the scale read
		// before the pinch.
		select(1);
		select(0);
		assertEquals(fit, TouchImageViewTest.scale(page(1)), 0.001f);
	}

	@Test
	public void backFinishes() {
		activity.findViewById(R.id.back_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
