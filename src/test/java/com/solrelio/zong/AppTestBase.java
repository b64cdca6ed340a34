package com.solrelio.zong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrelio.zong.activity.HomeActivity;
import com.solrelio.zong.activity.LoginActivity2;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.Packet;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.server.StubServers;

/** Starts the stand-in servers on free loopback ports and drives the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String ADMIN_PHONE = "13800000001";
    public static final String ADMIN_PASSWORD = "123456";
    public static final String USER_PHONE = "13800000002";
    public static final String USER_PASSWORD = "654321";

    protected StubServers mServers;
    private static final Map<Activity, ActivityController<?>> sControllers = new HashMap<>();
    /** The other phones' connections, held until the test ends. */
    private final List<Socket> mOtherPhones = new ArrayList<>();

    @Before
    public void startServers() throws Exception {
        mServers = StubServers.start(0, 0, 0, 0);
    }

    @After
    public void stopServers() throws IOException {
        sControllers.clear();
        for (Socket phone : mOtherPhones) phone.close();
        mServers.stop();
    }

    /** Idles the main looper until the condition holds, for at most 10 s of background work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The activity the given one started last, built and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        skipPermissionRequests(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Taps the title's back arrow; a screen that finishes then goes through pause, stop and destroy, as on a phone. */
    public static void leave(Activity activity) {
        click(activity.findViewById(R.id.common_title_back_iv));
        if (activity.isFinishing()) sControllers.remove(activity).pause().stop().destroy();
    }

    /** Another phone logging in to M and the media server as this account, so that it is online until the test ends. */
    public Socket otherPhone(String account, String password) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + mServers.host() + ":" + mServers.mPort() + "/Interface.asmx").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        http.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><UserLogin1 xmlns=\"http://tempuri.org/\"><account>" + account + "</account><password>" + password
                + "</password><terminal>1</terminal><terminalSn>other-phone</terminalSn></UserLogin1></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8));
        String reply = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        String result = reply.replaceAll("(?s).*<UserLogin1Result>(.*)</UserLogin1Result>.*", "$1")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        JsonObject model = new JsonParser().parse(new JsonParser().parse(result).getAsJsonObject()
                .getAsJsonObject("Params").get("__jsonModel").getAsString()).getAsJsonObject();
        int userId = model.get("UserID").getAsInt();
        Socket socket = new Socket(mServers.host(), mServers.mediaPort());
        mOtherPhones.add(socket);
        byte[] packet = Packet.create(userId, 0, PBSignal.createRequest("Login", model)).getBytes();
        LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(socket.getOutputStream());
        out.writeInt(packet.length);
        out.write(packet);
        out.flush();
        waitFor(account + " online", () -> mServers.online(userId));
        return socket;
    }

    /** Waits until the given activity starts another one of this type, then builds it. */
    public static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            skipPermissionRequests(from);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return next(from, type);
    }

    /** Drops queued requests for the system's permission screen (home asks for storage), which are no activity of the app. */
    private static void skipPermissionRequests(Activity from) {
        Intent intent;
        while ((intent = shadowOf(from).peekNextStartedActivity()) != null && intent.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
    }

    /** The shown view under root whose text is exactly this one, or null. */
    public static TextView find(View root, String text) {
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the activity shows this text and returns its view. */
    public static TextView waitForText(Activity activity, String text) {
        waitFor("text " + text, () -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The view of the tree node with this label (tap it to open the node; its tree_node_expand_iv opens the level below). */
    public static View treeNode(Activity activity, String label) {
        return (View) waitForText(activity, label).getParent();
    }

    /**
     * Pulls the list down to refresh, as a user does. The header's scroll animation is set to take no time: it
     * reposts itself until the clock moves, which the paused looper's clock does not while idling.
     */
    public static void pullToRefresh(View ptr) {
        PtrFrameLayout layout = (PtrFrameLayout) ptr;
        layout.setDurationToClose(0);
        layout.setDurationToCloseHeader(0);
        layout.autoRefresh(true, 0);
    }

    /** The login screen, with the P stand-in's address set through 设置 as a user does. */
    public LoginActivity2 loginScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // from an earlier login's screens
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        click(login.findViewById(R.id.login2_setting_tv));
        Dialog setting = dialog();
        type(setting.findViewById(R.id.dialog_setting2_pip_et), mServers.host() + ":" + mServers.pPort());
        click(setting.findViewById(R.id.dialog_setting2_confirm_tv));
        return login;
    }

    /** Logs in through the login screen, picking the first stream server (or keeping the saved one), and returns the home screen. */
    public HomeActivity home(String phone, String password) {
        LoginActivity2 login = loginScreen();
        enter(login, phone, password);
        waitFor("server choice", () -> dialog() != null && dialog().isShowing() && (dialog().findViewById(R.id.allocation_dialog_rg) != null
                || dialog().findViewById(R.id.dialog_common_confirm_tv) != null));
        Dialog choice = dialog();
        if (choice.findViewById(R.id.allocation_dialog_rg) == null) {
            click(choice.findViewById(R.id.dialog_common_confirm_tv)); // 不切换: keeps the saved one among several
        } else {
            click(choice.findViewById(R.id.allocation_dialog_rg).findViewById(1));
            click(choice.findViewById(R.id.allocation_dialog_confirm_tv));
        }
        return waitForNext(login, HomeActivity.class);
    }

    /** Types the phone and password and taps 登录. */
    public static void enter(LoginActivity2 login, String phone, String password) {
        type(login.findViewById(R.id.login2_account_et), phone);
        type(login.findViewById(R.id.login2_password_et), password);
        click(login.findViewById(R.id.login2_enter_tv));
    }
}
