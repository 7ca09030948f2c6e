/*
 * Exercises the phone layout of CalculatingActivity, where each step is a pager page and finishing
 * a step moves the pager on. resetSteps puts the activity's static fields back to their start
 * values before each build. Every interaction is followed by idle, so posted page changes have run
 * before the pager position is read. calculate presses the calculate button and returns the extras
 * of the ResultsActivity intent it started, which the tests compare with values worked from the
 * formula.
 */
package com.torleto.calculator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.torleto.calculator.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pager layout, one step a page.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatingActivityTest {

	private CalculatingActivity activity;

	/** The steps are static, so each test starts them as a new process would. */
	static void resetSteps() {
		// A static field left out here keeps whatever the previous test set.
		CalculatingActivity.valueStep1 = 0;
		CalculatingActivity.valueStep2 = 0;
		CalculatingActivity.valueStep3 = 0;
		CalculatingActivity.valueStep4 = 0;
		CalculatingActivity.value1NormalUnit = true;
		CalculatingActivity.clearStep1 = CalculatingActivity.clearStep2 = false;
		CalculatingActivity.clearStep3 = CalculatingActivity.clearStep4 = false;
		CalculatingActivity.alreadyCreated = false;
		CalculatingActivity.currentPage = 1;
		CalculatingActivity.maxPage = 0;
	}

	@Before
	public void setUp() {
		resetSteps();
		activity = Robolectric.buildActivity(CalculatingActivity.class).setup().get();
		idle();
	}

	static void idle() {
		// Runs everything queued on the paused main looper, including runnables the activity
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Types the value, then a line break. */
	private void enterStep1(String value) {
		field(R.id.step_1_input).setText(value);
		field(R.id.step_1_input).append("\n");
		idle();
	}

	private void enterAge(String age) {
		field(R.id.step_3_input).setText(age);
		field(R.id.step_3_input).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private Bundle calculate() {
		click(R.id.calculate_button);
		// getNextStartedActivity is null when nothing was started, so a missing start fails on
		// results with a NullPointerException.
		Intent results = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
		return results.getExtras();
	}

	@Test
	public void fiveStepsStartTheResultsWithTheEnteredValues() {
		enterStep1("1,2");
		// Finishing step 1 turns to item 1; after all four steps the pager is on item 4, the fifth
		// page.
		assertEquals(1, activity.pager.getCurrentItem());
		click(R.id.step_2_option1);
		enterAge("45");
		click(R.id.step_4_option2);
		assertEquals(4, activity.pager.getCurrentItem());

		Bundle extras = calculate();
		// Compared with no tolerance, so the typed "1,2" must parse to exactly the float 1.2f.
		assertEquals(1.2f, extras.getFloat("step_1_value"), 0f);
		assertTrue(extras.getBoolean("step_1_normal_unit"));
		assertEquals(1, extras.getInt("step_2_value"));
		assertEquals(45, extras.getInt("step_3_value"));
		assertEquals(2, extras.getInt("step_4_value"));
		// 141 * (1.2 / 0.9)^-1.209 * 0.993^45
		assertEquals(72.591f, extras.getFloat("results_value"), 0.001f);
	}

	@Test
	public void switchedUnitGivesTheResultForMicromolesPerLitre() {
		// The unit is switched before the value is typed, which the extras then report as
		// step_1_normal_unit false.
		click(R.id.button1);
		enterStep1("106,1");
		click(R.id.step_2_option1);
		enterAge("45");
		click(R.id.step_4_option2);

		Bundle extras = calculate();
		assertFalse(extras.getBoolean("step_1_normal_unit"));
		// 106.1 / 88.4 mg/dL: 141 * (1.2002 / 0.9)^-1.209 * 0.993^45
		assertEquals(72.575f, extras.getFloat("results_value"), 0.001f);
	}

	@Test
	public void calculatingWithAStepOpenShowsThatStep() {
		enterStep1("1,2");
		// Swiped on to the last page, past step 2.
		for (int page = 2; page <= 4; page++) {
			activity.pager.setCurrentItem(page, true);
			idle();
		}
		click(R.id.calculate_button);
		// With step 2 unanswered, calculate returns to its page, item 1, and starts nothing.
		assertEquals(1, activity.pager.getCurrentItem());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void eraseClearsTheEnteredValues() {
		enterStep1("1,2");
		click(R.id.step_2_option1);
		click(R.id.erase_button);
		// Erase goes back to the first page and makes the step 1 field editable again.
		assertEquals(0, activity.pager.getCurrentItem());
		assertEquals("", field(R.id.step_1_input).getText().toString());
		assertTrue(field(R.id.step_1_input).isEnabled());

		activity.pager.setCurrentItem(1);
		idle();
		assertTrue(activity.findViewById(R.id.step_2_option1).isEnabled());
		// 0 is the value a step holds when nothing is chosen.
		assertEquals(0, CalculatingActivity.valueStep2);
	}

	@Test
	public void backFromStep3ShowsStep2() {
		enterStep1("1,2");
		click(R.id.step_2_option2);
		assertEquals(2, activity.pager.getCurrentItem());
		// Back steps the pager one item back instead of leaving the activity.
		activity.onBackPressed();
		idle();
		assertEquals(1, activity.pager.getCurrentItem());
	}
}
