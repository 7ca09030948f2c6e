/*
 * Checks ResultsActivity by starting it with extras in the form CalculatingActivity puts them: the
 * four step values, the unit flag and the ready result. Step codes are shown as words, so step 2
 * value 1 reads Male and step 4 value 2 reads Non-black, and numbers use a comma as decimal
 * separator. chosenMail is shared with the tablet and welcome tests to unwrap the mail intent from
 * the chooser that a send button starts.
 */
package com.torleto.calculator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torleto.calculator.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

	/** The extras as CalculatingActivity gives them. */
	private static ResultsActivity start(boolean normalUnit) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class)
				.putExtra("step_1_value", 1.2f)
				.putExtra("step_1_normal_unit", normalUnit)
				.putExtra("step_2_value", 1)
				.putExtra("step_3_value", 45)
				.putExtra("step_4_value", 2)
				.putExtra("results_value", 72.591f);
		return Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
	}

	private static String text(ResultsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(ResultsActivity activity, int id) {
		// Robolectric records which resource a drawable was created from, which tells the two step
		// 1 backgrounds apart.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheValuesAndTheResult() {
		ResultsActivity activity = start(true);
		String unit = activity.getString(R.string.results_unit);
		assertEquals("1,2", text(activity, R.id.results_step_1_value));
		assertEquals(R.drawable.results_step_1_value, background(activity, R.id.results_step_1_value));
		assertEquals("Male", text(activity, R.id.results_step_2_value));
		assertEquals("45", text(activity, R.id.results_step_3_value));
		assertEquals("Non-black", text(activity, R.id.results_step_4_value));
		assertEquals("72,591 " + unit, text(activity, R.id.results_value));
		assertEquals("72,591 " + unit, text(activity, R.id.results_value_bottom));

		// With the other unit, step 1 gets the alt background.
		assertEquals(R.drawable.results_step_1_value_alt, background(start(false), R.id.results_step_1_value));
	}

	/** The mail inside the chooser that the activity started last, with the checks all of them share. */
	static Intent chosenMail(Activity activity) {
		// Takes the next started activity, so each call consumes one start.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail is the intent wrapped in the chooser's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// ACTION_SENDTO with a mailto URI offers only apps that handle mail.
		assertEquals("mailto", mail.getData().getScheme());
		return mail;
	}

	@Test
	public void sendMailsTheValues() {
		ResultsActivity activity = start(true);
		activity.findViewById(R.id.send_results_button).performClick();

		Intent mail = chosenMail(activity);
		assertEquals(activity.getString(R.string.result_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each field line ends in a line break; the eGFR line is checked without one, as it comes
		// last.
		for (String line : new String[] {"(mg/dL): 1,2\n", "Sex: Male\n", "Age: 45\n", "Race: Non-black\n",
				"eGFR: 72,591 " + activity.getString(R.string.results_unit)})
			assertTrue(body, body.contains(line));
	}

	@Test
	public void newCalculationFinishesAndArticleButtonOpensTheArticle() {
		ResultsActivity activity = start(true);
		activity.findViewById(R.id.article_button).performClick();
		assertEquals(ArticleActivity.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.back_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
