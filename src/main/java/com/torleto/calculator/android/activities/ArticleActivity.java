/*
 * Builds a paged article viewer: onCreate fills an ArticleFragmentPagerAdapter with sixteen page
 * fragments and hands it to the pager, whose listener then resets the zoom of the TouchImageView
 * on each newly selected page. The switch maps the pager position to the view ids pag1 to pag16,
 * so the order of addFragment calls must match those ids. goToArticle hides the view it receives
 * and shows the pager, and back closes the activity.
 */
package com.torleto.calculator.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import com.torleto.calculator.android.R;
import com.torleto.calculator.android.fragments.ArticleFragmentPagerAdapter;
import com.torleto.calculator.android.fragments.TorletoStepFragment;
import com.torleto.calculator.android.views.TouchImageView;

/**
 * Shows a sixteen-page article in a ViewPager, one TorletoStepFragment per page layout.
 */
public class ArticleActivity extends FragmentActivity {

	/**
	 * Assigned in onCreate; goToArticle looks the pager up again instead of using this field.
	 */
	ViewPager pager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_article);

		pager = (ViewPager) findViewById(R.id.pager);
		ArticleFragmentPagerAdapter adapter = new ArticleFragmentPagerAdapter(
				getSupportFragmentManager(), this);

		// Insertion order fixes page position: the first call becomes position 0, which the
		// listener maps to id pag1.
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag1));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag2));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag3));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag4));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag5));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag6));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag7));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag8));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag9));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag10));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag11));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag12));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag13));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag14));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag15));
		adapter.addFragment(TorletoStepFragment.newInstance(R.layout.pag16));

		pager.setAdapter(adapter);
		pager.setAlwaysDrawnWithCacheEnabled(true);
		pager.setDrawingCacheEnabled(true);

		// Registered after setAdapter; a later set call would replace this listener rather than
		// add another.
		pager.setOnPageChangeListener(articlePagerListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.prev_article, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	public void goToArticle(View view) {
		// Hides the view passed in and reveals the pager, which assumes the pager id exists in the
		// current content view.
		view.setVisibility(View.INVISIBLE);
		ViewPager pagerView = (ViewPager) findViewById(R.id.pager);
		pagerView.setVisibility(View.VISIBLE);
	}

	private ViewPager.OnPageChangeListener articlePagerListener = new ViewPager.OnPageChangeListener() {

		// Resets the zoom of the page that has just been selected
		public void onPageSelected(int position) {

			TouchImageView view = null;
			// Turns the zero-based position into a page number: position 0 selects pag1 and
			// position 15 selects pag16. Any other position matches no case and leaves view null.
			switch (position + 1) {
			case 1:
				view = (TouchImageView) findViewById(R.id.pag1);
				break;
			case 2:
				view = (TouchImageView) findViewById(R.id.pag2);
				break;
			case 3:
				view = (TouchImageView) findViewById(R.id.pag3);
				break;
			case 4:
				view = (TouchImageView) findViewById(R.id.pag4);
				break;
			case 5:
				view = (TouchImageView) findViewById(R.id.pag5);
				break;
			case 6:
				view = (TouchImageView) findViewById(R.id.pag6);
				break;
			case 7:
				view = (TouchImageView) findViewById(R.id.pag7);
				break;
			case 8:
				view = (TouchImageView) findViewById(R.id.pag8);
				break;
			case 9:
				view = (TouchImageView) findViewById(R.id.pag9);
				break;
			case 10:
				view = (TouchImageView) findViewById(R.id.pag10);
				break;
			case 11:
				view = (TouchImageView) findViewById(R.id.pag11);
				break;
			case 12:
				view = (TouchImageView) findViewById(R.id.pag12);
				break;
			case 13:
				view = (TouchImageView) findViewById(R.id.pag13);
				break;

			case 14:
				view = (TouchImageView) findViewById(R.id.pag14);
				break;

			case 15:
				view = (TouchImageView) findViewById(R.id.pag15);
				break;

			case 16:
				view = (TouchImageView) findViewById(R.id.pag16);
				break;
			}

			// findViewById returns null when no view with that id is in the hierarchy, and then no
			// reset happens.
			if (view != null) {
				view.resetOriginalSize();
			}

		}

		// Only selection matters here; the scroll callbacks stay empty because the interface
		// requires them.
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	public void back(View view) {
		finish();
	}
}
