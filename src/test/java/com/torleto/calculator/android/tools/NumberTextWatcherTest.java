/*
 * Attaches NumberTextWatcher to a real EditText and checks that a dot becomes a comma and that
 * refused text leaves the previous value in place.
 */
package com.torleto.calculator.android.tools;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberTextWatcherTest {

	@Test
	public void dotBecomesCommaAndLongerNumbersAreRefused() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.addTextChangedListener(new NumberTextWatcher(field));

		field.setText("12.");
		assertEquals("12,", field.getText().toString());
		// Both longer inputs fall back to the last accepted text, 12, with its comma, instead of
		// being cut down.
		field.setText("12345");
		assertEquals("12,", field.getText().toString());
		field.setText("1,234");
		assertEquals("12,", field.getText().toString());
	}
}
