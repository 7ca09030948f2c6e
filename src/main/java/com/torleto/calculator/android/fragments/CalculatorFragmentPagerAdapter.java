/*
 * Serves the pager's pages from a list filled by addFragment, and when a page is destroyed copies
 * the step 1 and step 3 fields still found in the container into static fields of
 * CalculatingActivity, so the values outlive the page's views.
 */
package com.torleto.calculator.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torleto.calculator.android.R;
import com.torleto.calculator.android.activities.CalculatingActivity;

import java.util.ArrayList;
import java.util.List;

public class CalculatorFragmentPagerAdapter extends FragmentPagerAdapter{

	/**
	 * Page positions follow insertion order, since getItem and getCount both read this list.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	
	public CalculatorFragmentPagerAdapter(FragmentManager fm, CalculatingActivity activity) {
		super(fm);
	}
	
	public void addFragment(Fragment fragment){
		this.fragments.add(fragment);
	}
	
	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		EditText fieldStep1 = (EditText) container.findViewById(R.id.step_1_input);
		if(fieldStep1!=null){
			String inputStep1 = fieldStep1.getText().toString();
			// Float.parseFloat only accepts a dot, so "12,5" is stored as 12.5, and an empty field
			// is stored as 0.
			inputStep1 = inputStep1.replace(",", ".");
			if(inputStep1.equalsIgnoreCase("")){
				inputStep1 = "0";
			}
			CalculatingActivity.valueStep1 = Float.parseFloat(inputStep1);
		}		
		
		EditText fieldStep3 = (EditText) container.findViewById(R.id.step_3_input);
		if(fieldStep3!=null){
			String inputStep3 = fieldStep3.getText().toString();
			if(inputStep3.equalsIgnoreCase("")){
				inputStep3 = "0";
			}
			CalculatingActivity.valueStep3 = Integer.parseInt(inputStep3);
		}
	}
}
