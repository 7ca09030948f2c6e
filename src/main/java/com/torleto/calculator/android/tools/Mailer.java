/*
 * Builds a plain-text summary of the four step inputs and the result from string resources and
 * hands it to a mail app the user picks in a chooser.
 */
package com.torleto.calculator.android.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.torleto.calculator.android.R;

public class Mailer {

	public Mailer(){
		
	}
	
		
	
	/**
	 * Method sends calculation results via email
	 * 
	 * @param res Resources
	 * @param currentActivity  Activity
	 * @param step1NormalUnit boolean
	 * @param step1Value String
	 * @param step2Option int
	 * @param step3Value String
	 * @param step4Option int
	 * @param result String
	 */
	public void sendResults(Resources res,Activity currentActivity, boolean step1NormalUnit, String step1Value, int step2Option, String step3Value, int step4Option, String result){
		
		// ACTION_SENDTO with a mailto URI and an empty address offers only mail apps and leaves
		// the recipient to the user.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				res.getString(R.string.result_email_subject));
					
		// Each step gets its own line. step1NormalUnit picks the step 1 label, and step1Value has
		// its dots turned into commas, so "1.25" is mailed as "1,25". For steps 2 and 4 an option
		// of 1 picks the first label and any other value the second.
		StringBuilder message = new StringBuilder(res.getString(R.string.mail_body_init))
		.append("\n\n")
		.append(step1NormalUnit ? res.getString(R.string.mail_body_step_label_1)
				: res.getString(R.string.mail_body_step_label_1_alt))
		.append(" ").append(step1Value.replace(".",",")).append("\n")
		.append(res.getString(R.string.mail_body_step_label_2)).append(" ")
		.append(step2Option == 1 ? res.getString(R.string.mail_body_step_1_option_1_label)
				: res.getString(R.string.mail_body_step_1_option_2_label)).append("\n")
		.append(res.getString(R.string.mail_body_step_label_3)).append(" ")
		.append(step3Value).append("\n")
		.append(res.getString(R.string.mail_body_step_label_4)).append(" ")
		.append(step4Option == 1 ? res.getString(R.string.mail_body_step_4_option_1_label)
				: res.getString(R.string.mail_body_step_4_option_2_label)).append("\n\n")
		.append(res.getString(R.string.mail_body_result_label)).append(" ")
		.append(result)
		.append(" ")
		.append(res.getString(R.string.results_unit));
		
		emailIntent.putExtra(
				Intent.EXTRA_TEXT,
				message.toString());

		currentActivity.startActivity(Intent.createChooser(emailIntent,
				res.getString(R.string.sending_email)));
	}
}
