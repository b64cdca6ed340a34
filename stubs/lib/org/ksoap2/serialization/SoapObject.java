// Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapObject): a SOAP method call, its namespace, name and properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String mNamespace;
    final String mName;
    final List<String> mKeys = new ArrayList<>();
    final List<Object> mValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public SoapObject addProperty(String name, Object value) {
        mKeys.add(name);
        mValues.add(value);
        return this;
    }
}
