/*
 * Holds one scan's tag values in an insertion-ordered map that the scanner fills with setValue and
 * parseData then extends from the service's XML answer. It is Parcelable so it can travel in an
 * Intent extra. writeToParcel stores a count followed by key and value strings, and CREATOR reads
 * them back in that order into a new instance.
 */
package com.symeza.verifier;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The values of one scan by tag: GTIN, BatchNo and SerialNo from the scanner, then the service's
 * answer (ScanMesg, ScanStatus, FirstScannedOn, ProductName, ...). A tag it does not hold reads "".
 */
public final class ScanInfo implements Parcelable {
    /**
     * A LinkedHashMap keeps the order tags were first put, which is also the order they are
     * parcelled and restored in.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public ScanInfo() {
    }

    public final String getValue(final String tag) {
        final String value = values.get(tag);
        // A tag stored with a null value also reads as "".
        return value == null ? "" : value;
    }

    public final void setValue(final String tag, final String value) {
        values.put(tag, value);
    }

    public final void clear() {
        values.clear();
    }

    /**
     * Reads the service's answer, XML with one element per tag, into this scan. The values the
     * scan gave stay unless the answer holds the same tag. Text that is not XML changes nothing.
     */
    public final void parseData(final String xml) {
        try {
            final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            final NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                final Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // Only direct children of the root are read; a child with nested elements
                    // stores the joined text of all of them, trimmed, and a tag repeated in the
                    // answer keeps its last value.
                    values.put(node.getNodeName(), node.getTextContent().trim());
                }
            }
        } catch (Exception exp) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The count comes first so createFromParcel knows how many key and value pairs follow.
        out.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<ScanInfo> CREATOR = new Parcelable.Creator<ScanInfo>() {
        public ScanInfo createFromParcel(final Parcel in) {
            final ScanInfo info = new ScanInfo();
            for (int count = in.readInt(); count > 0; count--) {
                // Java evaluates arguments left to right, so the key is read before its value,
                // matching writeToParcel; a count of 0 gives an empty scan.
                info.values.put(in.readString(), in.readString());
            }
            return info;
        }

        public ScanInfo[] newArray(final int size) {
            return new ScanInfo[size];
        }
    };
}
