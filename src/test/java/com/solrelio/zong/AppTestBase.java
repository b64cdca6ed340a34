/*
 * Base for Robolectric tests that run the app end to end against StubServers on loopback. Each
 * test gets fresh servers in startServers, and the two After methods tear down what outlives an
 * App: the servers, the static RxBus subject and MediaCore's pending socket callbacks. The static
 * helpers advance the paused main Looper themselves, since nothing runs on it otherwise, and the
 * wait helpers poll with real sleeps so background threads can answer. home chains loginScreen and
 * enter to reach HomeActivity.
 */
package com.solrelio.zong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrelio.zong.activity.HomeActivity;
import com.solrelio.zong.activity.LoginActivity2;
import com.solrelio.zong.event.RxBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.subjects.PublishSubject;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import SLW.Android.MediaServerSocket.MediaCore;
import SLW.Android.MediaServerSocket.SocketCallback;

import stubs.server.StubServers;

/** Starts the stand-in servers on free loopback ports and drives the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Phone and password pairs for the home and enter helpers.
     */
    public static final String ADMIN_PHONE = "13800000001";
    public static final String ADMIN_PASSWORD = "123456";
    public static final String USER_PHONE = "13800000002";
    public static final String USER_PASSWORD = "654321";

    protected StubServers mServers;

    @Before
    public void startServers() throws Exception {
        // Passing 0 for each of the four servers lets the system pick free ports, which tests read
        // back through calls such as pPort.
        mServers = StubServers.start(0, 0, 0, 0);
        // The host plays any sound the app opens (the ring) as a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServers() {
        mServers.stop();
        // The next test gets a new App, but the bus is static: this test's App and screens stop hearing it.
        ReflectionHelpers.setField(RxBus.getDefault(), "mBus", PublishSubject.create().toSerialized());
    }

    /** Drops the media-server replies still awaited, so no late timeout reaches the next test's app. */
    @After
    public void dropAwaitedReplies() {
        List<SocketCallback> awaited = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MediaCore.class, "mCallbackPool"), "mSocketCallbacks");
        // Each timer is disposed before the list is cleared, so no pending timeout fires after the
        // callbacks are gone.
        for (SocketCallback callback : awaited) callback.disposeTimer();
        awaited.clear();
    }

    /** Idles the main looper until the condition holds, for at most 10 s of background work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses the wall clock because background threads do real work, which the
        // paused Looper's clock would not measure.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline assert, so a condition that turns true
            // in the last round still passes.
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep lets background threads make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void click(View view) {
        view.performClick();
        // Idling after the click runs what the click posted, such as a dialog show or an activity
        // start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row at this position, laid out as the screen shows it. */
    public static View row(RecyclerView list, int position) {
        // 100 ms of Looper time lets the RecyclerView lay out pending adapter changes before the
        // holder lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }

    /**
     * Only the text is set, with no focus or key events, and the cast fails for a view that is not
     * an EditText.
     */
    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Swipes the list to its end, and again while nothing more shows, until the condition holds (at most 10 s).
     * Each swipe starts from the top: a swipe that is already at the end moves nothing, so no load-more comes of it.
     */
    public static void scrollToEndUntil(String what, RecyclerView rows, BooleanSupplier condition) {
        waitFor(what, () -> {
            if (condition.getAsBoolean()) return true;
            rows.scrollToPosition(0);
            // Idling after the jump lets the list settle at the top before the smooth scroll
            // starts.
            shadowOf(Looper.getMainLooper()).idle();
            rows.smoothScrollToPosition(rows.getAdapter().getItemCount() - 1);
            // One second of Looper time lets the smooth scroll finish and any load request it
            // causes be posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /** Whether the view, or a view inside it, is a TextView showing exactly this text. */
    public static boolean shows(View view, String text) {
        // Compares the whole text, so a TextView holding "Alpha 1" does not match "Alpha";
        // TextView subclasses such as EditText and Button count too.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Waits until a row (a direct child) of the list shows this text, and returns the row. */
    public static View row(ViewGroup list, String text) {
        View[] row = new View[1];
        waitFor("row " + text, () -> {
            // row[0] is left at the last child examined, which is the matching one when the wait
            // returns.
            for (int i = 0; i < list.getChildCount(); i++) if (shows(row[0] = list.getChildAt(i), text)) return true;
            return false;
        });
        return row[0];
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        // Only the latest toast counts: if another toast replaces the wanted one before a poll
        // sees it, the wait times out.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The activity the given one started last, built and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).setup().get();
    }

    /** The activity the given one started last, not yet created: for a test that rotates or destroys it. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // peekStarted first discards permission request intents; if no intent with a component
        // remains, intent stays null and the assert fails with a readable message.
        Intent intent = peekStarted(from) == null ? null : shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // The started intent is reused to build the activity, so its extras reach the new screen
        // as they would in the app.
        return Robolectric.buildActivity(type, intent);
    }

    /** The next started activity's intent, past the system's permission requests (no component). */
    private static Intent peekStarted(Activity from) {
        // Intents without a component are consumed, and the first one with a component is left in
        // place for started to take.
        while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Waits until the given activity starts another one, which must be of this type, and returns it not yet created. */
    public static <T extends Activity> ActivityController<T> waitForStarted(Activity from, Class<T> type) {
        // Polls until any component intent is started; its type is only checked afterwards, so a
        // different activity fails in started instead of timing out.
        waitFor(type.getSimpleName(), () -> peekStarted(from) != null);
        return started(from, type);
    }

    /** Waits until the given activity starts another one of this type, then builds it. */
    public static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
        return waitForStarted(from, type).setup().get();
    }

    /** The shown view under root whose text is exactly this one, or null. */
    public static TextView find(View root, String text) {
        // A hidden view or hidden ancestor stops the search, so text in a gone row or an unshown
        // dialog is not found.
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
    public static TextView waitForShown(Activity activity, String text) {
        waitFor("text " + text, () -> find(activity.getWindow().getDecorView(), text) != null);
        // Searches again after the wait because the found view was not kept; nothing runs on the
        // Looper between the two calls.
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The view of the tree node with this label (tap it to open the node; its tree_node_expand_iv opens the level below). */
    public static View treeNode(Activity activity, String label) {
        // Assumes the label's TextView sits directly inside the node's row view, which is what
        // gets returned.
        return (View) waitForShown(activity, label).getParent();
    }

    /**
     * Pulls the list down to refresh, as a user does. The header's scroll animation is set to take no time: it
     * reposts itself until the clock moves, which the paused looper's clock does not while idling.
     */
    public static void pullToRefresh(View ptr) {
        PtrFrameLayout layout = (PtrFrameLayout) ptr;
        // Zero close durations make the header return without animation time, and
        // autoRefresh(true, 0) starts the refresh at once.
        layout.setDurationToClose(0);
        layout.setDurationToCloseHeader(0);
        layout.autoRefresh(true, 0);
    }

    /** Waits until the pulled list's refresh has ended, letting the header's clock run meanwhile. */
    public static void waitForRefreshEnd(View ptr) {
        waitFor("the refresh to end", () -> {
            // Advancing 100 ms of Looper time per poll lets the header's timed posts run, which
            // idling alone would not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !((PtrFrameLayout) ptr).isRefreshing();
        });
    }

    /** The body the given URL answers with (a file a stand-in serves), or null when it answers other than 200. */
    public static byte[] fetch(String url) {
        try {
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            // Any code other than 200 gives null without reading the body, while a connection
            // failure becomes an AssertionError.
            if (http.getResponseCode() != 200) return null;
            try (java.io.InputStream in = http.getInputStream()) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the body in 8 KB chunks until the stream ends.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The login screen, with the P stand-in's address set through 设置 as a user does. */
    public LoginActivity2 loginScreen() {
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        click(login.findViewById(R.id.login2_setting_tv));
        Dialog setting = dialog();
        // The host and the P port are joined with a colon, so the app's requests go to
        // StubServers.
        type(setting.findViewById(R.id.dialog_setting2_pip_et), mServers.host() + ":" + mServers.pPort());
        click(setting.findViewById(R.id.dialog_setting2_confirm_tv));
        return login;
    }

    /** Logs in through the login screen, picking the first stream server (or keeping the saved one), and returns the home screen. */
    public HomeActivity home(String phone, String password) {
        LoginActivity2 login = loginScreen();
        // The dialog from before login is kept so the wait can tell the new server choice dialog
        // apart from the settings one.
        Dialog before = dialog();
        enter(login, phone, password);
        // Either a radio group listing servers or a common confirm dialog counts as the server
        // choice.
        waitFor("server choice", () -> dialog() != before && dialog().isShowing() && (dialog().findViewById(R.id.allocation_dialog_rg) != null
                || dialog().findViewById(R.id.dialog_common_confirm_tv) != null));
        Dialog choice = dialog();
        if (choice.findViewById(R.id.allocation_dialog_rg) == null) {
            click(choice.findViewById(R.id.dialog_common_confirm_tv)); // 不切换: keeps the saved one among several
        } else {
            // The radio button with id 1 is picked as the first server.
            click(choice.findViewById(R.id.allocation_dialog_rg).findViewById(1));
            click(choice.findViewById(R.id.allocation_dialog_confirm_tv));
        }
        // The home screen is built from the intent the login screen started, so it runs with the
        // login's extras.
        return waitForNext(login, HomeActivity.class);
    }

    /** Types the phone and password and taps 登录. */
    public static void enter(LoginActivity2 login, String phone, String password) {
        type(login.findViewById(R.id.login2_account_et), phone);
        type(login.findViewById(R.id.login2_password_et), password);
        click(login.findViewById(R.id.login2_enter_tv));
    }
}
