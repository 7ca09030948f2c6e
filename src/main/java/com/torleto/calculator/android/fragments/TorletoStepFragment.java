/*
 * Builds pager pages that each inflate one layout. newInstance stores the layout id in the
 * fragment's argument bundle, and onCreateView reads it back when the view is built, so the id
 * survives the fragment being recreated.
 */
package com.torleto.calculator.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One pager page: shows the layout whose id it was created with.
 */
public class TorletoStepFragment extends Fragment {

	private static final String LAYOUT_ID = "layout_id";

	public static TorletoStepFragment newInstance(int layoutId) {
		TorletoStepFragment fragment = new TorletoStepFragment();
		Bundle args = new Bundle();
		args.putInt(LAYOUT_ID, layoutId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the pager adds the returned view to the container itself.
		return inflater.inflate(getArguments().getInt(LAYOUT_ID), container, false);
	}
}
