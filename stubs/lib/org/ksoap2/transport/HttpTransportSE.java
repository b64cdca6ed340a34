// Stand-in for the ksoap2 library (org.ksoap2.transport.HttpTransportSE): a SOAP 1.1 POST over HttpURLConnection,
// the body written with Android's XmlSerializer and the reply read with its XmlPullParser.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String mUrl;
    private final int mTimeout;

    public HttpTransportSE(String url, int timeout) {
        mUrl = url;
        mTimeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer s = Xml.newSerializer();
        s.setOutput(bos, "UTF-8");
        envelope.write(s);
        s.flush();
        byte[] body = bos.toByteArray();

        HttpURLConnection c = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            c.setConnectTimeout(mTimeout);
            c.setReadTimeout(mTimeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // This stub always sends the SOAP 1.1 type text/xml and ignores the envelope's
            // version, unlike ksoap2, which sends application/soap+xml for a SOAP 1.2 envelope.
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", soapAction);
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
            int code = c.getResponseCode();
            // .NET answers a SOAP Fault with HTTP 500, so an error body is parsed too.
            InputStream is = code >= 400 ? c.getErrorStream() : c.getInputStream();
            if (is == null) throw new IOException("HTTP " + code);
            try (InputStream in = is) {
                XmlPullParser p = Xml.newPullParser();
                p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                p.setInput(in, null);
                envelope.parse(p);
            } catch (XmlPullParserException e) {
                if (code < 400) throw e;
            }
            if (code >= 400) throw new IOException("HTTP " + code);
        } finally {
            c.disconnect();
        }
    }
}
