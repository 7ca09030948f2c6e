/*
 * Feeds a ViewPager from a plain list of fragments that the caller fills before the pager asks for
 * pages; FragmentPagerAdapter reads the page count from getCount and each page from getItem, and
 * both read the same list.
 */
package com.torleto.calculator.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torleto.calculator.android.activities.ArticleActivity;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Page order follows the addFragment calls; getItem indexes this list directly.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();

	public ArticleFragmentPagerAdapter(FragmentManager fm, ArticleActivity activity) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		this.fragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to size - 1 throws IndexOutOfBoundsException from the list.
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
}
