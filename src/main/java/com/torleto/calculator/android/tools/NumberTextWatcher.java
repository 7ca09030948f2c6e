/*
 * Keeps an EditText to at most four integer digits and two decimals with a comma. onTextChanged
 * rolls back any edit that breaks this to the last accepted text, afterTextChanged rewrites dots
 * as commas, and selfUpdate marks rollbacks so the callbacks ignore text they set themselves.
 */
package com.torleto.calculator.android.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.torleto.calculator.android.activities.CalculatingActivity;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberTextWatcher implements TextWatcher {

	private static final String TAG = "NumberTextWatcher";

	private DecimalFormat df;
	private DecimalFormat dfnd;
	private boolean hasFractionalPart;

	private EditText et;

	private String lastText;

	private boolean selfUpdate;

	public NumberTextWatcher(EditText et) {
		df = new DecimalFormat("####,##");
		df.setDecimalSeparatorAlwaysShown(true);
		dfnd = new DecimalFormat("####");
		this.et = et;
		hasFractionalPart = false;
		lastText = "";
		selfUpdate = false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!selfUpdate) {
			// The watcher detaches itself so its own setText does not call it again, then
			// reattaches.
			et.removeTextChangedListener(this);
			try {
				et.setText(et.getText().toString().replace(".", ","));
				et.setSelection(et.getText().length());

			} catch (NumberFormatException nfe) {
			}
			et.addTextChangedListener(this);
		} else {
			selfUpdate = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!selfUpdate) {
			// A dot counts as the comma that afterTextChanged turns it into.
			String inputString = s.toString().replace(".", ",");

			// A lone separator becomes "0,", so typing "." into an empty field shows "0,".
			if (inputString.equalsIgnoreCase(",")) {
				inputString = "0,";
				lastText = inputString;
				et.setText(lastText);

			} else {

				// RegEx for a number with up to 4 integer digits and up to 2
				// decimals
				// separated with a single ","
				Pattern mPattern = Pattern
						.compile("[0-9]{0,4}+(\\,[0-9]{0,2})?");
				Matcher matcher = mPattern.matcher(inputString);
				if (!matcher.matches()) {
					// The flag makes the callbacks fired by this rollback skip validation, and
					// afterTextChanged clears it; e.g. "12345" fails and the field returns to
					// "1234".
					selfUpdate = true;
					et.setText(lastText);

					// A newline fails the pattern, so Enter rolls back and then runs the step 1
					// action. The cast needs the field's context to be a CalculatingActivity.
					if (inputString.contains("\n")) {
						CalculatingActivity act = (CalculatingActivity) et
								.getContext();
						act.step1InputAction();
					}

				} else {
					lastText = et.getText().toString();
				}
			}
		}
	}

}
