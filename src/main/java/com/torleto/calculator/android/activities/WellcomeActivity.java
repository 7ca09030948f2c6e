/*
 * A code-entry screen. The typed text is compared, ignoring letter case, with the app_code string
 * resource; the check runs on a button tap or when the keyboard's search, done or go action is
 * pressed. On a match it stores the HAS_CODE flag, which the lock screen reads to skip this screen
 * next time, and opens the calculator. Otherwise the input field shakes. A separate handler opens
 * a mail chooser to request a code.
 */
package com.torleto.calculator.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torleto.calculator.android.R;

public class WellcomeActivity extends Activity {

	/**
	 * Set to the newest instance in each onCreate and used to start the calculator after a
	 * successful check.
	 */
	private static WellcomeActivity self;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellcome);
		
		WellcomeActivity.self = this;
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/TradeGothicLTStd-Cn18.otf");
        
        TextView wellcomeText = (TextView) this.findViewById(R.id.wellcome_text);
        wellcomeText.setTypeface(tf);
        
        EditText inputCodeText = (EditText) this.findViewById(R.id.input_code_text);
        inputCodeText.setTypeface(tf);
        inputCodeText.setOnEditorActionListener(this.inputCodeClickListener);
        
        TextView requestHint = (TextView) this.findViewById(R.id.wellcome_request_hint);
        requestHint.setTypeface(tf);
        
        Button requestButton = (Button) this.findViewById(R.id.wellcome_request_button);
        requestButton.setTypeface(tf);
        
        Button wellcomeButton = (Button) this.findViewById(R.id.wellcome_button);
        wellcomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToCalculating();
			}
		});
	}
	
	private TextView.OnEditorActionListener inputCodeClickListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        // Returning false leaves the event unconsumed, so the editor's own handling of the
	        // action still runs.
	        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
	                actionId == EditorInfo.IME_ACTION_DONE ||
	                actionId == EditorInfo.IME_ACTION_GO) {
	        	goToCalculating();
	        }
	        return false;
	    }
	};
	
	public void goToCalculating() {
		EditText inputCodeText = (EditText) this.findViewById(R.id.input_code_text);
		// Matching ignores case, so the code typed in any mix of upper and lower case is accepted.
		if(inputCodeText.getText().toString().equalsIgnoreCase(this.getResources().getString(R.string.app_code))) {
			SharedPreferences prefs = this.getSharedPreferences(WellcomeActivity.CALCULATOR_PREFS, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(WellcomeActivity.HAS_CODE, true);
		    // commit writes the flag synchronously, so it is stored before the calculator starts.
		    editor.commit();
		    
		    WellcomeActivity.self.startCalculating();
		}
		else {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
	        inputCodeText.startAnimation(shake);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wellcome, menu);
		return true;
	}
	
    private void startCalculating() {
		Context context = getApplicationContext();
	    Intent intent = new Intent(context, CalculatingActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the application context starts the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	    this.overridePendingTransition(R.transition.slide_in_right, R.transition.fade_out);
    }
    
    /**
     * These key strings match MainActivity's, so the flag written here is the one the lock screen
     * reads.
     */
    private static final String CALCULATOR_PREFS = "CALCULATOR_PREFS";
    private static final String HAS_CODE = "HAS_CODE";
    
    public void sendRequestEmail(View view) {
    	 // ACTION_SENDTO with a mailto URI limits the choices to mail apps; the address, subject
    	 // and chooser title all come from string resources.
    	 Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
        		 "mailto", this.getResources().getString(R.string.wellcome_request_mail), null));
    	 emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.request_email_subject));
    	 startActivity(Intent.createChooser(emailIntent, this.getResources().getString(R.string.sending_email)));
    }
    
}
