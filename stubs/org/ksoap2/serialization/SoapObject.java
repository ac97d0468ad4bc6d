// Stand-in for the ksoap2 library, which is not served by Maven Central. Only the members the app
// calls (and what the other stand-ins need to write the request) are here.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP operation call: its namespace, its name and its properties in the order added. */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(final String namespace, final String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(final String name, final Object value) {
        // Kept as text here, with null as an empty string, whereas ksoap2 keeps the value object
        // and writes it according to its type.
        properties.add(new String[] { name, value == null ? "" : value.toString() });
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** Each entry is { name, value }. */
    public List<String[]> getProperties() {
        return properties;
    }
}
