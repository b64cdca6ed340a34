/*
 * Wraps each HttpAPI endpoint in a static method that builds the request parameters (RequestParam
 * key/value pairs, or a multipart body when a photo is uploaded) and hands the resulting Single to
 * one of three private subscribe helpers. The helpers run the call on the RxJava io scheduler and
 * deliver results on the Android main thread, binding the subscriber to a NetworkLifecycle first
 * when one is given. Most endpoints reply with a BaseBean envelope, which subscribe maps through
 * ResponseFunc into its payload. The catalog and monitor endpoints reply with a TangDataBean that
 * subscribeTang passes on whole, and getUpdate's raw value goes through subscribeString. Many
 * requests read the logged-in user from App.getUserBean() and server addresses from NetworkConfig,
 * and results arrive only through the ResponseSubscriber, since every method returns void.
 */
package com.solrelio.zong.net.http;

import com.qiao.util.GsonUtil;
import com.qiao.util.TextUtil;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.AdminFavoriteBean;
import com.solrelio.zong.model.http.AuthorizeBean;
import com.solrelio.zong.model.http.BannerBean;
import com.solrelio.zong.model.http.BannerDetailBean;
import com.solrelio.zong.model.http.BreakdownBean;
import com.solrelio.zong.model.http.CovertBean;
import com.solrelio.zong.model.http.DataPemissionBean;
import com.solrelio.zong.model.http.DictBean;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.InfoBean;
import com.solrelio.zong.model.http.MonitorLevelBean;
import com.solrelio.zong.model.http.NextConnectBean;
import com.solrelio.zong.model.http.OrganiziationBean;
import com.solrelio.zong.model.http.PhoneBean;
import com.solrelio.zong.model.http.PriorityBean;
import com.solrelio.zong.model.http.ProvinceBean;
import com.solrelio.zong.model.http.PushHistoryBean;
import com.solrelio.zong.model.http.ServerBean;
import com.solrelio.zong.model.http.TangBean;
import com.solrelio.zong.model.http.TangDataBean;
import com.solrelio.zong.model.http.TangDetailBean;
import com.solrelio.zong.model.http.TerminalBean;
import com.solrelio.zong.model.http.TerminalGroupBean;
import com.solrelio.zong.model.http.TerminalListBean;
import com.solrelio.zong.model.http.UploadLevelBean;
import com.solrelio.zong.model.http.UploadMonitorBean;
import com.solrelio.zong.model.http.UseDateBean;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.model.http.UserMonitorBean;
import com.solrelio.zong.model.http.VersionBean;
import com.solrelio.zong.model.http.WatchStatusBean;
import com.solrelio.zong.model.http.WatchStatusOneBean;
import com.solrelio.zong.model.http.WordBean;
import com.solrelio.zong.net.NetworkConfig;
import com.solrelio.zong.net.NetworkLifecycle;
import com.solrelio.zong.util.PhotoUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;

/**
 * Holds no state: every method is static and starts a new request on each call, so two calls with
 * the same arguments send two requests.
 */
public class HttpRequest {

    /**
     * Supplies the HttpAPI built by HttpClient.createJsonAPI. Every request method except
     * getUpdate goes through it, and it is fetched on each call rather than kept in a field here.
     */
    private static HttpAPI getJsonServiceInstance() {
        return HttpClient.createJsonAPI(HttpAPI.class);
    }

    /**
     * Only getUpdate uses this HttpClient.createStringAPI variant, whose Single is passed to
     * subscribeString without any mapping.
     */
    private static HttpAPI getStringServiceInstance() {
        return HttpClient.createStringAPI(HttpAPI.class);
    }

    /**
     * Shared path for endpoints that answer with a BaseBean envelope. A null Single returns at
     * once, so the subscriber is never called. When a lifecycle is given, the subscriber is bound
     * to it before subscription. A null subscriber is replaced by an EmptySubscriber, so the
     * request still runs and its result is dropped.
     */
    private static <T> void subscribe(NetworkLifecycle lifecycle, Single<BaseBean<T>> single, ResponseSubscriber<T>
            subscriber) {
        if (single == null) {
            return;
        }
        if (lifecycle != null) {
            lifecycle.bindToLifecycle(subscriber);
        }
        // The request runs and is disposed on the io scheduler. Because observeOn comes before
        // map, ResponseFunc turns BaseBean<T> into T on the main thread, and the subscriber also
        // receives it there.
        single.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunc<T>())
                .subscribe(subscriber == null ? new EmptySubscriber<T>() : subscriber);
    }

    /**
     * Same null check, lifecycle binding and threading as subscribe, but with no ResponseFunc map:
     * the subscriber receives the TangDataBean itself, not an unwrapped payload. Only
     * getUserCatalog and getUserMonitor use it.
     */
    private static <T> void subscribeTang(NetworkLifecycle lifecycle, Single<TangDataBean<T>> single,
                                          ResponseSubscriber<TangDataBean<T>> subscriber) {
        if (single == null) {
            return;
        }
        if (lifecycle != null) {
            lifecycle.bindToLifecycle(subscriber);
        }
        single.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber == null ? new EmptySubscriber<TangDataBean<T>>() : subscriber);
    }

    /**
     * Variant for Singles that already emit the final value. Nothing is mapped, so T reaches the
     * subscriber exactly as HttpAPI produced it. Only getUpdate uses it.
     */
    private static <T> void subscribeString(NetworkLifecycle lifecycle, Single<T> single, ResponseSubscriber<T>
            subscriber) {
        if (single == null) {
            return;
        }
        if (lifecycle != null) {
            lifecycle.bindToLifecycle(subscriber);
        }
        single.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber == null ? new EmptySubscriber<T>() : subscriber);
    }

    /**
     * Sends phone and password with no addTokenParameter call. The resulting UserBean is unwrapped
     * by subscribe's ResponseFunc map.
     */
    public static void login(NetworkLifecycle lifecycle, String phone, String password,
                             ResponseSubscriber<UserBean> subscriber) {
        RequestParam param = new RequestParam()
                .addParameter("phone", phone)
                .addParameter("password", password);
        subscribe(lifecycle, getJsonServiceInstance().login(param), subscriber);
    }

    /**
     * Asks for a code for the given phone. The reply carries no payload, hence EmptyBean.
     */
    public static void getVerifyCode(NetworkLifecycle lifecycle, String phone, ResponseSubscriber<EmptyBean>
            subscriber) {
        RequestParam param = new RequestParam().addParameter("phone", phone);
        subscribe(lifecycle, getJsonServiceInstance().getVerifyCode(param), subscriber);
    }

    /**
     * Pairs with getVerifyCode: the same phone plus the typed code are sent together, and the
     * outcome is reported only through the subscriber.
     */
    public static void compareVerifyCode(NetworkLifecycle lifecycle, String phone, String verifyCode,
                                         ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam()
                .addParameter("phone", phone)
                .addParameter("verifyCode", verifyCode);
        subscribe(lifecycle, getJsonServiceInstance().compareVerifyCode(param), subscriber);
    }

    /**
     * Takes no RequestParam at all, not even addTokenParameter.
     */
    public static void province(NetworkLifecycle lifecycle, ResponseSubscriber<ProvinceBean> subscriber) {
        subscribe(lifecycle, getJsonServiceInstance().province(), subscriber);
    }

    /**
     * Builds a multipart body rather than a RequestParam so that a photo can travel with the form
     * fields. Local names are renamed on the wire: identity to idNum, alias to account, company to
     * dept, position to job and unitId to deptId. The int provinceId becomes its decimal string,
     * so 11 is sent as "11".
     */
    public static void register(NetworkLifecycle lifecycle, String name, String phone, String identity,
                                String alias, String password, String company, String position, int
                                        provinceId, String path, String unitId, ResponseSubscriber<EmptyBean>
                                        subscriber) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .addFormDataPart("name", name)
                .addFormDataPart("phone", phone)
                .addFormDataPart("idNum", identity)
                .addFormDataPart("account", alias)
                .addFormDataPart("password", password)
                .addFormDataPart("dept", company)
                .addFormDataPart("job", position)
                .addFormDataPart("province", String.valueOf(provinceId))
                .addFormDataPart("deptId", unitId);
        // The image part is added only for a non-empty path. PhotoUtil.scalePhoto produces the
        // bytes before bytesToPart wraps them under the name image, so this work runs on the
        // calling thread, not on the io scheduler.
        if (!TextUtil.isEmpty(path)) {
            builder.addPart(RequestParam.bytesToPart("image", PhotoUtil.scalePhoto(path)));
        }
        subscribe(lifecycle, getJsonServiceInstance().register(builder.build()), subscriber);
    }

    /**
     * Identifies the user by id, phone and app_token read from App.getUserBean(), so a null bean
     * would throw here before any request is built. Without a path, the body carries only those
     * three fields.
     */
    public static void updateUserImage(NetworkLifecycle lifecycle, String path, ResponseSubscriber<UserBean>
            subscriber) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .addFormDataPart("id", String.valueOf(App.getUserBean().id))
                .addFormDataPart("phone", App.getUserBean().phone)
                .addFormDataPart("app_token", App.getUserBean().app_token);
        if (!TextUtil.isEmpty(path)) {
            builder.addPart(RequestParam.bytesToPart("image", PhotoUtil.scalePhoto(path)));
        }
        subscribe(lifecycle, getJsonServiceInstance().updateUserImage(builder.build()), subscriber);
    }


    /**
     * Looks up one record by the caller's id, not the logged-in user's id.
     */
    public static void detail(NetworkLifecycle lifecycle, int id, ResponseSubscriber<InfoBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("id", id);
        subscribe(lifecycle, getJsonServiceInstance().detail(param), subscriber);
    }

    /**
     * Can only target the logged-in user, because id always comes from App.getUserBean().
     */
    public static void updateUser(NetworkLifecycle lifecycle, String password, ResponseSubscriber<EmptyBean>
            subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("id", App.getUserBean().id)
                .addParameter("password", password);
        subscribe(lifecycle, getJsonServiceInstance().updateUser(param), subscriber);
    }


    /**
     * Paged list for the logged-in user, with page and pageSize passed to addPageParameter as
     * given. searchText is added only when text is neither null nor empty, so an empty search box
     * sends no searchText key.
     */
    public static void getMonitorUser(NetworkLifecycle lifecycle, String text, int page, int pageSize,
                                      ResponseSubscriber<UserBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("id", App.getUserBean().id)
                .addPageParameter(page, pageSize);
        if (!TextUtil.isEmpty(text)) {
            param.addParameter("searchText", text);
        }
        subscribe(lifecycle, getJsonServiceInstance().getMonitorUser(param), subscriber);
    }

    /**
     * Sends the same parameters as getUserList, including county, province and city copied from
     * the logged-in user; only the HttpAPI endpoint differs. pageSize 10000 with pageNum 0 asks
     * for a single page of up to 10000 entries, and callers cannot request a later page.
     */
    public static void getUserList2(NetworkLifecycle lifecycle, ResponseSubscriber<UserBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("id", App.getUserBean().id)
                .addParameter("county", App.getUserBean().county)
                .addParameter("province", App.getUserBean().province)
                .addParameter("city", App.getUserBean().city)
                .addParameter("pageSize", 10000)
                .addParameter("pageNum", 0);
        subscribe(lifecycle, getJsonServiceInstance().getUserList2(param), subscriber);
    }

    /**
     * Sends only the target id after addTokenParameter. appUnAccess below is its counterpart.
     */
    public static void appAccess(NetworkLifecycle lifecycle, int id, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("id", id);
        subscribe(lifecycle, getJsonServiceInstance().appAccess(param), subscriber);
    }

    /**
     * Unlike appAccess, carries the caller's message text alongside the id.
     */
    public static void appUnAccess(NetworkLifecycle lifecycle, int id, String message, ResponseSubscriber<EmptyBean>
            subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("message", message)
                .addParameter("id", id);
        subscribe(lifecycle, getJsonServiceInstance().appUnAccess(param), subscriber);
    }

    public static void getUserList(NetworkLifecycle lifecycle, ResponseSubscriber<UserBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("id", App.getUserBean().id)
                .addParameter("county", App.getUserBean().county)
                .addParameter("province", App.getUserBean().province)
                .addParameter("city", App.getUserBean().city)
                .addParameter("pageSize", 10000)
                .addParameter("pageNum", 0);
        subscribe(lifecycle, getJsonServiceInstance().getUserList(param), subscriber);
    }

    /**
     * Sends watch unchanged as an int next to the target id.
     */
    public static void appRole(NetworkLifecycle lifecycle, int id, int watch, ResponseSubscriber<EmptyBean>
            subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter().addParameter("id", id)
                .addParameter("watch", watch);
        subscribe(lifecycle, getJsonServiceInstance().appRole(param), subscriber);
    }

    /**
     * Paged read of WordBean entries. Unlike getMonitorUser, it sends no search text and no user
     * id, only addTokenParameter and the page pair.
     */
    public static void searchSuggest(NetworkLifecycle lifecycle, int page, int pageSize, ResponseSubscriber<WordBean>
            subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addPageParameter(page, pageSize);
        subscribe(lifecycle, getJsonServiceInstance().searchSuggest(param), subscriber);
    }

    /**
     * The only request built on the string service and passed through subscribeString, so the
     * subscriber receives the raw String rather than a BaseBean payload. It sends no parameters.
     */
    public static void getUpdate(NetworkLifecycle lifecycle, ResponseSubscriber<String> subscriber) {
        subscribeString(lifecycle, getStringServiceInstance().getUpdate(), subscriber);
    }

    /**
     * Reads the stored use-date data for the given userId, which may differ from the logged-in
     * user.
     */
    public static void getMonitorUseDate(NetworkLifecycle lifecycle, int userId, ResponseSubscriber<UseDateBean>
            subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", userId);
        subscribe(lifecycle, getJsonServiceInstance().getMonitorUseDate(param), subscriber);
    }

    /**
     * Writes type and the caller's date string under endDate for userId. The date is forwarded
     * exactly as the caller formatted it, with no parsing here.
     */
    public static void saveMonitorUseDate(NetworkLifecycle lifecycle, int userId, int type, String date,
                                          ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", userId)
                .addParameter("type", type).addParameter("endDate", date);
        subscribe(lifecycle, getJsonServiceInstance().saveMonitorUseDate(param), subscriber);
    }

    /**
     * Sends one of two parameter sets depending on connectTang, while userId and level are always
     * sent. The reply is a TangDataBean of MonitorLevelBean delivered whole.
     */
    public static void getUserCatalog(NetworkLifecycle lifecycle, int userId, boolean connectTang, String tangCode,
                                      int level, String organizationCode, String favoriteName, int platformId,
                                      ResponseSubscriber<TangDataBean<MonitorLevelBean>> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("userId", userId)
                .addParameter("level", level);
        // With connectTang, the request carries the W address pair from NetworkConfig and
        // platformId, and the organization code goes under the single key organizationcode. isRoot
        // is derived from level == 1, so level 1 sends true and every other level sends false.
        // favoriteName is not sent in this branch.
        if (connectTang) {
            param.addParameter("ip", NetworkConfig.getWIP()).addParameter("port", NetworkConfig.getWPort())
                    .addParameter("platformId", platformId).addParameter("isRoot", level == 1).addParameter
                            ("organizationcode", organizationCode);
        } else {
            // Without connectTang, the key is named for the level above the requested one: level 2
            // sends level_one, level 3 sends level_two, and so on up to level 9 sending
            // level_eight. Level 1, zero, negatives and anything above 9 match no branch, so no
            // organization code is sent at all.
            if (level == 2) {
                param.addParameter("level_one", organizationCode);
            } else if (level == 3) {
                param.addParameter("level_two", organizationCode);
            } else if (level == 4) {
                param.addParameter("level_three", organizationCode);
            } else if (level == 5) {
                param.addParameter("level_four", organizationCode);
            } else if (level == 6) {
                param.addParameter("level_five", organizationCode);
            } else if (level == 7) {
                param.addParameter("level_six", organizationCode);
            } else if (level == 8) {
                param.addParameter("level_seven", organizationCode);
            } else if (level == 9) {
                param.addParameter("level_eight", organizationCode);
            }
            if (favoriteName != null) {
                param.addParameter("favoriteName", favoriteName);
            }
        }
        // tangCode must be non-null because replace is called on it. Every underscore is removed
        // to form the endpoint argument, so "x_1_y" is passed as "x1y".
        subscribeTang(lifecycle, getJsonServiceInstance().getUserCatalog(tangCode.replace("_", ""), param),
                subscriber);
    }

    /**
     * Paged monitor listing under one organization. Unlike getUserCatalog, organizationcode and
     * the W server ip and port are always sent, while connectTang only adds platformId and level.
     * favoriteName is considered in both modes.
     */
    public static void getUserMonitor(NetworkLifecycle lifecycle, int userId, boolean connectTang, String tangCode,
                                      String organizationCode, int level, String searchText, String favoriteName,
                                      int platformId, int page, int pageSize, ResponseSubscriber<TangDataBean<UserMonitorBean>> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addPageParameter(page, pageSize)
                .addParameter("organizationcode", organizationCode)
                .addParameter("userId", userId)
                .addParameter("ip", NetworkConfig.getWIP()).addParameter("port", NetworkConfig.getWPort());
        // searchText and favoriteName are checked only for null, so an empty string is still
        // passed to addParameter. getMonitorUser, by contrast, drops empty text.
        if (searchText != null) {
            param.addParameter("searchText", searchText);
        }
        if (connectTang) {
            param.addParameter("platformId", platformId).addParameter("level", level);
        }
        if (favoriteName != null) {
            param.addParameter("favoriteName", favoriteName);
        }
        // Strips underscores from tangCode as getUserCatalog does, with the same non-null
        // requirement. The TangDataBean reaches the subscriber unmapped.
        subscribeTang(lifecycle, getJsonServiceInstance().getUserMonitor(tangCode.replace("_", ""), param),
                subscriber);
    }

    /**
     * Stores text under content against the logged-in user's id.
     */
    public static void saveSuggest(NetworkLifecycle lifecycle, String text, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("userId", App.getUserBean().id)
                .addParameter("content", text);
        subscribe(lifecycle, getJsonServiceInstance().saveSuggest(param), subscriber);
    }

    /**
     * Pages through reports filed under the logged-in user's phone, sent as recorduserPhone
     * together with the W server ip and port. The payload is unwrapped to a List of BreakdownBean.
     */
    public static void getReportedMsg(NetworkLifecycle lifecycle, int page, int pageSize, ResponseSubscriber<List
            <BreakdownBean>> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addPageParameter(page, pageSize)
                .addParameter("ip", NetworkConfig.getWIP())
                .addParameter("port", NetworkConfig.getWPort())
                .addParameter("recorduserPhone", App.getUserBean().phone);
        subscribe(lifecycle, getJsonServiceInstance().getReportedMsg(param), subscriber);
    }

    /**
     * Sends the same groupId and monitorId as getWatchStatus but uses a different endpoint and
     * result type, WatchStatusOneBean.
     */
    public static void getWatchStatusOne(NetworkLifecycle lifecycle, int groupId, int monitorId, ResponseSubscriber<WatchStatusOneBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("groupId", groupId)
                .addParameter("monitorId", monitorId);
        subscribe(lifecycle, getJsonServiceInstance().getWatchStatusOne(param), subscriber);
    }

    /**
     * Both ids are passed through unchanged as ints.
     */
    public static void getWatchStatus(NetworkLifecycle lifecycle, int groupId, int monitorId,
                                      ResponseSubscriber<WatchStatusBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("groupId", groupId)
                .addParameter("monitorId", monitorId);
        subscribe(lifecycle, getJsonServiceInstance().getWatchStatus(param), subscriber);
    }

    /**
     * Both dictionary reads share HttpAPI.getDict and differ only in the name passed with the
     * parameters: reportMsg here and reportLevel below.
     */
    public static void reportMsg(NetworkLifecycle lifecycle, ResponseSubscriber<DictBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter();
        subscribe(lifecycle, getJsonServiceInstance().getDict(param, "reportMsg"), subscriber);
    }

    /**
     * Identical to reportMsg except for the name reportLevel.
     */
    public static void reportLevel(NetworkLifecycle lifecycle, ResponseSubscriber<DictBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter();
        subscribe(lifecycle, getJsonServiceInstance().getDict(param, "reportLevel"), subscriber);
    }

    /**
     * Files a report for one monitor in one group. Its keys start with capitals (EventType,
     * LevelCode, RecordDatetime, RecordUserName, RecorduserPhone, FaultType) and are sent exactly
     * as written, so they differ from the lower-case recorduserPhone used by getReportedMsg.
     */
    public static void saveReporteMsg(NetworkLifecycle lifecycle, int groupId, int monitorId, int eventType,
                                      int eventLevel, ResponseSubscriber<EmptyBean>
                                              subscriber) {
        // RecordDatetime is the device clock at call time, formatted as yyyy-MM-dd HH:mm:ss with
        // Locale.CHINA by a SimpleDateFormat created per call. Reporter name and phone come from
        // App.getUserBean(), the W address pair comes from NetworkConfig, and FaultType is always
        // 1.
        RequestParam param = new RequestParam().addTokenParameter()
                .addParameter("ip", NetworkConfig.getWIP())
                .addParameter("port", NetworkConfig.getWPort())
                .addParameter("groupId", groupId)
                .addParameter("monitorId", monitorId)
                .addParameter("EventType", eventType)
                .addParameter("LevelCode", eventLevel)
                .addParameter("RecordDatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new
                        Date(System.currentTimeMillis())))
                .addParameter("RecordUserName", App.getUserBean().name)
                .addParameter("RecorduserPhone", App.getUserBean().phone)
                .addParameter("FaultType", 1);
        subscribe(lifecycle, getJsonServiceInstance().saveReporteMsg(param), subscriber);
    }

    /**
     * Reads the terminal history for the logged-in user only.
     */
    public static void pullHistoryTerminal(NetworkLifecycle lifecycle, ResponseSubscriber<PushHistoryBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", App.getUserBean().id);
        subscribe(lifecycle, getJsonServiceInstance().pullHistoryTerminal(param), subscriber);
    }

    /**
     * Sends both lists in one request. Each list is turned into a JSON string by GsonUtil.toJson
     * and placed under add and remove, so the server receives two string parameters rather than
     * nested objects.
     */
    public static void saveMonitor(NetworkLifecycle lifecycle, ArrayList<UploadMonitorBean> add, ArrayList<UploadMonitorBean> remove, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter()
                .addParameter("add", GsonUtil.toJson(add))
                .addParameter("remove", GsonUtil.toJson(remove));
        subscribe(lifecycle, getJsonServiceInstance().saveMonitor(param), subscriber);
    }

    /**
     * All ids arrive as strings here. screen is sent as groupId and stat as status, for the
     * logged-in user.
     */
    public static void saveWatchStatus(NetworkLifecycle lifecycle, String screen, String monitorId, String stat, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter()
                .addParameter("userId", App.getUserBean().id)
                .addParameter("monitorId", monitorId)
                .addParameter("groupId", screen)
                .addParameter("status", stat);
        subscribe(lifecycle, getJsonServiceInstance().saveWatchStatus(param), subscriber);
    }

    /**
     * Sends monitor under monitorId and screen under groupId, for the logged-in user's id.
     */
    public static void saveFavoriteMonitor(NetworkLifecycle lifecycle, String screen, String monitor,
                                           ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter()
                .addParameter("userId", App.getUserBean().id)
                .addParameter("monitorId", monitor)
                .addParameter("groupId", screen);
        subscribe(lifecycle, getJsonServiceInstance().saveFavoriteMonitor(param), subscriber);
    }

    /**
     * Works on the caller's userId rather than the logged-in user, as do the other favorite-name
     * requests below.
     */
    public static void saveAdminFavorite(NetworkLifecycle lifecycle, int userId, String favoriteName,
                                         ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter()
                .addParameter("userId", userId)
                .addParameter("favoriteName", favoriteName);
        subscribe(lifecycle, getJsonServiceInstance().saveAdminFavorite(param), subscriber);
    }

    /**
     * Sends only userId after addTokenParameter; the names come back in an AdminFavoriteBean.
     */
    public static void getAdminFavoriteNameList(NetworkLifecycle lifecycle, int userId, ResponseSubscriber<AdminFavoriteBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter()
                .addParameter("userId", userId);
        subscribe(lifecycle, getJsonServiceInstance().getAdminFavoriteNameList(param), subscriber);
    }

    /**
     * Uses the same userId and favoriteName keys as saveAdminFavorite; only the endpoint differs.
     */
    public static void deleteFavoriteName(NetworkLifecycle lifecycle, int userId, String favoriteName, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter()
                .addParameter("userId", userId)
                .addParameter("favoriteName", favoriteName);
        subscribe(lifecycle, getJsonServiceInstance().deleteFavoriteName(param), subscriber);
    }

    /**
     * cloneName goes out under the same favoriteName key used by saveAdminFavorite and
     * deleteFavoriteName, so only the endpoint distinguishes this request.
     */
    public static void saveFavoriteNameClone(NetworkLifecycle lifecycle, int userId, String cloneName, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter()
                .addParameter("userId", userId)
                .addParameter("favoriteName", cloneName);
        subscribe(lifecycle, getJsonServiceInstance().saveFavoriteNameClone(param), subscriber);
    }

    /**
     * terminal is forwarded as one string together with the logged-in user's id.
     */
    public static void pushTerminal(NetworkLifecycle lifecycle, String terminal, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", App.getUserBean().id).addParameter("terminal", terminal);
        subscribe(lifecycle, getJsonServiceInstance().pushTerminal(param), subscriber);
    }

    /**
     * Values for the type argument of record, which sends the chosen int unchanged under the key
     * type.
     */
    public static final int RECORD_TYPE_PHONE_TO_TERMINAL = 4;
    public static final int RECORD_TYPE_MEETING = 5;
    public static final int RECORD_TYPE_MONITOR = 6;
    public static final int RECORD_TYPE_ALARM = 7;
    public static final int RECORD_TYPE_LIVE_PUBLISH_CAMERA = 10;
    public static final int RECORD_TYPE_LIVE_PUBLISH_SCREEN = 11;
    public static final int RECORD_TYPE_LIVE_PUBLISH_RECORD = 12;
    public static final int RECORD_TYPE_LIVE_PLAY_CAMERA = 20;
    public static final int RECORD_TYPE_LIVE_PLAY_SCREEN = 21;
    public static final int RECORD_TYPE_LIVE_PLAY_RECORD = 22;
    public static final int RECORD_TYPE_PHONE_TO_PHONE_TO = 30;
    public static final int RECORD_TYPE_PHONE_TO_PHONE_FROM = 31;

    /**
     * Logs one session and takes no lifecycle argument. Each string argument is passed through
     * unformatted, with self going under terminalNo, other under ownerTerminalNo and reason under
     * name.
     */
    public static void record(int from, String self, String other, String reason, String startTime, String endTime,
                              String length, int type, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", App.getUserBean().id);
        // userBindId comes from App.getUserModel().UserID, a second user source besides
        // App.getUserBean().
        param.addParameter("userBindId", App.getUserModel().UserID);
        // Unlike most requests here, ip and port come from the M address pair in NetworkConfig.
        // The version value is built by String.format from two literals and is always
        // "3.4.3_release".
        param.addParameter("terminalNo", self).addParameter("ownerTerminalNo", other)
                .addParameter("name", reason).addParameter("start", startTime)
                .addParameter("end", endTime).addParameter("last", length)
                .addParameter("ip", NetworkConfig.getMIP())
                .addParameter("port", NetworkConfig.getMPort())
                .addParameter("version", String.format("%s_%s", "3.4.3", "release"))
                .addParameter("type", type);
        // A from value of 0 means no owner: ownerId is then omitted rather than sent as 0.
        if (from != 0) {
            param.addParameter("ownerId", from);
        }
        // Bound to App.getInstance() as the lifecycle, so the subscription is tied to the
        // application object rather than to the calling screen.
        subscribe(App.getInstance(), getJsonServiceInstance().record(param), subscriber);
    }


    /**
     * Books, warning and monitor authorization follow one pattern: a get reads an AuthorizeBean
     * for userId, and the matching set sends auth for the same userId.
     */
    public static void getBooksAuth(NetworkLifecycle lifecycle, int id, ResponseSubscriber<AuthorizeBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id);
        subscribe(lifecycle, getJsonServiceInstance().getBooksAuth(param), subscriber);
    }

    /**
     * auth is forwarded as the caller's string, unchanged.
     */
    public static void setBooksAuth(NetworkLifecycle lifecycle, int id, String auth, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id).addParameter("auth", auth);
        subscribe(lifecycle, getJsonServiceInstance().setBooksAuth(param), subscriber);
    }

    /**
     * root is sent as regionid alongside the logged-in user's id.
     */
    public static void getRegions(NetworkLifecycle lifecycle, String root, ResponseSubscriber<TerminalGroupBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", App.getUserBean().id).addParameter("regionid", root);
        subscribe(lifecycle, getJsonServiceInstance().getRegions(param), subscriber);
    }

    /**
     * Uses the same regionid key as getRegions, filled with the caller's selection, but returns a
     * TerminalBean.
     */
    public static void getDevicesCustomer(NetworkLifecycle lifecycle, String select, ResponseSubscriber<TerminalBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", App.getUserBean().id).addParameter("regionid", select);
        subscribe(lifecycle, getJsonServiceInstance().getDevicesCustomer(param), subscriber);
    }

    /**
     * Needs no argument beyond addTokenParameter; the payload is unwrapped to a List of
     * BannerBean.
     */
    public static void bannerList(NetworkLifecycle lifecycle, ResponseSubscriber<List<BannerBean>> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter();
        subscribe(lifecycle, getJsonServiceInstance().bannerList(param), subscriber);
    }

    /**
     * Detail for one banner id, also unwrapped to a List.
     */
    public static void bannerDetail(NetworkLifecycle lifecycle, int id, ResponseSubscriber<List<BannerDetailBean>> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("id", id);
        subscribe(lifecycle, getJsonServiceInstance().bannerDetail(param), subscriber);
    }

    public static void getWarningAuth(NetworkLifecycle lifecycle, int id, ResponseSubscriber<AuthorizeBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id);
        subscribe(lifecycle, getJsonServiceInstance().getWarningAuth(param), subscriber);
    }

    public static void setWarningAuth(NetworkLifecycle lifecycle, int id, String auth, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id).addParameter("auth", auth);
        subscribe(lifecycle, getJsonServiceInstance().setWarningAuth(param), subscriber);
    }

    /**
     * Unlike getUpdate, this request goes through the BaseBean path and yields a VersionBean.
     */
    public static void getVersion(NetworkLifecycle lifecycle, ResponseSubscriber<VersionBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter();
        subscribe(lifecycle, getJsonServiceInstance().getVersion(param), subscriber);
    }

    public static void getMonitorAuth(NetworkLifecycle lifecycle, int id, ResponseSubscriber<AuthorizeBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id);
        subscribe(lifecycle, getJsonServiceInstance().getMonitorAuth(param), subscriber);
    }

    public static void setMonitorAuth(NetworkLifecycle lifecycle, int id, String auth, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id).addParameter("auth", auth);
        subscribe(lifecycle, getJsonServiceInstance().setMonitorAuth(param), subscriber);
    }

    /**
     * Registers the M server address from NetworkConfig, as streamIp and streamPort, for the
     * logged-in user.
     */
    public static void addStream(NetworkLifecycle lifecycle, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", App.getUserBean().id).addParameter("streamIp", NetworkConfig.getMIP()).addParameter("streamPort", NetworkConfig.getMPort());
        subscribe(lifecycle, getJsonServiceInstance().addStream(param), subscriber);
    }

    /**
     * getUserStreamByRole and getUserStream send identical parameters; only the endpoint differs.
     */
    public static void getUserStreamByRole(NetworkLifecycle lifecycle, int id, ResponseSubscriber<ServerBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id);
        subscribe(lifecycle, getJsonServiceInstance().getUserStreamByRole(param), subscriber);
    }

    public static void getUserStream(NetworkLifecycle lifecycle, int id, ResponseSubscriber<ServerBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id);
        subscribe(lifecycle, getJsonServiceInstance().getUserStream(param), subscriber);
    }

    /**
     * Turns a null or empty text into null before addParameter, so no selection is passed as null
     * rather than as an empty string.
     */
    public static void saveStream(NetworkLifecycle lifecycle, int id, String text, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id).addParameter("ids", TextUtil.isEmpty(text) ? null : text);
        subscribe(lifecycle, getJsonServiceInstance().saveStream(param), subscriber);
    }

    public static void getPriority(NetworkLifecycle lifecycle, int id, ResponseSubscriber<PriorityBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", id);
        subscribe(lifecycle, getJsonServiceInstance().getPriority(param), subscriber);
    }

    /**
     * Sends only userId, with no priority value among its parameters.
     */
    public static void setPriority(NetworkLifecycle lifecycle, int userId, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addTokenParameter().addParameter("userId", userId);
        subscribe(lifecycle, getJsonServiceInstance().setPriority(param), subscriber);
    }

    /**
     * The fixed keys userId, level and platformId are added first. A non-null uploadLevelBean is
     * then serialized with GsonUtil.toJson and read back as a Map, so each of its JSON fields is
     * added as a top-level parameter through addParameters. A null bean sends only the three fixed
     * keys.
     */
    public static void addMonitorOrg(NetworkLifecycle lifecycle, int userId, int level, int
            platformId, UploadLevelBean uploadLevelBean, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("userId", userId)
                .addParameter("level", level)
                .addParameter("platformId", platformId);
        if (uploadLevelBean != null) {
            Map<String, Object> map = GsonUtil.fromJsonMap(GsonUtil.toJson(uploadLevelBean), Object.class);
            param.addParameters(map);
        }
        subscribe(lifecycle, getJsonServiceInstance().addMonitorOrg(param), subscriber);
    }

    /**
     * Counterpart to addMonitorOrg that names the node by level and organizationcode instead of a
     * whole bean.
     */
    public static void deleteMonitorOrg(NetworkLifecycle lifecycle, int userId, int level, String
            organizationcode, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam()
                .addTokenParameter()
                .addParameter("userId", userId)
                .addParameter("level", level)
                .addParameter("organizationcode", organizationcode);
        subscribe(lifecycle, getJsonServiceInstance().deleteMonitorOrg(param), subscriber);
    }

    /**
     * Every argument, page and pagesize included, is a String sent as given. No addTokenParameter
     * call is made here, nor in the requests from here through addTerminal.
     */
    public static void getlinkuser(NetworkLifecycle lifecycle, String id, String level, String page, String pagesize,
                                   String isUse, String isLast, ResponseSubscriber<NextConnectBean> subscriber) {
        RequestParam param = new RequestParam()
                .addParameter("id", id)
                .addParameter("level", level)
                .addParameter("page", page)
                .addParameter("pagesize", pagesize)
                .addParameter("isUse", isUse)
                .addParameter("isLast", isLast);
        subscribe(lifecycle, getJsonServiceInstance().getlinkuser(param), subscriber);
    }

    /**
     * parentId goes out under the key id, next to level.
     */
    public static void getDept(NetworkLifecycle lifecycle, String parentId, String level, ResponseSubscriber<OrganiziationBean> subscriber) {
        RequestParam param = new RequestParam()
                .addParameter("id", parentId)
                .addParameter("level", level);
        subscribe(lifecycle, getJsonServiceInstance().getDept(param), subscriber);
    }

    /**
     * jsonData is sent as a single parameter and is not parsed or checked here.
     */
    public static void getLinkDetailList(NetworkLifecycle lifecycle, String jsonData, ResponseSubscriber<CovertBean> subscriber) {
        RequestParam param = new RequestParam()
                .addParameter("jsonData", jsonData);
        subscribe(lifecycle, getJsonServiceInstance().getLinkDetailList(param), subscriber);
    }

    /**
     * Looks up by phone alone, with no addTokenParameter call.
     */
    public static void getPhoneUser(NetworkLifecycle lifecycle, String phone, ResponseSubscriber<PhoneBean> subscriber) {
        RequestParam param = new RequestParam()
                .addParameter("phone", phone);
        subscribe(lifecycle, getJsonServiceInstance().getPhoneUser(param), subscriber);
    }

    /**
     * getTangList and getTang send the same single userId parameter and differ in endpoint and
     * result type.
     */
    public static void getTangList(NetworkLifecycle lifecycle, int userId, ResponseSubscriber<TangBean> subscriber) {
        RequestParam param = new RequestParam().addParameter("userId", userId);
        subscribe(lifecycle, getJsonServiceInstance().getTangList(param), subscriber);
    }

    public static void getTang(NetworkLifecycle lifecycle, int userId, ResponseSubscriber<TangDetailBean> subscriber) {
        RequestParam param = new RequestParam().addParameter("userId", userId);
        subscribe(lifecycle, getJsonServiceInstance().getTang(param), subscriber);
    }

    /**
     * tangId is a string here, while userId stays an int.
     */
    public static void saveTang(NetworkLifecycle lifecycle, int userId, String tangId, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addParameter("userId", userId).addParameter("tangId", tangId);
        subscribe(lifecycle, getJsonServiceInstance().saveTang(param), subscriber);
    }

    /**
     * Sends an empty RequestParam.
     */
    public static void getListData(NetworkLifecycle lifecycle, ResponseSubscriber<DataPemissionBean> subscriber) {
        RequestParam param = new RequestParam();
        subscribe(lifecycle, getJsonServiceInstance().getListData(param), subscriber);
    }

    /**
     * pid, andversion and andcontent are forwarded unchanged alongside userId.
     */
    public static void updateUserData(NetworkLifecycle lifecycle, int userId, int pid, String andversion, String andcontent, ResponseSubscriber<EmptyBean> subscriber) {
        RequestParam param = new RequestParam().addParameter("userId", userId).addParameter("pid", pid)
        .addParameter("andversion", andversion).addParameter("andcontent", andcontent);
        subscribe(lifecycle, getJsonServiceInstance().updateUserData(param), subscriber);
    }

    /**
     * Returns the same DataPemissionBean type as getListData, but scoped by userId.
     */
    public static void getUserData(NetworkLifecycle lifecycle, int userId, ResponseSubscriber<DataPemissionBean> subscriber){
        RequestParam param = new RequestParam().addParameter("userId", userId);
        subscribe(lifecycle, getJsonServiceInstance().getUserData(param), subscriber);
    }

    /**
     * name goes out under keywords, with page and num for paging.
     */
    public static void getTerminalList(NetworkLifecycle lifecycle, int userId, String name ,int page, int num, ResponseSubscriber<TerminalListBean> subscriber){
        RequestParam param = new RequestParam().addParameter("userId", userId).addParameter("keywords", name).addParameter("page", page).addParameter("num", num);
        subscribe(lifecycle, getJsonServiceInstance().getTerminalList(param), subscriber);
    }

    /**
     * ids is passed as one string, exactly as the caller built it.
     */
    public static void delTerminal(NetworkLifecycle lifecycle, int userId, String ids ,ResponseSubscriber<EmptyBean> subscriber){
        RequestParam param = new RequestParam().addParameter("userId", userId).addParameter("ids", ids);
        subscribe(lifecycle, getJsonServiceInstance().delTerminal(param), subscriber);
    }

    /**
     * name and terminalNo are sent together with the caller's userId.
     */
    public static void addTerminal(NetworkLifecycle lifecycle, int userId, String name , String terminalNo, ResponseSubscriber<EmptyBean> subscriber){
        RequestParam param = new RequestParam().addParameter("userId", userId).addParameter("name", name).addParameter("terminalNo", terminalNo);
        subscribe(lifecycle, getJsonServiceInstance().addTerminal(param), subscriber);
    }

    /**
     * Filters by name and, unlike the requests just above it, calls addTokenParameter. No user id
     * is sent.
     */
    public static void getUserListByCondition(NetworkLifecycle lifecycle, String name, ResponseSubscriber<UserBean> subscriber){
        RequestParam param = new RequestParam().addTokenParameter().addParameter("name",name);
        subscribe(lifecycle, getJsonServiceInstance().getUserListByCondition(param), subscriber);
    }

}
