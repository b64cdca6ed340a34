/*
 * Starts each of the app's screens from a caller's Activity. Every public launcher builds an
 * explicit Intent for one target class, copies its arguments into extras under fixed string keys,
 * starts it, and then plays the shared slide-in animation through enterActivityAnim. Most
 * launchers do nothing when the activity is null, so callers can pass a screen that may already be
 * gone without checking it first. Two launchers use startActivityForResult, so their answer comes
 * back to the caller's onActivityResult under the given request code. A second group of helpers
 * acts on the whole task: it asks ActivityManager whether the process is in the foreground, raises
 * the task of the activity App last tracked, or sends that task to the back.
 */
package com.solrelio.zong.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.solrelio.zong.R;
import com.solrelio.zong.activity.AlarmActivity;
import com.solrelio.zong.activity.BannerDetailActivity;
import com.solrelio.zong.activity.BreakdownActivity;
import com.solrelio.zong.activity.BreakdownListActivity;
import com.solrelio.zong.activity.CallActivity;
import com.solrelio.zong.activity.CameraLiveNewActivity;
import com.solrelio.zong.activity.CheckUserActivity;
import com.solrelio.zong.activity.CompositeActivity;
import com.solrelio.zong.activity.ConnectActivity;
import com.solrelio.zong.activity.ContactActivity;
import com.solrelio.zong.activity.CovertUserActivity;
import com.solrelio.zong.activity.DataWebActivity;
import com.solrelio.zong.activity.DataWebActivity2;
import com.solrelio.zong.activity.FavoriteListActivity;
import com.solrelio.zong.activity.GroupActivity;
import com.solrelio.zong.activity.HomeActivity;
import com.solrelio.zong.activity.LeaveWordActivity;
import com.solrelio.zong.activity.LiveListActivity;
import com.solrelio.zong.activity.LivePlayActivity;
import com.solrelio.zong.activity.LoginActivity2;
import com.solrelio.zong.activity.MonitorActivity;
import com.solrelio.zong.activity.MonitorDetailActivity;
import com.solrelio.zong.activity.MonitorGroupActivity;
import com.solrelio.zong.activity.MonitorGroupActivity2;
import com.solrelio.zong.activity.MonitorListActivity;
import com.solrelio.zong.activity.MonitorUserActivity;
import com.solrelio.zong.activity.MyTerminalActivity;
import com.solrelio.zong.activity.NextConnectActivity;
import com.solrelio.zong.activity.OrganizationSelectActivity;
import com.solrelio.zong.activity.PlayVideoActivity;
import com.solrelio.zong.activity.ProfileActivity;
import com.solrelio.zong.activity.PushTerminalActivity2;
import com.solrelio.zong.activity.RecordLiveActivity;
import com.solrelio.zong.activity.RegisterActivity;
import com.solrelio.zong.activity.ScreenLiveActivity;
import com.solrelio.zong.activity.SelectItemActivity;
import com.solrelio.zong.activity.SetPasswordActivity;
import com.solrelio.zong.activity.SettingAboutActivity;
import com.solrelio.zong.activity.SettingActivity;
import com.solrelio.zong.activity.SettingLockActivity;
import com.solrelio.zong.activity.SettingPasswordActivity;
import com.solrelio.zong.activity.SettingReportActivity;
import com.solrelio.zong.activity.SettingSaveActivity;
import com.solrelio.zong.activity.SettingUserActivity;
import com.solrelio.zong.activity.SettingVideoActivity;
import com.solrelio.zong.activity.TerminalDetailActivity;
import com.solrelio.zong.activity.TerminalGroupActivity;
import com.solrelio.zong.activity.TerminalListActivity;
import com.solrelio.zong.activity.UploadActivity;
import com.solrelio.zong.activity.VerifyActivity;
import com.solrelio.zong.activity.WatchStatusListActivity;
import com.solrelio.zong.activity.WordListActivity;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.BreakdownBean;
import com.solrelio.zong.model.http.NextConnectBean;
import com.solrelio.zong.model.http.OrganiziationBean;
import com.solrelio.zong.model.http.SelectBean;
import com.solrelio.zong.model.http.TangDataBean;
import com.solrelio.zong.model.http.TerminalBean;
import com.solrelio.zong.model.http.TerminalGroupBean;
import com.solrelio.zong.model.http.UserMonitorBean;
import com.solrelio.zong.model.soap.GroupBean;
import com.solrelio.zong.model.socket.CallModel;
import com.solrelio.zong.model.socket.LivePlayModel;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.view.treeview.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：跳转工具
 */

public class IntentUtil {

    /**
     * 跳转Activity进入动画
     *
     * @param activity
     */
    private static void enterActivityAnim(Activity activity) {
        // Null is ignored, so callers can hand in a value such as App.getLastActivity() without
        // checking it first.
        if (activity != null) {
            // overridePendingTransition applies to the transition just requested, so it has to
            // follow startActivity directly. The new screen slides in from the right while the
            // current one leaves to the left.
            activity.overridePendingTransition(R.anim.next_right_in, R.anim.current_left_out);
        }
    }

    /**
     * 跳转Activity退出动画
     *
     * @param activity
     */
    public static void exitActivityAnim(Activity activity) {
        // This is the mirror image of the enter animation: the previous screen comes back from the
        // left and the current one leaves to the right. It is public so screens can call it
        // themselves, directly after finish(), for it to take effect.
        if (activity != null) {
            activity.overridePendingTransition(R.anim.previus_left_in, R.anim.current_right_out);
        }
    }

    /**
     * app从后台 至 。前台
     */
    public static void moveAppToFront() {

        // Acts on the task of whichever activity App tracks as last. Raising the task shows
        // whatever activity is on top of it, which is not necessarily that activity.
        moveToFront(App.getLastActivity());
    }

    /**
     * activity  从后台  至  前台
     *
     * @param activity
     */
    public static void moveToFront(Activity activity) {
        // activity must be non-null here, because its task id is read on every pass of the loop
        // below.
        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Loops on the calling thread and issues moveTaskToFront again until isAppOnForeground
        // reports true, so the call returns only once the process counts as foreground.
        // MOVE_TASK_WITH_HOME places the home screen behind the task, so backing out of it leads
        // to the launcher.
        while (!isAppOnForeground()) {
            activityManager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }

    /**
     * app  前后台智能检测判断方法
     */
    public static boolean isAppOnForeground() {

        // The process list is read fresh on each call, so the answer reflects only that moment;
        // importance values change as the user switches apps.
        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null. That case is treated like an empty list and ends
        // in false.
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process named exactly "com.solrelio.jiang" is examined; if no running
                // process has that name, the result is false.
                if (appProcess.processName.equals("com.solrelio.jiang")) {
                    // Only an exact IMPORTANCE_FOREGROUND counts. A process that is merely
                    // visible, or that runs a foreground service, has a different importance
                    // value, so it falls through to false.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 至 HomeActivity
     *
     * @param activity
     */
    public static void toHomeActivity(Activity activity) {
        if (activity != null) {
            // No flags are set, so every call pushes a fresh HomeActivity on top of the caller,
            // unless the target's manifest launch mode says otherwise.
            activity.startActivity(new Intent(activity, HomeActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 LiveListActivity
     *
     * @param activity
     */
    public static void toLiveListActivity(Activity activity) {
        if (activity != null) {
            // Takes no extras, so the target opens in whatever default state it sets up itself.
            activity.startActivity(new Intent(activity, LiveListActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 UploadActivity
     *
     * @param activity
     */
    public static void toUploadActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UploadActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 ContactActivity
     *
     * @param activity
     */
    public static void toContactActivity(Activity activity, int page) {
        if (activity != null) {
            Intent intent = new Intent(activity, ContactActivity.class);
            // page is passed through unchecked, so any int reaches the target under INTENT_PAGE;
            // the receiver decides what an out-of-range value means.
            intent.putExtra("INTENT_PAGE", page);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 PlayVideoActivity
     *
     * @param activity
     * @param phone
     * @param url
     */
    public static void toPlayVideoActivity(Activity activity, int phone, String url) {
        // The number is turned into a display name and the call delegates to the String overload.
        // %s prints the int as its decimal digits, so 12 appears as "12" after the fixed label
        // text.
        toPlayVideoActivity(activity, String.format("节目号: %s", phone), url);
    }

    /**
     * 至 PlayVideoActivity
     *
     * @param activity
     * @param name
     * @param url
     */
    public static void toPlayVideoActivity(Activity activity, String name, String url) {
        if (activity != null) {
            Intent intent = new Intent(activity, PlayVideoActivity.class);
            // name and url travel as plain string extras. A null for either is stored as a null
            // extra rather than rejected, so the target must cope with it.
            intent.putExtra("INTENT_VIDEO_NAME", name);
            intent.putExtra("INTENT_VIDEO_URL", url);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 CallActivity
     *
     * @param activity
     * @param callModel
     */
    public static void toCallActivity(Activity activity, CallModel callModel) {
        if (activity != null) {
            Intent intent = new Intent(activity, CallActivity.class);
            // The model is the only payload. The receiver has to read it back with the same key
            // and a getter that matches the type used when it was put.
            intent.putExtra("INTENT_CALL_MODEL", callModel);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 MyTerminalActivity
     *
     * @param activity
     * @param isSearch
     */
    public static void toMyTerminalActivity(Activity activity, Boolean isSearch) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyTerminalActivity.class);
            // isSearch is a boxed Boolean, so this call resolves to the Serializable overload of
            // putExtra. A null is stored as null instead of throwing on unboxing.
            intent.putExtra("INTENT_IS_SEARCH", isSearch);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至  CameraLiveActivity
     *
     * @param activity
     * @param mode
     */
    public static void toCameraLiveActivity(Activity activity, LiveMode mode) {
        if (activity != null) {
            // The target class is CameraLiveNewActivity, whatever the method name says; mode
            // travels under INTENT_LIVE_MODE.
            Intent intent = new Intent(activity, CameraLiveNewActivity.class);
            intent.putExtra("INTENT_LIVE_MODE", mode);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至  ScreenLiveActivity
     *
     * @param activity
     */
    public static void toScreenLiveActivity(Activity activity) {
        if (activity != null) {
            // Screen live and record live take no arguments, so each target builds its own state
            // from scratch.
            activity.startActivity(new Intent(activity, ScreenLiveActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * 至  RecordLiveActivity
     *
     * @param activity
     */
    public static void toRecordLiveActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RecordLiveActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 llivePlayActivity
     *
     * @param activity
     * @param livePlayModel
     */
    public static void toLivePlayActivity(Activity activity, LivePlayModel livePlayModel) {
        // Shorthand that passes false for isMonitor, showReport and neverReport.
        toLivePlayActivity(activity, livePlayModel, false, false, false);
    }

    /**
     * 至 llivePlayActivity
     *
     * @param activity
     * @param livePlayModel
     * @param neverReport   从不上报
     */
    public static void toLivePlayActivity(Activity activity, LivePlayModel livePlayModel
            , boolean isMonitor, boolean showReport, boolean neverReport) {

        if (activity != null) {
            // All three flags are written on every call, even when false, so the target always
            // finds explicit values under these keys and never has to fall back on a default.
            Intent intent = new Intent(activity, LivePlayActivity.class);
            intent.putExtra("INTENT_LIVE_PLAY_MODEL", livePlayModel);
            intent.putExtra("INTENT_IS_MONITOR", isMonitor);
            intent.putExtra("INTENT_SHOW_REPORT", showReport);
            intent.putExtra("INTENT_NEVER_REPORT", neverReport);

            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * back to launcher activity
     */
    public static void toLauncherActivity() {
        // moveTaskToBack(true) sends the whole task of the last tracked activity behind other
        // tasks, and true allows this even when that activity is not the root of its task. Nothing
        // is finished, so a later moveToFront or launcher tap returns to the same screen. The
        // tracked activity must be non-null.
        App.getLastActivity().moveTaskToBack(true);
    }

    /**
     * to SettingActivity
     *
     * @param activity
     */
    public static void toSettingActivity(Activity activity) {
        // The settings launchers that follow all use the same pattern with no extras, so each
        // settings screen loads its own current values.
        if (activity != null) {
            Intent intent = new Intent(activity, SettingActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to SettingSaveActivity
     *
     * @param activity
     */
    public static void toSettingSaveActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingSaveActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to SettingVideoActivity
     *
     * @param activity
     */
    public static void toSettingVideoActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingVideoActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to SettingLockActivity
     *
     * @param type
     */
    public static void toSettingLockActivity(Context context, int type) {
        if (context != null) {
            // The lock screen takes a Context rather than an Activity so that it can also be
            // started from places with no activity at hand.
            Intent intent = new Intent(context, SettingLockActivity.class);
            // setFlags replaces any flags already on the intent. SINGLE_TOP reuses a lock screen
            // that is already on top instead of stacking a second one; a context other than an
            // Activity (a receiver's, say) can start it only in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // INTENT_TYPE is also the key used by toSelectItemActivity and toMonitorUserActivity;
            // its value means something only to the screen that receives it.
            intent.putExtra("INTENT_TYPE", type);
            context.startActivity(intent);
            // The animation is applied to App.getLastActivity() instead of context, because
            // context may not be an Activity. If that lookup yields null, enterActivityAnim skips
            // the animation.
            enterActivityAnim(App.getLastActivity());
        }
    }

    /**
     * to SettingUserActivity
     *
     * @param activity
     */
    public static void toSettingUserActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingUserActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to SettingPasswordActivity
     *
     * @param activity
     */
    public static void toSettingPasswordActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingPasswordActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to SettingReportActivity
     *
     * @param activity
     */
    public static void toSettingReportActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingReportActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to SettingAboutActivity
     *
     * @param activity
     */
    public static void toSettingAboutActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingAboutActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to GroupActivity
     *
     * @param activity
     * @param bean
     */
    public static void toGroupActivity(Activity activity, GroupBean bean) {
        if (activity != null) {
            // The group screen and the covert-user screen both receive the bean under the same
            // INTENT_GROUP key.
            Intent intent = new Intent(activity, GroupActivity.class);
            intent.putExtra("INTENT_GROUP", bean);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to CovertUserActivity
     *
     * @param activity
     * @param bean
     */
    public static void toCovertUserActivity(Activity activity, GroupBean bean) {
        if (activity != null) {
            Intent intent = new Intent(activity, CovertUserActivity.class);
            intent.putExtra("INTENT_GROUP", bean);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to MonitorActivity
     *
     * @param activity
     * @param groupId
     * @param name
     */
    public static void toMonitorActivity(Activity activity, int groupId, String name) {
        if (activity != null) {
            // The group id and its display name are stored separately, the name under
            // INTENT_TITLE.
            Intent intent = new Intent(activity, MonitorActivity.class);
            intent.putExtra("INTENT_GROUP_ID", groupId);
            intent.putExtra("INTENT_TITLE", name);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to MonitorGroupActivity
     *
     * @param activity
     */
    public static void toMonitorGroupActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MonitorGroupActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 登录Activity
     *
     * @param activity
     */
    public static void toLoginActivity2(Activity activity) {
        if (activity != null) {
            // The login screen is pushed on top of the caller without clearing the stack, so
            // earlier screens stay below it.
            activity.startActivity(new Intent(activity, LoginActivity2.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 验证Activity
     *
     * @param activity
     * @param phone
     */
    public static void toVerifyActivity(Activity activity, String phone) {
        if (activity != null) {
            // The phone string is forwarded unchanged under INTENT_PHONE. Register uses the same
            // key.
            Intent intent = new Intent(activity, VerifyActivity.class);
            intent.putExtra("INTENT_PHONE", phone);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 第1个连接Activity
     *
     * @param activity
     */
    public static void toConnectActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ConnectActivity.class);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 第2个连接Activity
     *
     * @param activity
     * @param bean
     */
    public static void toNextConnectActivity(Activity activity, NextConnectBean.ItemsBean bean) {
        if (activity != null) {
            Intent intent = new Intent(activity, NextConnectActivity.class);
            // Carries one NextConnectBean item, whole, to the second connect screen under
            // INTENT_BEAN.
            intent.putExtra("INTENT_BEAN", bean);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 注册Activity
     *
     * @param activity
     * @param phone
     */
    public static void toRegisterActivity(Activity activity, String phone) {
        if (activity != null) {
            Intent intent = new Intent(activity, RegisterActivity.class);
            intent.putExtra("INTENT_PHONE", phone);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 SelectItemActivity
     *
     * @param activity
     * @param requestCode
     * @param type
     * @param selectBean
     */
    public static void toSelectItemActivity(Activity activity, int requestCode, int type, SelectBean selectBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, SelectItemActivity.class);
            intent.putExtra("INTENT_TYPE", type);
            intent.putExtra("INTENT_SELECTED", selectBean);
            // The reply comes back to this activity's onActivityResult tagged with requestCode. A
            // caller that opens several pickers tells them apart by that code.
            activity.startActivityForResult(intent, requestCode);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 OrganizationSelectActivity
     *
     * @param activity
     * @param requestCode
     * @param selectBean
     */
    public static void toOrganizationSelectActivity(Activity activity, int requestCode,
                                                    OrganiziationBean.ItemsBean selectBean, OrganiziationBean.ItemsBean upBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, OrganizationSelectActivity.class);
            // The selected item and upBean both travel in the intent, and the reply again comes
            // back under requestCode. Either argument may be null; it is then stored as a null
            // extra.
            intent.putExtra("ORGANIZATION_SELECTED", selectBean);
            intent.putExtra("INTENT_UP", upBean);
            activity.startActivityForResult(intent, requestCode);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至 CompositeActivity
     *
     * @param activity
     */
    public static void toCompositeActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CompositeActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * to  ProfileActivity
     *
     * @param activity
     */
    public static void toProfileActivity(Activity activity) {
        // App.getUserBean() is read before the delegate's null check runs, so it must return a
        // bean even when activity is null.
        toProfileActivity(activity, App.getUserBean().id);
    }

    /**
     * to  ProfileActivity
     *
     * @param activity
     * @param id
     */
    public static void toProfileActivity(Activity activity, int id) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.putExtra("INTENT_USER_ID", id);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * 至  SetPasswordActivity
     *
     * @param activity
     */
    public static void toSetPasswordActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SetPasswordActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * to  MonitorUserActivity
     *
     * @param activity
     * @param type
     * @param isSearch
     */
    public static void toMonitorUserActivity(Activity activity, int type, boolean isSearch) {
        if (activity != null) {
            Intent intent = new Intent(activity, MonitorUserActivity.class);
            // type and isSearch are independent extras; isSearch here is a primitive, so it is
            // stored as a boolean.
            intent.putExtra("INTENT_TYPE", type);
            intent.putExtra("INTENT_IS_SEARCH", isSearch);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to  CheckUserActivity
     *
     * @param activity
     */
    public static void toCheckUserActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CheckUserActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * to  WordListActivity
     *
     * @param activity
     */
    public static void toWordListActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, WordListActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * to DataWebActivity
     *
     * @param activity
     */
    public static void toDataWebActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DataWebActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * to DataWebActivity2
     *
     * @param activity
     */
    public static void toDataWebActivity2(Activity activity, String url) {
        if (activity != null) {
            Intent intent = new Intent(activity, DataWebActivity2.class);
            // The url is passed on as is; no validation or encoding happens here.
            intent.putExtra("INTENT_URL", url);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to MonitorGroupActivity2
     *
     * @param activity
     * @param userId
     */
    public static void toMonitorGroupActivity2(Activity activity, int userId, String from, String favorite) {
        if (activity != null) {
            Intent intent = new Intent(activity, MonitorGroupActivity2.class);
            // from and favorite are forwarded unchanged under INTENT_FROM and INTENT_FAVORITE, the
            // same keys that toMonitorListActivity writes.
            intent.putExtra("INTENT_USER_ID", userId);
            intent.putExtra("INTENT_FROM", from);
            intent.putExtra("INTENT_FAVORITE", favorite);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }


    /**
     * to MonitorListActivity
     *
     * @param activity
     * @param userId
     */
    public static void toMonitorListActivity(Activity activity, int userId, TreeNode monitorNode
            , TangDataBean<UserMonitorBean> tangData, String from, boolean playAll, String favorite) {
        if (activity != null) {
            // Six extras go into one intent. The tree node and the data bean travel with it, so
            // the target works on marshalled copies, and a large tree makes the intent larger.
            // playAll is stored under INTENT_PLAY.
            Intent intent = new Intent(activity, MonitorListActivity.class);
            intent.putExtra("INTENT_USER_ID", userId);
            intent.putExtra("INTENT_MONITOR_NODE", monitorNode);
            intent.putExtra("INTENT_TANG_DATA", tangData);
            intent.putExtra("INTENT_FROM", from);
            intent.putExtra("INTENT_PLAY", playAll);
            intent.putExtra("INTENT_FAVORITE", favorite);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to LeaveWordActivity
     *
     * @param activity
     */
    public static void toLeaveWordActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LeaveWordActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * to BreakdownListActivity
     *
     * @param activity
     */
    public static void toBreakdownListActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BreakdownListActivity.class));
            enterActivityAnim(activity);
        }
    }

    /**
     * to BreakdownActivity
     *
     * @param activity
     * @param bean
     */
    public static void toBreakdownActivity(Activity activity, BreakdownBean bean, boolean isReport) {
        if (activity != null) {
            Intent intent = new Intent(activity, BreakdownActivity.class);
            // Both the flag and the bean are written on every call. A null bean is stored as a
            // null extra, so the target must handle it when isReport is set.
            intent.putExtra("INTENT_IS_REPORT", isReport);
            intent.putExtra("INTENT_BREAKDOWN_BEAN", bean);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }


    /**
     * to WatchStatusListActivity
     *
     * @param activity
     * @param monitorId
     */
    public static void toWatchStatusListActivity(Activity activity, int groupId, int monitorId) {
        if (activity != null) {
            Intent intent = new Intent(activity, WatchStatusListActivity.class);
            // groupId and monitorId are separate int extras, and both are passed even when zero.
            intent.putExtra("INTENT_GROUP_ID", groupId);
            intent.putExtra("INTENT_MONITOR_ID", monitorId);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to MonitorDetailActivity
     *
     * @param activity
     * @param bean
     */
    public static void toMonitorDetailActivity(Activity activity, UserMonitorBean bean) {
        if (activity != null) {
            Intent intent = new Intent(activity, MonitorDetailActivity.class);
            intent.putExtra("INTENT_MONITOR_BEAN", bean);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }


    /**
     * to PushTerminalActivity
     *
     * @param activity
     * @param number
     */
    public static void toPushTerminalActivity(Activity activity, String number) {
        if (activity != null) {
            // The target is PushTerminalActivity2. number is kept as a String, so leading zeros
            // and symbols in it survive.
            Intent intent = new Intent(activity, PushTerminalActivity2.class);
            intent.putExtra("INTENT_NUMBER", number);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to FavoriteListActivity
     *
     * @param activity
     * @param groupId
     */
    public static void toFavoriteListActivity(Activity activity, int groupId) {
        if (activity != null) {
            Intent intent = new Intent(activity, FavoriteListActivity.class);
            // The groupId argument is stored under the INTENT_USER_ID key, so the target reads it
            // from that key.
            intent.putExtra("INTENT_USER_ID", groupId);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to AlarmActivity
     *
     * @param activity
     */
    public static void toAlarmActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AlarmActivity.class));
            enterActivityAnim(activity);
        }
    }


    /**
     * to TerminalGroupActivity
     *
     * @param activity
     */
    public static void toTerminalGroupActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, TerminalGroupActivity.class));
            enterActivityAnim(activity);
        }
    }


    /**
     * to  TerminalListActivity
     *
     * @param activity
     * @param group
     * @param terminals
     */
    public static void toTerminalListActivity(Activity activity, TerminalGroupBean.ItemsBean group
            , ArrayList<TerminalBean.ItemsBean> terminals) {

        if (activity != null) {
            Intent intent = new Intent(activity, TerminalListActivity.class);
            // The group and the terminal list go into the same intent, so the target sees both
            // together.
            intent.putExtra("INTENT_TERMINAL_GROUP", group);
            // The list is marshalled into the intent, so the target screen gets its own copy.
            // Edits there do not change the caller's list, and a very long list makes the intent itself large.
            intent.putExtra("INTENT_TERMINAL_LIST", terminals);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

    /**
     * to TerminalDetailActivity
     */
    public static void toTerminalDetailActivity(Activity activity, TerminalBean.ItemsBean itemsBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, TerminalDetailActivity.class);
            // A single terminal item travels under INTENT_TERMINAL; the detail screen gets a copy,
            // not the caller's object.
            intent.putExtra("INTENT_TERMINAL", itemsBean);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }


    /**
     * to BannerDetailActivity
     */
    public static void toBannerDetailActivity(Activity activity, int id) {
        if (activity != null) {
            Intent intent = new Intent(activity, BannerDetailActivity.class);
            // Only the banner id is passed, so the detail screen has to look up everything else
            // itself.
            intent.putExtra("INTENT_BANNER_ID", id);
            activity.startActivity(intent);
            enterActivityAnim(activity);
        }
    }

}
