/*
 * Runs a five-step calculator input screen in one of two layouts: a pager with one fragment page
 * per step plus a result page, or a single layout where each step's section fades in once the
 * previous step is done. Steps 1 and 3 take typed numbers, steps 2 and 4 take one of two buttons
 * stored as 1 or 2 (0 for none), and step 1 also carries a unit flag. The values live in static
 * fields shared by the page listener, the public View-taking handlers, the save and restore
 * callbacks and the calculation. CreatinineCalculator turns them into the result, which is shown
 * in place without a pager or handed to ResultsActivity with one. Pending clear flags let a reset
 * reach pager pages later, each page clearing itself when it is next selected.
 */
package com.torleto.calculator.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.calculator.android.R;
import com.torleto.calculator.android.fragments.CalculatorFragmentPagerAdapter;
import com.torleto.calculator.android.fragments.TorletoStepFragment;
import com.torleto.calculator.android.tools.CreatinineCalculator;
import com.torleto.calculator.android.tools.Mailer;
import com.torleto.calculator.android.tools.NumberTextWatcher;
import com.torleto.calculator.android.views.CalculatorViewPager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculatingActivity extends FragmentActivity {
	/**
	 * Null when the inflated layout has no pager view; most methods branch on whether this is
	 * null.
	 */
	CalculatorViewPager pager = null;
	
	/**
	 * Set in onCreate so listeners and click handlers can reach the current pager through the
	 * class, and cleared when that instance is destroyed.
	 */
	static CalculatingActivity self;
	
	/**
	 * Step 1's typed number. The field shows a comma as decimal mark and is parsed with a dot, so
	 * "1,5" is stored as 1.5f. Static like the other step values, so it outlives a recreated
	 * instance in the same process.
	 */
	public static float valueStep1;
	/**
	 * True for step 1's normal unit, false for the alternative one; passed to the calculator and
	 * the mailer alongside valueStep1.
	 */
	static Boolean value1NormalUnit = true;
	/**
	 * Step 3's whole number; the two-character length filter keeps typed values from 0 to 99, and
	 * 0 means not entered.
	 */
	public static int valueStep3;
	/**
	 * Step 2's choice: 0 for none, 1 for the first option, 2 for the second. The calculation only
	 * asks whether it equals 1.
	 */
	static int valueStep2 = 0;
	/**
	 * Step 4's choice, coded like valueStep2.
	 */
	static int valueStep4 = 0;
	/**
	 * Last computed result, kept for restore, the mailer and the results screen.
	 */
	static float resultValue = 0;
			
	ImageView stepIndicator;
	
	/**
	 * Pending resets set by clearData and doCalculate; in the pager flow a page whose flag is set
	 * clears itself the next time it is selected, and each clearStepN method drops its own flag.
	 */
	static Boolean clearStep1 = false;
	static Boolean clearStep2 = false;
	static Boolean clearStep3 = false;
	static Boolean clearStep4 = false;
	
	/**
	 * Static, so only the first goToBeginning in the process jumps without animation and attaches
	 * the step 1 listeners; later calls smooth-scroll.
	 */
	static boolean alreadyCreated = false;
	
	/**
	 * 1-based number of the selected page. Used as a 0-based index in setCurrentItem it points at
	 * the next page: on step 2, currentPage is 2 and index 2 is step 3.
	 */
	static int currentPage = 1;
	/**
	 * Highest step number shown so far; onRestoreInstanceState refills only pages up to it, and
	 * nothing in this class lowers it.
	 */
	static int maxPage = 0;
	
	/**
	 * Which sections of the single layout have been faded in; they drive restore, clearData and
	 * the step 4 guard.
	 */
	public boolean includeStep2Visible = false;
	public boolean includeStep3Visible = false;
	public boolean includeStep4Visible = false;
	public boolean includeResultVisible = false;
	
	/**
	 * Fade duration in milliseconds for fadeInStepView and fadeOutStepView.
	 */
	private int animationTime = 800;
	
	/**
	 * Picks the flow by whether the layout has a pager. With one, the five step fragments go into
	 * the adapter in step order, so page index equals step number minus 1. Without one, both
	 * inputs get the bundled font and centred text, step 1 gets the number watcher, and step 3
	 * gets its editor listener and a two-character limit.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculating);
		
		// Set before any listener can fire, since several handlers reach the pager through self.
		self = this;

		stepIndicator = (ImageView) findViewById(R.id.step_indicator);
		
		pager = (CalculatorViewPager) findViewById(R.id.pager);
		
		if (pager != null) {
		
		    CalculatorFragmentPagerAdapter adapter = new CalculatorFragmentPagerAdapter(getSupportFragmentManager(),this);

		    adapter.addFragment(TorletoStepFragment.newInstance(R.layout.step_1));
		    adapter.addFragment(TorletoStepFragment.newInstance(R.layout.step_2));
		    adapter.addFragment(TorletoStepFragment.newInstance(R.layout.step_3));
		    adapter.addFragment(TorletoStepFragment.newInstance(R.layout.step_4));
		    adapter.addFragment(TorletoStepFragment.newInstance(R.layout.step_5));
		    
		    pager.setAdapter(adapter);
		    pager.setOnPageChangeListener(createPagerPageChangeListener());

		} else {
			EditText text1 = (EditText) findViewById(R.id.step_1_input);
			EditText text3 = (EditText) findViewById(R.id.step_3_input);
			
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/TradeGothicLTStd-BdCn20.otf");
			text1.setTypeface(tf);
			text1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			text1.addTextChangedListener(new NumberTextWatcher(text1));
			text3.setTypeface(tf);
			text3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			text3.setOnEditorActionListener(step3inputActionListener);
			text3.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});

			TextView textView = (TextView) findViewById(R.id.results_value);
			textView.setTypeface(tf);
		}
	}
	
	/**
	 * Builds the pager listener; only onPageSelected does work, bringing the selected page in line
	 * with the shared step values and pending clears.
	 */
	private ViewPager.OnPageChangeListener createPagerPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// ViewPager positions start at 0; from here on position is the step number, 1 to
				// 5.
				position++;
				
				currentPage = position;
				
				// Hides the soft keyboard on each page change when a view holds focus, so the
				// keyboard from an input page does not stay over the next page.
				View view = CalculatingActivity.this.getCurrentFocus();
	    	    if (view != null) {
	    	        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	        manager.hideSoftInputFromWindow(CalculatingActivity.this.getCurrentFocus().getWindowToken(), 0);
	    	    }
				
				int resId = 0;
	    		
				switch (position) {
					case 1:
						EditText step1Input = (EditText) findViewById(R.id.step_1_input);

		    	    	// An empty step 1 gets the watcher and the pager action listener; a filled
		    	    	// one is locked so its value cannot change without a clear.
		    	    	if (step1Input.getText().toString().equalsIgnoreCase("")) {
		    	    		step1Input.addTextChangedListener(new NumberTextWatcher(step1Input));
		    	    		step1Input.setOnEditorActionListener(CalculatingActivity.this.step1inputPagerActionListener);	 
		    	    	} else {
		    	    		step1Input.setEnabled(false);
	    	        	}
	    	        	
						resId = R.drawable.step_1_indicator;
						
						// Runs after the lock above, so a pending clear empties the field and
						// enables it again.
						if (clearStep1) {
							clearStep1();
						}
						
						break;
						
					case 2:
						resId = R.drawable.step_2_indicator;
						
						// Clearing comes before the button restore, so a pending clear sets
						// valueStep2 to 0 and the switch below takes the default branch, leaving
						// both options enabled.
						if (clearStep2) {
							clearStep2();
						}
						
						Button button1 = (Button) findViewById(R.id.step_2_option1);
						Button button2 = (Button) findViewById(R.id.step_2_option2);

	    	        	// A made choice is drawn as selected and both options are locked; with no
	    	        	// choice (0) the buttons are left as they are.
	    	        	switch (valueStep2) {
	    	        		case 1:
	    	        			button1.setBackgroundResource(R.drawable.step_2_option1_selected);
	    	        			button1.setEnabled(false);
	    	        			button2.setEnabled(false);
	    	        			break;
	    	        		case 2:
	    	        			button2.setBackgroundResource(R.drawable.step_2_option2_selected);
	    	        			button1.setEnabled(false);
	    	        			button2.setEnabled(false);
	    	        			break;
	    	        		default:
	    	        			break;
	    	        	}
	    	        	
						break;
						
					case 3:
						EditText step3Input = (EditText) findViewById(R.id.step_3_input);
						// Step 3's pager listener is set on every visit; the two-character limit
						// is set only while the field is empty, and a filled field is locked.
						step3Input.setOnEditorActionListener(CalculatingActivity.this.step3inputPagerActionListener);
						
		    	    	if (step3Input.getText().toString().equalsIgnoreCase("")) {
		    	    		step3Input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
		    	    	} else {
		    	    		step3Input.setEnabled(false);
	    	        	}
	    	        	
						resId = R.drawable.step_3_indicator;
						
						if (clearStep3) {
							clearStep3();
						}
						
						break;
						
					case 4:
						resId = R.drawable.step_4_indicator;
						
						if (clearStep4) {
							clearStep4();
						}
						
						button1 = (Button) findViewById(R.id.step_4_option1);
						button2 = (Button) findViewById(R.id.step_4_option2);

	    	        	switch (valueStep4) {
	    	        		case 1:
	    	        			button1.setBackgroundResource(R.drawable.step_4_option1_selected);
	    	        			button1.setEnabled(false);
	    	        			button2.setEnabled(false);
	    	        			break;
	    	        		case 2:
	    	        			button2.setBackgroundResource(R.drawable.step_4_option2_selected);
	    	        			button1.setEnabled(false);
	    	        			button2.setEnabled(false);
	    	        			break;
	    	        		default:
	    	        			break;
	    	        	}
						
						break;
					case 5:
						resId = R.drawable.step_5_indicator;
						break;
				}

				// maxPage only ever grows here.
				if (position > maxPage) {
					maxPage = position;
				}
				
				stepIndicator.setImageResource(resId);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		};
	}
	
	/**
	 * Single-layout listener for step 1 on IME Search or Done: a non-empty value locks the field
	 * and fades in the step 2 section. Returning false leaves the action unconsumed, so the
	 * editor's default handling still runs.
	 */
	public TextView.OnEditorActionListener step1inputActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
	        	EditText step1Input = (EditText) findViewById(R.id.step_1_input);

	    	    	if (!step1Input.getText().toString().equalsIgnoreCase("")) {
	    	    		step1Input.setEnabled(false);
	    	    		
	    	    		includeStep2Visible = true;
	    	    		
	    	    		fadeInStepView(findViewById(R.id.include_step_2));
	    	    	}
	        }
	        return false;
	    }
	};   
	
	/**
	 * Same handling for step 3: a non-empty value locks the field and fades in step 4's section.
	 */
	public TextView.OnEditorActionListener step3inputActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
	        	EditText step3Input = (EditText) findViewById(R.id.step_3_input);
	        	
	    	    	if (!step3Input.getText().toString().equalsIgnoreCase("")) {
	    	    		step3Input.setEnabled(false);
	    	    		
	    	    		includeStep4Visible = true;
	    	    		
	    	    		fadeInStepView(findViewById(R.id.include_step_4));
	    	    	}
	        }
	        return false;
	    }
	};    
	
	/**
	 * Reads both inputs into the static values before writing the bundle, so typed but unconfirmed
	 * text is kept too; an empty field counts as 0. Step 3 goes through Float and Math.round, so
	 * "7" becomes 7.
	 */
	@Override
	public void onSaveInstanceState (Bundle savedInstance) {
		
	    EditText step1input = (EditText) findViewById(R.id.step_1_input);
	    
	    if (step1input != null) {
		    // Comma to dot, so "2,5" parses as 2.5f.
		    String value1String = (step1input.getText().toString().replace(",", "."));
			if (value1String.equalsIgnoreCase("")) {
				value1String = "0";
			}
			valueStep1 = Float.valueOf(value1String);
	    }
	    
	    EditText step3input = (EditText) findViewById(R.id.step_3_input);
	    
	    if (step3input != null) {
    	    String value3String = (step3input.getText().toString());
    		if (value3String.equalsIgnoreCase("")) {
    			value3String = "0";
    		}
	    	valueStep3 = Math.round(Float.valueOf(value3String));
	    }

    	// These five keys are read back under the same names in onRestoreInstanceState.
    	savedInstance.putFloat("valueStep1", valueStep1);
    	savedInstance.putInt("valueStep3", valueStep3);
    	savedInstance.putInt("valueStep2", valueStep2);
    	savedInstance.putInt("valueStep4", valueStep4);
    	savedInstance.putFloat("resultValue", resultValue);
    	
	    // The single layout saves its flow flags and skips super, so no framework view state is
	    // stored for it and restore rebuilds the views from the flags. The pager branch lets super
	    // save view and fragment state.
	    if (pager == null) {
	    	savedInstance.putBoolean("value1NormalUnit", value1NormalUnit);
			savedInstance.putBoolean("clearStep1", clearStep1);
			savedInstance.putBoolean("clearStep2", clearStep2);
			savedInstance.putBoolean("clearStep3", clearStep3);
			savedInstance.putBoolean("clearStep4", clearStep4);
			savedInstance.putBoolean("handledStep1", handledStep1);
			savedInstance.putBoolean("handledStep3", handledStep3);
			savedInstance.putBoolean("includeStep2Visible", includeStep2Visible);
			savedInstance.putBoolean("includeStep3Visible", includeStep3Visible);
			savedInstance.putBoolean("includeStep4Visible", includeStep4Visible);
			savedInstance.putBoolean("includeResultVisible", includeResultVisible);
	    } else {
	    	super.onSaveInstanceState(savedInstance);
	    }
	}
	
    /**
     * Called between onStart and onResume, so the handled flags read here replace onStart's reset,
     * and onResume's goToBeginning then runs on the restored views. Keys missing from the bundle
     * read as 0 or false.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstance) {    	
    	valueStep1 = savedInstance.getFloat("valueStep1");
    	valueStep3 = savedInstance.getInt("valueStep3");
    	valueStep2 = savedInstance.getInt("valueStep2");
    	valueStep4 = savedInstance.getInt("valueStep4");
    	resultValue = savedInstance.getFloat("resultValue");
    	
	    if (pager == null) {
			value1NormalUnit = savedInstance.getBoolean("value1NormalUnit");
			clearStep1 = savedInstance.getBoolean("clearStep1");
	    	clearStep2 = savedInstance.getBoolean("clearStep2");
			clearStep3 = savedInstance.getBoolean("clearStep3");
			clearStep4 = savedInstance.getBoolean("clearStep4");
			handledStep1 = savedInstance.getBoolean("handledStep1");
			handledStep3 = savedInstance.getBoolean("handledStep3");
			
			includeStep2Visible = savedInstance.getBoolean("includeStep2Visible");
			includeStep3Visible = savedInstance.getBoolean("includeStep3Visible");
			includeStep4Visible = savedInstance.getBoolean("includeStep4Visible");
			includeResultVisible = savedInstance.getBoolean("includeResultVisible");
			
			Button button1;
			Button button2;
    		
			// Step 2 showing means step 1 was confirmed: the unit buttons are hidden, the unit
			// choice is redrawn, and the value is written back with a comma, 1.5f becoming "1,5".
			if (includeStep2Visible) {
    			hideUnitButtons();
    			
    	    	// Reapplying the unit sets value1NormalUnit to the value it already holds and
    	    	// restores the matching step 1 background.
    	    	if (value1NormalUnit) {
    	    		chooseNormalUnit();
    	    	} else {
    	    		chooseAltUnit();
    	    	}
    			
    	    	EditText step1input = (EditText) findViewById(R.id.step_1_input);
    	    	step1input.setEnabled(false);
    	    	step1input.setText(Float.toString(valueStep1).replace(".", ","));
    			fadeInStepView(findViewById(R.id.include_step_2));
    	    	
    			button1 = (Button) findViewById(R.id.step_2_option1);
    			button2 = (Button) findViewById(R.id.step_2_option2);

	        	switch (valueStep2) {
	    	    	case 1:
	    	    		button1.setBackgroundResource(R.drawable.step_2_option1_selected);
	    	    		button1.setEnabled(false);
	    	    		button2.setEnabled(false);
	    	    		break;
	    	    	case 2:
	    	    		button2.setBackgroundResource(R.drawable.step_2_option2_selected);
	    	    		button1.setEnabled(false);
	    	    		button2.setEnabled(false);
	    	    		break;
	    			default:
	    				break;
	    		}
    		}
			
    		if (includeStep3Visible) {
    			fadeInStepView(findViewById(R.id.include_step_3));
    			
    	    	EditText step3input = (EditText) findViewById(R.id.step_3_input);
    	    	
    	    	// A saved 0 means that step 3 was not typed, so the field stays empty.
    	    	if (valueStep3 != 0)
    	    		step3input.setText(Integer.toString(valueStep3));
    		}
    		
			// Step 4 showing means step 3 was confirmed, so the step 3 field is locked again.
			if (includeStep4Visible) {
    			((EditText) findViewById(R.id.step_3_input)).setEnabled(false);
    			
    			fadeInStepView(findViewById(R.id.include_step_4));
    			
    			button1 = (Button) findViewById(R.id.step_4_option1);
    			button2 = (Button) findViewById(R.id.step_4_option2);

	        	switch (valueStep4) {
	    	    	case 1:
	    	    		button1.setBackgroundResource(R.drawable.step_4_option1_selected);
	    	    		button1.setEnabled(false);
	    	    		button2.setEnabled(false);
	    	    		break;
	    	    	case 2:
	    	    		button2.setBackgroundResource(R.drawable.step_4_option2_selected);
	    	    		button1.setEnabled(false);
	    	    		button2.setEnabled(false);
	    	    		break;
	    			default:
	    				break;
	    		}
			}
			
			// The result is rebuilt from the stored resultValue rather than recomputed, in the
			// same comma format as showResult.
			if (includeResultVisible) {
				fadeInStepView(findViewById(R.id.include_result));
	        	fadeInStepView(findViewById(R.id.send_results_button));
	        	
	        	TextView textView = (TextView) findViewById(R.id.results_value); 
				textView.setText(new StringBuilder(
							Float.toString(resultValue).replace(".", ","))
							.append(getResources().getString(R.string.results_unit))
							.toString());
			}
	    } else {
	    	// Pager flow: maxPage marks which pages have been shown. Views of pages the pager has
	    	// not created are not found, hence the null checks; a 0 value means not entered and
	    	// leaves the input untouched.
	    	if (maxPage >= 1) {
	    		EditText step1Input = (EditText) findViewById(R.id.step_1_input);
	    		
	    		if (step1Input != null) {
	    			if (valueStep1 != 0) {
	    				step1Input.setText(Float.toString(valueStep1).replace(".", ","));
	    				step1Input.setEnabled(false);
	    			}
	    		}
	    	}
	    	
	    	if (maxPage >= 2) {
	    		Button step2option1Button = (Button) findViewById(R.id.step_2_option1);
	    		Button step2option2Button = (Button) findViewById(R.id.step_2_option2);
	    		
	    		if (valueStep2 == 1) {
	    			if (step2option1Button != null) {
	    				step2option1Button.setBackgroundResource(R.drawable.step_2_option1_selected);
	    				step2option1Button.setEnabled(false);
	    				step2option2Button.setEnabled(false);
	    			}
	    		} else if (valueStep2 == 2) {
	    			if (step2option2Button != null) {
	    				step2option2Button.setBackgroundResource(R.drawable.step_2_option2_selected);
	    				step2option1Button.setEnabled(false);
	    				step2option2Button.setEnabled(false);
	    			}
	    		}
	    	}
	    	
	    	if (maxPage >= 3) {
	    		EditText step3Input = (EditText) findViewById(R.id.step_3_input);
	    		
	    		if (step3Input != null) {
	    			if (valueStep3 != 0) {
	    				step3Input.setText(Integer.toString(valueStep3));
	    				step3Input.setEnabled(false);
	    			}
	    		}
	    	}
	    	
	    	if (maxPage >= 4) {
	    		Button step4option1Button = (Button) findViewById(R.id.step_4_option1);
	    		Button step4option2Button = (Button) findViewById(R.id.step_4_option2);
	    		
	    		if (valueStep4 == 1) {
	    			if (step4option1Button != null) {
	    				step4option1Button.setBackgroundResource(R.drawable.step_4_option1_selected);
	    				step4option1Button.setEnabled(false);
	    				step4option2Button.setEnabled(false);
	    			}
	    		} else if (valueStep4 == 2) {
	    			if (step4option2Button != null) {
	    				step4option2Button.setBackgroundResource(R.drawable.step_4_option2_selected);
	    				step4option1Button.setEnabled(false);
	    				step4option2Button.setEnabled(false);
	    			}
	    		}
	    	}
	    }
    }
    
    /**
     * Fades a view from transparent to opaque; fill-after holds the end alpha once the animation
     * is done. Only alpha is animated, visibility is left as it is.
     */
    private void fadeInStepView(View view) {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(animationTime);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(animation);
    }
    
    /**
     * Mirror of fadeInStepView; the view ends fully transparent but keeps its visibility, so it
     * stays in the layout.
     */
    private void fadeOutStepView(View view) {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(animationTime);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(animation);
    }
	
    /**
     * Confirms step 1 from code: a non-empty value locks the field, then either moves the pager to
     * index 1 (step 2) or, without a pager, fades in the step 2 section. An empty field does
     * nothing.
     */
    public void step1InputAction() {
    	EditText step1Input = (EditText) findViewById(R.id.step_1_input);

    	if (!step1Input.getText().toString().equalsIgnoreCase("")) {
    		if (pager != null) {
    			 step1Input.setEnabled(false);
    			 
    			 if (CalculatingActivity.self.pager != null) {
    		        	CalculatingActivity.self.pager.setCurrentItem(1, true);
    		     }
    		} else {
    			step1Input.setEnabled(false);
    			
	    		includeStep2Visible = true;
	    		
	    		fadeInStepView(findViewById(R.id.include_step_2));
    		}
    	}
	}

    /**
     * Same action check as the step 1 pager listener: reads the step 1 field and, if it is
     * non-empty, locks it and moves to index 1.
     */
    public TextView.OnEditorActionListener step2inputPagerActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
	        	EditText step1Input = (EditText) findViewById(R.id.step_1_input);

	    	    	if (!step1Input.getText().toString().equalsIgnoreCase("")) {
	    	    		step1Input.setEnabled(false);
	    	    		
	    	    		CalculatingActivity.self.pager.setCurrentItem(1, true);
	    	    	}
	        }
	        return false;
	    }
	}; 

    /**
     * Pager listener for step 1: Search or Done with a non-empty value locks the field and scrolls
     * to index 1, step 2's page.
     */
    public TextView.OnEditorActionListener step1inputPagerActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
	        	EditText step1Input = (EditText) findViewById(R.id.step_1_input);

	    	    	if (!step1Input.getText().toString().equalsIgnoreCase("")) {
	    	    		step1Input.setEnabled(false);
	    	    		
	    	    		if (CalculatingActivity.self.pager != null) {
			        		CalculatingActivity.self.pager.setCurrentItem(1, true);
			        	}
	    	    	}
	        }
	        return false;
	    }
	}; 
	
    /**
     * Pager listener for step 3: a non-empty value locks the field and scrolls to index 3, step
     * 4's page.
     */
    public TextView.OnEditorActionListener step3inputPagerActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
	        	EditText step3Input = (EditText) findViewById(R.id.step_3_input);

	    	    	if (!step3Input.getText().toString().equalsIgnoreCase("")) {
	    	    		step3Input.setEnabled(false);
	    	    		
	    	    		if (CalculatingActivity.self.pager != null) {
			        		CalculatingActivity.self.pager.setCurrentItem(3, true);
			        	}
	    	    	}
	        }
	        return false;
	    }
	};     
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Cleared on each start; in the single layout onRestoreInstanceState runs afterwards and
	    // may set them again from the bundle.
	    handledStep1 = false;
	    handledStep3 = false;
	    
	    // Reattaches the step 1 watcher and action listener in the pager layout. The pager makes its
	    // pages at its first layout, so this runs once that has been done.
	    if (pager != null) {
	    	pager.post(new Runnable() {
	    		public void run() {
	    			EditText step1Input = (EditText) findViewById(R.id.step_1_input);
	    			if (step1Input != null) {
	    				step1Input.addTextChangedListener(new NumberTextWatcher(step1Input));
	    				step1Input.setOnEditorActionListener(step1inputPagerActionListener);
	    			}
	    		}
	    	});
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears self only if no newer instance has replaced it, so a recreated activity keeps its
		// reference.
		if (self == this)
			self = null;
	}
	
	@Override
	public void onBackPressed() {
		// With a pager, Back steps one page left and leaves the screen only from the first page;
		// without a pager it does nothing.
		if (pager != null) {
			if (pager.getCurrentItem() == 0) {
				super.onBackPressed();
			} else {
				pager.setCurrentItem((pager.getCurrentItem()-1), true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    
	    // Each resume returns the pager to the first page.
	    goToBeginning();
	}
	
    /**
     * Overload taking the clicked view, which it ignores.
     */
    public void goToBeginning(View view) {
    	goToBeginning();
    }
    
    /**
     * No-op without a pager. The first call in the process sets page 0 at once and attaches step
     * 1's watcher and listener; later calls smooth-scroll to page 0, which lets onPageSelected run
     * any pending step 1 clear when the pager was elsewhere.
     */
    public void goToBeginning() {
    	if (pager != null) {
	    	if (!alreadyCreated) {
			    pager.setCurrentItem(0);
			    
			    EditText step1input = (EditText) findViewById(R.id.step_1_input);
			    
			    if (step1input != null) {
			    	step1input.addTextChangedListener(new NumberTextWatcher(step1input));
			    	step1input.setOnEditorActionListener(step1inputPagerActionListener);
			    } 
			    
			    alreadyCreated = true;
		    } else {
		    	pager.setCurrentItem(0, true);
		    }
    	}
    }
    
    /**
     * Marks every step for clearing. With a pager only the page on screen is cleared at once; the
     * others clear themselves as onPageSelected shows them. Example: on step 3, index 2 plus 1 is
     * 3 and runs clearStep3, then goToBeginning moves to step 1, whose selection runs clearStep1.
     * On the result page, index 4 gives 5, which has no case.
     */
    public void clearData(View view) {
   		clearStep1 = true;
        clearStep2 = true;
        clearStep3 = true;
        clearStep4 = true;

   		if (pager != null) {
   			switch (pager.getCurrentItem() + 1) {
		        case 1:
		        	clearStep1();
		        	break;
		        case 2:
		        	clearStep2();
		        	break;
		        case 3:
		        	clearStep3();
		        	break;
		        case 4:
		        	clearStep4();
		        	break;
   			}
   			
   			goToBeginning();
   		} else {
   			// Without a pager all four steps clear at once and each visible section fades out with
   			// its flag dropped.
   			clearStep1();
			clearStep2();
			clearStep3();
			clearStep4();
   			
			if (includeStep2Visible) {
	    		includeStep2Visible = false;
	    		
	    		fadeOutStepView(findViewById(R.id.include_step_2));
			}
			
    		if (includeStep3Visible) {
	    		includeStep3Visible = false;
	    		
	    		fadeOutStepView(findViewById(R.id.include_step_3));
    		}
    		
    		if (includeStep4Visible) {
	    		includeStep4Visible = false;
	    		
	    		fadeOutStepView(findViewById(R.id.include_step_4));
    		}
    		
    		if (includeResultVisible) {
	    		includeResultVisible = false;
	    		
	    		fadeOutStepView(findViewById(R.id.include_result));
	    		
	    		fadeOutStepView(findViewById(R.id.send_results_button));
    		}
   			
   		}
   	}
	   
	/**
	 * Records option 1 for step 2 and redraws both buttons: from 2 it switches, from 0 it selects.
	 * Both buttons are then locked until a clear, the single layout fades in step 3, and the pager
	 * moves to currentPage, which as a 0-based index is the next page.
	 */
	public void step2option1Clicked(View view) {
		Button button1 = (Button) findViewById(R.id.step_2_option1);
		Button button2 = (Button) findViewById(R.id.step_2_option2);	
	      
	    if (valueStep2 == 0) {
	    	valueStep2 = 1;
	    	button1.setBackgroundResource(R.drawable.step_2_option1_selected);
	    } else if (valueStep2 == 1) {
	    	button1.setBackgroundResource(R.drawable.step_2_option1);
	    } else {
	    	valueStep2 = 1;
	    	button1.setBackgroundResource(R.drawable.step_2_option1_selected);
	    	button2.setBackgroundResource(R.drawable.step_2_option2);
	    }
	    
	    button1.setEnabled(false);
	    button2.setEnabled(false);	
	    
	    showInclude3();

		if (CalculatingActivity.self.pager != null) {
        	CalculatingActivity.self.pager.setCurrentItem(currentPage, true);
    	}
	}
	
	/**
	 * Mirror of step2option1Clicked for option 2.
	 */
	public void step2option2Clicked(View view) {
		Button button2 = (Button) findViewById(R.id.step_2_option2);	
		Button button1 = (Button) findViewById(R.id.step_2_option1);	
				
	    if (valueStep2 == 0) {
	    	valueStep2 = 2;
	    	button2.setBackgroundResource(R.drawable.step_2_option2_selected);
	    } else if (valueStep2 == 2) {
	    	button2.setBackgroundResource(R.drawable.step_2_option2);
	    } else {
	    	valueStep2 = 2;
	    	button2.setBackgroundResource(R.drawable.step_2_option2_selected);
	    	button1.setBackgroundResource(R.drawable.step_2_option1);
	    }
	    
	    button1.setEnabled(false);
	    button2.setEnabled(false);	
	    
	    showInclude3();

		if (CalculatingActivity.self.pager != null) {
        	CalculatingActivity.self.pager.setCurrentItem(currentPage, true);
    	}
	}
	
	/**
	 * Single layout only: marks step 3 visible and fades it in.
	 */
	private void showInclude3() {
		if (pager == null) {
	    	includeStep3Visible = true;
			
			fadeInStepView(findViewById(R.id.include_step_3));
		}
	}
	
	/**
	 * Records option 1 for step 4 the same way step 2 does, then shows the result: in the single
	 * layout it is calculated in place; with a pager, currentPage 4 moves to index 4, the result
	 * page.
	 */
	public void step4option1Clicked(View view) {
		// Without a pager the faded options still take taps, so they wait for steps 1 and 3.
		if (pager == null && !(includeStep2Visible && includeStep4Visible))
			return;
		
		Button button1 = (Button) findViewById(R.id.step_4_option1);
		Button button2 = (Button) findViewById(R.id.step_4_option2);	
	      
	    if (valueStep4 == 0) {
	    	valueStep4 = 1;
	    	button1.setBackgroundResource(R.drawable.step_4_option1_selected);
	    } else if (valueStep4 == 1) {
	    	button1.setBackgroundResource(R.drawable.step_4_option1);
	    } else {
	    	valueStep4 = 1;
	    	button1.setBackgroundResource(R.drawable.step_4_option1_selected);
	    	button2.setBackgroundResource(R.drawable.step_4_option2);
	    }
	    
	    button1.setEnabled(false);
	    button2.setEnabled(false);
	    
	    showResult();

	    if (CalculatingActivity.self.pager != null) {
        	CalculatingActivity.self.pager.setCurrentItem(currentPage, true);
    	}
	}
	
	/**
	 * Mirror of step4option1Clicked for option 2.
	 */
	public void step4option2Clicked(View view) {
		// Without a pager the faded options still take taps, so they wait for steps 1 and 3.
		if (pager == null && !(includeStep2Visible && includeStep4Visible))
			return;
		
		Button button2 = (Button) findViewById(R.id.step_4_option2);		
		Button button1 = (Button) findViewById(R.id.step_4_option1);	
		
	    if (valueStep4 == 0) {
	    	valueStep4 = 2;
	    	button2.setBackgroundResource(R.drawable.step_4_option2_selected);
	    } else if (valueStep4 == 2) {
	    	button2.setBackgroundResource(R.drawable.step_4_option2);
	    } else {
	    	valueStep4 = 2;
	    	button2.setBackgroundResource(R.drawable.step_4_option2_selected);
	    	button1.setBackgroundResource(R.drawable.step_4_option1);
	    }
	    
	    button1.setEnabled(false);
	    button2.setEnabled(false);
	    
	    showResult();

	    if (CalculatingActivity.self.pager != null) {
        	CalculatingActivity.self.pager.setCurrentItem(currentPage, true);
    	}
	}
	
	/**
	 * Single layout only. Re-reads both inputs rather than using the statics, so the result
	 * matches the fields; "2,5" in step 1 parses as 2.5f. The result is written with a comma,
	 * 3.25f becoming "3,25" plus the unit string, and includeResultVisible is set so restore and
	 * clearData know it is shown.
	 */
	private void showResult() {
		if (pager == null) {
			valueStep1 = Float.valueOf(((EditText) findViewById(R.id.step_1_input)).getText().toString().replace(",", "."));
			valueStep3 = Integer.valueOf(((EditText) findViewById(R.id.step_3_input)).getText().toString());
			
			fadeInStepView(findViewById(R.id.include_result));
			
			TextView textView = (TextView) findViewById(R.id.results_value);
			
			resultValue = doCalculation();
			
			textView.setText(new StringBuilder(
						Float.toString(resultValue).replace('.', ','))
						.append(getResources().getString(R.string.results_unit))
						.toString());

			includeResultVisible = true;
	        	
			fadeInStepView(findViewById(R.id.send_results_button));
		}
	}
	
	/**
	 * Resets step 1's field, unit and value and drops its pending flag. With a pager the field is
	 * looked up within the pager's pages; without one the step also returns to the unit choice,
	 * showing the unit buttons and hiding the field until a unit is picked.
	 */
	private void clearStep1() {
	    EditText editText;
		
		if (pager != null) {
			  editText = (EditText) pager.findViewById(R.id.step_1_input);
		} else {
			editText = (EditText) findViewById(R.id.step_1_input);
			
	        findViewById(R.id.step1).setBackgroundResource(R.drawable.step1_prev);
			((Button) findViewById(R.id.normal_unit_button)).setVisibility(View.VISIBLE); 
			((Button) findViewById(R.id.alt_unit_button)).setVisibility(View.VISIBLE); 
			((EditText) findViewById(R.id.step_1_input)).setVisibility(View.INVISIBLE);
		}
		
	    editText.setText("");
	    editText.setEnabled(true);

	    value1NormalUnit = true;
	    valueStep1 = 0;

	    clearStep1 = false;
	}
	
	/**
	 * Restores both step 2 options to plain, enabled buttons and sets the choice back to 0.
	 */
	private void clearStep2() {
	    Button button1;
	    Button button2;
	    
		if (pager != null) {
			button1 = (Button) pager.findViewById(R.id.step_2_option1);
			button2 = (Button) pager.findViewById(R.id.step_2_option2);
		} else {
			button1 = (Button) findViewById(R.id.step_2_option1);
			button2 = (Button) findViewById(R.id.step_2_option2);
		}

	    button1.setBackgroundResource(R.drawable.step_2_option1);
	    button2.setBackgroundResource(R.drawable.step_2_option2);
	    button1.setEnabled(true);
	    button2.setEnabled(true);

	    valueStep2 = 0;
	    clearStep2 = false;
	}
	
	/**
	 * Empties and re-enables step 3's field and sets its value to 0.
	 */
	private void clearStep3() {
	    EditText editText;
		
		if (pager != null) {
			  editText = (EditText) pager.findViewById(R.id.step_3_input);
		} else {
			editText = (EditText) findViewById(R.id.step_3_input);
		}
		
	    editText.setText("");
	    editText.setEnabled(true);
	    
	    valueStep3 = 0;
	    clearStep3 = false;
	}
	
	/**
	 * Same reset as clearStep2, for step 4.
	 */
	private void clearStep4() {
	    Button button1;
	    Button button2;
	    
		if (pager != null) {
			button1 = (Button) pager.findViewById(R.id.step_4_option1);
			button2 = (Button) pager.findViewById(R.id.step_4_option2);
		} else {
			button1 = (Button) findViewById(R.id.step_4_option1);
			button2 = (Button) findViewById(R.id.step_4_option2);
		}
		
	    button1.setBackgroundResource(R.drawable.step_4_option1);
	    button2.setBackgroundResource(R.drawable.step_4_option2);
	    button1.setEnabled(true);
	    button2.setEnabled(true);

	    valueStep4 = 0;
	    clearStep4 = false;
	}
	
	/**
	 * Saved and restored with the single layout's flags and reset to false in onStart.
	 */
	static Boolean handledStep1 = false;

	static Boolean handledStep3 = false;
	
	/**
	 * Toggles step 1's unit. The background is picked from the old flag, so going from normal
	 * (true) sets the alternative background and then the flag becomes false.
	 */
	public void changeValue1Unit(View view) {
	    EditText editText = (EditText) findViewById(R.id.step_1_input);	    
	    
	    editText.setBackgroundResource(value1NormalUnit ? R.drawable.step_1_input_alt : R.drawable.step_1_input);
	    
	    value1NormalUnit = !value1NormalUnit;
	}
	
	/**
	 * View-taking entry point; the private form is also used by restore.
	 */
	public void chooseNormalUnit(View view) {
		chooseNormalUnit();
	}
	
	/**
	 * Sets the normal-unit step 1 background, records the choice and swaps the unit buttons for
	 * the input field.
	 */
	private void chooseNormalUnit() {
		findViewById(R.id.step1).setBackgroundResource(R.drawable.step1);
		
	    value1NormalUnit = true;
	    
	    hideUnitButtons();
	}
	
	public void chooseAltUnit(View view) {
		chooseAltUnit();
	}
	
	/**
	 * Alternative-unit counterpart of chooseNormalUnit.
	 */
	private void chooseAltUnit() {
		findViewById(R.id.step1).setBackgroundResource(R.drawable.step1_alt);
		
	    value1NormalUnit = false;
	    
	    hideUnitButtons();
	}
	
	/**
	 * INVISIBLE rather than GONE, so the buttons keep their space in the layout.
	 */
	public void hideUnitButtons() {
	    ((Button) findViewById(R.id.normal_unit_button)).setVisibility(View.INVISIBLE); 
	    ((Button) findViewById(R.id.alt_unit_button)).setVisibility(View.INVISIBLE); 
		((EditText) findViewById(R.id.step_1_input)).setVisibility(View.VISIBLE);
	}

	/**
	 * Hands the current values to CreatinineCalculator. The two choices reach it as booleans that
	 * are true only for option 1, so both 2 and 0 pass false.
	 */
	private float doCalculation() {

		CreatinineCalculator calculator = new CreatinineCalculator();
		
        return calculator.calculate(
        		valueStep1,
        		value1NormalUnit,
        		valueStep2 == 1,
        		valueStep3,
        		valueStep4 == 1
        		);
	}
	
	//call calculation
	public final void doCalculate(View button) {
		

		// Pager flow: the first step still at 0 is shown instead of calculating, at index step
		// number minus 1. Example: values 72.5, 1, 0, 2 open index 2, step 3's page.
		if (valueStep1 == 0){
			pager.setCurrentItem(0);
		}else if (valueStep2 == 0){
			pager.setCurrentItem(1);
		}else if (valueStep3 == 0){
			pager.setCurrentItem(2);
		}else if (valueStep4 == 0){
			pager.setCurrentItem(3);
		}else{
			//open result screen
	        clearStep1 = true;
	        // All four steps are marked for clearing, so the pages reset when they are next shown.
	        clearStep2 = true;
	        clearStep3 = true;
	        clearStep4 = true;
	        
        	Context context = getApplicationContext();

	        Intent intent = new Intent(context, ResultsActivity.class);

	        // Extras carry every input and the unit flag under step_* keys, plus the fresh result
	        // under results_value.
	        intent.putExtra("step_1_value", valueStep1);
	        intent.putExtra("step_1_normal_unit", value1NormalUnit);
	        intent.putExtra("step_2_value", valueStep2);
	        intent.putExtra("step_3_value", valueStep3);
	        intent.putExtra("step_4_value", valueStep4);

			resultValue = doCalculation();
	        intent.putExtra("results_value", resultValue);
	        
	        // Starting an activity from the application context rather than the activity needs
	        // FLAG_ACTIVITY_NEW_TASK.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        context.startActivity(intent);
			
			// Replaces the default transition with the slide-in and fade-out resources.
			overridePendingTransition(R.transition.slide_in_right, R.transition.fade_out);			
		}
	}
	
	/**
	 * Opens ArticleActivity from the application context, hence the new-task flag.
	 */
	public void goToPrevArticle(View view) {
		Context context = getApplicationContext();
		
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	//passes the results to the Mailer
	public void sendResults(View view) {
		// Values go to the Mailer as strings from Float.toString and Integer.toString, so step 1
		// and the result use a dot, as in "2.5", unlike the comma shown on screen.
		Mailer mailer = new Mailer();
		mailer.sendResults(this.getResources(), this, value1NormalUnit, Float.toString(valueStep1), valueStep2, Integer.toString(valueStep3), valueStep4, Float.toString(resultValue));
	}
	
	/**
	 * InputFilter that accepts or rejects an edit by matching the field's text against a pattern
	 * built from the two digit counts.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {     
	    Pattern mPattern;     

	    public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
	        // Each count enters the pattern as count minus 1 in a {0,n} range; with 3 and 2 the
	        // ranges become {0,2} and {0,1}.
	        mPattern=Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}+((\\.\\,[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.\\,)?");
	    }

	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {	
	        // Matches dest, the text before this edit. A mismatch returns an empty string, which
	        // drops the typed characters, while null keeps them as typed.
	        Matcher matcher=mPattern.matcher(dest);       
	        if(!matcher.matches())
	            return "";
	        return null;
	    }
	}
}
