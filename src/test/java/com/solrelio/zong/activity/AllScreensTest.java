package com.solrelio.zong.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.http.BreakdownBean;
import com.solrelio.zong.model.http.MonitorLevelBean;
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
import com.solrelio.zong.net.socket.constant.CallMode;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.view.treeview.model.TreeNode;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Opens every activity of the manifest, logged in as the admin, with the extras its opener in IntentUtil passes. */
public class AllScreensTest extends AppTestBase {

    private static final Gson GSON = new Gson();

    @Test
    public void everyDeclaredScreenOpensWithItsViewsBound() throws Exception {
        home(ADMIN_PHONE, ADMIN_PASSWORD);
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        String[] current = {null};
        // Errors thrown in callbacks or on background threads, which would crash the app on a phone
        // (not an answer that came after its screen was closed: that depends on the timing here).
        RxJavaPlugins.setErrorHandler(e -> {
            if (!(e instanceof UndeliverableException)) failures.add(current[0] + ": " + trace(e));
        });
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(current[0] + " (" + t.getName() + "): " + trace(e)));
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            current[0] = type.getSimpleName();
            try {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intentFor(type)).setup();
                for (int i = 0; i < 5; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(40);
                }
                Activity activity = controller.get();
                if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
                    failures.add(type.getSimpleName() + ": no content");
                }
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                failures.add(type.getSimpleName() + ": " + trace(e));
            }
        }
        RxJavaPlugins.reset();
        Thread.setDefaultUncaughtExceptionHandler(crash);
        assertTrue(activities.length + " screens, failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    private static String trace(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return trace.toString().split("\n\tat org.robolectric")[0];
    }

    /** The Intent its opener in IntentUtil builds, with plausible values. */
    private static Intent intentFor(Class<? extends Activity> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        int me = App.getUserBean().id;
        switch (type.getSimpleName()) {
            case "BannerDetailActivity":
                return intent.putExtra("INTENT_BANNER_ID", 1);
            case "BreakdownActivity":
                return intent.putExtra("INTENT_IS_REPORT", true).putExtra("INTENT_BREAKDOWN_BEAN", new BreakdownBean(1, 1));
            case "CallActivity":
                CallModel call = GSON.fromJson("{CallKey:'k1',AUserID:" + App.getUserModel().UserID
                        + ",AName:'王建国',BUserID:1002,BName:'李晓梅',BAccount:'13800000002'}", CallModel.class);
                call.CallMode = CallMode.PhoneToPhone;
                return intent.putExtra("INTENT_CALL_MODEL", call);
            case "CameraLiveActivity":
            case "CameraLiveNewActivity":
                return intent.putExtra("INTENT_LIVE_MODE", LiveMode.Camera);
            case "ContactActivity":
                return intent.putExtra("INTENT_PAGE", 1);
            case "CovertUserActivity":
                return intent.putExtra("INTENT_GROUP", new GroupBean(-1, 0, "转换用户"));
            case "GroupActivity":
                return intent.putExtra("INTENT_GROUP", new GroupBean(2, 0, "指挥调度室"));
            case "DataWebActivity2":
                return intent.putExtra("INTENT_URL", "http://127.0.0.1/");
            case "FavoriteListActivity":
            case "ProfileActivity":
                return intent.putExtra("INTENT_USER_ID", me);
            case "LivePlayActivity":
                LivePlayModel play = GSON.fromJson("{UserID:1001,Account:'100001',ChannelNumber:'100001'}", LivePlayModel.class);
                return intent.putExtra("INTENT_LIVE_PLAY_MODEL", play).putExtra("INTENT_IS_MONITOR", true)
                        .putExtra("INTENT_SHOW_REPORT", true).putExtra("INTENT_NEVER_REPORT", false);
            case "MonitorActivity":
                return intent.putExtra("INTENT_GROUP_ID", 1).putExtra("INTENT_TITLE", "城区路口");
            case "MonitorDetailActivity":
                return intent.putExtra("INTENT_MONITOR_BEAN", monitor());
            case "MonitorGroupActivity2":
                return intent.putExtra("INTENT_USER_ID", me).putExtra("INTENT_FROM", MonitorGroupActivity2.FROM_USER);
            case "MonitorListActivity":
                TreeNode root = TreeNode.root();
                TreeNode area = new TreeNode(GSON.fromJson("{level:1,level_one:'3201',level_one_name:'南京市',level_one_count:1,lenth:1}", MonitorLevelBean.class), null);
                root.addChild(area);
                TangDataBean<UserMonitorBean> data = GSON.fromJson("{Count:1,selectCount:0,List:[]}", new TypeToken<TangDataBean<UserMonitorBean>>() {
                }.getType());
                data.List.add(monitor());
                return intent.putExtra("INTENT_USER_ID", me).putExtra("INTENT_MONITOR_NODE", area).putExtra("INTENT_TANG_DATA", data)
                        .putExtra("INTENT_FROM", MonitorListActivity.FROM_USER).putExtra("INTENT_PLAY", true);
            case "MonitorUserActivity":
                return intent.putExtra("INTENT_TYPE", 2).putExtra("INTENT_IS_SEARCH", false);
            case "MyTerminalActivity":
                return intent.putExtra("INTENT_IS_SEARCH", Boolean.FALSE);
            case "NextConnectActivity":
                return intent.putExtra("INTENT_BEAN", GSON.fromJson("{id:'1',level:1,name:'市应急指挥中心',num:2}", NextConnectBean.ItemsBean.class));
            case "OrganizationSelectActivity":
                return intent.putExtra("ORGANIZATION_SELECTED", (OrganiziationBean.ItemsBean) null).putExtra("INTENT_UP", (OrganiziationBean.ItemsBean) null);
            case "PlayVideoActivity":
                return intent.putExtra("INTENT_VIDEO_NAME", "节目号: 1001").putExtra("INTENT_VIDEO_URL", "http://127.0.0.1/video.mp4");
            case "PushTerminalActivity2":
                return intent.putExtra("INTENT_NUMBER", "1#1");
            case "RegisterActivity":
            case "VerifyActivity":
                return intent.putExtra("INTENT_PHONE", "13800000009");
            case "SelectItemActivity":
                return intent.putExtra("INTENT_TYPE", SelectItemActivity.TYPE_PROVINCE).putExtra("INTENT_SELECTED", (SelectBean) null);
            case "SettingLockActivity":
                return intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("INTENT_TYPE", SettingLockActivity.TYPE_SET);
            case "TerminalDetailActivity":
                return intent.putExtra("INTENT_TERMINAL", terminal());
            case "TerminalListActivity":
                ArrayList<TerminalBean.ItemsBean> terminals = new ArrayList<>();
                terminals.add(terminal());
                return intent.putExtra("INTENT_TERMINAL_GROUP", GSON.fromJson("{regionid:'3201',name:'南京市',count:1}", TerminalGroupBean.ItemsBean.class))
                        .putExtra("INTENT_TERMINAL_LIST", terminals);
            case "WatchStatusListActivity":
                return intent.putExtra("INTENT_GROUP_ID", 1).putExtra("INTENT_MONITOR_ID", 1);
            default:
                return intent;
        }
    }

    private static UserMonitorBean monitor() {
        return GSON.fromJson("{monitorId:1,groupId:1,monitorName:'中山路口',monitorSLWno:'100001',monitorStauts:1}", UserMonitorBean.class);
    }

    private static TerminalBean.ItemsBean terminal() {
        return GSON.fromJson("{devno:8001,name:'指挥中心大屏',regionid:'3201',xxdz:'中山路1号',lxr:'赵工',lxrdh:'13900000001'}", TerminalBean.ItemsBean.class);
    }
}
