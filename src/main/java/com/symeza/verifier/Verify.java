/*
 * Application subclass that holds the state shared across activities: the registration record, the
 * current scan, flags and counters, and a lazily created analytics tracker. Activities reach it
 * through getApplicationContext(). They also use it to build the encoded registration and scan
 * payloads sent to the service.
 */
package com.symeza.verifier;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Verify extends Application {
	
	public boolean registrationPending = false;
	public int retryCount = 0;
	public boolean hasScanned = false;
	public boolean locationChanged = false;
	public int userId=0;
	
	public String registryFileName = "registry.txt";
	
	public Registration registry;
	public ScanInfo scanInfo;
	
	/**
	 * Replaces the scan record with an empty one, leaving the other flags as they are.
	 */
	public final void resetScanInfo() {
		scanInfo = new ScanInfo();
	}
	
	/** Starts a new scan: a new ScanInfo and the per-scan state back to its start values. */
	public final void reset() {
		resetScanInfo();
		hasScanned = false;
		retryCount = 0;
	}
	
	/**
	 * Returns the Base64Utils encoding of the registry's delimited form, or null if either call
	 * throws.
	 */
	public final String getEncryptedRegistry() {
		String strData = null;
		try {
			registry.toDelimited();
			strData = Base64Utils.encodeBase64(registry.toDelimited());
		} catch (Exception exp) {
		}
		return strData;
	}
	
	/**
	 * Joins fifteen registry and scan fields with '|' in a fixed positional order, so inserting or
	 * moving a field shifts every later position; for example ID 7 and serial S1 start '7|S1|'.
	 * Both registry and scanInfo must be set.
	 */
	public final String getEncryptedPayload() {
		String strData = registry.getValueByTag("ID") + "|" +
				scanInfo.getValue("SerialNo") + "|" +
				registry.getValueByTag("DeviceID") + "|" +
				registry.getValueByTag("WifiMac") + "|" +
				registry.getValueByTag("IPAddress") + "|" +
				registry.getValueByTag("Locality") + "|" +
				registry.getValueByTag("State") + "|" +
				registry.getValueByTag("City") + "|" +
				registry.getValueByTag("Country") + "|" +
				registry.getValueByTag("PostalCode") + "|" +
				registry.getValueByTag("Longitude") + "|" +
				registry.getValueByTag("Latitude") + "|" +
				scanInfo.getValue("GTIN") + "|" +
				scanInfo.getValue("BatchNo") + "|" +
				registry.getValueByTag("Role");
		String encData = null;
			try {
				encData = Base64Utils.encodeBase64(strData);
			} catch (Exception exp) {
			}
		return encData;
	}
	
	private Tracker tracker;
	/**
	 * The tracker is built on the first call only, and synchronized so concurrent callers share
	 * one Tracker.
	 */
	public final synchronized Tracker getTracker() {
	    if (tracker == null) {
	       GoogleAnalytics gai = GoogleAnalytics.getInstance(this);
	       tracker = gai.newTracker();
	    }
	    return tracker;
	}
		
}
