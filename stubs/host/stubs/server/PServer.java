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
import com.google.gson.JsonPrimitive;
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
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PServer {

    static final String BASE = "/bjzst/";
    /** Files P hands out by URL (update APK, big-data page, avatars), from State.mFiles or data.json "files". */
    static final String FILES = "/files/";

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

    /** An answer sent as it is, without the envelope (the zzxl/monitor/{from}.json families). */
    static class Bare {
        final Object mBody;

        Bare(Object body) {
            mBody = body;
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
        // monitoring: rights, catalogs, monitor lists, watch status, fault reports, push history, messages
        mRoutes.put("zzxl/books/getMonitorAuth.json", req -> getAuth(req, "monitor"));
        mRoutes.put("zzxl/monitor/getMonitorUseDate.json", this::getMonitorUseDate);
        mRoutes.put("zzxl/monitor/getPriority.json", this::getPriority);
        for (String from : new String[]{"getUserCatalog", "getCatalogOrg", "getCatalogFromTanggula", "getFavoriteCatalog"}) {
            mRoutes.put("zzxl/monitor/" + from + ".json", req -> catalog(req, from));
        }
        for (String from : new String[]{"getUserMonitor", "getFavoriteMonitor", "getMonitorFromTanggula"}) {
            mRoutes.put("zzxl/monitor/" + from + ".json", req -> monitors(req, from));
        }
        mRoutes.put("zzxl/monitor/getWatchStatusOne.json", this::getWatchStatusOne);
        mRoutes.put("zzxl/monitor/getWatchStatus.json", this::getWatchStatus);
        mRoutes.put("zzxl/monitor/saveWatchStatus.json", this::saveWatchStatus);
        mRoutes.put("zzxl/monitor/saveFavoriteMonitor.json", this::saveFavoriteMonitor);
        mRoutes.put("common/getDict.json", this::getDict);
        mRoutes.put("zzxl/monitor/saveReporteMsg.json", this::saveReporteMsg);
        mRoutes.put("zzxl/monitor/getReportedMsg.json", this::getReportedMsg);
        mRoutes.put("zzxl/monitor/pullHistoryTerminal.json", this::pullHistoryTerminal);
        mRoutes.put("zzxl/monitor/pushTerminal.json", this::pushTerminal);
        mRoutes.put("zzxl/monitor/saveSuggest.json", this::saveSuggest);
        mRoutes.put("zzxl/monitor/searchSuggest.json", this::searchSuggest);
        // account: registration, home, composite and profile
        mRoutes.put("app/user/getVerifyCode.json", this::getVerifyCode);
        mRoutes.put("app/user/compareVerifyCode.json", this::compareVerifyCode);
        mRoutes.put("app/user/getDept.do", this::getDept);
        mRoutes.put("app/user/register.json", this::register);
        mRoutes.put("get/province.json", req -> items(mState.list("provinces").deepCopy()));
        mRoutes.put("banner/list.json", this::bannerList);
        mRoutes.put("banner/getDetail.json", this::bannerDetail);
        mRoutes.put("zstup/getUpdate.json", this::getVersion);
        mRoutes.put("up/getUserData.do", this::getUserData);
        mRoutes.put("appuser/updateUserImage.json", this::updateUserImage);
        mRoutes.put("appuser/detail.json", this::detail);
        mRoutes.put("appuser/updateUser.json", this::updateUser);
        mRoutes.put("appuser/getUserListByCondition.json", this::usersByName);
        mRoutes.put("appuser/appAccess.json", req -> review(req, 1, "审核通过"));
        mRoutes.put("appuser/appUnAccess.json", req -> review(req, 9, "已驳回"));
        // live and uploads
        mRoutes.put("monitor/record.json", this::record);
        // contacts, dialling and terminals
        mRoutes.put("appuser/getLinkDetailList.do", this::getLinkDetailList);
        mRoutes.put("User/phoneUser.json", this::phoneUser);
        mRoutes.put("appuser/linkDeptUser.do", this::linkDeptUser);
        mRoutes.put("zzxl/monitor/getMonitorUser.json", this::getMonitorUser);
        mRoutes.put("terminal/getList.do", this::getTerminalList);
        mRoutes.put("terminal/add.do", this::addTerminal);
        mRoutes.put("terminal/del.do", this::delTerminal);
        // monitoring administration, terminal address book
        mRoutes.put("zzxl/books/getBooksAuth.json", req -> getAuth(req, "books"));
        mRoutes.put("zzxl/books/setBooksAuth.json", req -> setAuth(req, "books"));
        mRoutes.put("zzxl/books/getWarningAuth.json", req -> getAuth(req, "warning"));
        mRoutes.put("zzxl/books/setWarningAuth.json", req -> setAuth(req, "warning"));
        mRoutes.put("zzxl/books/setMonitorAuth.json", req -> setAuth(req, "monitor"));
        mRoutes.put("up/getListData.do", this::getListData);
        mRoutes.put("up/updateUserData.do", this::updateUserData);
        mRoutes.put("stream/saveStream.json", this::saveStream);
        mRoutes.put("tang/getTangList.do", this::getTangList);
        mRoutes.put("tang/save.do", this::saveTang);
        mRoutes.put("zzxl/books/getRegions.json", this::getRegions);
        mRoutes.put("zzxl/books/getDevicesCustomer.json", this::getDevicesCustomer);
        mRoutes.put("zzxl/monitor/setPriority.json", this::setPriority);
        mRoutes.put("zzxl/monitor/saveMonitorUseDate.json", this::saveMonitorUseDate);
        mRoutes.put("zzxl/monitor/saveMonitor.json", this::saveMonitor);
        mRoutes.put("zzxl/monitor/addMonitorOrg.json", req -> monitorOrg(req, true));
        mRoutes.put("zzxl/monitor/deleteMonitorOrg.json", req -> monitorOrg(req, false));
        mRoutes.put("zzxl/monitor/getAdminFavoriteNameCatalog.json", req -> catalog(req, "getAdminFavoriteNameCatalog"));
        mRoutes.put("zzxl/monitor/getAdminFavoriteNameMonitor.json", req -> monitors(req, "getAdminFavoriteNameMonitor"));
        mRoutes.put("zzxl/monitor/getAdminFavoriteNameList.json", this::getAdminFavoriteNameList);
        mRoutes.put("zzxl/monitor/saveAdminFavorite.json", this::saveAdminFavorite);
        mRoutes.put("zzxl/monitor/deleteFavoriteName.json", this::deleteFavoriteName);
        mRoutes.put("zzxl/monitor/saveFavoriteNameClone.json", this::saveFavoriteNameClone);
        mServer = HttpServer.create(new InetSocketAddress(State.HOST, port), 0);
        mServer.createContext(BASE, this::exchange);
        mServer.createContext(FILES, this::file);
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
            if (data instanceof Bare) {
                reply(ex, 200, "application/json;charset=utf-8", mGson.toJson(((Bare) data).mBody).getBytes(StandardCharsets.UTF_8));
                return;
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
    /** The stand-in's address for a file it serves. */
    private String url(String path) {
        return "http://" + State.HOST + ":" + mState.mPPort + FILES + path;
    }

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(FILES.length());
        byte[] body;
        synchronized (mState) {
            body = mState.mFiles.get(path);
            JsonObject seeded = mState.mData.getAsJsonObject("files");
            if (body == null && seeded != null && seeded.has(path)) body = seeded.get(path).getAsString().getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            reply(ex, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 200, path.endsWith(".html") ? "text/html;charset=utf-8" : path.endsWith(".apk")
                    ? "application/vnd.android.package-archive" : "image/jpeg", body);
        }
    }

    /** Keeps a code per phone, as the SMS gateway would send it. */
    private Object getVerifyCode(Req req) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        if (!mState.mData.has("verifyCodes")) mState.mData.add("verifyCodes", new JsonObject());
        mState.mData.getAsJsonObject("verifyCodes").addProperty(req.get("phone"), code);
        req.mMsg = "验证码已发送";
        return emptyBean(req.mMsg);
    }

    private Object compareVerifyCode(Req req) throws Fail {
        JsonObject codes = mState.mData.getAsJsonObject("verifyCodes");
        String code = codes == null ? null : State.str(codes, req.get("phone"));
        if (code == null || !code.equals(req.get("verifyCode"))) throw new Fail(1, "验证码错误");
        req.mMsg = "验证成功";
        return emptyBean(req.mMsg);
    }

    /** The organisations under id (the root for a blank id). */
    private Object getDept(Req req) {
        String parent = req.get("id") == null ? "" : req.get("id").trim();
        JsonArray items = new JsonArray();
        for (JsonElement e : mState.list("depts")) {
            if (parent.equals(State.str(e.getAsJsonObject(), "parentId"))) items.add(e);
        }
        JsonObject bean = new JsonObject();
        bean.add("items", items);
        return bean;
    }

    /** A new account, waiting for an admin's review (人员审核), with the stream servers of its province. */
    private Object register(Req req) throws Fail {
        if (mState.find("users", "phone", req.get("phone")) != null) throw new Fail(1, "该手机号已注册");
        JsonObject user = new JsonObject();
        int id = mState.nextId("users", "id", 1);
        user.addProperty("id", id);
        for (String field : new String[]{"phone", "password", "account", "name", "idNum", "dept", "job"}) {
            user.addProperty(field, req.get(field));
        }
        user.addProperty("role", 2);
        user.addProperty("status", 0);
        user.addProperty("watch", 0);
        JsonObject dept = mState.find("depts", "id", req.get("deptId"));
        if (dept != null) user.addProperty("deptName", State.str(dept, "name"));
        user.addProperty("province", Integer.valueOf(req.get("province")));
        JsonObject province = mState.find("provinces", "id", req.get("province"));
        if (province != null) user.addProperty("provinceName", State.str(province, "provinceName"));
        user.addProperty("avatarUrl", req.mFiles.containsKey("image") ? saveAvatar(id, req.mFiles.get("image")) : "");
        JsonArray streams = new JsonArray();
        for (JsonElement e : mState.list("streams")) {
            if (State.str(e.getAsJsonObject(), "placeId").startsWith(req.get("province"))) streams.add(e.getAsJsonObject().get("id"));
        }
        user.add("streams", streams);
        mState.list("users").add(user);
        req.mMsg = "注册成功";
        return emptyBean(req.mMsg);
    }

    private String saveAvatar(int userId, byte[] image) {
        String path = "avatar/" + userId + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        mState.mFiles.put(path, image);
        return url(path);
    }

    private Object bannerList(Req req) throws Fail {
        caller(req);
        JsonArray items = new JsonArray();
        for (JsonElement e : mState.list("banners")) {
            JsonObject banner = new JsonObject();
            banner.add("id", e.getAsJsonObject().get("id"));
            banner.add("picture_url", e.getAsJsonObject().get("picture_url"));
            items.add(banner);
        }
        return items;
    }

    private Object bannerDetail(Req req) throws Fail {
        caller(req);
        JsonObject banner = mState.find("banners", "id", req.get("id"));
        if (banner == null) throw new Fail(1, "公告不存在");
        JsonArray items = new JsonArray();
        items.add(banner);
        return items;
    }

    /** The current release; andurl names its APK on the stand-in. */
    private Object getVersion(Req req) throws Fail {
        caller(req);
        JsonObject version = mState.mData.getAsJsonObject("version").deepCopy();
        version.addProperty("andurl", url(State.str(version, "andurl")));
        return version;
    }

    /** The big-data page picked for the user (pid = the page's id, andversion = its URL); none gives no items. */
    private Object getUserData(Req req) throws Fail {
        JsonObject user = user(req.get("userId"));
        JsonObject page = mState.find("dataPages", "id", State.str(user, "dataId"));
        JsonArray items = new JsonArray();
        if (page != null) {
            JsonObject item = page.deepCopy();
            item.add("pid", page.get("id"));
            item.add("userId", user.get("id"));
            item.addProperty("andversion", url(State.str(page, "andversion")));
            items.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("items", items);
        return bean;
    }

    private Object updateUserImage(Req req) throws Fail {
        JsonObject user = caller(req);
        if (!req.mFiles.containsKey("image")) throw new Fail(1, "请选择头像");
        user.addProperty("avatarUrl", saveAvatar(user.get("id").getAsInt(), req.mFiles.get("image")));
        req.mMsg = "修改成功";
        JsonObject bean = new JsonObject();
        JsonArray items = new JsonArray();
        items.add(userItem(user));
        bean.add("items", items);
        return bean;
    }

    /** One user, with the administrator to contact. */
    private Object detail(Req req) throws Fail {
        caller(req);
        JsonObject item = userItem(user(req.get("id")));
        JsonObject admin = mState.find("users", "role", "0");
        if (admin != null) {
            item.addProperty("adminName", State.str(admin, "name"));
            item.addProperty("adminPhone", State.str(admin, "phone"));
        }
        JsonObject bean = new JsonObject();
        bean.add("items", item);
        return bean;
    }
    //endregion

    //region account
    private Object updateUser(Req req) throws Fail {
        caller(req);
        user(req.get("id")).addProperty("password", req.get("password"));
        req.mMsg = "修改密码成功";
        return emptyBean(req.mMsg);
    }

    /** Users whose name holds `name` (all without it), without their password and token. */
    private Object usersByName(Req req) throws Fail {
        caller(req);
        String name = req.get("name");
        JsonArray items = new JsonArray();
        for (JsonElement e : mState.list("users")) {
            JsonObject item = userItem(e.getAsJsonObject());
            if (name != null && !State.str(item, "name").contains(name)) continue;
            item.remove("password");
            item.remove("app_token");
            items.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("items", items);
        return bean;
    }

    /** An admin (role 0) approves (1) or rejects (9, with the reason in `message`) user `id`. */
    private Object review(Req req, int status, String msg) throws Fail {
        if (caller(req).get("role").getAsInt() != 0) throw new Fail(1, "没有审核权限");
        JsonObject user = user(req.get("id"));
        user.addProperty("status", status);
        if (status == 9) user.addProperty("message", req.get("message"));
        req.mMsg = msg;
        return emptyBean(msg);
    }
    //endregion

    //region live and uploads
    /** One use of a call, live channel or monitor, kept in "records" with the fields sent. */
    private Object record(Req req) throws Fail {
        caller(req);
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> p : req.mParams.entrySet()) {
            if (!p.getKey().equals("app_token")) record.addProperty(p.getKey(), p.getValue());
        }
        mState.list("records").add(record);
        req.mMsg = "保存成功";
        return emptyBean(req.mMsg);
    }
    //endregion

    //region monitoring
    private static final String[] LEVELS = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    /** The user's rights entry (auths, monitor priority and time limit, areas, monitors, favourites), made when missing. */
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

    private static JsonArray array(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private static JsonObject items(JsonElement items) {
        JsonObject bean = new JsonObject();
        bean.add("items", items);
        return bean;
    }

    /** The 1-based page `page` of `pageSize` entries. */
    private static <T> List<T> page(List<T> all, Req req) {
        int size = Integer.parseInt(req.get("pageSize"));
        int from = Math.min(Math.max(Integer.parseInt(req.get("page")) - 1, 0) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    /** Whether area `code` is `ancestor` or lies below it; "0" is above every area. */
    private boolean under(String code, String ancestor) {
        for (String c = code; c != null; ) {
            if (c.equals(ancestor)) return true;
            JsonObject area = mState.find("areas", "code", c);
            c = area == null ? null : State.str(area, "parent");
        }
        return false;
    }

    /** The monitors a catalog or list of this family shows: the user's, the favourites, those in the user's areas, or all of the Tang platform. */
    private List<JsonObject> scope(String from, JsonObject rights, String favoriteName) {
        List<JsonObject> scope = new ArrayList<>();
        for (JsonElement e : mState.list("tangMonitors")) {
            JsonObject monitor = e.getAsJsonObject();
            boolean in = true;
            if (from.startsWith("getUser")) {
                in = array(rights, "monitors").contains(monitor.get("monitorId"));
            } else if (from.startsWith("getFavorite")) {
                in = array(rights, "favorites").contains(monitor.get("monitorId"));
            } else if (from.equals("getCatalogOrg")) {
                in = false;
                for (JsonElement org : array(rights, "orgs")) in |= under(State.str(monitor, "area"), org.getAsString());
            } else if (from.startsWith("getAdminFavorite")) {
                JsonObject folder = find(array(rights, "folders"), "name", favoriteName);
                in = folder != null && array(folder, "monitors").contains(monitor.get("monitorId"));
            }
            if (in) scope.add(monitor);
        }
        return scope;
    }

    private JsonObject monitor(String groupId, String monitorId) throws Fail {
        JsonObject monitor = mState.find("tangMonitors", "monitorId", monitorId);
        if (monitor == null || !State.str(monitor, "groupId").equals(groupId)) throw new Fail(1, "监控不存在");
        return monitor;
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

    /** items is null when no limit was ever set. */
    private Object getMonitorUseDate(Req req) throws Fail {
        caller(req);
        JsonObject rights = rights(req.get("userId"));
        if (!rights.has("type")) return new JsonObject();
        JsonObject item = new JsonObject();
        item.add("type", rights.get("type"));
        item.add("endDate", rights.get("endDate"));
        return items(item);
    }

    private Object getPriority(Req req) throws Fail {
        caller(req);
        JsonObject rights = rights(req.get("userId"));
        return items(new JsonPrimitive(rights.has("priority") ? rights.get("priority").getAsInt() : 0));
    }

    /** One level of the area tree below the parent code (level_N-1, or organizationcode in the Tang modes) with its monitor counts and, as lenth, how many areas lie directly below each. */
    private Object catalog(Req req, String from) throws Fail {
        caller(req);
        JsonObject rights = rights(req.get("userId"));
        JsonArray selection = array(rights, "monitors");
        List<JsonObject> scope = scope(from, rights, req.get("favoriteName"));
        int level = Integer.parseInt(req.get("level"));
        boolean tang = req.get("organizationcode") != null;
        String parent = tang ? req.get("organizationcode") : level == 1 ? "0" : req.get("level_" + LEVELS[level - 2]);
        JsonArray list = new JsonArray();
        for (JsonElement e : mState.list("areas")) {
            JsonObject area = e.getAsJsonObject();
            String code = State.str(area, "code");
            if (!State.str(area, "parent").equals(parent)) continue;
            int count = 0;
            int online = 0;
            int selected = 0;
            for (JsonObject monitor : scope) {
                if (under(State.str(monitor, "area"), code)) {
                    count++;
                    if (monitor.get("monitorStauts").getAsInt() != 0) online++;
                    if (selection.contains(monitor.get("monitorId"))) selected++;
                }
            }
            // the whole platform shows every area; the other families only those holding their monitors
            if (count == 0 && !from.equals("getCatalogFromTanggula")) continue;
            JsonObject item = new JsonObject();
            item.add("PlatformID", area.get("platformId"));
            if (tang) {
                item.addProperty("area_code", code);
                item.addProperty("parent_code", parent);
                item.add("name", area.get("name"));
                item.addProperty("Area_Count", count);
                item.addProperty("Online_Count", online);
                item.addProperty("provSelectCount", selected);
            } else {
                String key = "level_" + LEVELS[level - 1];
                item.addProperty(key, code);
                item.add(key + "_name", area.get("name"));
                item.addProperty(key + "_count", count);
            }
            int children = 0;
            for (JsonElement below : mState.list("areas")) if (code.equals(State.str(below.getAsJsonObject(), "parent"))) children++;
            item.addProperty("lenth", children);
            list.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("Count", list.size());
        bean.addProperty("userSelectCount", selection.size());
        bean.add("List", list);
        return new Bare(bean);
    }

    /** A page of the family's monitors in the area and below it whose names contain searchText. */
    private Object monitors(Req req, String from) throws Fail {
        caller(req);
        String text = req.get("searchText") == null ? "" : req.get("searchText");
        JsonObject rights = rights(req.get("userId"));
        JsonArray selection = array(rights, "monitors");
        List<JsonObject> found = new ArrayList<>();
        int selected = 0;
        for (JsonObject monitor : scope(from, rights, req.get("favoriteName"))) {
            if (under(State.str(monitor, "area"), req.get("organizationcode")) && State.str(monitor, "monitorName").contains(text)) {
                found.add(monitor);
                if (selection.contains(monitor.get("monitorId"))) selected++;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject monitor : page(found, req)) {
            JsonObject item = monitor.deepCopy();
            item.remove("area");
            item.addProperty("selectStatus", selection.contains(monitor.get("monitorId")));
            list.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("Count", found.size());
        bean.addProperty("selectCount", selected);
        bean.addProperty("isSelect", array(rights, "orgs").contains(new JsonPrimitive(req.get("organizationcode"))));
        bean.add("List", list);
        return new Bare(bean);
    }

    /** The status reports on one monitor, newest first, with each reporter's name and avatar. */
    private JsonArray watchReports(Req req) {
        JsonArray reports = new JsonArray();
        for (JsonElement e : mState.list("watchStatus")) {
            JsonObject report = e.getAsJsonObject();
            if (State.str(report, "groupId").equals(req.get("groupId")) && State.str(report, "monitorId").equals(req.get("monitorId"))) {
                JsonObject item = report.deepCopy();
                JsonObject user = mState.find("users", "id", State.str(report, "userId"));
                if (user != null) {
                    item.add("name", user.get("name"));
                    item.add("avatarUrl", user.get("avatarUrl"));
                }
                reports.add(item);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = reports.size() - 1; i >= 0; i--) newestFirst.add(reports.get(i));
        return newestFirst;
    }

    private Object getWatchStatusOne(Req req) throws Fail {
        caller(req);
        JsonArray reports = watchReports(req);
        return reports.size() == 0 ? new JsonObject() : items(reports.get(0));
    }

    private Object getWatchStatus(Req req) throws Fail {
        caller(req);
        return items(watchReports(req));
    }

    private Object saveWatchStatus(Req req) throws Fail {
        caller(req);
        user(req.get("userId"));
        JsonObject monitor = monitor(req.get("groupId"), req.get("monitorId"));
        JsonObject report = new JsonObject();
        report.add("groupId", monitor.get("groupId"));
        report.add("monitorId", monitor.get("monitorId"));
        report.addProperty("userId", Integer.parseInt(req.get("userId")));
        report.addProperty("status", req.get("status"));
        report.addProperty("create_time", System.currentTimeMillis());
        mState.list("watchStatus").add(report);
        req.mMsg = "上报成功";
        return emptyBean(req.mMsg);
    }

    private Object saveFavoriteMonitor(Req req) throws Fail {
        caller(req);
        JsonObject monitor = monitor(req.get("groupId"), req.get("monitorId"));
        JsonArray favorites = array(rights(req.get("userId")), "favorites");
        if (!favorites.contains(monitor.get("monitorId"))) favorites.add(monitor.get("monitorId"));
        req.mMsg = "收藏成功";
        return emptyBean(req.mMsg);
    }

    private Object getDict(Req req) throws Fail {
        caller(req);
        JsonObject dicts = mState.mData.getAsJsonObject("dicts");
        if (dicts == null || !dicts.has(req.get("code"))) throw new Fail(1, "字典不存在: " + req.get("code"));
        return items(dicts.get(req.get("code")));
    }

    private Object saveReporteMsg(Req req) throws Fail {
        caller(req);
        JsonObject monitor = monitor(req.get("groupId"), req.get("monitorId"));
        JsonObject report = new JsonObject();
        report.addProperty("Id", mState.nextId("reports", "Id", 1));
        report.add("Groupid", monitor.get("groupId"));
        report.add("Monitorid", monitor.get("monitorId"));
        for (String key : new String[]{"EventType", "LevelCode", "FaultType"}) {
            report.addProperty(key, Integer.parseInt(req.get(key)));
        }
        for (String key : new String[]{"RecordUserName", "RecorduserPhone", "RecordDatetime"}) {
            report.addProperty(key, req.get(key));
        }
        mState.list("reports").add(report);
        req.mMsg = "上报成功";
        return emptyBean(req.mMsg);
    }

    /** The reports made from recorduserPhone, newest first, each named after its monitor. */
    private Object getReportedMsg(Req req) throws Fail {
        caller(req);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : mState.list("reports")) {
            JsonObject report = e.getAsJsonObject();
            if (State.str(report, "RecorduserPhone").equals(req.get("recorduserPhone"))) mine.add(0, report);
        }
        JsonArray list = new JsonArray();
        for (JsonObject report : page(mine, req)) {
            JsonObject item = report.deepCopy();
            JsonObject monitor = mState.find("tangMonitors", "monitorId", State.str(report, "Monitorid"));
            if (monitor != null) item.add("Name", monitor.get("monitorName"));
            list.add(item);
        }
        return list;
    }

    private Object pullHistoryTerminal(Req req) throws Fail {
        caller(req);
        JsonArray list = new JsonArray();
        for (JsonElement e : mState.list("pushHistory")) {
            JsonObject push = e.getAsJsonObject();
            if (State.str(push, "userId").equals(req.get("userId"))) {
                JsonObject item = new JsonObject();
                item.add("terminal", push.get("terminal"));
                list.add(item);
            }
        }
        return items(list);
    }

    private Object pushTerminal(Req req) throws Fail {
        caller(req);
        user(req.get("userId"));
        boolean known = false;
        for (JsonElement e : mState.list("pushHistory")) {
            JsonObject push = e.getAsJsonObject();
            known |= State.str(push, "userId").equals(req.get("userId")) && State.str(push, "terminal").equals(req.get("terminal"));
        }
        if (!known) {
            JsonObject push = new JsonObject();
            push.addProperty("userId", Integer.parseInt(req.get("userId")));
            push.addProperty("terminal", req.get("terminal"));
            mState.list("pushHistory").add(push);
        }
        req.mMsg = "推送成功";
        return emptyBean(req.mMsg);
    }

    private Object saveSuggest(Req req) throws Fail {
        caller(req);
        user(req.get("userId"));
        JsonObject suggest = new JsonObject();
        suggest.addProperty("userId", Integer.parseInt(req.get("userId")));
        suggest.addProperty("content", req.get("content"));
        suggest.addProperty("create_time", System.currentTimeMillis());
        mState.list("suggests").add(suggest);
        req.mMsg = "留言成功";
        return emptyBean(req.mMsg);
    }

    /** Messages newest first; id is the author's user id, with the author's name and avatar. */
    private Object searchSuggest(Req req) throws Fail {
        caller(req);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : mState.list("suggests")) all.add(e.getAsJsonObject());
        all.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject suggest : page(all, req)) {
            JsonObject item = new JsonObject();
            JsonObject user = mState.find("users", "id", State.str(suggest, "userId"));
            item.add("id", suggest.get("userId"));
            item.add("content", suggest.get("content"));
            item.add("create_time", suggest.get("create_time"));
            if (user != null) {
                item.add("name", user.get("name"));
                item.add("avatarUrl", user.get("avatarUrl"));
            }
            list.add(item);
        }
        return items(list);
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

    //region monitoring administration, terminal address book
    /** The big-data pages an admin can give. */
    private Object getListData(Req req) {
        JsonArray items = new JsonArray();
        for (JsonElement e : mState.list("dataPages")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("andversion", url(State.str(item, "andversion")));
            items.add(item);
        }
        return items(items);
    }

    /** Gives the user the page pid; pid 0 takes it away. */
    private Object updateUserData(Req req) throws Fail {
        JsonObject user = user(req.get("userId"));
        if ("0".equals(req.get("pid"))) {
            user.remove("dataId");
        } else {
            if (mState.find("dataPages", "id", req.get("pid")) == null) throw new Fail(1, "数据不存在");
            user.addProperty("dataId", Integer.parseInt(req.get("pid")));
        }
        req.mMsg = "分配成功";
        return emptyBean(req.mMsg);
    }

    private Object setAuth(Req req, String kind) throws Fail {
        caller(req);
        rights(req.get("userId")).addProperty(kind, req.get("auth"));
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

    /** Turns area priority on or off. */
    private Object setPriority(Req req) throws Fail {
        caller(req);
        JsonObject rights = rights(req.get("userId"));
        rights.addProperty("priority", rights.has("priority") && rights.get("priority").getAsInt() == 1 ? 0 : 1);
        req.mMsg = "设置成功";
        return emptyBean(req.mMsg);
    }

    /** The user's time limit: 1 none, 2 until endDate, 3 expired. */
    private Object saveMonitorUseDate(Req req) throws Fail {
        caller(req);
        JsonObject rights = rights(req.get("userId"));
        rights.addProperty("type", Integer.parseInt(req.get("type")));
        if ("2".equals(req.get("type"))) rights.addProperty("endDate", req.get("endDate"));
        else rights.remove("endDate");
        req.mMsg = "保存成功";
        return emptyBean(req.mMsg);
    }

    /** Adds and removes single monitors (add, remove: lists of UploadMonitorBean) of their users' selections. */
    private Object saveMonitor(Req req) throws Fail {
        caller(req);
        for (String list : new String[]{"add", "remove"}) {
            for (JsonElement e : new JsonParser().parse(req.get(list)).getAsJsonArray()) {
                JsonObject change = e.getAsJsonObject();
                JsonObject monitor = monitor(State.str(change, "groupId"), State.str(change, "monitorId"));
                JsonArray selection = array(rights(State.str(change, "userId")), "monitors");
                selection.remove(monitor.get("monitorId"));
                if (list.equals("add")) selection.add(monitor.get("monitorId"));
            }
        }
        req.mMsg = "保存成功";
        return emptyBean(req.mMsg);
    }

    /** Gives (the area named by level_<level>) or takes (organizationcode) a whole area to or from the user. */
    private Object monitorOrg(Req req, boolean add) throws Fail {
        caller(req);
        String code = add ? req.get("level_" + LEVELS[Integer.parseInt(req.get("level")) - 1]) : req.get("organizationcode");
        if (mState.find("areas", "code", code) == null) throw new Fail(1, "地区不存在");
        JsonArray orgs = array(rights(req.get("userId")), "orgs");
        orgs.remove(new JsonPrimitive(code));
        if (add) orgs.add(code);
        req.mMsg = add ? "分配成功" : "取消成功";
        return emptyBean(req.mMsg);
    }

    /** The entry of list whose field reads value, or null. */
    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            if (Objects.equals(State.str(e.getAsJsonObject(), field), value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's named folders of monitors. */
    private Object getAdminFavoriteNameList(Req req) throws Fail {
        caller(req);
        JsonArray items = new JsonArray();
        for (JsonElement e : array(rights(req.get("userId")), "folders")) {
            JsonObject item = new JsonObject();
            item.add("favoriteName", e.getAsJsonObject().get("name"));
            items.add(item);
        }
        return items(items);
    }

    /** Keeps the user's present selection as a folder of this name. */
    private Object saveAdminFavorite(Req req) throws Fail {
        caller(req);
        JsonObject rights = rights(req.get("userId"));
        if (find(array(rights, "folders"), "name", req.get("favoriteName")) != null) throw new Fail(1, "收藏夹已存在");
        JsonObject folder = new JsonObject();
        folder.addProperty("name", req.get("favoriteName"));
        folder.add("monitors", array(rights, "monitors").deepCopy());
        array(rights, "folders").add(folder);
        req.mMsg = "创建成功";
        return emptyBean(req.mMsg);
    }

    private Object deleteFavoriteName(Req req) throws Fail {
        caller(req);
        JsonArray folders = array(rights(req.get("userId")), "folders");
        JsonObject folder = find(folders, "name", req.get("favoriteName"));
        if (folder == null) throw new Fail(1, "收藏夹不存在");
        folders.remove(folder);
        req.mMsg = "删除成功";
        return emptyBean(req.mMsg);
    }

    /** Makes the folder's monitors the user's selection. */
    private Object saveFavoriteNameClone(Req req) throws Fail {
        caller(req);
        JsonObject rights = rights(req.get("userId"));
        JsonObject folder = find(array(rights, "folders"), "name", req.get("favoriteName"));
        if (folder == null) throw new Fail(1, "收藏夹不存在");
        rights.add("monitors", array(folder, "monitors").deepCopy());
        req.mMsg = "克隆成功";
        return emptyBean(req.mMsg);
    }
    //endregion
}
