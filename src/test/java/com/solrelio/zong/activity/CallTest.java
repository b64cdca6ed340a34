/*
 * Robolectric tests that drive the app's call UI while a Peer acts as the other party through the
 * stub media server. Static helpers open the contact hub, dial on its pad, and follow dialogs
 * through ShadowDialog's list of shown dialogs. The static sLastTitled acts as a cursor: titled
 * only waits for dialogs shown after the one it returned last, and ended waits for that one to
 * close. The tests cover outgoing refusal, cancel, accept and closure, incoming answers, busy and
 * timeout replies, in-call controls, and raising a hand in a meeting call. The media engine is
 * stopped after each test.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.Peer;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.socket.CallModel;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.constant.CallMode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import SLW.Android.Media.Manager.JMediaManager;

/** Video calls between the app (logged in as the admin) and a second client logged in as the other user. */
public class CallTest extends AppTestBase {

    /** Home 呼叫: the contact hub. */
    static ContactActivity hub(HomeActivity home) {
        click(home.findViewById(R.id.home_call_sdv));
        return next(home, ContactActivity.class);
    }

    /** On the hub's dial pad: clears the number (long-press delete), types this one and taps call. */
    static void dial(ContactActivity hub, String number) {
        click(hub.findViewById(R.id.contact_dial_pad_rb));
        // The hub is reused within a test, so a long press on delete clears the number an earlier
        // dial left.
        hub.findViewById(R.id.dial_pad_delete_iv).performLongClick();
        for (char c : number.toCharArray()) {
            // '*' and '#' map to their own keys and any other character indexes KEYS by its digit
            // value, so only '0' to '9' are accepted there.
            click(hub.findViewById(c == '*' ? R.id.dial_pad_key_star_tv : c == '#' ? R.id.dial_pad_key_chop_tv : KEYS[c - '0']));
        }
        click(hub.findViewById(R.id.dial_pad_call_iv));
    }

    /**
     * Indexed by digit value: KEYS[5] is the 5 key.
     */
    private static final int[] KEYS = {R.id.dial_pad_key_0_tv, R.id.dial_pad_key_1_tv, R.id.dial_pad_key_2_tv, R.id.dial_pad_key_3_tv,
            R.id.dial_pad_key_4_tv, R.id.dial_pad_key_5_tv, R.id.dial_pad_key_6_tv, R.id.dial_pad_key_7_tv, R.id.dial_pad_key_8_tv,
            R.id.dial_pad_key_9_tv};

    /**
     * If this dialog is no longer in the shown list, indexOf gives -1 and titled scans from the
     * start.
     */
    private static Dialog sLastTitled;

    /**
     * Waits for a CommonDialog with this title shown after the one this returned last; returns the
     * latest such (it may have closed since).
     */
    static Dialog titled(String title) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog " + title, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Every later match overwrites found, so the newest wins. For example, with shown
            // dialogs [A 去电, B 来电, C 去电] and A last returned, titled("去电") scans B and C and
            // returns C.
            for (int i = shown.indexOf(sLastTitled) + 1; i < shown.size(); i++) {
                TextView t = shown.get(i).findViewById(R.id.dialog_common_title_tv);
                if (t != null && title.equals(t.getText().toString())) found[0] = shown.get(i);
            }
            return found[0] != null;
        });
        return sLastTitled = found[0];
    }

    /** Waits for the dialog titled() returned last to close; the toast it closed with. */
    static String ended() {
        // titled must have been called first, since this reads sLastTitled.
        waitFor("dialog closed", () -> !sLastTitled.isShowing());
        return toast();
    }

    static String msg(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_common_msg_tv)).getText().toString();
    }

    /** Waits, letting the clock run, until the call screen closes on the peer's CallClosure. */
    static void waitForClosure(CallActivity call) {
        waitFor("closure", () -> {
            // Each poll advances the main looper's clock by 100 ms, so that delayed work on the
            // call screen can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return call.isFinishing();
        });
    }

    /**
     * Decodes the CallModel carried in the signal's JSON model parameter, the same way Peer does.
     */
    static CallModel model(PBSignal signal) {
        return new Gson().fromJson(signal.Params.get(PBSignal.JSON_MODEL), CallModel.class);
    }

    /** The call screens are never destroyed here; their engine stops as their onDestroy would stop it. */
    @After
    public void stopEngine() {
        JMediaManager.getInstance().stop();
    }

    @Test
    public void outgoingCallIsRefusedCancelledAcceptedAndClosedByTheCallee() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            ContactActivity hub = hub(home);
            dial(hub, "1002");
            assertEquals("正在呼叫手机 1002 ...", msg(titled("去电")));
            // The app logged in as the admin, so the request the peer receives names 1001 as the
            // caller.
            PBSignal request = peer.await("CallRequest", PBSignal.REQUEST);
            assertEquals(1001, model(request).AUserID);
            peer.answer(request, false, "对方拒绝了你的视频通话请求");
            assertEquals("对方拒绝了你的视频通话请求", ended());

            // An accepting reply without the call's model ends the call: the next incoming call rings.
            dial(hub, "1002");
            titled("去电");
            // The accepting response carries no model; the call must still end, which the next
            // incoming call ringing below shows.
            peer.send(1001, PBSignal.createResponse(peer.await("CallRequest", PBSignal.REQUEST), true, null, null));
            ended();
            peer.call(App.getUserModel(), 30);
            // Cancel on the ringing dialog refuses, and the peer receives a refusing response.
            click(titled("来电").findViewById(R.id.dialog_common_cancel_tv));
            assertEquals("对方拒绝了你的视频通话请求", peer.await("CallRequest", PBSignal.RESPONSE).Message);

            dial(hub, "1002");
            request = peer.await("CallRequest", PBSignal.REQUEST);
            // Confirm on the outgoing dialog cancels the call, and the peer gets a CallCancel for
            // the same callee.
            click(titled("去电").findViewById(R.id.dialog_common_confirm_tv));
            assertEquals("已取消", toast());
            assertEquals(model(request).BUserID, model(peer.await("CallCancel", PBSignal.MESSAGE)).BUserID);

            dial(hub, "1002");
            PBSignal accepted = peer.await("CallRequest", PBSignal.REQUEST);
            peer.answer(accepted, true, null);
            CallActivity call = waitForNext(home, CallActivity.class);
            assertEquals("对方接受视频通话", toast());
            assertEquals("[1002]", ((TextView) call.findViewById(R.id.call_info_tv)).getText().toString());

            // accepted is the app's request, so message() sends the closure to its A side, 1001.
            peer.message("CallClosure", accepted);
            waitForClosure(call);
            assertTrue(call.isFinishing());
            assertEquals("已结束视频通话", toast());
        }
    }

    @Test
    public void incomingCallIsAnsweredAndTheCallScreenOpens() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            peer.call(App.getUserModel(), 30);
            Dialog ring = titled("来电");
            assertEquals("李晓梅(1002)请求与您视频通话", msg(ring));
            click(ring.findViewById(R.id.dialog_common_confirm_tv));
            assertEquals("已接听", toast());
            CallActivity call = waitForNext(home, CallActivity.class);
            // The answer is a CallRequest response whose Result must be true.
            PBSignal answer = peer.await("CallRequest", PBSignal.RESPONSE);
            assertTrue(answer.Result);
            assertEquals("李晓梅(13800000002)[1002]", ((TextView) call.findViewById(R.id.call_info_tv)).getText().toString());
        }
    }

    @Test
    public void incomingCallIsRefusedWhenBusyRejectedTimedOutOrCancelled() throws Exception {
        home(ADMIN_PHONE, ADMIN_PASSWORD);
        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            peer.call(App.getUserModel(), 30);
            Dialog ring = titled("来电");
            // A second call while the first still rings must get an automatic busy reply with
            // Result false.
            peer.call(App.getUserModel(), 30);
            PBSignal busy = peer.await("CallRequest", PBSignal.RESPONSE);
            assertFalse(busy.Result);
            assertEquals("对方暂时不能接听", busy.Message);
            click(ring.findViewById(R.id.dialog_common_cancel_tv));
            assertEquals("已拒绝", toast());
            assertEquals("对方拒绝了你的视频通话请求", peer.await("CallRequest", PBSignal.RESPONSE).Message);

            // A 3-second timeout, then 4 seconds of looper time, so the ringing dialog must close
            // on its own.
            peer.call(App.getUserModel(), 3);
            Dialog unanswered = titled("来电");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertFalse(unanswered.isShowing());
            assertEquals("请求通话超时", toast());

            PBSignal request = peer.call(App.getUserModel(), 30);
            Dialog cancelled = titled("来电");
            // The cancel is built from the peer's own request, so it goes to the app at B.
            peer.message("CallCancel", request);
            waitForToast("对方已取消");
            assertFalse(cancelled.isShowing());
        }
    }

    @Test
    public void inCallMuteCameraRecordAndHangUpReachTheEngineServerAndPeer() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            peer.call(App.getUserModel(), 30);
            click(titled("来电").findViewById(R.id.dialog_common_confirm_tv));
            CallActivity call = waitForNext(home, CallActivity.class);
            JMediaManager media = JMediaManager.getInstance();

            click(call.findViewById(R.id.call_mic_cb));
            // The engine's private fields are read to check that each mic click toggles the muted
            // flag.
            assertTrue(ReflectionHelpers.<Boolean>getField(media, "mAudioMuted"));
            click(call.findViewById(R.id.call_mic_cb));
            assertFalse(ReflectionHelpers.<Boolean>getField(media, "mAudioMuted"));
            boolean front = ReflectionHelpers.getField(media, "mFront");
            click(call.findViewById(R.id.call_switch_iv));
            // The camera dialog must list the camera not in use, and its first item must flip
            // mFront.
            ViewGroup cameras = dialog().findViewById(R.id.single_dialog_items_ll);
            assertTrue(shows(cameras, media.isBackCamera() ? "前置摄像头" : "后置摄像头"));
            click(cameras.getChildAt(0));
            assertEquals(!front, ReflectionHelpers.<Boolean>getField(media, "mFront"));

            click(call.findViewById(R.id.call_record_cb));
            // The record button stays disabled until the server replies; then the stub's record
            // state for 1001 must follow each click.
            waitFor("record reply", () -> call.findViewById(R.id.call_record_cb).isEnabled());
            assertEquals("open", mServers.callRecord(1001));
            click(call.findViewById(R.id.call_record_cb));
            waitFor("record reply", () -> call.findViewById(R.id.call_record_cb).isEnabled());
            assertEquals("close", mServers.callRecord(1001));

            click(call.findViewById(R.id.call_close_tv));
            // Hanging up asks for confirmation in the 提示 dialog; after confirming, the peer
            // receives a CallClosure and the server's record state for 1001 is cleared.
            click(titled("提示").findViewById(R.id.dialog_common_confirm_tv));
            peer.await("CallClosure", PBSignal.MESSAGE);
            waitFor("call ended at the server", () -> mServers.callRecord(1001) == null);
            // Two seconds of looper time let the call screen finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(call.isFinishing());
            assertEquals("已结束视频通话", toast());
        }
    }

    @Test
    public void aHandRaisedInAMeetingCallReachesThePeer() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            // Only a meeting-mode call shows the hand button, which the next assertion checks.
            PBSignal request = peer.call(App.getUserModel(), 30, CallMode.SLWMeeting);
            click(titled("来电").findViewById(R.id.dialog_common_confirm_tv));
            CallActivity call = waitForNext(home, CallActivity.class);
            View hand = call.findViewById(R.id.call_hand_up_iv);
            assertTrue(hand.isShown());
            click(hand);
            waitForToast("举手发言成功");
            // The raised hand must reach the peer as a RaiseHandsSpeak request.
            peer.await("RaiseHandsSpeak", PBSignal.REQUEST);

            peer.message("CallClosure", request);
            waitForClosure(call);
            click(hand); // the call is over: the server refuses
            waitForToast("当前不在通话中");
        }
    }
}
