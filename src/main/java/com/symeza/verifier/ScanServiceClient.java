package com.symeza.verifier;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public final class ScanServiceClient {
    private static String NAMESPACE = "http://www.scan-host.example/Public/ScanService/";
    private static String ENDPOINT_URL = "https://www.scan-host.example/Public/ScanService.asmx";
    // The endpoint setting: a system property, with the written URL as its default.
    private static String ENDPOINT_PROPERTY = "verifier.endpoint";
    private static String SOAP_ACTION_PREFIX = "http://www.scan-host.example/Public/ScanService/";

    /**
     * data is sent as the "MyData" property. method is both the SOAP method name and the suffix of
     * the SOAP action.
     */
    public static String callService(final String data, final String method) {
        final SoapObject object = new SoapObject(ScanServiceClient.NAMESPACE, method);
        object.addProperty("MyData", data);
        // 110 selects SOAP 1.1. dotNet makes ksoap2 format the request as an ASMX service expects.
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(object);
        final HttpTransportSE httpTransport = new HttpTransportSE(System.getProperty(ScanServiceClient.ENDPOINT_PROPERTY, ScanServiceClient.ENDPOINT_URL));
        try {
            httpTransport.call(ScanServiceClient.SOAP_ACTION_PREFIX + method, envelope);
            return envelope.getResponse().toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "Error occured";
        }
    }
}
