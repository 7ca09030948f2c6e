/*
 * Subclasses ViewPager with only its two constructors, the attribute one being what layout
 * inflation calls; it adds no behaviour of its own.
 */
package com.torleto.calculator.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The calculator's pager, inflated from activity_calculating.
 */
public class CalculatorViewPager extends ViewPager {

	public CalculatorViewPager(Context context) {
		super(context);
	}

	public CalculatorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
