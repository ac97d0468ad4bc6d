/*
 * Shows the last scan result from verifyApp.scanInfo, with the message coloured by ScanStatus and
 * each detail row filled from its tag. The Scan Again button and the options menu both reset the
 * shared state and return to VerifyActivity; Help and Contact Us open on top of this screen.
 * onPrepareOptionsMenu chooses the visible menu items from the registry's ID and Status tags.
 */
package com.symeza.verifier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows the outcome of the last scan from verifyApp.scanInfo. Every row whose tag is empty is
 * hidden.
 */
public class ResultActivity extends Activity implements View.OnClickListener {
    private Button scanAgainButton;
    /**
     * Set in onCreate; onClick, the menu callbacks and onResume all depend on it.
     */
    Verify verifyApp;
    private LinearLayout resultsLayout;
    private TableRow scanDateRow;
    private TableRow productInfoRow;
    private TableRow manufInfoRow;
    private TableRow manufDetailsRow;
    private TableRow batchInfoRow;
    private TableRow manufDtRow;
    private TableRow expDtRow;
    private TableRow importerRow;
    private TableRow importerContactRow;
    private TextView scanMsgText;
    private TextView scanDtText;
    private TextView productNameText;
    private TextView manufacturerText;
    private TextView detailsText;
    private TextView batchNoText;
    private TextView manufDtText;
    private TextView expDtText;
    private TextView importerText;
    private TextView importerDetailsText;
    private ImageView verifiedIcon;

    /**
     * Only the Scan Again button is registered here. It resets shared state and finishes this
     * activity, so Back from the new scan does not return to old results.
     */
    public void onClick(View v) {
		switch(v.getId()) {
        case R.id.scanagain:
        		verifyApp.reset();
        		Intent i = new Intent(this, VerifyActivity.class);
        		startActivity(i);
        		finish();
        		break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyApp = (Verify) getApplicationContext();
        setContentView(R.layout.results);
        // get a reference to the components (like buttons) for which
        // we need attach listeners
        scanAgainButton = (Button)findViewById(R.id.scanagain); 
        resultsLayout = (LinearLayout)findViewById(R.id.verification_results);
        scanDateRow = (TableRow)findViewById(R.id.scandate);
        productInfoRow = (TableRow)findViewById(R.id.productinfo);
        manufInfoRow = (TableRow)findViewById(R.id.ManufInfo);
        manufDetailsRow = (TableRow)findViewById(R.id.ManufDetails);
        batchInfoRow = (TableRow)findViewById(R.id.BatchInfo);
        manufDtRow = (TableRow)findViewById(R.id.ManufDt);
        expDtRow = (TableRow)findViewById(R.id.ExpDt);
        importerRow = (TableRow)findViewById(R.id.ImporterRow);
        importerContactRow = (TableRow)findViewById(R.id.ImporterContact);
        scanMsgText = (TextView)findViewById(R.id.scanmsg);
        scanDtText = (TextView)findViewById(R.id.scandt);
        productNameText = (TextView)findViewById(R.id.productname);
        manufacturerText = (TextView)findViewById(R.id.manufacturer);
        detailsText = (TextView)findViewById(R.id.details);
        batchNoText = (TextView)findViewById(R.id.batchno);
        manufDtText = (TextView)findViewById(R.id.manufdt);
        expDtText = (TextView)findViewById(R.id.expdt);
        importerText = (TextView)findViewById(R.id.importer);
        importerDetailsText = (TextView)findViewById(R.id.importerdetails);
        verifiedIcon = (ImageView)findViewById(R.id.isverified); 
        // register the listener with the button 
        scanAgainButton.setOnClickListener(this);
        // Hide the display items 
        resultsLayout.setVisibility(View.INVISIBLE);
        // A switch on a constant string always takes the "Results" case. The layout stays
        // invisible while rows are filled or hidden and is shown once all are set.
        switch ("Results")
        {
        case "Results":
        	// An empty ScanMesg removes the message view entirely; GONE also frees its space in
        	// the layout.
        	if (!verifyApp.scanInfo.getValue("ScanMesg").equals(""))
        	{
        		// "0" shows a green Info line and the verified icon, "1" to "3" an orange Warning,
        		// and "4" to "6" a red DANGER. Any other status sets no text or colour.
        		switch (verifyApp.scanInfo.getValue("ScanStatus"))
        		{
        		case "0":
        			scanMsgText.setTextColor(Color.rgb(51, 153, 0));
        			scanMsgText.setText("Info:" + verifyApp.scanInfo.getValue("ScanMesg"));
        			verifiedIcon.setVisibility(View.VISIBLE);
        			break;
        		case "1":
        		case "2":
        		case "3":
        			scanMsgText.setTextColor(Color.rgb(255, 153, 0));
        			scanMsgText.setText("Warning:" + verifyApp.scanInfo.getValue("ScanMesg"));
        			
        			break;
        		case "4":
        		case "5":
        		case "6":
        			scanMsgText.setTextColor(Color.RED);
        			scanMsgText.setText("DANGER:" + verifyApp.scanInfo.getValue("ScanMesg"));
        			
        			break;
        		}
        	}
        	else
        		scanMsgText.setVisibility(View.GONE);
        	// Date tags pass through ValidationUtils.formatDate before being shown.
        	if (!verifyApp.scanInfo.getValue("FirstScannedOn").equals(""))
        		scanDtText.setText("First Scanned On:\t" + ValidationUtils.formatDate(verifyApp.scanInfo.getValue("FirstScannedOn")));
        	else
        		scanDateRow.setVisibility(View.GONE);
        	if (!verifyApp.scanInfo.getValue("ProductName").equals(""))
        		productNameText.setText("Product Name:\t" + verifyApp.scanInfo.getValue("ProductName"));
        	else
        		productInfoRow.setVisibility(View.GONE);
        	if (!verifyApp.scanInfo.getValue("Manufacturer").equals(""))
        		manufacturerText.setText("Manufactured by:\t" + verifyApp.scanInfo.getValue("Manufacturer"));
        	else
        		manufInfoRow.setVisibility(View.GONE);
        	if (!verifyApp.scanInfo.getValue("Details").equals(""))
        		detailsText.setText("Contact Person:  " + verifyApp.scanInfo.getValue("Details"));
        	else
        		manufDetailsRow.setVisibility(View.GONE);
        	// The batch row depends on ManufDt as well: with no manufacturing date it is hidden
        	// even when BatchNo is set.
        	if (!verifyApp.scanInfo.getValue("ManufDt").equals(""))
        	{
        		manufDtText.setText("Manuf. Dt:\t" + ValidationUtils.formatDate(verifyApp.scanInfo.getValue("ManufDt")));
        		if (!verifyApp.scanInfo.getValue("BatchNo").equals(""))
        			batchNoText.setText("Batch No:\t" + verifyApp.scanInfo.getValue("BatchNo"));
        		else
        			batchInfoRow.setVisibility(View.GONE);
        	}        		
        	else
        	{
        		batchInfoRow.setVisibility(View.GONE);
        		manufDtRow.setVisibility(View.GONE);
        	}
        	if (!verifyApp.scanInfo.getValue("ExpDt").equals(""))
        		expDtText.setText("Exp. Dt:\t" + ValidationUtils.formatDate(verifyApp.scanInfo.getValue("ExpDt")));
        	else
        		expDtRow.setVisibility(View.GONE);
        	if (!verifyApp.scanInfo.getValue("SingleImporter").equals(""))
           		importerText.setText("Marketed by:\t" + verifyApp.scanInfo.getValue("SingleImporter"));
           	else
           		importerRow.setVisibility(View.GONE);
           	// Contact details are shown exactly as received, with no label in front.
           	if (!verifyApp.scanInfo.getValue("ContactDetails").equals(""))
           		importerDetailsText.setText(verifyApp.scanInfo.getValue("ContactDetails"));
           	else
           		importerContactRow.setVisibility(View.GONE);
           	resultsLayout.setVisibility(View.VISIBLE);
           	break;
        }
        // Also a constant switch, so the Scan Again button is always made visible.
        switch ("Results")
        {
        case "Results":
        	scanAgainButton.setVisibility(View.VISIBLE);
    		break;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.capture, menu);
        return true;
    }

    /**
     * Register and Verify both set registrationPending and reset before opening VerifyActivity.
     * Re-register first sets ID to "0", which onPrepareOptionsMenu treats as not registered.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            
            case R.id.menu_register:
            case R.id.menu_verify:
            	verifyApp.registrationPending = true;
            	verifyApp.reset();
	       		Intent i = new Intent(this, VerifyActivity.class);
	       		startActivity(i);
	       		finish();
	       		break;
            case R.id.menu_reregister:
            	verifyApp.registry.setValueByTag("ID", "0");
      		 	verifyApp.registrationPending = true;
      		 	verifyApp.reset();
      		 	Intent iReturn = new Intent(this, VerifyActivity.class);
      		 	startActivity(iReturn);
      		 	finish();
      		 	break;
            // Help and Contact Us are started without finishing this activity, so Back returns to
            // the results.
            case R.id.menu_help:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));

                break;
            case R.id.menu_contactus:
                startActivity(new Intent(getApplicationContext(), ContactUs.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    /**
     * With ID "0" only Register is shown. Otherwise Re-register is always shown, and Verify
     * appears only when Status is "0"; for example, ID "17" with Status "1" shows Re-register
     * alone.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (verifyApp.registry.getValueByTag("ID").equals("0"))
        {
            menu.findItem(R.id.menu_register).setVisible(true);
            menu.findItem(R.id.menu_verify).setVisible(false);
            menu.findItem(R.id.menu_reregister).setVisible(false);

        }
        else
        {
            menu.findItem(R.id.menu_register).setVisible(false);
            if (verifyApp.registry.getValueByTag("Status").equals("0"))
                menu.findItem(R.id.menu_verify).setVisible(true);
            else
                menu.findItem(R.id.menu_verify).setVisible(false);
            menu.findItem(R.id.menu_reregister).setVisible(true);
        }
        return true;
    }
    /**
     * Sends a "Results Screen" screen-view hit each time the screen resumes, if a tracker is
     * available.
     */
    @Override
    public void onResume() {
        super.onResume();

        Tracker tracker = verifyApp.getTracker();

        if (tracker != null) {
            tracker.set("&cd", "Results Screen");

            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
