// Stands in for M, the app's SOAP 1.1 service at http://<ip:port>/Interface.asmx (called by
// net/soap/SoapClient and SoapRequest): reads the method element of the Body and its parameters by
// local name and answers <XResponse xmlns="http://tempuri.org/"><XResult>TEXT</XResult></XResponse>,
// TEXT being ResultBean JSON (Params.__jsonModel a JSON string) computed from State.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MServer {

    static final String PATH = "/Interface.asmx";

    interface Method {
        /** The Result text: ResultBean JSON, or a bare int or bool. */
        String call(Map<String, String> params);
    }

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final State mState;
    private final Map<String, Method> mMethods = new HashMap<>();
    private final HttpServer mServer;

    MServer(State state, int port, ExecutorService executor) throws IOException {
        mState = state;
        mMethods.put("UserRegister", this::userRegister);
        mMethods.put("UserLogin1", this::userLogin1);
        mMethods.put("UserKeepALive", this::userKeepALive);
        // one-key alarm
        mMethods.put("UserAlarmReportDr", this::userAlarmReportDr);
        mMethods.put("UserAlarmCancelDr", this::userAlarmCancelDr);
        mMethods.put("UserGPSReportDr", this::userGPSReportDr);
        mServer = HttpServer.create(new InetSocketAddress(State.HOST, port), 0);
        mServer.createContext(PATH, this::exchange);
        mServer.setExecutor(executor);
        mServer.start();
        mState.mMPort = mServer.getAddress().getPort();
    }

    void stop() {
        mServer.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String name = null;
        Map<String, String> params = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
            Node body = doc.getElementsByTagNameNS("*", "Body").item(0);
            Element method = firstElement(body == null ? null : body.getFirstChild());
            if (method != null) {
                name = method.getLocalName();
                for (Element p = firstElement(method.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
                    params.put(p.getLocalName(), p.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(ex, "soap:Client", "请求无法解析: " + e.getMessage());
            return;
        }
        Method method = name == null ? null : mMethods.get(name);
        if (method == null) {
            fault(ex, "soap:Client", "未知方法: " + name);
            return;
        }
        String text;
        try {
            synchronized (mState) {
                text = method.call(params);
            }
        } catch (RuntimeException e) {
            fault(ex, "soap:Server", "服务器内部错误: " + e);
            return;
        }
        send(ex, 200, "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(text)
                + "</" + name + "Result></" + name + "Response>");
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
        return (Element) node;
    }

    private void fault(HttpExchange ex, String code, String message) throws IOException {
        send(ex, 500, "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault>");
    }

    private static void send(HttpExchange ex, int status, String bodyContent) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + bodyContent + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** ResultBean JSON; the model goes into Params.__jsonModel as a JSON string. */
    private String result(boolean ok, String message, JsonElement model) {
        JsonObject params = new JsonObject();
        params.addProperty("__jsonModel", model == null ? null : mGson.toJson(model));
        JsonObject result = new JsonObject();
        result.addProperty("Result", ok);
        result.addProperty("Message", message);
        result.add("Params", params);
        return mGson.toJson(result);
    }

    /** An account as UserModel reads it, with the media server's address. */
    private JsonObject userModel(JsonObject account) {
        JsonObject model = account.deepCopy();
        model.addProperty("MediaServerID", mState.mData.get("mediaServerId").getAsLong());
        model.addProperty("MediaServerIP", State.HOST);
        model.addProperty("MediaServerPort", String.valueOf(mState.mMediaPort));
        return model;
    }

    //region methods
    private String userRegister(Map<String, String> p) {
        if (mState.find("accounts", "Account", p.get("account")) != null) return result(false, "账号已存在", null);
        JsonObject account = new JsonObject();
        account.addProperty("UserID", mState.nextId("accounts", "UserID", 1001));
        account.addProperty("Account", p.get("account"));
        account.addProperty("Password", p.get("password"));
        account.addProperty("Name", p.get("account"));
        account.addProperty("Phone", p.get("phone"));
        account.addProperty("GroupID", 0);
        account.addProperty("RoleID", 2);
        account.addProperty("BindDeviceNumber", "");
        account.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mState.list("accounts").add(account);
        return result(true, "注册成功", userModel(account));
    }

    /** A new ToKen per login; an older one stops being valid. */
    private String userLogin1(Map<String, String> p) {
        JsonObject account = mState.find("accounts", "Account", p.get("account"));
        if (account == null) return result(false, "账号不存在", null);
        if (!State.str(account, "Password").equals(p.get("password"))) return result(false, "密码错误", null);
        account.addProperty("ToKen", UUID.randomUUID().toString().replace("-", ""));
        account.addProperty("Terminal", Integer.valueOf(p.get("terminal")));
        account.addProperty("TerminalDeviceSN", p.get("terminalSn"));
        account.addProperty("LoginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return result(true, "登录成功", userModel(account));
    }

    private String userKeepALive(Map<String, String> p) {
        JsonObject account = mState.find("accounts", "ToKen", p.get("toKen"));
        if (account != null) return result(true, "", userModel(account));
        String info = p.get("jsonClientInfo");
        JsonObject client = info == null ? null : new JsonParser().parse(info).getAsJsonObject();
        account = client == null ? null : mState.find("accounts", "UserID", State.str(client, "UserID"));
        if (account != null && State.str(account, "ToKen") != null) return result(false, "您的账号在其他地方登录", null);
        return result(false, "未登录或连接超时", null);
    }
    //endregion

    //region one-key alarm
    /** An alarm of userId (event, place, the users to tell), open until cancelled. */
    private String userAlarmReportDr(Map<String, String> p) {
        JsonObject alarm = new JsonObject();
        for (String key : new String[]{"userId", "terminalSN", "eventId", "eventType", "lon", "lat", "defUsers", "monitorNumber"}) {
            alarm.addProperty(key, p.get(key));
        }
        alarm.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        alarm.addProperty("cancelled", false);
        mState.list("alarms").add(alarm);
        return result(true, "报警成功", new JsonObject());
    }

    /** Cancels the user's open alarms. */
    private String userAlarmCancelDr(Map<String, String> p) {
        boolean any = false;
        for (JsonElement e : mState.list("alarms")) {
            JsonObject alarm = e.getAsJsonObject();
            if (p.get("userId").equals(State.str(alarm, "userId")) && !alarm.get("cancelled").getAsBoolean()) {
                alarm.addProperty("cancelled", true);
                any = true;
            }
        }
        return any ? result(true, "已取消报警", new JsonObject()) : result(false, "没有正在进行的报警", null);
    }

    private String userGPSReportDr(Map<String, String> p) {
        JsonObject report = new JsonObject();
        for (String key : new String[]{"userId", "terminalSN", "lon", "lat"}) report.addProperty(key, p.get(key));
        report.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mState.list("gpsReports").add(report);
        return result(true, "上报成功", new JsonObject());
    }
    //endregion
}
