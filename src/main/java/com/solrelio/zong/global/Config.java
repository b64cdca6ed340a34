/*
 * Stores app settings and the cached user through SharedPrefUtil, each value under one of the key
 * constants below. Boolean settings pass false as the default, and the report frequency passes 30.
 * The two user objects are kept as JSON text: the setters serialize them with GsonUtil and the
 * getters parse the stored string back into a UserModel or UserBean.ItemsBean. The user accessors
 * are package-private, so only code in the global package reaches them.
 */
package com.solrelio.zong.global;

import com.qiao.util.GsonUtil;
import com.qiao.util.SharedPrefUtil;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.model.socket.UserModel;

public class Config {

    /**
     * The key strings are the names values are stored under, so renaming one leaves values saved
     * under the old name unreachable through these methods.
     */
    public static final String KEY_IS_REMEMBERED = "KEY_IS_REMEMBERED";
    public static final String KEY_SAVE_TO_SLW = "KEY_SAVE_TO_SLW";
    public static final String KEY_SAVE_TO_SERVER = "KEY_SAVE_TO_SERVER";
    public static final String KEY_USER_MODEL = "KEY_USER_MODEL";
    public static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
    public static final String KEY_SCREEN_LOCK = "KEY_SCREEN_LOCK";
    public static final String KEY_FLOAT_BUTTON = "KEY_FLOAT_BUTTON";
    public static final String KEY_AUTO_REPORT = "KEY_AUTO_REPORT";
    public static final String KEY_USER_BEAN = "KEY_USER_BEAN";
    public static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_REPORT_FREQUENCY = "KEY_REPORT_FREQUENCY";

    /**
     * Each getter and setter pair shares a name and differs only by the boolean parameter, and the
     * getter passes false as the default.
     */
    public static boolean rememberPassword() {
        return SharedPrefUtil.getBoolean(KEY_IS_REMEMBERED, false);
    }

    public static void rememberPassword(boolean rememberPassword) {
        SharedPrefUtil.putBoolean(KEY_IS_REMEMBERED, rememberPassword);
    }

    public static boolean saveToSLW() {
        return SharedPrefUtil.getBoolean(KEY_SAVE_TO_SLW, false);
    }

    public static void saveToSLW(boolean saveToSLW) {
        SharedPrefUtil.putBoolean(KEY_SAVE_TO_SLW, saveToSLW);
    }

    public static boolean saveToServer() {
        return SharedPrefUtil.getBoolean(KEY_SAVE_TO_SERVER, false);
    }

    public static void saveToServer(boolean saveToServer) {
        SharedPrefUtil.putBoolean(KEY_SAVE_TO_SERVER, saveToServer);
    }

    /**
     * Unlike the other settings, this one is read without a default argument.
     */
    public static String getScreenLock() {
        return SharedPrefUtil.getString(KEY_SCREEN_LOCK);
    }

    public static void setScreenLock(String screenLock) {
        SharedPrefUtil.putString(KEY_SCREEN_LOCK, screenLock);
    }

    public static boolean floatButton() {
        return SharedPrefUtil.getBoolean(KEY_FLOAT_BUTTON, false);
    }

    public static void floatButton(boolean floatButton) {
        SharedPrefUtil.putBoolean(KEY_FLOAT_BUTTON, floatButton);
    }

    public static boolean autoReport() {
        return SharedPrefUtil.getBoolean(KEY_AUTO_REPORT, false);
    }

    public static void autoReport(boolean autoReport) {
        SharedPrefUtil.putBoolean(KEY_AUTO_REPORT, autoReport);
    }

    /**
     * Passes 30 as the default, which applies until setReportFrequency stores another value.
     */
    public static int getReportFrequency() {
        return SharedPrefUtil.getInt(KEY_REPORT_FREQUENCY, 30);
    }

    public static void setReportFrequency(int frequency) {
        SharedPrefUtil.putInt(KEY_REPORT_FREQUENCY, frequency);
    }

    /**
     * Parses the JSON written by setUserModel, so the stored text must match the UserModel fields
     * for the values to come back.
     */
    static UserModel getUserModel() {
        String json = SharedPrefUtil.getString(KEY_USER_MODEL);
        return GsonUtil.fromJson(json, UserModel.class);
    }

    static void setUserModel(UserModel userModel) {
        String json = GsonUtil.toJson(userModel);
        SharedPrefUtil.putString(KEY_USER_MODEL, json);
    }

    /**
     * Does the same JSON round trip for UserBean.ItemsBean under its own key, so it is kept
     * separate from the stored UserModel.
     */
    static UserBean.ItemsBean getUserBean() {
        String json = SharedPrefUtil.getString(KEY_USER_BEAN);
        return GsonUtil.fromJson(json, UserBean.ItemsBean.class);
    }

    static void setUserBean(UserBean.ItemsBean userBean) {
        String json = GsonUtil.toJson(userBean);
        SharedPrefUtil.putString(KEY_USER_BEAN, json);
    }
}
