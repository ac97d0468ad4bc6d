// Stand-in for the verification service (ScanService.asmx), which can't be had. A small SOAP 1.1
// server on 127.0.0.1 answering RegisterData (the registration as stored, in the app's Registration
// XML: the fields sent, a new ID, Status 0 and an encrypted, mailed password), GetData (looks the
// scanned GTIN and batch up in a data file and remembers each serial's first scan) and ContactUs
// (mails the message). "Mail" is appended as plain text to an outbox file.
package scanservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScanServiceServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String PATH = "/Public/ScanService.asmx";
    private static final String SUPPORT = "support@scan-service.test";
    /** RegisterData's fields in the order they are sent, by their Registration XML element names. */
    private static final String[] REGISTRATION_FIELDS = {"ID", "Name", "Org", "EmailID", "Contact", "Role", "DeviceID",
            "WifiMac", "Locality", "State", "City", "Country", "PostalCode", "Longitude", "Latitude"};
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private final HttpServer server;
    private final File outbox;
    /** GTIN|BatchNo to the data file's fields. */
    private final Map<String, String[]> products = new HashMap<String, String[]>();
    /** GTIN|BatchNo|SerialNo to the first scan time. */
    private final Map<String, String> firstScans = new HashMap<String, String>();
    private final Set<Integer> registeredIds = new HashSet<Integer>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Registration IDs are handed out from 1001 upward, one for each RegisterData call whose ID
     * was not issued before.
     */
    private int nextId = 1001;

    /**
     * Each data line is split on '|' with limit -1 so trailing empty fields survive, and it is
     * keyed by its first two fields (GTIN|BatchNo). A later line with the same key replaces the
     * earlier one. Blank lines and lines starting with '#' are skipped. A line without a '|' has
     * no f[1] and makes construction throw.
     */
    private ScanServiceServer(final File dataFile, final File outbox) throws IOException {
        this.outbox = outbox;
        for (final String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                final String[] f = line.split("\\|", -1);
                products.put(f[0] + "|" + f[1], f);
            }
        }
        // Port 0 lets the system pick a free port, which url() reads back. The server is only
        // bound here and is not started until start() runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
    }

    public static ScanServiceServer start(final File dataFile, final File outbox) throws IOException {
        final ScanServiceServer s = new ScanServiceServer(dataFile, outbox);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(final String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ScanServiceServer dataFile outbox");
            System.exit(2);
        }
        System.out.println(start(new File(args[0]), new File(args[1])).url());
    }

    /**
     * Every failure, including a non-POST request, bad XML, an unknown operation or a bad field,
     * becomes an HTTP 500 SOAP fault with faultcode soap:Client. Only a result that was built
     * completes with 200.
     */
    private void handle(final HttpExchange ex) throws IOException {
        int code = 200;
        String answer;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new IllegalArgumentException("Only SOAP POST is answered");
            }
            final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            final Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
            // The operation is the first element child of soap:Body. Text and whitespace nodes
            // before it are skipped by firstElement.
            final Element op = firstElement(doc.getElementsByTagNameNS(ENV, "Body").item(0));
            if (op == null) {
                throw new IllegalArgumentException("No operation in the SOAP Body");
            }
            // MyData is matched in any namespace and at any depth under the operation. If it is
            // absent, data is "" and the operation then faults on its field count (or, for
            // ContactUs, on the missing '|').
            final Node myData = op.getElementsByTagNameNS("*", "MyData").item(0);
            final String data = myData == null ? "" : myData.getTextContent();
            final String name = op.getLocalName();
            final String result;
            if ("RegisterData".equals(name)) {
                result = registerData(data);
            } else if ("GetData".equals(name)) {
                result = getData(data);
            } else if ("ContactUs".equals(name)) {
                result = contactUs(data);
            } else {
                throw new IllegalArgumentException("Unknown operation " + name);
            }
            final String ns = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
            // The response element copies the request operation's namespace. For example, GetData
            // in namespace N gives <GetDataResponse
            // xmlns="N"><GetDataResult>…</GetDataResult></GetDataResponse>, with the result
            // XML-escaped.
            answer = "<" + name + "Response xmlns=\"" + esc(ns) + "\"><" + name + "Result>" + esc(result)
                    + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            code = 500;
            // String.valueOf turns an exception without a message into the text "null" rather than
            // failing here.
            answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        final byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The length must be the UTF-8 byte count, not the character count, or non-ASCII answers
        // would be cut short.
        ex.sendResponseHeaders(code, bytes.length);
        final OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** ID|Name|Org|EmailID|Contact|Role|DeviceID|WifiMac|Locality|State|City|Country|PostalCode|Longitude|Latitude */
    private synchronized String registerData(final String data) throws Exception {
        final String[] f = decode(data).split("\\|", -1);
        if (f.length != 15) {
            throw new IllegalArgumentException("RegisterData expects 15 fields, got " + f.length);
        }
        // A non-numeric ID throws NumberFormatException and becomes a fault. Trace: ID 0 yields
        // 1001, sending 1001 again keeps 1001, and an unknown 7 yields 1002.
        int id = Integer.parseInt(f[0].trim());
        if (!registeredIds.contains(id)) {
            id = nextId++;
            registeredIds.add(id);
        }
        final StringBuilder pass = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pass.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        // The plain password goes only to the outbox "mail" for the EmailID field (f[3]). The
        // returned XML carries it encrypted.
        mail(f[3], "Your Scan Service password", "Hello " + f[1] + ",\n\nYour registration ID: " + id
                + "\nPassword: " + pass + "\n\nEnter this password in the app to verify your registration.");
        final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Registrations><Registration>");
        tag(sb, "ID", Integer.toString(id));
        // Index 0 is skipped because ID was written from the assigned id, not from f[0]. Empty
        // fields are left out entirely by tag().
        for (int i = 1; i < REGISTRATION_FIELDS.length; i++) {
            tag(sb, REGISTRATION_FIELDS[i], f[i]);
        }
        tag(sb, "Status", "0");
        tag(sb, "Password", encrypt(pass.toString()));
        return encode(sb.append("</Registration></Registrations>").toString());
    }

    /** ID|SerialNo|DeviceID|WifiMac|IPAddress|Locality|State|City|Country|PostalCode|Longitude|Latitude|GTIN|BatchNo|Role */
    private synchronized String getData(final String data) {
        final String[] f = decode(data).split("\\|", -1);
        if (f.length != 15) {
            throw new IllegalArgumentException("GetData expects 15 fields, got " + f.length);
        }
        // Products are looked up by GTIN (f[12]) and BatchNo (f[13]). First scans are tracked per
        // serial (f[1]) within that pair.
        final String[] p = products.get(f[12] + "|" + f[13]);
        final StringBuilder sb = new StringBuilder("<ScanResult>");
        if (p == null) {
            tag(sb, "ScanMesg", "Product not found. It may be counterfeit.");
            // An unknown GTIN/batch pair gives ScanStatus 4 with no product fields.
            tag(sb, "ScanStatus", "4");
        } else {
            final String key = f[12] + "|" + f[13] + "|" + f[1];
            final String first = firstScans.get(key);
            // Only the first scan of a serial records the time, as UTC in
            // yyyy-MM-dd'T'HH:mm:ss.SSS, and gets status 0. Every later scan gets status 1 and
            // reports that same stored time.
            if (first == null) {
                final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                firstScans.put(key, fmt.format(new Date()));
                tag(sb, "ScanMesg", "Genuine product.");
                tag(sb, "ScanStatus", "0");
            } else {
                tag(sb, "ScanMesg", "This code was scanned before. Check the product carefully.");
                tag(sb, "ScanStatus", "1");
            }
            tag(sb, "FirstScannedOn", firstScans.get(key));
            // Product fields come from data-file columns 2 to 8, so a matched line with fewer than
            // nine fields throws and the scan faults.
            tag(sb, "ProductName", p[2]);
            tag(sb, "Manufacturer", p[3]);
            tag(sb, "Details", p[4]);
            tag(sb, "ManufDt", p[5]);
            tag(sb, "BatchNo", p[1]);
            tag(sb, "ExpDt", p[6]);
            tag(sb, "SingleImporter", p[7]);
            tag(sb, "ContactDetails", p[8]);
        }
        return encode(sb.append("</ScanResult>").toString());
    }

    /** email|message, sent as plain text. */
    private String contactUs(final String data) throws IOException {
        // Unlike the other operations, MyData is taken as plain text, not Base64. Only the first
        // '|' splits it, so the message itself may contain bars.
        final int bar = data.indexOf('|');
        if (bar < 0) {
            throw new IllegalArgumentException("ContactUs expects email|message");
        }
        mail(SUPPORT, "Contact Us message from " + data.substring(0, bar),
                "From: " + data.substring(0, bar) + "\n\n" + data.substring(bar + 1));
        return "SENT";
    }

    /**
     * Synchronized on the server instance, the same lock as registerData and getData. This keeps
     * each appended message whole. Messages end with a "----" line so they can be told apart in
     * the outbox.
     */
    private synchronized void mail(final String to, final String subject, final String text) throws IOException {
        final String m = "To: " + to + "\nSubject: " + subject + "\n\n" + text + "\n----\n";
        Files.write(outbox.toPath(), m.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Encrypts as the app's password check does, so the app can compare its own encryption with this. */
    static String encrypt(final String text) throws Exception {
        // The key comes from PBKDF2-HMAC-SHA1 with 65536 iterations and a 128-bit length, giving
        // an AES-128 key. With the fixed IV, the same text always gives the same Base64 output,
        // which is what lets the app compare results.
        final SecretKeyFactory fac = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        final byte[] key = fac.generateSecret(new PBEKeySpec("PASSPHRASE_PLACEHOLDER".toCharArray(),
                "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), 65536, 128)).getEncoded();
        final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec("e675f725e675f725".getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decode(final String s) {
        // The MIME decoder ignores line breaks and other non-alphabet characters in the input. A
        // value with bad padding still throws, which becomes a fault.
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    private static String encode(final String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void tag(final StringBuilder sb, final String name, final String value) {
        // Null and empty values produce no element at all, rather than an empty one.
        if (value != null && !value.isEmpty()) {
            sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
        }
    }

    private static Element firstElement(final Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String esc(final String s) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
