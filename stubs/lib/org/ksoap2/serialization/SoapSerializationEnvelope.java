// Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope): writes the SoapObject with
// xsi types and reads the reply's first result element as text.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Properties are written in the method's namespace, as .NET services expect. */
    public boolean dotNet;
    private SoapObject mOut;
    private Object mResponse;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        mOut = soapObject;
    }

    /** The text of the first child of the reply's body element (e.g. XResult), or null when it has none. */
    public Object getResponse() {
        return mResponse;
    }

    @Override
    protected void writeBody(XmlSerializer s) throws IOException {
        s.setPrefix(dotNet ? "" : "n0", mOut.mNamespace);
        s.startTag(mOut.mNamespace, mOut.mName);
        for (int i = 0; i < mOut.mKeys.size(); i++) {
            Object v = mOut.mValues.get(i);
            String ns = dotNet ? mOut.mNamespace : "";
            s.startTag(ns, mOut.mKeys.get(i));
            if (v == null) {
                s.attribute(XSI, "nil", "true");
            } else {
                s.attribute(XSI, "type", "d:" + xsdType(v));
                s.text(v.toString());
            }
            s.endTag(ns, mOut.mKeys.get(i));
        }
        s.endTag(mOut.mNamespace, mOut.mName);
    }

    private static String xsdType(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return "int";
        if (v instanceof Long) return "long";
        if (v instanceof Boolean) return "boolean";
        if (v instanceof Double) return "double";
        if (v instanceof Float) return "float";
        return "string";
    }

    @Override
    protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
        if (p.getEventType() != XmlPullParser.START_TAG || p.nextTag() != XmlPullParser.START_TAG) {
            mResponse = null;
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int depth = 1; depth > 0; ) {
            int event = p.next();
            if (event == XmlPullParser.TEXT) text.append(p.getText());
            else if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
        // All text under the first result element is joined into one String. ksoap2 returns a
        // SoapPrimitive for a plain value and a SoapObject for a structured one, so casting the
        // result behaves differently.
        mResponse = text.toString();
    }
}
