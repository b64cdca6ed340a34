/*
 * Sends SOAP 1.1 calls to a base URL cached from NetworkConfig and turns the raw string reply into
 * typed results. Every public entry point goes through call, which builds the envelope, logs
 * request and response and returns the reply as text. callObject and callList parse that text as a
 * ResultBean, deserialize its nested JSON into the target type and report through an RxJava
 * SingleEmitter; callInt and callBool parse the text directly and throw on failure. The cached URL
 * is shared static state that reset clears.
 */
package com.solrelio.zong.net.soap;

import com.qiao.util.GsonUtil;
import com.qiao.util.LogUtil;
import com.qiao.util.TextUtil;
import com.solrelio.zong.net.NetworkConfig;

import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapClient {

    private static final String TAG = "SoapClient";

    /**
     * Null until the first call; reset sets it back so the next call rereads the base URL.
     */
    private static String URL;

    private static HttpTransportSE getHttpTransportSE() {
        if (URL == null) URL = NetworkConfig.getMBaseUrl();
        // A new transport is built for each call, with a 10 * 1000 = 10000 ms timeout.
        return new HttpTransportSE(URL, 10 * 1000);
    }

    public static <T> void callObject(String method, Map<String, Object> params, Class<T> tClass,
                                      SingleEmitter<T> e) {
        try {
            // Checked before and after the blocking call so nothing is emitted to a subscriber
            // that has already disposed.
            if (e.isDisposed()) return;
            String response = call(method, params);
            if (e.isDisposed()) return;
            if (response != null) {
                ResultBean result = GsonUtil.fromJson(response, ResultBean.class);
                if (result != null) {
                    if (result.Result) {
                        // A null Params throws NullPointerException here, which the catch below
                        // forwards as an error.
                        T t = GsonUtil.fromJson(result.Params.__jsonModel, tClass);
                        if (t == null) {
                            e.onError(new RuntimeException("Null onSuccess"));
                        } else {
                            e.onSuccess(t);
                        }
                    } else {
                        e.onError(new RuntimeException(result.Message));
                    }
                } else {
                    e.onError(new RuntimeException("Empty Response. "));
                }
            } else {
                e.onError(new RuntimeException("Null Response. "));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (!e.isDisposed()) e.onError(ex);
        }
    }

    public static <T> void callList(String method, Map<String, Object> params, Class<T> tClass,
                                    SingleEmitter<List<T>> e) {
        try {
            if (e.isDisposed()) return;
            String response = call(method, params);
            if (e.isDisposed()) return;
            if (response != null) {
                ResultBean result = GsonUtil.fromJson(response, ResultBean.class);
                if (result != null) {
                    if (result.Result) {
                        List<T> list = GsonUtil.fromJsonList(result.Params.__jsonModel, tClass);
                        // A missing or unparsable list becomes an empty list, so success always
                        // carries a non-null list.
                        e.onSuccess(list == null ? new ArrayList<>() : list);
                    } else {
                        e.onError(new RuntimeException(result.Message));
                    }
                } else {
                    e.onError(new RuntimeException("Empty Response. "));
                }
            } else {
                e.onError(new RuntimeException("Null Response. "));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (!e.isDisposed()) e.onError(ex);
        }
    }

    public static int callInt(String method, Map<String, Object> params) {
        try {
            String response = call(method, params);
            // A reply of "42" gives 42; null or non-numeric text throws NumberFormatException,
            // which is rethrown wrapped in RuntimeException.
            return Integer.valueOf(response);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public static boolean callBool(String method, Map<String, Object> properties) {
        try {
            String response = call(method, properties);
            // True only for "true" in any letter case, so "1" or a null reply yields false instead
            // of throwing; only failures inside call end up wrapped and rethrown.
            return Boolean.valueOf(response);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private static String call(String method, Map<String, Object> params) throws Exception {
        SoapObject request = new SoapObject(NetworkConfig.SOAP_NAMESPACE, method);
        // Each map entry becomes a SOAP property in the map's iteration order; a null map throws
        // NullPointerException.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            request.addProperty(entry.getKey(), entry.getValue());
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Uses ksoap2's .NET-style encoding of the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Created before logging so the log shows the resolved URL rather than null on the first
        // call.
        HttpTransportSE httpTransportSE = getHttpTransportSE();
        // Keep-alive calls log at info level and all other methods at warning, so keep-alive
        // traffic sits at a lower log level.
        if (TextUtil.equals(method, "UserKeepALive")) {
            LogUtil.i(TAG, "\n==============================  --> REQUEST " + URL +
                    "\n    ACTION " + NetworkConfig.SOAP_NAMESPACE + method +
                    "\n    PARAMS " + GsonUtil.toJson(params) +
                    "\n==============================  --> END REQUEST\n");
        } else {
            LogUtil.w(TAG, "\n==============================  --> REQUEST " + URL +
                    "\n    ACTION " + NetworkConfig.SOAP_NAMESPACE + method +
                    "\n    PARAMS " + GsonUtil.toJson(params) +
                    "\n==============================  --> END REQUEST\n");
        }
        // The SOAP action is the namespace and the method name joined with no separator.
        httpTransportSE.call(NetworkConfig.SOAP_NAMESPACE + method, envelope);
        String response = envelope.getResponse().toString();
        if (TextUtil.equals(method, "UserKeepALive")) {
            LogUtil.i(TAG, "\n==============================  <-- RESPONSE " + URL +
                    "\n    ACTION " + NetworkConfig.SOAP_NAMESPACE + method +
                    "\n    BODY " + response +
                    "\n==============================  <-- END RESPONSE\n");
        } else {
            LogUtil.w(TAG, "\n==============================  <-- RESPONSE " + URL +
                    "\n    ACTION " + NetworkConfig.SOAP_NAMESPACE + method +
                    "\n    BODY " + response +
                    "\n==============================  <-- END RESPONSE\n");
        }
        return response;
    }

    public static void reset() {
        URL = null;
    }
}
