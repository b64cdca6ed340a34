// Stands in for M, the app's SOAP 1.1 service at http://<ip:port>/Interface.asmx (called by
// net/soap/SoapClient and SoapRequest): reads the method element of the Body and its parameters by
// local name and answers <XResponse xmlns="http://tempuri.org/"><XResult>TEXT</XResult></XResponse>,
// TEXT being ResultBean JSON (Params.__jsonModel a JSON string) computed from State. Other paths
// serve the resource files (seeded or uploaded) from memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every SOAP call runs under a lock on the shared State, so the methods read and change its JSON
 * lists one at a time, while file downloads skip that lock and read the concurrent file map
 * directly. An unparsable body or an unknown method name gives a soap:Client fault, and a
 * RuntimeException inside a method gives a soap:Server fault, both with status 500. Requests for
 * PATH reach exchange and every other path reaches the file handler, since the HTTP server picks
 * the longest matching context. Uploads are kept in memory by user and file name and go
 * UploadStart, then UploadContent chunks appended only at the current length, then UploadFinish
 * with the full size, then UploadSubmit, which moves the bytes and an optional thumbnail into the
 * file map as a new shared resource. Seeded resources lose FileData at construction, its bytes
 * going to the file map under FullName. The bound port, a free one when 0 is asked for, is written
 * back to State.
 */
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
        // account and settings: password, personal info, location and alarm reports
        mMethods.put("UserChangePassword", this::userChangePassword);
        mMethods.put("UpdateUserInfo", this::updateUserInfo);
        mMethods.put("UserGPSReportDr", p -> report("gpsReports", p));
        mMethods.put("UserAlarmReportDr", p -> report("alarms", p));
        mMethods.put("UserAlarmCancelDr", this::userAlarmCancelDr);
        // resources and uploads
        mMethods.put("GetResources", this::getResources);
        mMethods.put("DelResources", this::delResources);
        mMethods.put("UploadStatus", this::uploadStatus);
        mMethods.put("UploadStart", this::uploadStart);
        mMethods.put("UploadContent", this::uploadContent);
        mMethods.put("UploadFinish", this::uploadFinish);
        mMethods.put("UploadCheck", this::uploadCheck);
        mMethods.put("UploadSubmit", this::uploadSubmit);
        for (JsonElement e : mState.list("resources")) {
            JsonObject resource = e.getAsJsonObject();
            if (resource.has("FileData")) mFiles.put(State.str(resource, "FullName"), Base64.getDecoder().decode(State.str(resource, "FileData")));
            resource.remove("FileData");
        }
        // contacts
        mMethods.put("GetSubordinateGroupsByUser", this::getSubordinateGroupsByUser);
        mServer = HttpServer.create(new InetSocketAddress(State.HOST, port), 0);
        mServer.createContext(PATH, this::exchange);
        mServer.createContext("/", this::file);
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

    //region resources and uploads
    /** An upload under way: the bytes received so far, and whether UploadFinish found them whole. */
    private static class Upload {
        final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
        boolean mFinished;
    }

    /** The resource files served over HTTP, by path (FullName, "/" + Thumbnail). */
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    /** By "userId/fileName". */
    private final Map<String, Upload> mUploads = new HashMap<>();

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] bytes = mFiles.get(path);
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A page (pageSize, 0-based pageIndex) of the user's resources, or with userId -1 of all shared ones; newest first. */
    private String getResources(Map<String, String> p) {
        if (mState.find("accounts", "ToKen", p.get("toKen")) == null) return result(false, "未登录或连接超时", null);
        String userId = p.get("userId");
        List<JsonElement> matched = new ArrayList<>();
        for (JsonElement e : mState.list("resources")) {
            JsonObject r = e.getAsJsonObject();
            if ("-1".equals(userId) ? r.get("IsShare").getAsBoolean() : userId.equals(State.str(r, "UserID"))) matched.add(0, r);
        }
        int size = Integer.parseInt(p.get("pageSize"));
        int from = Integer.parseInt(p.get("pageIndex")) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < matched.size() && i < from + size; i++) page.add(matched.get(i));
        return result(true, "", page);
    }

    /** Only the owner deletes; the files go with the resource. */
    private String delResources(Map<String, String> p) {
        JsonObject account = mState.find("accounts", "ToKen", p.get("toKen"));
        if (account == null) return result(false, "未登录或连接超时", null);
        JsonObject resource = mState.find("resources", "ResourcesID", p.get("resourcesId"));
        if (resource == null) return result(false, "资源不存在", null);
        if (!State.str(account, "UserID").equals(State.str(resource, "UserID"))) return result(false, "只能删除自己的资源", null);
        mState.list("resources").remove(resource);
        mFiles.remove(State.str(resource, "FullName"));
        mFiles.remove("/" + State.str(resource, "Thumbnail"));
        return result(true, "已删除", new JsonObject());
    }

    private static String uploadKey(Map<String, String> p) {
        return p.get("userId") + "/" + p.get("fileName");
    }

    /** 1 when the file came whole and waits for UploadSubmit, else 0. */
    private String uploadStatus(Map<String, String> p) {
        Upload upload = mUploads.get(uploadKey(p));
        return upload != null && upload.mFinished ? "1" : "0";
    }

    /** Where the client goes on from: the bytes already received. */
    private String uploadStart(Map<String, String> p) {
        return String.valueOf(mUploads.computeIfAbsent(uploadKey(p), k -> new Upload()).mBytes.size());
    }

    /** A chunk at position: the new length, or -1 unless position is where the received bytes end. */
    private String uploadContent(Map<String, String> p) {
        Upload upload = mUploads.get(uploadKey(p));
        if (upload == null || upload.mFinished || Integer.parseInt(p.get("position")) != upload.mBytes.size()) return "-1";
        byte[] chunk = Base64.getMimeDecoder().decode(p.get("base64"));
        upload.mBytes.write(chunk, 0, chunk.length);
        return String.valueOf(upload.mBytes.size());
    }

    /** The length received; the file is whole when that is fileSize. */
    private String uploadFinish(Map<String, String> p) {
        Upload upload = mUploads.get(uploadKey(p));
        if (upload == null) return "-1";
        upload.mFinished = upload.mBytes.size() == Integer.parseInt(p.get("fileSize"));
        return String.valueOf(upload.mBytes.size());
    }

    private String uploadCheck(Map<String, String> p) {
        Upload upload = mUploads.get(uploadKey(p));
        return String.valueOf(upload != null && upload.mFinished);
    }

    /** jsonInfo (ResourceBean, ThumbnailData Base64 JPEG): the whole file becomes a shared resource of the user. */
    private String uploadSubmit(Map<String, String> p) {
        Upload upload = mUploads.get(uploadKey(p));
        JsonObject account = mState.find("accounts", "UserID", p.get("userId"));
        if (upload == null || !upload.mFinished || account == null) return "false";
        JsonObject info = new JsonParser().parse(p.get("jsonInfo")).getAsJsonObject();
        String fileName = p.get("fileName");
        String id = UUID.randomUUID().toString();
        JsonObject resource = new JsonObject();
        resource.addProperty("ResourcesID", mState.nextId("resources", "ResourcesID", 1));
        resource.add("UserID", account.get("UserID"));
        resource.add("UserAccount", account.get("Account"));
        resource.add("UserName", account.get("Name"));
        for (String field : new String[]{"Title", "TimeSpan", "Seconds", "FilePixe", "CreateTime"}) {
            if (info.has(field)) resource.add(field, info.get(field));
        }
        resource.addProperty("FileName", fileName);
        resource.addProperty("FileSize", upload.mBytes.size());
        resource.addProperty("FullName", "/Files/" + id + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ""));
        resource.addProperty("Type", 1);
        resource.addProperty("IsShare", true);
        resource.addProperty("UploadTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mFiles.put(State.str(resource, "FullName"), upload.mBytes.toByteArray());
        String thumbnail = State.str(info, "ThumbnailData");
        if (thumbnail != null) {
            resource.addProperty("Thumbnail", "Thumbnails/" + id + ".jpg");
            mFiles.put("/Thumbnails/" + id + ".jpg", Base64.getMimeDecoder().decode(thumbnail));
        }
        mState.list("resources").add(resource);
        mUploads.remove(uploadKey(p));
        return "true";
    }
    //endregion
    //region account
    private static final String[] PROFILE = {"Name", "Sex", "Country", "CardType", "CardID", "EMail", "Phone", "Company", "Office", "Duty"};

    private String userChangePassword(Map<String, String> p) {
        JsonObject account = mState.find("accounts", "ToKen", p.get("toKen"));
        if (account == null) return result(false, "未登录或连接超时", null);
        if (!State.str(account, "Password").equals(p.get("oldPwd"))) return result(false, "原密码错误", null);
        account.addProperty("Password", p.get("newPwd"));
        return result(true, "修改密码成功", new JsonObject());
    }

    /** Keeps the profile fields of the sent UserModel. */
    private String updateUserInfo(Map<String, String> p) {
        JsonObject account = mState.find("accounts", "ToKen", p.get("toKen"));
        if (account == null) return result(false, "未登录或连接超时", null);
        JsonObject info = new JsonParser().parse(p.get("jsonLoginInfo")).getAsJsonObject();
        for (String field : PROFILE) if (info.has(field)) account.add(field, info.get(field));
        return result(true, "用户信息已更新", userModel(account));
    }

    /** Logs a report (every parameter as sent) in list `name`. */
    private String report(String name, Map<String, String> p) {
        JsonObject entry = new JsonObject();
        p.forEach(entry::addProperty);
        entry.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mState.list(name).add(entry);
        return result(true, "上报成功", new JsonObject());
    }
    //endregion

    //region contacts
    /** GroupBeans under groupID (-1: the caller's own group): its sub-groups (IsUser 0), then its users (IsUser 1). */
    private String getSubordinateGroupsByUser(Map<String, String> p) {
        JsonObject caller = mState.find("accounts", "ToKen", p.get("token"));
        if (caller == null) return result(false, "未登录或连接超时", null);
        String group = "-1".equals(p.get("groupID")) ? State.str(caller, "GroupID") : p.get("groupID");
        JsonArray list = new JsonArray();
        for (JsonElement e : mState.list("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (group.equals(State.str(g, "ParentID"))) list.add(groupBean(g.get("ID").getAsInt(), 0, State.str(g, "Name"), false));
        }
        for (JsonElement e : mState.list("accounts")) {
            JsonObject a = e.getAsJsonObject();
            int id = a.get("UserID").getAsInt();
            if (group.equals(State.str(a, "GroupID"))) list.add(groupBean(id, 1, State.str(a, "Name"), mState.mOnline.contains(id)));
        }
        return result(true, "", list);
    }

    private static JsonObject groupBean(int id, int isUser, String name, boolean online) {
        JsonObject bean = new JsonObject();
        bean.addProperty("ID", id);
        bean.addProperty("IsUser", isUser);
        bean.addProperty("Name", name);
        bean.addProperty("number", 0);
        bean.addProperty("isOnline", online);
        return bean;
    }
    //endregion

    //region one-key alarm
    /** Cancels the user's alarms still open. */
    private String userAlarmCancelDr(Map<String, String> p) {
        boolean any = false;
        for (JsonElement e : mState.list("alarms")) {
            JsonObject alarm = e.getAsJsonObject();
            if (p.get("userId").equals(State.str(alarm, "userId")) && !alarm.has("cancelled")) {
                alarm.addProperty("cancelled", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                any = true;
            }
        }
        return any ? result(true, "已取消报警", new JsonObject()) : result(false, "没有正在进行的报警", null);
    }
    //endregion
}
