/*
 * Shows the four step inputs and the calculated result that arrive as intent extras, with decimal
 * points written as commas. It offers three actions: closing the screen, opening the article
 * screen, and mailing the same values through Mailer. The extras bundle is kept in a field so that
 * sendResults can read it again after onCreate.
 */
package com.torleto.calculator.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.torleto.calculator.android.R;
import com.torleto.calculator.android.tools.Mailer;

public class ResultsActivity extends Activity {

	/**
	 * Set in onCreate, so every handler below needs onCreate to have run and the starting intent
	 * to carry extras.
	 */
	private Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		
		// Read the calculation values passed in
        this.extras = getIntent().getExtras();        
        Resources res = getResources();
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/TradeGothicLTStd-BdCn20.otf");
        
        TextView resultsStep1Value = (TextView) this.findViewById(R.id.results_step_1_value);
        resultsStep1Value.setTypeface(tf);
        // The float is shown with a comma as the decimal mark: 12.5 becomes "12,5". A missing key
        // reads as 0.
        resultsStep1Value.setText(Float.toString(this.extras.getFloat("step_1_value")).replace('.', ','));
        // A missing flag reads as false, which also selects the alternative background.
        if(!this.extras.getBoolean("step_1_normal_unit"))
        	resultsStep1Value.setBackgroundResource(R.drawable.results_step_1_value_alt);
        
		TextView resultsStep2Value = (TextView) this.findViewById(R.id.results_step_2_value);
		resultsStep2Value.setTypeface(tf);
        String step2value;
        // Only the value 1 selects the first option; any other value, including a missing one,
        // shows the second.
        if(this.extras.getInt("step_2_value") == 1)
        	step2value = res.getString(R.string.step_2_option1);
        else
        	step2value = res.getString(R.string.step_2_option2);
        resultsStep2Value.setText(step2value);
        
        TextView resultsStep3Value = (TextView) this.findViewById(R.id.results_step_3_value);
        resultsStep3Value.setTypeface(tf);
        resultsStep3Value.setText(Integer.toString(this.extras.getInt("step_3_value")));
        
        TextView resultsStep4Value = (TextView) this.findViewById(R.id.results_step_4_value);
        resultsStep4Value.setTypeface(tf);
        String step4value;
        if(this.extras.getInt("step_4_value") == 1)
        	step4value = res.getString(R.string.step_4_option1);
        else
        	step4value = res.getString(R.string.step_4_option2);
        resultsStep4Value.setText(step4value);
        
        TextView resultValue = (TextView) this.findViewById(R.id.results_value);
        resultValue.setTypeface(tf);
                
        // The result with a comma and the unit appended: 3.25 gives "3,25 " followed by the unit
        // string.
        resultValue.setText(Float.toString(this.extras.getFloat("results_value")).replace('.', ',')+ " " +res.getString(R.string.results_unit));
        
        TextView resultValueBottom = (TextView) this.findViewById(R.id.results_value_bottom);
        resultValueBottom.setTypeface(tf);
        // The bottom view repeats the same text as the main result view.
        resultValueBottom.setText(Float.toString(this.extras.getFloat("results_value")).replace('.', ',')+ " " +res.getString(R.string.results_unit));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.results, menu);
		return true;
	}
	
	/** Closes the results screen. */
	public void beginCalculator(View view) {
		try {
			// Ending the activity returns to whatever screen lies beneath it in the task.
			this.finish();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void goToPrevArticle(View view) {
		Context context = this.getApplicationContext();
	    // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not this activity,
	    // starts the screen.
	    Intent intent = new Intent(context, ArticleActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	    this.overridePendingTransition(R.transition.slide_in_right, R.transition.fade_out);   
	}
	
	public void sendResults(View view) {
		Mailer mailer = new Mailer();
		// Step 1 is passed with its dot decimal mark, while the result is passed in its comma form
		// as shown on screen.
		mailer.sendResults(this.getResources(), this, this.extras.getBoolean("step_1_normal_unit"), Float.toString(this.extras.getFloat("step_1_value")), this.extras.getInt("step_2_value"), Integer.toString(this.extras.getInt("step_3_value")), this.extras.getInt("step_4_value"), Float.toString(this.extras.getFloat("results_value")).replace('.', ','));
	}

}
