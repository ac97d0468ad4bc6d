/*
 * Holds one registration record as string, number and coordinate fields, and moves it between
 * three forms: an XML request document, a pipe-delimited line, and an XML response that is parsed
 * back into the object. getValueByTag and setValueByTag map element names to fields and serve both
 * directions. The SAX handler calls setValueByTag for each closed element, and parseXml reads the
 * parsed records back through getValueByTag before merging the first one into this instance. Empty
 * strings and zeros mean unset throughout: toXml skips them, and parseXml fills or overwrites
 * fields depending on whether they are set.
 */
package com.symeza.verifier;

import android.location.Location;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class Registration {
    /**
     * 0 means no ID yet: toXml then omits the ID element, and parseXml adopts the ID from a
     * response.
     */
    private int registrationId = 0;
    private String name = "";
    private String org = "";
    private String email = "";
    private String password = "";
    /**
     * Defaults to "U", so even a fresh record emits a Role element and every parsed record carries
     * a role.
     */
    private String role = "U";
    private String contact = "";
    private String deviceId = "";
    private String wifiMac = "";
    private String ipAddress = "";
    private String locality = "";
    private String state = "";
    private String city = "";
    private String country = "";
    private String postalCode = "";
    /**
     * Boxed, and compared with 0.0 by unboxing; a value of exactly 0.0 counts as unset for toXml
     * and parseXml.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    /**
     * 0 means unset: toXml omits Status, and parseXml only fills it while it is still 0.
     */
    private Integer status = 0;

    // Escapes XML special characters so that field values cannot change the document structure
    private static String escapeXml(final String value) {
        // The ampersand is replaced first; replacing it later would turn the entities made for the
        // other characters into "&amp;lt;" and the like. Example: "A<B" becomes "A&lt;B".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Appends one element per set field in the fixed order ID, Name, Org, EmailID, Password,
     * Contact, Role, DeviceID, WifiMac, IPAddress, Locality, State, City, Country, PostalCode,
     * Longitude, Latitude, Status. String values are escaped and numbers are written with
     * toString. A fresh record gives only the wrappers around <Role>U</Role>.
     */
    public final String toXml() {
        String s;
        if (this.registrationId == 0) {
            s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Registrations><Registration>";
        } else {
            s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Registrations><Registration><ID>" + Integer.toString(this.registrationId) + "</ID>";
        }
        // s and s2 alternate as the accumulator: each step reads the one set by the previous step
        // and writes the other, so a skipped field carries the text through unchanged.
        String s2 = s;
        if (!this.name.equals("")) {
            s2 = s + "<Name>" + escapeXml(this.name) + "</Name>";
        }
        s = s2;
        if (!this.org.equals("")) {
            s = s2 + "<Org>" + escapeXml(this.org) + "</Org>";
        }
        s2 = s;
        if (!this.email.equals("")) {
            s2 = s + "<EmailID>" + escapeXml(this.email) + "</EmailID>";
        }
        s = s2;
        if (!this.password.equals("")) {
            s = s2 + "<Password>" + escapeXml(this.password) + "</Password>";
        }
        s2 = s;
        if (!this.contact.equals("")) {
            s2 = s + "<Contact>" + escapeXml(this.contact) + "</Contact>";
        }
        s = s2;
        if (!this.role.equals("")) {
            s = s2 + "<Role>" + escapeXml(this.role) + "</Role>";
        }
        s2 = s;
        if (!this.deviceId.equals("")) {
            s2 = s + "<DeviceID>" + escapeXml(this.deviceId) + "</DeviceID>";
        }
        s = s2;
        if (!this.wifiMac.equals("")) {
            s = s2 + "<WifiMac>" + escapeXml(this.wifiMac) + "</WifiMac>";
        }
        s2 = s;
        if (!this.ipAddress.equals("")) {
            s2 = s + "<IPAddress>" + escapeXml(this.ipAddress) + "</IPAddress>";
        }
        s = s2;
        if (!this.locality.equals("")) {
            s = s2 + "<Locality>" + escapeXml(this.locality) + "</Locality>";
        }
        s2 = s;
        if (!this.state.equals("")) {
            s2 = s + "<State>" + escapeXml(this.state) + "</State>";
        }
        s = s2;
        if (!this.city.equals("")) {
            s = s2 + "<City>" + escapeXml(this.city) + "</City>";
        }
        s2 = s;
        if (!this.country.equals("")) {
            s2 = s + "<Country>" + escapeXml(this.country) + "</Country>";
        }
        s = s2;
        if (!this.postalCode.equals("")) {
            s = s2 + "<PostalCode>" + escapeXml(this.postalCode) + "</PostalCode>";
        }
        s2 = s;
        // A coordinate of exactly 0.0, such as a point on the equator, is left out just like an
        // unset one.
        if (this.longitude != 0.0) {
            s2 = s + "<Longitude>" + Double.toString(this.longitude) + "</Longitude>";
        }
        s = s2;
        if (this.latitude != 0.0) {
            s = s2 + "<Latitude>" + Double.toString(this.latitude) + "</Latitude>";
        }
        s2 = s;
        if (this.status != 0) {
            s2 = s + "<Status>" + Integer.toString(this.status) + "</Status>";
        }
        return s2 + "</Registration></Registrations>";
    }

    /**
     * Returns the field named by the tag as text, or "" for an unknown tag. Numbers come from
     * toString, so an unset ID or Status reads "0" but an unset coordinate reads "0.0".
     */
    public final String getValueByTag(final String str) {
        String s = "";
        switch (str) {
            default:
                s = "";
                break;
            case "ID":
                s = Integer.toString(this.registrationId);
                break;
            case "Name":
                s = this.name;
                break;
            case "Org":
                s = this.org;
                break;
            case "EmailID":
                s = this.email;
                break;
            case "Password":
                s = this.password;
                break;
            case "Role":
                s = this.role;
                break;
            case "Contact":
                s = this.contact;
                break;
            case "DeviceID":
                s = this.deviceId;
                break;
            case "WifiMac":
                s = this.wifiMac;
                break;
            case "IPAddress":
                s = this.ipAddress;
                break;
            case "Locality":
                s = this.locality;
                break;
            case "State":
                s = this.state;
                break;
            case "City":
                s = this.city;
                break;
            case "Country":
                s = this.country;
                break;
            case "PostalCode":
                s = this.postalCode;
                break;
            case "Longitude":
                s = Double.toString(this.longitude);
                break;
            case "Latitude":
                s = Double.toString(this.latitude);
                break;
            case "Status":
                s = Integer.toString(this.status);
                break;
        }
        return s;
    }

    /**
     * Copies both coordinates from an Android Location; a null location throws a
     * NullPointerException.
     */
    public final void setLocation(final Location location) {
        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();
    }

    /**
     * Assigns s2 to the field named by tag s. A null value clears a string field to "" and a
     * numeric one to 0, and an unknown tag is ignored. Numeric text goes through Integer.parseInt
     * or Double.parseDouble, which throw NumberFormatException on bad text. parseInt also rejects
     * surrounding whitespace that parseDouble tolerates, so "12 " fails for ID but "1.5 " works
     * for Latitude.
     */
    public final void setValueByTag(final String s, final String s2) {
        switch (s) {
            default:
                break;
            case "ID":
                int registrationId;
                if (s2 != null) {
                    registrationId = Integer.parseInt(s2);
                } else {
                    registrationId = 0;
                }
                this.registrationId = registrationId;
                break;
            case "Name":
                String name;
                if (s2 != null) {
                    name = s2;
                } else {
                    name = "";
                }
                this.name = name;
                break;
            case "Org":
                String org;
                if (s2 != null) {
                    org = s2;
                } else {
                    org = "";
                }
                this.org = org;
                break;
            case "EmailID":
                String email;
                if (s2 != null) {
                    email = s2;
                } else {
                    email = "";
                }
                this.email = email;
                break;
            case "Password":
                String password;
                if (s2 != null) {
                    password = s2;
                } else {
                    password = "";
                }
                this.password = password;
                break;
            case "Role":
                String role;
                if (s2 != null) {
                    role = s2;
                } else {
                    role = "";
                }
                this.role = role;
                break;
            case "Contact":
                String contact;
                if (s2 != null) {
                    contact = s2;
                } else {
                    contact = "";
                }
                this.contact = contact;
                break;
            case "DeviceID":
                String deviceId;
                if (s2 != null) {
                    deviceId = s2;
                } else {
                    deviceId = "";
                }
                this.deviceId = deviceId;
                break;
            case "WifiMac":
                String wifiMac;
                if (s2 != null) {
                    wifiMac = s2;
                } else {
                    wifiMac = "";
                }
                this.wifiMac = wifiMac;
                break;
            case "IPAddress":
                String ipAddress;
                if (s2 != null) {
                    ipAddress = s2;
                } else {
                    ipAddress = "";
                }
                this.ipAddress = ipAddress;
                break;
            case "Locality":
                String locality;
                if (s2 != null) {
                    locality = s2;
                } else {
                    locality = "";
                }
                this.locality = locality;
                break;
            case "State":
                String state;
                if (s2 != null) {
                    state = s2;
                } else {
                    state = "";
                }
                this.state = state;
                break;
            case "City":
                String city;
                if (s2 != null) {
                    city = s2;
                } else {
                    city = "";
                }
                this.city = city;
                break;
            case "Country":
                String country;
                if (s2 != null) {
                    country = s2;
                } else {
                    country = "";
                }
                this.country = country;
                break;
            case "PostalCode":
                String postalCode;
                if (s2 != null) {
                    postalCode = s2;
                } else {
                    postalCode = "";
                }
                this.postalCode = postalCode;
                break;
            case "Longitude":
                double longitude;
                if (s2 != null) {
                    longitude = Double.parseDouble(s2);
                } else {
                    longitude = 0.0;
                }
                this.longitude = longitude;
                break;
            case "Latitude":
                double latitude;
                if (s2 != null) {
                    latitude = Double.parseDouble(s2);
                } else {
                    latitude = 0.0;
                }
                this.latitude = latitude;
                break;
            case "Status":
                int status;
                if (s2 != null) {
                    status = Integer.parseInt(s2);
                } else {
                    status = 0;
                }
                this.status = status;
                break;
        }
    }

    /**
     * Joins fifteen fields with "|", without escaping and without Password, IPAddress or Status. A
     * fresh record gives "0|||||U||||||||0.0|0.0".
     */
    public final String toDelimited() {
        return Integer.toString(this.registrationId) + "|" + this.name + "|" + this.org + "|" + this.email + "|" + this.contact + "|" + this.role + "|" + this.deviceId + "|" + this.wifiMac + "|" + this.locality + "|" + this.state + "|" + this.city + "|" + this.country + "|" + this.postalCode + "|" + Double.toString(this.longitude) + "|" + Double.toString(this.latitude);
    }

    /**
     * Parses a response with a namespace-aware SAX reader, collects each Registration element into
     * a temporary record, then merges the first non-null record into this one. Any exception, such
     * as malformed XML or a NumberFormatException from setValueByTag, ends the method quietly.
     * Such exceptions all arise during parsing, before merging starts, so this record is then left
     * unchanged.
     */
    public final void parseXml(final String s) {
        try {
            final InputSource input = new InputSource(new BufferedReader(new StringReader(s)));
            final RegistrationHandler contentHandler = new RegistrationHandler();
            final SAXParserFactory newInstance = SAXParserFactory.newInstance();
            // The handler matches elements by local name, which only a namespace-aware parser gives.
            newInstance.setNamespaceAware(true);
            final XMLReader xmlReader = newInstance.newSAXParser().getXMLReader();
            try {
                // Stops the reader from resolving external general and parameter entities, so a
                // DOCTYPE in the response cannot pull outside files or URLs into element text.
                // setFeature reports an unrecognized or unsupported feature with a SAXException
                // subclass.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // the parser does not support switching these features
            }
            xmlReader.setContentHandler(contentHandler);
            xmlReader.parse(input);
            // A document without Registration elements gives an empty list, and nothing is merged.
            final List<Registration> registrations = contentHandler.registrations;
            if (registrations != null) {
                for (final Registration next : registrations) {
                    if (next != null) {
                        // Merge rules differ by field group. ID is taken only while this record
                        // has none. Name through WifiMac are overwritten by any non-empty incoming
                        // value. IPAddress through Status fill only fields still empty or zero.
                        // Example: holding name "A" and city "X", a response with Name "B" and
                        // City "Y" leaves name "B" and city "X".
                        if (this.registrationId == 0 && !next.getValueByTag("ID").equals("0")) {
                            this.registrationId = Integer.parseInt(next.getValueByTag("ID"));
                        }
                        if (!next.getValueByTag("Name").equals("")) {
                            this.name = next.getValueByTag("Name");
                        }
                        if (!next.getValueByTag("Org").equals("")) {
                            this.org = next.getValueByTag("Org");
                        }
                        if (!next.getValueByTag("EmailID").equals("")) {
                            this.email = next.getValueByTag("EmailID");
                        }
                        if (!next.getValueByTag("Password").equals("")) {
                            this.password = next.getValueByTag("Password");
                        }
                        if (!next.getValueByTag("Contact").equals("")) {
                            this.contact = next.getValueByTag("Contact");
                        }
                        // A parsed record starts with role "U", so a response without a Role
                        // element still sets this role to "U".
                        if (!next.getValueByTag("Role").equals("")) {
                            this.role = next.getValueByTag("Role");
                        }
                        if (!next.getValueByTag("DeviceID").equals("")) {
                            this.deviceId = next.getValueByTag("DeviceID");
                        }
                        if (!next.getValueByTag("WifiMac").equals("")) {
                            this.wifiMac = next.getValueByTag("WifiMac");
                        }
                        if (this.ipAddress.equals("") && !next.getValueByTag("IPAddress").equals("")) {
                            this.ipAddress = next.getValueByTag("IPAddress");
                        }
                        if (this.locality.equals("") && !next.getValueByTag("Locality").equals("")) {
                            this.locality = next.getValueByTag("Locality");
                        }
                        if (this.state.equals("") && !next.getValueByTag("State").equals("")) {
                            this.state = next.getValueByTag("State");
                        }
                        if (this.city.equals("") && !next.getValueByTag("City").equals("")) {
                            this.city = next.getValueByTag("City");
                        }
                        if (this.country.equals("") && !next.getValueByTag("Country").equals("")) {
                            this.country = next.getValueByTag("Country");
                        }
                        if (this.postalCode.equals("") && !next.getValueByTag("PostalCode").equals("")) {
                            this.postalCode = next.getValueByTag("PostalCode");
                        }
                        if (this.longitude == 0.0 && !next.getValueByTag("Longitude").equals("0")) {
                            this.longitude = Double.parseDouble(next.getValueByTag("Longitude"));
                        }
                        if (this.latitude == 0.0 && !next.getValueByTag("Latitude").equals("0")) {
                            this.latitude = Double.parseDouble(next.getValueByTag("Latitude"));
                        }
                        if (this.status == 0 && !next.getValueByTag("Status").equals("0")) {
                            this.status = Integer.parseInt(next.getValueByTag("Status"));
                        }
                        // only the first registration in the response is merged
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            new StringBuilder("Exception parse xml :").append(ex);
        }
    }

    /**
     * Builds one Registration per Registration element. startElement resets the text buffer and
     * opens a record, characters appends text, and endElement either stores the record or passes
     * the collected text to setValueByTag under the element's local name.
     */
    private final class RegistrationHandler extends DefaultHandler {
        List<Registration> registrations = null;
        Registration current = null;
        /**
         * Text since the latest startElement. characters may deliver one text node in several
         * chunks, so chunks are appended rather than assigned.
         */
        String text;

        @Override
        public final void startDocument() {
            this.registrations = new ArrayList<Registration>();
        }

        @Override
        public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
            this.text = "";
            if (localName.equals("Registration")) {
                this.current = new Registration();
            }
        }

        @Override
        public final void characters(final char[] ch, final int start, final int length) {
            final String s = new String(ch, start, length);
            this.text += s;
        }

        @Override
        public final void endElement(final String uri, final String localName, final String qName) {
            // Any other element, including the outer Registrations wrapper, goes to setValueByTag,
            // which ignores unknown names. An element that closes before the first Registration
            // opens finds current null and throws, and parseXml absorbs that exception.
            if (localName.equals("Registration")) {
                this.registrations.add(this.current);
            } else {
                this.current.setValueByTag(localName, this.text);
            }
        }
    }
}
