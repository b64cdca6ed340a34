// Stands in for P, the app's HTTP JSON API under http://<P host>/bjzst/ (read by net/http/HttpAPI and
// HttpRequest): query, urlencoded-form and multipart (mixed or form-data) requests, answered in the
// BaseBean envelope {"errcode","errmsg","version","access_token","data"} computed from State.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
    /** Each request's path and fields, oldest first. */
    final List<Map.Entry<String, Map<String, String>>> mLog = new ArrayList<>();

    PServer(State state, int port, ExecutorService executor) throws IOException {
        mState = state;
        mRoutes.put("app/user/login.json", this::login);
        mRoutes.put("stream/getUserStream.json", req -> streams(req, false));
        mRoutes.put("stream/getUserStreamByRole.json", req -> streams(req, true));
        mRoutes.put("appuser/addStream.json", this::addStream);
        mRoutes.put("tang/getTang.do", this::getTang);
        // monitoring administration, terminal address book, one-key alarm
        mRoutes.put("zzxl/monitor/getMonitorUser.json", this::getMonitorUser);
        mRoutes.put("zzxl/books/getBooksAuth.json", req -> getAuth(req, "books"));
        mRoutes.put("zzxl/books/setBooksAuth.json", req -> setAuth(req, "books"));
        mRoutes.put("zzxl/books/getWarningAuth.json", req -> getAuth(req, "warning"));
        mRoutes.put("zzxl/books/setWarningAuth.json", req -> setAuth(req, "warning"));
        mRoutes.put("zzxl/books/getMonitorAuth.json", req -> getAuth(req, "monitor"));
        mRoutes.put("zzxl/books/setMonitorAuth.json", req -> setAuth(req, "monitor"));
        mRoutes.put("up/getListData.do", req -> items(mState.list("dataPages")));
        mRoutes.put("up/getUserData.do", this::getUserData);
        mRoutes.put("up/updateUserData.do", this::updateUserData);
        mRoutes.put("stream/saveStream.json", this::saveStream);
        mRoutes.put("tang/getTangList.do", this::getTangList);
        mRoutes.put("tang/save.do", this::saveTang);
        mRoutes.put("zzxl/books/getRegions.json", this::getRegions);
        mRoutes.put("zzxl/books/getDevicesCustomer.json", this::getDevicesCustomer);
        mRoutes.put("monitor/record.json", this::record);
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
                mLog.add(new AbstractMap.SimpleEntry<>(path, req.mParams));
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

    //region monitoring administration, terminal address book, one-key alarm
    /** {"items": list}, the form of most beans. */
    private static JsonObject items(JsonElement list) {
        JsonObject bean = new JsonObject();
        bean.add("items", list);
        return bean;
    }

    /** The users the caller (id) administers: every approved user but the caller, by name or phone; one page. */
    private Object getMonitorUser(Req req) throws Fail {
        caller(req);
        String text = req.get("searchText");
        JsonArray found = new JsonArray();
        for (JsonElement e : mState.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (State.str(user, "id").equals(req.get("id")) || user.get("status").getAsInt() != 1) continue;
            if (text == null || State.str(user, "name").contains(text) || State.str(user, "phone").contains(text)) {
                found.add(userItem(user));
            }
        }
        int size = Integer.parseInt(req.get("pageSize"));
        int from = (Integer.parseInt(req.get("page")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < found.size() && i < from + size; i++) page.add(found.get(i));
        return items(page);
    }

    /** The user's rights entry (auths, big-data page, monitor priority and time limit), made when missing. */
    private JsonObject rights(String userId) throws Fail {
        JsonObject user = user(userId);
        JsonObject rights = mState.find("rights", "userId", userId);
        if (rights == null) {
            rights = new JsonObject();
            rights.add("userId", user.get("id"));
            mState.list("rights").add(rights);
        }
        return rights;
    }

    /** AuthorizeBean: one item with the user's right of this kind, "no" until given. */
    private Object getAuth(Req req, String kind) throws Fail {
        caller(req);
        JsonObject rights = rights(req.get("userId"));
        JsonObject item = new JsonObject();
        item.addProperty("userId", req.get("userId"));
        item.addProperty("auth", rights.has(kind) ? State.str(rights, kind) : "no");
        JsonArray items = new JsonArray();
        items.add(item);
        return items(items);
    }

    private Object setAuth(Req req, String kind) throws Fail {
        caller(req);
        rights(req.get("userId")).addProperty(kind, req.get("auth"));
        req.mMsg = "分配成功";
        return emptyBean(req.mMsg);
    }

    /** The user's big-data page with its pid, or no item when none is given. */
    private Object getUserData(Req req) throws Fail {
        JsonObject rights = rights(req.get("userId"));
        JsonObject page = rights.has("dataPid") ? mState.find("dataPages", "id", State.str(rights, "dataPid")) : null;
        JsonArray items = new JsonArray();
        if (page != null) {
            JsonObject item = page.deepCopy();
            item.add("pid", page.get("id"));
            item.add("userId", rights.get("userId"));
            items.add(item);
        }
        return items(items);
    }

    /** Gives the user the page pid; pid 0 takes it away. */
    private Object updateUserData(Req req) throws Fail {
        JsonObject rights = rights(req.get("userId"));
        if ("0".equals(req.get("pid"))) {
            rights.remove("dataPid");
        } else {
            if (mState.find("dataPages", "id", req.get("pid")) == null) throw new Fail(1, "数据不存在");
            rights.addProperty("dataPid", Integer.parseInt(req.get("pid")));
        }
        req.mMsg = "分配成功";
        return emptyBean(req.mMsg);
    }

    /** Assigns exactly the stream servers in ids ("1,2,"; none when absent) to userId. */
    private Object saveStream(Req req) throws Fail {
        caller(req);
        JsonObject user = user(req.get("userId"));
        JsonArray streams = new JsonArray();
        for (String id : req.get("ids") == null ? new String[0] : req.get("ids").split(",")) {
            if (id.isEmpty()) continue;
            JsonObject stream = mState.find("streams", "id", id);
            if (stream == null) throw new Fail(1, "流服务器不存在");
            streams.add(stream.get("id"));
        }
        user.add("streams", streams);
        req.mMsg = "分配成功";
        return emptyBean(req.mMsg);
    }

    /** Every Tanggula server, state 1 for the user's; streamPort is WPush's port. */
    private Object getTangList(Req req) throws Fail {
        JsonObject user = user(req.get("userId"));
        JsonArray items = new JsonArray();
        for (JsonElement e : mState.list("tangs")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("streamPort", mState.mWPushPort);
            item.addProperty("state", State.str(item, "id").equals(State.str(user, "tangId")) ? 1 : 0);
            items.add(item);
        }
        return items(items);
    }

    private Object saveTang(Req req) throws Fail {
        JsonObject user = user(req.get("userId"));
        if (mState.find("tangs", "id", req.get("tangId")) == null) throw new Fail(1, "唐古拉服务器不存在");
        user.addProperty("tangId", req.get("tangId"));
        req.mMsg = "分配成功";
        return emptyBean(req.mMsg);
    }

    /** The sub-regions of regionid (the top ones without it), each with the count of its devices. */
    private Object getRegions(Req req) throws Fail {
        caller(req);
        JsonArray items = new JsonArray();
        for (JsonElement e : mState.list("regions")) {
            JsonObject region = e.getAsJsonObject();
            if (!Objects.equals(State.str(region, "parentId"), req.get("regionid"))) continue;
            JsonObject item = region.deepCopy();
            item.remove("parentId");
            item.addProperty("count", devices(State.str(region, "regionid")).size());
            items.add(item);
        }
        return items(items);
    }

    private Object getDevicesCustomer(Req req) throws Fail {
        caller(req);
        return items(devices(req.get("regionid")));
    }

    /** The devices of a region and of its sub-regions. */
    private JsonArray devices(String regionId) {
        JsonArray devices = new JsonArray();
        for (JsonElement e : mState.list("devices")) {
            if (e.getAsJsonObject().get("regionid").getAsString().equals(regionId)) devices.add(e);
        }
        for (JsonElement e : mState.list("regions")) {
            if (regionId.equals(State.str(e.getAsJsonObject(), "parentId"))) devices.addAll(devices(State.str(e.getAsJsonObject(), "regionid")));
        }
        return devices;
    }

    /** Logs a call, live or alarm record. */
    private Object record(Req req) throws Fail {
        caller(req);
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> e : req.mParams.entrySet()) {
            if (!"app_token".equals(e.getKey())) record.addProperty(e.getKey(), e.getValue());
        }
        mState.list("records").add(record);
        req.mMsg = "记录成功";
        return emptyBean(req.mMsg);
    }
    //endregion
}
