/*
 * Tests the code entry screen that the lock screen opens when no code is stored. A rejected code
 * is signalled by an animation set on the input field, so each attempt clears the animation first
 * to keep one check apart from the next. The request button is checked through the same chooser
 * helper as the results mail.
 */
package com.torleto.calculator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.torleto.calculator.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WellcomeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void wrongOrEmptyCodeShakesTheFieldAndOpensNothing() {
		WellcomeActivity activity = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.input_code_text);

		field.setText("1234");
		activity.findViewById(R.id.wellcome_button).performClick();
		assertNotNull(field.getAnimation());

		field.clearAnimation();
		// The Done action submits the code just as the button does, so both paths are checked.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertNotNull(field.getAnimation());

		field.clearAnimation();
		field.setText("");
		activity.findViewById(R.id.wellcome_button).performClick();
		assertNotNull(field.getAnimation());

		// Rejection stores nothing, not even a false HAS_CODE, and starts no activity.
		assertFalse(app.getSharedPreferences("CALCULATOR_PREFS", Context.MODE_PRIVATE).contains("HAS_CODE"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void requestButtonMailsForACode() {
		WellcomeActivity activity = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		activity.findViewById(R.id.wellcome_request_button).performClick();

		Intent mail = ResultsActivityTest.chosenMail(activity);
		// The address is the scheme-specific part of the mailto URI.
		assertEquals(activity.getString(R.string.wellcome_request_mail), mail.getData().getSchemeSpecificPart());
		assertEquals(activity.getString(R.string.request_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
