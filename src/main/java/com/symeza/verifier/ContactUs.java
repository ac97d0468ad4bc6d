/*
 * Lets the user send a contact message. onCreate wires the email and message fields and prefills
 * the email from the app registry. onClick validates both fields before starting SendMessageTask.
 * The task keeps its progress dialog in the activity's progressDialog field and calls
 * ScanServiceClient.callService off the UI thread with the email and message joined by a pipe. It
 * then toasts the outcome and closes the activity whether or not the send worked.
 */
package com.symeza.verifier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ContactUs extends Activity implements View.OnClickListener
{	
	Button sendButton;
	EditText emailField;
	EditText messageField;
	Verify app;
	ProgressDialog progressDialog;
	
	//validate the input and send the message
	@Override
	public void onClick(View view) 
	{

		// Clicks are dispatched by view id; views other than the send button fall through to
		// default and do nothing.
		switch(view.getId())
		{
			case R.id.sendbutton : 
					String emailID = emailField.getText().toString();
					//Validate the e-mail ID and the message
					if (!ValidationUtils.isValidEmail(emailID)) 
					{
						Toast.makeText(getApplicationContext(),"Email ID is not valid.", Toast.LENGTH_SHORT).show();
						emailField.requestFocus();
					}
					else if(messageField.getText().toString().length()<10) 
					{
						// A message of nine characters or fewer is rejected, while exactly 10
						// characters passes.
						Toast.makeText(getApplicationContext(),"Atleast 10 characters long.", Toast.LENGTH_SHORT).show();
						messageField.requestFocus();
					}
					else
					{
						String message = emailField.getText().toString() + "|" + messageField.getText().toString();
						SendMessageTask sendTask = new SendMessageTask(message);
						// A new task is built on each click because an AsyncTask instance can be
						// executed only once.
						sendTask.execute();
					}
					break;
			default:
					break;
		}
	} 
	   
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactus);
        
        app = (Verify) getApplicationContext();
        sendButton = (Button)findViewById(R.id.sendbutton);
        emailField = (EditText)findViewById(R.id.send_email);
        emailField.addTextChangedListener(new ValidationWatcher("EMAIL", emailField)); 
        // The field is prefilled only when the stored EmailID is non-blank after trimming, so a
        // whitespace-only value leaves it empty.
        if(!app.registry.getValueByTag("EmailID").trim().equals(""))
        	emailField.setText(app.registry.getValueByTag("EmailID"));
        messageField = (EditText)findViewById(R.id.message);
        
        sendButton.setOnClickListener(this);
    }
	
	/**
	 * Sends the contact message to the server in the background
	 */
	private final class SendMessageTask extends AsyncTask<Object, Void, Boolean> 
	{	
		private String response = "";
		/**
		 * error holds the toast text for both outcomes, including the success text.
		 */
		private String error = "";
		private String message = "";
		
		public SendMessageTask(String messageBody)
		{
			message = messageBody;
		}
		private Boolean sendMessage() 
		{ 
			try
			{	
				response = ScanServiceClient.callService(message, "ContactUs");
				// Success is a substring match, so a response such as "MSG SENT" counts as sent.
				if(response.contains("SENT"))
				{
					error = "Sent the message, will respond";
				}
				else
				{
					error = "Failed. Please try again later";	
				}
			}
			catch(Exception e)
			{
				// Nulling response makes the return check below yield false after any exception.
				response = null;
				error = "Failed. Please try again later";
				e.getMessage();
			}
			return response != null && response.contains("SENT");
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			// The dialog is the activity field created in onPreExecute; the null check skips
			// dismissal if it was never created.
			if(progressDialog!=null)
			{
				progressDialog.setProgress(100);
				progressDialog.dismiss();
			}
			// Both outcomes close the activity; on success the toast is shown only when error is
			// non-empty.
			if(result)
			{
				if(!error.equals(""))
		   			Toast.makeText(ContactUs.this ,error, Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				//EmailID/ServiceFailure
	   			Toast.makeText(ContactUs.this ,error, Toast.LENGTH_LONG).show();
	   			finish();
			}
		}
		@Override
		protected void onProgressUpdate(Void...values)
		{
			
		}
		@Override
		protected void onPreExecute()
		{
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
			// for the whole network call.
			progressDialog = new ProgressDialog(ContactUs.this);
			progressDialog.setMessage("Sending message, Please wait..");
	    	progressDialog.setTitle("Send Process");
	    	progressDialog.setIcon(R.drawable.pramansmalllogo);
	    	progressDialog.show();
		}
		@Override
		protected Boolean doInBackground(Object... params) 
		{ 
			// This runs on a background thread; params is unused because the payload comes from
			// the constructor.
			return sendMessage();
		}
	}
}
