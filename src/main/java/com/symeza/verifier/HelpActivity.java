/*
 * Shows a fixed help screen. onCreate renders an HTML description of the scanning, registration
 * and verification screens into a TextView, and clicking the OK button closes the activity. The
 * markup is passed to one of two Html.fromHtml overloads chosen by the device SDK level, and both
 * branches pass the same markup.
 */
package com.symeza.verifier;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HelpActivity extends Activity implements View.OnClickListener {
	Button okButton;
	TextView helpText;
	
	@Override
	public void onClick(View view) 
	{
		// Only the helpok button finishes the activity; clicks on any other view are ignored.
		switch(view.getId()) 
	   	{
	   		case R.id.helpok:
	   			finish(); 
	   			break;
	   		default:
	   			break;
	   	}
	}
	   
	/**
	 * The suppression covers the one-argument Html.fromHtml, which is deprecated from API 24 but
	 * is the only form available on older devices.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        okButton = (Button)findViewById(R.id.helpok);
        // help_contents must exist in the help layout, since setText is called on this view
        // unconditionally below.
        helpText = (TextView)findViewById(R.id.help_contents);
        
        // The activity itself is the listener, so its onClick dispatches by view id.
        okButton.setOnClickListener(this);
        
        //Set help text; API 24 and above use the flags variant of fromHtml
        boolean useLegacyFromHtml = true;
        // useLegacyFromHtml stays true only when SDK_INT is below 24, which selects the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
        	useLegacyFromHtml = false;
        }
        if(useLegacyFromHtml){
        	// fromHtml converts the heading, paragraph and br tags into styled text spans that the
        	// TextView displays.
        	helpText.setText(Html.fromHtml("<h2>Vermark Verifier Help</h2>"
			+ "<h3>Screens:</h3>"
			+ "<p><h4>Scanning:</h4>This will scan for BarCode and check if the Bar code Scanned is a 'Vermark' BarCode"
			+ "(based on GS1 DataMatrix Guidelines). Once a 'Vermark' Code is found it will display results as per the "
			+ "information registered in 'Vermark' Database<br /></p>"
			+ "<p><h4>Registration Form:</h4>This is a one time optional Registration form which will register your "
			+ "information in our database. Once registration is done, the app will not ask for registration again, "
			+ "unless the app was re-installed or app data was cleared. <br /></p>"
			+ "<p><h4>Verification Form:</h4>Once the registration is successful, This form will verify that the "
			+ "password sent to you email id matches the password entered by you. This is also one time process."
			+ "If you have not recieved the mail, then you can press 'Resend Password', or 'Re-Register'.<br/></p>"));
        }else{
        	// FROM_HTML_MODE_LEGACY reads as the one-argument form. The two-argument fromHtml exists
        	// only from API 24.
        	helpText.setText(Html.fromHtml("<h2>Vermark Verifier Help</h2>"
    			+ "<h3>Screens:</h3>"
    			+ "<p><h4>Scanning:</h4>This will scan for BarCode and check if the Bar code Scanned is a 'Vermark' BarCode"
    			+ "(based on GS1 DataMatrix Guidelines). Once a 'Vermark' Code is found it will display results as per the "
    			+ "information registered in 'Vermark' Database<br /></p>"
    			+ "<p><h4>Registration Form:</h4>This is a one time optional Registration form which will register your "
    			+ "information in our database. Once registration is done, the app will not ask for registration again, "
    			+ "unless the app was re-installed or app data was cleared. <br /></p>"
    			+ "<p><h4>Verification Form:</h4>Once the registration is successful, This form will verify that the "
    			+ "password sent to you email id matches the password entered by you. This is also one time process."
    			+ "If you have not recieved the mail, then you can press 'Resend Password', or 'Re-Register'.<br/></p>", Html.FROM_HTML_MODE_LEGACY));
        }
	}
}
