/*
 * Builds request parameter maps and converts values into OkHttp request bodies and multipart
 * parts. A RequestParam is a HashMap filled through chained add calls, each returning the same
 * instance, which silently drop null keys or values; the token and paging helpers add fixed keys
 * on top. The static helpers work apart from the map: they wrap JSON, bytes or files in a
 * RequestBody with a fixed media type, returning null for null input except bytesToPart.
 */
package com.solrelio.zong.net.http;

import android.support.annotation.NonNull;

import com.qiao.util.GsonUtil;
import com.solrelio.zong.global.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

class RequestParam extends HashMap<String, Object> {

    private final static String APP_TOKEN = "app_token";
    private final static String PHONE = "phone";
    private final static String PAGE = "page";
    private final static String PAGE_SIZE = "pageSize";

    RequestParam() {
    }

    /**
     * Unlike addParameter, this stores the pair directly, so a null key or value is kept in the
     * map.
     */
    RequestParam(String key, Object value) {
        put(key, value);
    }

    RequestParam addParameter(String key, Object value) {
        if (key != null && value != null) put(key, value);
        return this;
    }

    /**
     * Copies each entry through addParameter, so null keys or values in the source are skipped; a
     * null map throws NullPointerException.
     */
    RequestParam addParameters(Map<String, Object> map) {
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            Object value = map.get(key);
            addParameter(key, value);
        }
        return this;
    }

    /**
     * Reads the current user twice; a null phone or token is left out rather than sent.
     */
    RequestParam addTokenParameter() {
        addParameter(PHONE, App.getUserBean().phone);
        addParameter(APP_TOKEN, App.getUserBean().app_token);
        return this;
    }

    /**
     * Both ints are boxed and never null, so both keys are always stored.
     */
    RequestParam addPageParameter(int page, int pageSize) {
        addParameter(PAGE, page);
        addParameter(PAGE_SIZE, pageSize);
        return this;
    }

    @Deprecated
    static RequestBody mapToBody(Map<String, Object> map) {
        return map == null ? null :
                RequestBody.create(MediaType.parse("application/json;charset=utf-8"), GsonUtil.toJson(map));
    }

    @Deprecated
    static <T> RequestBody beanToBody(T bean) {
        return bean == null ? null :
                RequestBody.create(MediaType.parse("application/json;charset=utf-8"), GsonUtil.toJson(bean));
    }

    static <T> String beanToString(T bean) {
        return bean == null ? null : GsonUtil.toJson(bean);
    }

    static RequestBody bytesToBody(byte[] bytes) {
        return bytes == null ? null :
                RequestBody.create(MediaType.parse("image/*"), bytes);
    }

    static RequestBody fileToBody(File file) {
        return file == null ? null :
                RequestBody.create(MediaType.parse("text/plain"), file);
    }

    static MultipartBody.Part fileToPart(String key, File file) {
        if (file == null)
            return null;
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData(key, file.getName(), requestBody);
    }

    static MultipartBody.Part bytesToPart(String key, @NonNull byte[] bytes) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), bytes);
        return MultipartBody.Part.createFormData(key, "avatar.jpg", requestBody);
    }
}
