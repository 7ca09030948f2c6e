/*
 * Runs CalculatingActivity with the large qualifier, where the activity has no pager and every
 * step's views are on one screen. setUp resets the activity's static step state before building
 * it, since that state would otherwise carry over between tests, then idles the main looper.
 * fillIn enters a fixed case through the views as a user would. The tests then check the in-place
 * result, the mail sent from it, the erase button and a recreate.
 */
package com.torleto.calculator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torleto.calculator.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The large-screen layout: every step on one screen, the result in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class CalculatingActivityTabletTest {

	private ActivityController<CalculatingActivity> controller;

	@Before
	public void setUp() {
		CalculatingActivityTest.resetSteps();
		controller = Robolectric.buildActivity(CalculatingActivity.class).setup();
		CalculatingActivityTest.idle();
	}

	private View view(int id) {
		return controller.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** 106.1 µmol/L, female, 60, black. */
	private void fillIn() {
		// The null pager confirms the large layout was chosen before any step is filled in.
		assertNull(controller.get().pager);
		view(R.id.alt_unit_button).performClick();
		EditText step1 = (EditText) view(R.id.step_1_input);
		// The value is typed with a comma as decimal separator, the same form the results are
		// shown in.
		step1.setText("106,1");
		// Step 1 is finished with a typed line break, step 3 with the Done editor action.
		step1.append("\n");
		view(R.id.step_2_option2).performClick();
		EditText step3 = (EditText) view(R.id.step_3_input);
		step3.setText("60");
		step3.onEditorAction(EditorInfo.IME_ACTION_DONE);
		view(R.id.step_4_option1).performClick();
	}

	private String unit() {
		return controller.get().getString(R.string.results_unit);
	}

	@Test
	public void resultShowsInPlaceAndIsMailedFromThere() {
		fillIn();
		// 106.1 / 88.4 = 1.2002 mg/dL: 166 * (1.2002 / 0.7)^-1.209 * 0.993^60
		assertEquals("56,749" + unit(), text(R.id.results_value));

		view(R.id.send_results_button).performClick();
		String body = ResultsActivityTest.chosenMail(controller.get()).getStringExtra(Intent.EXTRA_TEXT);
		for (String value : new String[] {"106,1", "Female", "60", "Black"})
			assertTrue(body, body.contains(value));
		// The mailed value may use either decimal separator and must be followed by a space and
		// the unit at the very end of the body; (?s) lets .* run across line breaks.
		assertTrue(body, body.matches("(?s).*56[.,]749 " + unit()));
	}

	@Test
	public void eraseEmptiesTheFieldsAndShowsTheUnitButtons() {
		fillIn();
		view(R.id.erase_button).performClick();
		assertEquals("", text(R.id.step_1_input));
		assertEquals("", text(R.id.step_3_input));
		assertEquals(View.INVISIBLE, view(R.id.step_1_input).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.normal_unit_button).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.alt_unit_button).getVisibility());
		assertTrue(view(R.id.step_2_option1).isEnabled());

		// The faded step 4 options still take taps, which must wait for steps 1 and 3.
		view(R.id.step_4_option1).performClick();
		assertTrue(view(R.id.step_4_option1).isEnabled());
		assertFalse(controller.get().includeResultVisible);
	}

	@Test
	public void enteredStateSurvivesARecreate() {
		fillIn();
		// The steps are not reset before the recreate, so the rebuilt activity must show the same
		// fields, disabled states and result.
		controller.recreate();
		assertEquals("106,1", text(R.id.step_1_input));
		assertFalse(view(R.id.step_1_input).isEnabled());
		assertEquals(View.INVISIBLE, view(R.id.alt_unit_button).getVisibility());
		assertEquals("60", text(R.id.step_3_input));
		// Completed steps come back disabled, so a chosen option cannot be changed without
		// erasing.
		assertFalse(view(R.id.step_4_option1).isEnabled());
		assertEquals("56,749" + unit(), text(R.id.results_value));
	}
}
