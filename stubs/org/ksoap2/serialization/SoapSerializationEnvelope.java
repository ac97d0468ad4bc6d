// Stand-in for the ksoap2 library, which is not served by Maven Central. Only the members the app
// calls (and what HttpTransportSE needs) are here; it writes and reads SOAP 1.1 only.
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Kept for the caller; requests are always written the way an ASMX service expects. */
    public boolean dotNet;
    private final int version;
    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(final int version) {
        this.version = version;
    }

    public void setOutputSoapObject(final Object soapObject) {
        request = (SoapObject) soapObject;
    }

    /** The text of the result element, or an exception when no answer has been read. */
    public Object getResponse() throws Exception {
        if (response == null) {
            throw new Exception("No SOAP response");
        }
        return response;
    }

    public SoapObject getRequest() {
        return request;
    }

    /** The request as a SOAP 1.1 envelope; properties go in the operation's default namespace. */
    public String toXml() {
        if (version != 110) {
            throw new IllegalStateException("Only SOAP 1.1 (110) is supported");
        }
        final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        sb.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (final String[] p : request.getProperties()) {
            sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
        }
        sb.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /** Reads an answer: a Fault throws, otherwise the first element of the nameResponse is the result. */
    public void parseResponse(final InputStream in) throws Exception {
        final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        final Document doc = f.newDocumentBuilder().parse(in);
        final Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
        if (body == null) {
            throw new Exception("SOAP answer without Body");
        }
        final Element first = firstElement(body);
        if (first == null) {
            throw new Exception("SOAP answer with an empty Body");
        }
        if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
            final Node s = first.getElementsByTagName("faultstring").item(0);
            // A fault throws here while the answer is being read, as a plain Exception, whereas
            // ksoap2 keeps it as a SoapFault that getResponse throws.
            throw new Exception("SOAP Fault: " + (s == null ? "" : s.getTextContent()));
        }
        if (!(request.getName() + "Response").equals(first.getLocalName())) {
            throw new Exception("Unexpected SOAP answer " + first.getLocalName());
        }
        final Element result = firstElement(first);
        // Only the text of the first child element is kept, so a structured result becomes its
        // concatenated text, and a response with no child element becomes "".
        response = result == null ? "" : result.getTextContent();
    }

    private static Element firstElement(final Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(final String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
