// Stand-in for the ksoap2 library (org.ksoap2.SoapEnvelope): writes the SOAP 1.1 envelope and reads the reply's Body, a Fault becoming an IOException.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer s) throws IOException {
        s.setPrefix("i", XSI);
        s.setPrefix("d", XSD);
        s.setPrefix("c", ENC);
        s.setPrefix("v", ENV);
        s.startTag(ENV, "Envelope");
        s.startTag(ENV, "Header").endTag(ENV, "Header");
        s.startTag(ENV, "Body");
        writeBody(s);
        s.endTag(ENV, "Body");
        s.endTag(ENV, "Envelope");
    }

    protected void writeBody(XmlSerializer s) throws IOException {
    }

    /** Moves to the Body's first element; a Fault is thrown with its faultstring. */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        while (p.next() != XmlPullParser.START_TAG || !"Body".equals(p.getName())) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("No SOAP Body");
        }
        p.nextTag();
        // Here a Fault ends the call as a plain IOException. ksoap2 keeps it as a SoapFault in
        // bodyIn and throws it from getResponse instead.
        if ("Fault".equals(p.getName())) {
            String fault = "SOAP Fault";
            while (p.next() != XmlPullParser.END_TAG || !"Fault".equals(p.getName())) {
                if (p.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) fault = p.nextText();
            }
            throw new IOException(fault);
        }
        parseBody(p);
    }

    protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
    }
}
