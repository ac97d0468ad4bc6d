// Stand-in for the ksoap2 library, which is not served by Maven Central. Only the members the app
// calls are here: a SOAP 1.1 POST over java.net.HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(final String url) {
        this.url = url;
    }

    /** Posts the envelope's request and reads the answer into it. A Fault or a non-2xx status throws. */
    public void call(final String soapAction, final SoapSerializationEnvelope envelope) throws Exception {
        final byte[] body = envelope.toXml().getBytes("UTF-8");
        // No connect or read timeout is set on this connection, so HttpURLConnection's default of
        // waiting without limit applies; the ksoap2 class sets both, to 20 seconds unless a
        // timeout is given to its constructor.
        final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            con.setFixedLengthStreamingMode(body.length);
            final OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            final int code = con.getResponseCode();
            final boolean ok = code >= 200 && code < 300;
            final InputStream in = ok ? con.getInputStream() : con.getErrorStream();
            if (!ok) {
                // A Fault in the error body gives its own message; anything else the status.
                if (in != null) {
                    try {
                        envelope.parseResponse(in);
                    } catch (Exception fault) {
                        if (fault.getMessage() != null && fault.getMessage().startsWith("SOAP Fault")) {
                            throw fault;
                        }
                    } finally {
                        in.close();
                    }
                }
                throw new IOException("HTTP " + code + " from " + url);
            }
            try {
                envelope.parseResponse(in);
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }
}
