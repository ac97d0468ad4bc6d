/*
 * Drives the screen through one-time registration, password verification, launching the barcode
 * scanner and fetching scan results. Button clicks and onCreate choose which section is visible.
 * Service and file work runs in StepTask, whose mode picks the step and whose onPostExecute moves
 * to the next section or activity. Every step reads and writes the shared Verify object's registry
 * and scanInfo. A successful scan returns through onActivityResult, which starts the fetch, and a
 * successful fetch opens ResultActivity and finishes this one.
 */
package com.symeza.verifier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.symeza.verifier.zxing.client.android.CaptureActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.spec.KeySpec;
import java.util.Collection;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class VerifyActivity extends Activity implements View.OnClickListener {

	/**
	 * Activity context used to build the ResultActivity Intent inside StepTask.
	 */
	Context context = this;
	
	private Button registrationButton, skipButton, verifyButton, resendButton, reregisterButton, laterButton;
	private EditText emailField, contactField, passwordField;
	private LinearLayout registrationLayout, verificationLayout;
	private Spinner roleSpinner;
	
	/**
	 * Shared Verify application, assigned first in onCreate and read by every step.
	 */
	Verify app;
	/**
	 * Each StepTask replaces this in onPreExecute and dismisses it in onPostExecute.
	 */
	ProgressDialog progressDialog;

	/**
	 * Runs one step off the UI thread, chosen by mode: 'Registration', 'Scanning' or
	 * 'Verification'. A step marks failure by setting result to null and leaves the toast text in
	 * message.
	 */
	private final class StepTask extends AsyncTask<Object, Object, Object> {
		
		private String mode = "";
		private String result = "";
		private String message = "";
		
		public StepTask(String str) {
			mode = str;
		}
		
		/**
		 * Success means result is non-null. Because result starts as an empty string, a step that
		 * makes no call still succeeds.
		 */
		private Boolean runStep() {
			
			switch (mode) {
			case "Registration":
				try {
					// The encoded registry goes out as RegisterData and the decoded reply is
					// parsed back into the same registry. A non-numeric ID makes parseInt throw,
					// and the catch turns that into a failure.
					result = ScanServiceClient.callService(app.getEncryptedRegistry(), "RegisterData");
					app.registry.parseXml(Base64Utils.decodeBase64(result));
					app.userId = Integer.parseInt(app.registry.getValueByTag("ID"));
					// The still-encoded reply is what gets saved, not a re-encoding of the parsed
					// registry.
					if (!saveFile(app.registryFileName, result)) {
						throw new IOException("Error in writing registration file.");
					}
					message = "Registration done. Please check your email for password";

				} catch (Exception exp) {
					result = null;
					message ="Registration Failed. Please try registering again";
				}
				break;
				
			case "Scanning":
				int retryCount = 0;
				try{
					// GetData is called at most three times: after the calls at counts 0, 1 and 2,
					// the check sees 3 and stops. If scanInfo already has a ScanMesg, the loop is
					// skipped and the step succeeds with no call.
					while (app.scanInfo.getValue("ScanMesg").length() == 0) {
						if (retryCount > 2) {
							break;
						}
						result = ScanServiceClient.callService(app.getEncryptedPayload(), "GetData");
						app.scanInfo.parseData(Base64Utils.decodeBase64(result));
						retryCount++;
						}
					// Still no message after three calls, so the scan data is dropped and the step
					// fails.
					if (app.scanInfo.getValue("ScanMesg").length() == 0) {
						message ="Error in getting results: Remote Service Down.";
						app.scanInfo.clear();
						result = null;
					}
				} catch (Exception exp) {
					message ="Error in getting results: " + exp.getMessage();
					app.scanInfo.clear();
					result = null;
				}
				break;
				
			case "Verification":
				// The registry is written only after the password matches.
				result = "Verfied";
				if (!checkPassword()) { message = "Invalid Password, Try Again."; result = null; }
				else if (!saveRegistrationFile()) {
					message = "Error in writing registration file. Try again.";
					result = null;
				}
			}
			return (result != null);				
		}

		/**
		 * The parameters are ignored; the mode set at construction picks the step.
		 */
		protected final Object doInBackground(Object... strs) {
			Boolean bResult = runStep();
			return bResult;
		}
		
		protected final void onProgressUpdate(Object... values) {
		}
		
		protected final void onPostExecute(Object values) {
			Boolean bResult = (Boolean) values;
			
			if (progressDialog != null) {
				progressDialog.setProgress(100);
				progressDialog.dismiss();
			}
			
			if (bResult) {
				if (!message.equals("")) { Toast.makeText(VerifyActivity.this, message, Toast.LENGTH_LONG).show(); }
				
				switch (mode) {
				case "Registration":
					// Only a registry still at Status 0 (unverified) moves on to the password
					// section.
					if (app.registry.getValueByTag("Status").equals("0")) {
					showSection("Verify");
					}
					break;
				case "Verification":
					showSection("Results");
					// The scanner opens only when no GTIN has been captured yet.
					if (app.scanInfo.getValue("GTIN").equals("")) {
						launchScanner();
					}
					break;
				case "Scanning":
					Intent intent = new Intent(context, ResultActivity.class);
					startActivity(intent);
					// finish removes this activity, so going back from the results does not return
					// here.
					finish();
					break;
				}
			} else {
				// Error case
				Toast.makeText(VerifyActivity.this, message, Toast.LENGTH_LONG).show();					
				
				switch (mode) {
				case "Verification":
					passwordField.setText("");
					passwordField.requestFocus();
					break;
				// With a GTIN already captured, the fetch starts again at once; without one, the
				// scanner is reopened.
				case "Scanning":
					showSection("Results");
					if (app.scanInfo.getValue("GTIN").equals("")) {
						launchScanner();
					} else {
						startResultsFetch();
					}
					break;
				}
				
				switch (mode) {
				case "Register":
					registrationButton.setVisibility(View.VISIBLE);
					skipButton.setVisibility(View.VISIBLE);
					break;
				
				case "Verify":
					verifyButton.setVisibility(View.VISIBLE);
					resendButton.setVisibility(View.VISIBLE);
					reregisterButton.setVisibility(View.VISIBLE);
					laterButton.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
				
		protected final void onPreExecute() {
			progressDialog = new ProgressDialog(VerifyActivity.this);
			
			switch (mode) {
			case "Register":
				registrationButton.setVisibility(View.INVISIBLE);
				skipButton.setVisibility(View.INVISIBLE);
				break;
			
			case "Verify":
				verifyButton.setVisibility(View.INVISIBLE);
				resendButton.setVisibility(View.INVISIBLE);
				reregisterButton.setVisibility(View.INVISIBLE);
				laterButton.setVisibility(View.INVISIBLE);
				break;
			}
			
			switch (mode) {
			case "Registration":
				progressDialog.setMessage("Registering, Please wait..");
				break;
			case "Scanning":
				progressDialog.setMessage("Getting Results, Please wait..");
				break;
			case "Verification":
				progressDialog.setMessage("Verifying password, Please wait..");
				break;
			}
			// The title comes from the mode, e.g. 'Scanning Process'.
			progressDialog.setTitle(mode + " Process");
			progressDialog.setIcon(R.drawable.pramansmalllogo);
			progressDialog.show();
		}

	}

	/**
	 * Hides both form layouts, then shows the one named. 'Results' or any other name leaves both
	 * hidden, which onResume reports as the scanning screen.
	 */
	private void showSection(String strSection) {
		registrationLayout.setVisibility(View.INVISIBLE);
		verificationLayout.setVisibility(View.INVISIBLE);
		switch (strSection) {
		case "Register":
			registrationLayout.setVisibility(View.VISIBLE);
			break;
		case "Verify":
			verificationLayout.setVisibility(View.VISIBLE);
			break;
		case "Results":
			break;
		}		
	}

	/**
	 * With data true, copies the form into the registry and maps the spinner text to a role code:
	 * CONSUMER to U, STOCKIST/RETAILER to R, WHOLESELLER to W. Any other text keeps the old Role.
	 * With false, the registry is sent as it stands.
	 */
	private void submitRegistration(boolean data) {
		if (data) {
		app.registry.setValueByTag("EmailID", emailField.getText().toString());
		app.registry.setValueByTag("Contact", contactField.getText().toString());
		switch (roleSpinner.getSelectedItem().toString()) {
		case "CONSUMER" :
			app.registry.setValueByTag("Role", "U");
			break;
		case "STOCKIST/RETAILER" :
			app.registry.setValueByTag("Role", "R");
			break;
		case "WHOLESELLER" :
			app.registry.setValueByTag("Role", "W");
			break;
						}
		}
		// Start Registration
		new StepTask("Registration").execute();
	}
	
	/**
	 * Writes payload to an app-private file, replacing any earlier one. Returns false when opening
	 * or writing throws, instead of propagating the error.
	 */
	private boolean saveFile(String fileName, String payload) {
		boolean bResult = false;
		try (FileOutputStream fous = openFileOutput(fileName, Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fous)) {
			osw.write(payload);
			osw.flush();
			bResult = true;
		} catch (IOException ioe) {
		}		
		
		return bResult;
	}
	
	/**
	 * Refills the form only from a registry that already holds an email. Role codes U, R and W map
	 * back to spinner positions 0, 1 and 2, so the spinner's entry order must match.
	 */
	private void restoreFormFields(){
		if (!app.registry.getValueByTag("EmailID").trim().equals("")) {
			emailField.setText(app.registry.getValueByTag("EmailID"));
			contactField.setText(app.registry.getValueByTag("Contact"));
			switch (app.registry.getValueByTag("Role")) {
			case "U":
				roleSpinner.setSelection(0);
				break;
			case "R":
				roleSpinner.setSelection(1);
				break;
			case "W":
				roleSpinner.setSelection(2);
				break;			
			}
		}
		
		// Get country dial-code for mobile number entry
		if (contactField.getText().toString().equals("")) {
			// A stored country is split on '-' and its second part used, so 'Name-XX' gives 'XX'.
			// The tag must therefore contain '-'.
			String strCountry = app.registry.getValueByTag("Country");
			if (strCountry.trim().equals("")) {
				// Without a stored country, the device locale's country code is used.
				strCountry = Locale.getDefault().getCountry();
			} else {
				strCountry = strCountry.split("-")[1];
			}
			String strDialCode = "";
			if (!strCountry.trim().equals("")) {
				// Each CountryCodes entry reads 'dialcode,countrycode'. The first entry whose code
				// equals the country supplies the prefill; no match leaves the field empty.
				String[] CountryCodeArray = getResources().getStringArray(R.array.CountryCodes);
				for (int i= 0; i < CountryCodeArray.length; i++) {
					String code = CountryCodeArray[i].split(",")[1];
					if (code.trim().equals(strCountry.trim())) {
						strDialCode = CountryCodeArray[i].split(",")[0];
						break;
					}
				}
			}
			contactField.setText(strDialCode);
		}
		
	}

	private void startResultsFetch() {
		// Start Scanning
		new StepTask("Scanning").execute();
	}
	
	/**
	 * Encrypts the typed password with AES-CBC under a PBKDF2-derived key and compares its Base64
	 * text with the registry's Password tag. Every other input is fixed, so the same password
	 * always gives the same text. Empty input or any crypto error gives false.
	 */
	private boolean checkPassword() {
		boolean bResult = false;
		String pass = passwordField.getText().toString();
		
		if (!pass.equals("")) {
		try {
			Cipher enc = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = "e675f725e675f725".getBytes("UTF-8");
		    SecretKeyFactory fac = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		    // 65536 PBKDF2 iterations yield a 128-bit key, which is used as an AES-128 key.
		    KeySpec spec = new PBEKeySpec("PASSPHRASE_PLACEHOLDER".toCharArray(), "SALT_PLACEHOLDER".getBytes("UTF-8"), 65536, 128);
		    SecretKey tmp = fac.generateSecret(spec);
		    SecretKey aesKey = new SecretKeySpec(tmp.getEncoded(), "AES");
			enc.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
			byte[] encPass = enc.doFinal(pass.getBytes("UTF-8"));
			// Base64.DEFAULT adds line breaks; they are stripped so the compared text is a single
			// line.
			String strPass = Base64.encodeToString(encPass, Base64.DEFAULT).replaceAll(System.getProperty("line.separator"), "");
			if (app.registry.getValueByTag("Password").equals(strPass)) {
				bResult = true;
			}
			
			} catch (Exception exp) {
				return false;
			}
		}
		return bResult;
	}
	
	/**
	 * Status 0 becomes 1 before the registry is saved as encoded XML to the same file registration
	 * writes. Returns false when encoding or writing fails.
	 */
	private boolean saveRegistrationFile() {
		boolean bResult = false;
		// Update Status = 1 (Verified)
		if (Integer.parseInt(app.registry.getValueByTag("Status")) == 0) {
			app.registry.setValueByTag("Status", "1");
		}
		try {
			bResult = saveFile(app.registryFileName, Base64Utils.encodeBase64(app.registry.toXml()));
		} catch (Exception exp) {
		}

		return bResult;
	}
	
	/**
	 * Clears the current scan, then starts CaptureActivity for a result with request code 49374,
	 * limited to the helper's formats. The reply arrives in onActivityResult.
	 */
	public final void launchScanner() {
		app.resetScanInfo();
		ScanIntentHelper scan = new ScanIntentHelper(this);
		Collection<String> formats = ScanIntentHelper.SCAN_FORMATS;
		Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (formats != null) {
			// Comma-separated list of barcode formats
			StringBuilder joined = new StringBuilder();
			// Commas go only between entries, so the single DataMatrix format yields just
			// 'DATA_MATRIX'.
			for (String format : formats) {
				if (joined.length() > 0) {
					joined.append(',');
				}
				joined.append(format);
			}
			intent.putExtra("SCAN_FORMATS", joined.toString());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		scan.applyExtras(intent);
		scan.activity.startActivityForResult(intent, 49374);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Every result is handled as a scan reply; requestCode is not checked.
		if (resultCode == Activity.RESULT_OK) {
			// The scan arrives as a Parcelable that replaces scanInfo before the fetch starts.
			app.scanInfo = intent.getParcelableExtra("VERIFYINFO");
			startResultsFetch();
		} else if (resultCode == CaptureActivity.RESULT_NOT_GS1) {
			// recreate reruns onCreate, which reopens the scanner when it reaches the results
			// section and no GTIN is stored.
			recreate();
		} else {
			Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT).show();
			recreate();
		}
	}
		
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.registration_button:
			
			// The checks run in order (email, phone, role) and stop at the first failure.
			if (ValidationUtils.isValidEmail(emailField.getText().toString())==false) {
				Toast.makeText(getApplicationContext(), "Email ID is not valid.", Toast.LENGTH_SHORT).show();
				emailField.requestFocus();
			} else if (contactField.getText().toString().length() < 6)  {
				Toast.makeText(getApplicationContext(), "Phone number is not valid.", Toast.LENGTH_SHORT).show();
				contactField.requestFocus();
			} else if (roleSpinner.getSelectedItem().toString().length()==0) {
				Toast.makeText(getApplicationContext(), "Choose Consumer/Reseller/Wholeseller Role..", Toast.LENGTH_SHORT).show();
			} else {
				submitRegistration(true);
			}
			break;
			
		case R.id.registration_skip:
			// Skip registration mode
			app.registry.setValueByTag("ID", Integer.toString(app.userId));			
			app.registrationPending = false;
			showSection("Results");
			if (app.scanInfo.getValue("GTIN").equals("")) {
				launchScanner();
			} 
			break;

		case R.id.verify_button:
			// Start Verification
			new StepTask("Verification").execute();			
			break;
		case R.id.verify_later:
			// Proceed to results (to be scanned)
			app.registrationPending = false;
			showSection("Results");
			if (app.scanInfo.getValue("GTIN").equals("")) {
				launchScanner();
			}
			break;
		case R.id.verify_reregister:
			// Erase password and go back to Registration
			passwordField.setText("");
			showSection("Register");
			restoreFormFields();
			break;
		case R.id.verify_resend:
			// Send registration again
			passwordField.setText("");
			// The stored registry is resent without reading the form.
			submitRegistration(false);
			break;
		default: break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come first because every later step reads app; the cast holds only when Verify
		// is the declared application class.
		app = (Verify)getApplicationContext();
		setContentView(R.layout.verify);

		registrationButton = (Button) findViewById(R.id.registration_button);
		skipButton = (Button) findViewById(R.id.registration_skip);
		verifyButton = (Button) findViewById(R.id.verify_button);
		resendButton = (Button) findViewById(R.id.verify_resend);
		reregisterButton = (Button) findViewById(R.id.verify_reregister);
		laterButton = (Button) findViewById(R.id.verify_later);
		emailField = (EditText) findViewById(R.id.registration_email);
		emailField.addTextChangedListener(
		        new ValidationWatcher("EMAIL", emailField)
		);
		contactField = (EditText) findViewById(R.id.registration_contact);
		contactField.addTextChangedListener(
		        new PhoneMaskWatcher("+############", contactField)
		        );
		passwordField = (EditText) findViewById(R.id.verify_password);
		roleSpinner = (Spinner) findViewById(R.id.role);
		
		registrationLayout = (LinearLayout) findViewById(R.id.one_time_registration);
		verificationLayout = (LinearLayout) findViewById(R.id.one_time_verification);
		registrationButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		reregisterButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
		
		app.registry.toXml();

		boolean bFirstPage = false;

		// No registration done. Show first page
		if (app.registry.getValueByTag("ID").equals("0") && app.registrationPending) {
			bFirstPage = true;
			showSection("Register");
		}
		
		if (!bFirstPage) {
		// Show second page
			restoreFormFields();
			// Otherwise the form is refilled. An unverified registry with registration pending
			// asks for the password; anything else goes to scanning.
			if (app.registry.getValueByTag("Status").equals("0") && app.registrationPending) {
				showSection("Verify");
			} else {
				showSection("Results");
				if (app.scanInfo.getValue("GTIN").equals("")) {
				launchScanner();
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.capture, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		 switch (item.getItemId()) {
	        
		 case R.id.menu_help:
	            intent = new Intent(getApplicationContext(), HelpActivity.class);
				startActivity(intent);
	            return true;
		 case R.id.menu_contactus:
	            intent = new Intent(getApplicationContext(), ContactUs.class);
				startActivity(intent);
	            return true;
		 default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
				
		// The register, verify and reregister items are hidden on this screen, which offers those
		// actions as buttons.
		menu.findItem(R.id.menu_register).setVisible(false);
		menu.findItem(R.id.menu_verify).setVisible(false);
		menu.findItem(R.id.menu_reregister).setVisible(false);
		return true;
 
    }

	@Override
	public void onResume() {
		
		super.onResume();
		
	    Tracker t = app.getTracker();
	    
	    if (t != null) {
	    	// The screen name follows the visible section, with both hidden counting as scanning;
	    	// '&cd' is the screen-name field sent with the hit.
	    	if (registrationLayout.getVisibility()==View.VISIBLE) {
	    		t.set("&cd", "Registration Screen");
	    	} else if (verificationLayout.getVisibility()==View.VISIBLE) {
	    			t.set("&cd", "Verification Screen");
	    	} else {
	    		t.set("&cd", "Scanning Screen");
	    	}
	    	t.send(new HitBuilders.ScreenViewBuilder().build());
	    }
	
	}

}
