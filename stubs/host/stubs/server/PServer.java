// Stands in for P, the app's HTTP JSON API under http://<P host>/bjzst/ (read by net/http/HttpAPI and
// HttpRequest): query, urlencoded-form and multipart (mixed or form-data) requests, answered in the
// BaseBean envelope {"errcode","errmsg","version","access_token","data"} computed from State.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PServer {

    static final String BASE = "/bjzst/";

    /** A refused request: errcode and errmsg go into the envelope. */
    static class Fail extends Exception {
        final int mCode;

        Fail(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    /** One request: its fields (query, form or multipart), its files, and what the envelope says. */
    static class Req {
        final Map<String, String> mParams = new HashMap<>();
        final Map<String, byte[]> mFiles = new HashMap<>();
        String mMsg = "成功";
        String mToken;

        String get(String key) {
            return mParams.get(key);
        }
    }

    interface Handler {
        Object handle(Req req) throws Fail;
    }

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final State mState;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final HttpServer mServer;

    PServer(State state, int port, ExecutorService executor) throws IOException {
        mState = state;
        mRoutes.put("app/user/login.json", this::login);
        mRoutes.put("stream/getUserStream.json", req -> streams(req, false));
        mRoutes.put("stream/getUserStreamByRole.json", req -> streams(req, true));
        mRoutes.put("appuser/addStream.json", this::addStream);
        mRoutes.put("tang/getTang.do", this::getTang);
        // contacts, dialling and terminals (issue 8)
        mRoutes.put("appuser/getLinkDetailList.do", this::getLinkDetailList);
        mRoutes.put("User/phoneUser.json", this::phoneUser);
        mRoutes.put("appuser/linkDeptUser.do", this::linkDeptUser);
        mRoutes.put("zzxl/monitor/getMonitorUser.json", this::getMonitorUser);
        mRoutes.put("terminal/getList.do", this::getTerminalList);
        mRoutes.put("terminal/add.do", this::addTerminal);
        mRoutes.put("terminal/del.do", this::delTerminal);
        mServer = HttpServer.create(new InetSocketAddress(State.HOST, port), 0);
        mServer.createContext(BASE, this::exchange);
        mServer.setExecutor(executor);
        mServer.start();
        mState.mPPort = mServer.getAddress().getPort();
    }

    void stop() {
        mServer.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length()).trim();
        Handler handler = mRoutes.get(path);
        if (handler == null) {
            reply(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req req = new Req();
        JsonObject envelope = new JsonObject();
        try {
            parse(ex, req);
            Object data;
            synchronized (mState) {
                data = handler.handle(req);
            }
            envelope.addProperty("errcode", 0);
            envelope.addProperty("errmsg", req.mMsg);
            envelope.add("data", mGson.toJsonTree(data));
        } catch (Fail f) {
            envelope.addProperty("errcode", f.mCode);
            envelope.addProperty("errmsg", f.getMessage());
        } catch (RuntimeException e) {
            envelope.addProperty("errcode", 500);
            envelope.addProperty("errmsg", "服务器内部错误: " + e);
        }
        envelope.addProperty("version", 1);
        envelope.addProperty("access_token", req.mToken);
        reply(ex, 200, "application/json;charset=utf-8", mGson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    //region request forms
    private static void parse(HttpExchange ex, Req req) throws IOException {
        parseQuery(ex.getRequestURI().getRawQuery(), req.mParams);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), req.mParams);
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), req);
        }
    }

    static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Parts between "--boundary" lines; a part with a filename goes to the files, the rest to the fields. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int split = indexOf(body, headEnd, start);
            if (next < 0 || split < 0 || split > next) break;
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) req.mFiles.put(name.group(1), content);
                else req.mParams.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
    //endregion

    //region state helpers
    /** The user named by T (phone + app_token); a stale or missing token asks for a new login (code 2). */
    private JsonObject caller(Req req) throws Fail {
        JsonObject user = mState.find("users", "phone", req.get("phone"));
        if (user == null || req.get("app_token") == null || !req.get("app_token").equals(State.str(user, "app_token"))) {
            throw new Fail(2, "登录已失效,请重新登录");
        }
        req.mToken = State.str(user, "app_token");
        return user;
    }

    private JsonObject user(String id) throws Fail {
        JsonObject user = mState.find("users", "id", id);
        if (user == null) throw new Fail(1, "用户不存在");
        return user;
    }

    /** A user as UserBean.ItemsBean reads it, without the server-side fields. */
    private static JsonObject userItem(JsonObject user) {
        JsonObject item = user.deepCopy();
        item.remove("streams");
        item.remove("tangId");
        return item;
    }

    /** A stream server as ServerBean.ItemsBean reads it; one with no address of its own is M. */
    private JsonObject streamItem(JsonObject stream, JsonObject user) {
        JsonObject item = stream.deepCopy();
        if (!item.has("streamIp")) item.addProperty("streamIp", State.HOST);
        if (!item.has("streamPort")) item.addProperty("streamPort", String.valueOf(mState.mMPort));
        item.addProperty("STATUS", user.getAsJsonArray("streams").contains(stream.get("id")) ? 1 : 0);
        return item;
    }

    static JsonObject emptyBean(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", msg);
        o.addProperty("version", 1);
        return o;
    }
    //endregion

    //region endpoints
    private Object login(Req req) throws Fail {
        JsonObject user = mState.find("users", "phone", req.get("phone"));
        if (user == null) throw new Fail(1, "用户不存在");
        if (!State.str(user, "password").equals(req.get("password"))) throw new Fail(1, "密码错误");
        int status = user.get("status").getAsInt();
        if (status == 0) throw new Fail(1, "账号正在审核中,请耐心等待");
        if (status == 9) throw new Fail(1, "账号审核未通过: " + State.str(user, "message"));
        String token = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("app_token", token);
        req.mToken = token;
        req.mMsg = "登录成功";
        JsonObject bean = new JsonObject();
        JsonArray items = new JsonArray();
        items.add(userItem(user));
        bean.add("items", items);
        return bean;
    }

    /** All stream servers, STATUS 1 where assigned to userId; by role, only the assigned ones. */
    private Object streams(Req req, boolean assignedOnly) throws Fail {
        caller(req);
        JsonObject user = user(req.get("userId"));
        JsonArray items = new JsonArray();
        for (JsonElement e : mState.list("streams")) {
            JsonObject item = streamItem(e.getAsJsonObject(), user);
            if (!assignedOnly || item.get("STATUS").getAsInt() == 1) items.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("items", items);
        return bean;
    }

    /** Assigns the stream server at streamIp:streamPort to userId. */
    private Object addStream(Req req) throws Fail {
        caller(req);
        JsonObject user = user(req.get("userId"));
        for (JsonElement e : mState.list("streams")) {
            JsonObject item = streamItem(e.getAsJsonObject(), user);
            if (State.str(item, "streamIp").equals(req.get("streamIp"))
                    && State.str(item, "streamPort").equals(req.get("streamPort"))) {
                JsonArray streams = user.getAsJsonArray("streams");
                if (!streams.contains(item.get("id"))) streams.add(item.get("id"));
                req.mMsg = "保存成功";
                return emptyBean(req.mMsg);
            }
        }
        throw new Fail(1, "流服务器不存在");
    }

    /** The user's Tanggula server; its streamPort is WPush's port. items is null when none is chosen. */
    private Object getTang(Req req) throws Fail {
        JsonObject user = user(req.get("userId"));
        JsonObject tang = mState.find("tangs", "id", State.str(user, "tangId"));
        JsonObject bean = new JsonObject();
        if (tang != null) {
            JsonObject items = tang.deepCopy();
            items.addProperty("streamPort", mState.mWPushPort);
            bean.add("items", items);
        }
        return bean;
    }
    //endregion

    //region contacts
    /** A user as a directory row (CovertBean/NextConnectBean people, PhoneBean). */
    private static JsonObject person(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "dept", "job", "avatarUrl", "account"}) o.add(key, user.get(key));
        return o;
    }

    /** Rows from..: page (from 1; 0 counts as 1) of `size` rows; size 0 or none gives them all. */
    private static List<JsonObject> page(List<JsonObject> rows, String page, String size) {
        int n = size == null ? 0 : Integer.parseInt(size);
        if (n <= 0) return rows;
        int from = Math.max(0, (page == null ? 1 : Integer.parseInt(page)) - 1) * n;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + n, rows.size()));
    }

    /** The online users (jsonData: [{UserID, Account, Name}]) with the details of the user holding that account. */
    private Object getLinkDetailList(Req req) {
        JsonArray items = new JsonArray();
        for (JsonElement e : new JsonParser().parse(req.get("jsonData")).getAsJsonArray()) {
            JsonObject online = e.getAsJsonObject();
            JsonObject user = mState.find("users", "account", State.str(online, "Account"));
            JsonObject item = user == null ? new JsonObject() : person(user);
            if (user == null) item.addProperty("name", State.str(online, "Name"));
            item.addProperty("account", State.str(online, "Account"));
            item.add("userId", online.get("UserID"));
            item.addProperty("userName", State.str(online, "Name"));
            items.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("items", items);
        return bean;
    }

    /** The user with this phone; items is absent when there is none. */
    private Object phoneUser(Req req) {
        JsonObject user = mState.find("users", "phone", req.get("phone"));
        JsonObject bean = new JsonObject();
        if (user != null) bean.add("items", person(user));
        return bean;
    }

    /** The units under id ("" for the top) and the people of unit id (users whose dept is its name), paged as one list, units first. */
    private Object linkDeptUser(Req req) {
        String id = req.get("id") == null ? "" : req.get("id");
        List<JsonObject> rows = new ArrayList<>(units(id));
        JsonObject unit = mState.find("linkDepts", "id", id);
        for (JsonElement e : mState.list("users")) {
            if (unit != null && State.str(unit, "name").equals(State.str(e.getAsJsonObject(), "dept"))) rows.add(person(e.getAsJsonObject()));
        }
        JsonArray items = new JsonArray();
        JsonArray extra = new JsonArray();
        for (JsonObject row : page(rows, req.get("page"), req.get("pagesize"))) (row.has("isLast") ? items : extra).add(row);
        JsonObject bean = new JsonObject();
        bean.add("items", items);
        bean.add("extra", extra);
        return bean;
    }

    /** The units whose parent is `parent`, each with its level (depth), head count (its whole subtree) and isLast. */
    private List<JsonObject> units(String parent) {
        List<JsonObject> units = new ArrayList<>();
        for (JsonElement e : mState.list("linkDepts")) {
            JsonObject dept = e.getAsJsonObject();
            if (!parent.equals(State.str(dept, "parentId"))) continue;
            JsonObject item = new JsonObject();
            item.add("id", dept.get("id"));
            item.add("name", dept.get("name"));
            int level = 1;
            for (JsonObject up = dept; !State.str(up, "parentId").isEmpty(); up = mState.find("linkDepts", "id", State.str(up, "parentId"))) level++;
            item.addProperty("level", level);
            item.addProperty("num", headCount(dept));
            item.addProperty("isUse", 1);
            item.addProperty("isLast", units(State.str(dept, "id")).isEmpty() ? 1 : 0);
            units.add(item);
        }
        return units;
    }

    private int headCount(JsonObject dept) {
        int n = 0;
        for (JsonElement e : mState.list("users")) if (State.str(dept, "name").equals(State.str(e.getAsJsonObject(), "dept"))) n++;
        for (JsonObject child : units(State.str(dept, "id"))) n += headCount(mState.find("linkDepts", "id", State.str(child, "id")));
        return n;
    }

    /** Users whose name, phone or account holds searchText, paged (page, pageSize). */
    private Object getMonitorUser(Req req) throws Fail {
        caller(req);
        String text = req.get("searchText") == null ? "" : req.get("searchText");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : mState.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if ((State.str(user, "name") + State.str(user, "phone") + State.str(user, "account")).contains(text)) {
                JsonObject item = userItem(user);
                item.remove("password");
                item.remove("app_token");
                rows.add(item);
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("items", mGson.toJsonTree(page(rows, req.get("page"), req.get("pageSize"))));
        return bean;
    }
    //endregion

    //region terminals
    /** userId's terminals whose name or number holds keywords, paged (page, num). */
    private Object getTerminalList(Req req) throws Fail {
        user(req.get("userId"));
        String keywords = req.get("keywords") == null ? "" : req.get("keywords");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : mState.list("terminals")) {
            JsonObject t = e.getAsJsonObject();
            if (req.get("userId").equals(State.str(t, "userId")) && (State.str(t, "name") + "\n" + State.str(t, "terminalNo")).contains(keywords)) rows.add(t);
        }
        JsonObject bean = new JsonObject();
        bean.add("items", mGson.toJsonTree(page(rows, req.get("page"), req.get("num"))));
        return bean;
    }

    private Object addTerminal(Req req) throws Fail {
        user(req.get("userId"));
        JsonObject t = new JsonObject();
        t.addProperty("id", String.valueOf(mState.nextId("terminals", "id", 1)));
        t.addProperty("userId", Integer.valueOf(req.get("userId")));
        t.addProperty("name", req.get("name"));
        t.addProperty("terminalNo", req.get("terminalNo"));
        t.addProperty("create", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mState.list("terminals").add(t);
        req.mMsg = "添加成功";
        return emptyBean(req.mMsg);
    }

    /** Removes userId's terminals listed in ids (comma-separated). */
    private Object delTerminal(Req req) throws Fail {
        List<String> ids = Arrays.asList(String.valueOf(req.get("ids")).split(","));
        boolean removed = false;
        for (Iterator<JsonElement> it = mState.list("terminals").iterator(); it.hasNext(); ) {
            JsonObject t = it.next().getAsJsonObject();
            if (ids.contains(State.str(t, "id")) && String.valueOf(req.get("userId")).equals(State.str(t, "userId"))) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) throw new Fail(1, "终端不存在");
        req.mMsg = "删除成功";
        return emptyBean(req.mMsg);
    }
    //endregion
}
