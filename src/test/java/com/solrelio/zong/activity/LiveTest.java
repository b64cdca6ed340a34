/*
 * Tests live streaming end to end against the test servers in mServers. In some tests a Peer
 * publishes a camera live that the app lists, searches and watches; in others the app publishes
 * and a Peer checks the server's list of lives. publish, liveList, channels and lives are shared
 * helpers for the Peer's signalling and for reaching the list screen. The watching and publishing
 * tests confirm what the app sent by reading mServers' viewers, lives and records. One test builds
 * an audio-only MP4 with mp4parser and reads it back with MP4FileReader to check sample
 * timestamps, and two more check that failed requests close their loading dialogs.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.Peer;
import com.solrelio.zong.R;
import com.solrelio.zong.codec.MP4FileReader;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.global.App;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.model.socket.LivePublishModel;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.net.socket.constant.LiveSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import SLW.Android.MediaServerSocket.MediaCore;

public class LiveTest extends AppTestBase {

    /** The peer starts a camera live with a thumbnail, as a phone does; returns the SLW channel number bound to it. */
    private static String publish(Peer peer) throws Exception {
        LivePublishModel model = new LivePublishModel();
        model.Mode = LiveMode.Camera;
        model.Source = LiveSource.Phone;
        // The requested channel number is the peer's own user id; the publishing test checks the
        // same rule for the app's own live.
        model.ChannelNumber = String.valueOf(peer.mUser.UserID);
        model.RecordToHLW = false;
        model.RecordToSLW = false;
        // The start must be accepted before the thumbnail is sent; the thumbnail later becomes the
        // row image checked in the list test.
        assertTrue(peer.request("LivePublishStart", model).Result);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A freshly made BufferedImage is all zero pixels, so this is a plain 32 by 18 PNG; only
        // its presence matters to the list row.
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", png);
        peer.send(0, PBSignal.createMassage("LivePublishThumbnail", Base64.getEncoder().encodeToString(png.toByteArray())));
        // Blocks until the server pushes the SLW channel binding as a message; the returned string
        // is what the list test types into the search box.
        return peer.await("LivePublishBindSLWChannelNumber", PBSignal.MESSAGE).Message;
    }

    private static LiveListActivity liveList(HomeActivity home) {
        click(home.findViewById(R.id.home_cloud_sdv));
        return waitForNext(home, LiveListActivity.class);
    }

    private static RecyclerView channels(LiveListActivity list) {
        // The RecyclerView is looked up under the pull-to-refresh view, because the shared id
        // common_content_view is used on other screens too.
        return list.findViewById(R.id.live_list_ptr).findViewById(R.id.common_content_view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JsonArray lives(Peer peer) throws Exception {
        // The LiveList reply carries the lives as a JSON string under PBSignal.JSON_MODEL; it is
        // parsed so tests can count entries and read ChannelNumber.
        return new JsonParser().parse(peer.request("LiveList", null).Params.get(PBSignal.JSON_MODEL)).getAsJsonArray();
    }

    @Test
    public void liveListShowsTheLiveChannelsAndOpensOneByNumber() throws Exception {
        try (Peer admin = new Peer(mServers, ADMIN_PHONE, ADMIN_PASSWORD)) {
            String number = publish(admin);
            LiveListActivity list = liveList(home(USER_PHONE, USER_PASSWORD));
            RecyclerView channels = channels(list);
            waitFor("the live channel", () -> channels.getAdapter().getItemCount() == 1);
            View row = row(channels, 0);
            assertEquals("王建国的直播", text(row, R.id.item_live_title_tv));
            // The row time must equal the StartTime the server stored for the live, so the
            // expected value is read from mServers instead of being fixed.
            assertEquals(mServers.list("lives").get(0).getAsJsonObject().get("StartTime").getAsString(), text(row, R.id.item_live_time_tv));
            assertEquals("摄像头直播", text(row, R.id.item_live_from_tv));
            assertNotNull(((ImageView) row.findViewById(R.id.item_live_iv)).getDrawable());

            type(list.findViewById(R.id.live_list_et), number);
            click(list.findViewById(R.id.live_list_search_iv));
            LivePlayActivity play = waitForNext(list, LivePlayActivity.class);
            // Opening by search shows only the channel number in brackets; opening from a row
            // shows a longer label, as the watching test checks.
            assertEquals("[" + number + "]", text(play.getWindow().getDecorView(), R.id.live_play_id_tv));
            // The server counts the app's user among the publisher's viewers only after the play
            // screen has sent its start request.
            waitFor("LivePlayStart", () -> mServers.viewers(admin.mUser.UserID).contains(App.getUserModel().UserID));
        }
    }

    @Test
    public void searchRefusesShortNumbers() {
        LiveListActivity list = liveList(home(USER_PHONE, USER_PASSWORD));
        click(list.findViewById(R.id.live_list_search_iv));
        // An empty box gets the same refusal toast as the three-digit number tried next.
        assertEquals("无效频道号", toast());
        type(list.findViewById(R.id.live_list_et), "123");
        click(list.findViewById(R.id.live_list_search_iv));
        assertEquals("无效频道号", toast());
        EditText field = list.findViewById(R.id.live_list_et);
        field.setText("");
        for (int key : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D}) {
            // Letter key events sent to the box must add nothing, so it stays empty and the search
            // below again starts no screen.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("the channel box takes digits only", "", field.getText().toString());
        click(list.findViewById(R.id.live_list_search_iv));
        Intent next = shadowOf(list).getNextStartedActivity();
        // Robolectric may record no intent or one without a component; either means no screen was
        // started.
        assertTrue(next == null || next.getComponent() == null);
    }

    @Test
    public void watchingEndsOnBackOrWhenThePublisherStops() throws Exception {
        try (Peer admin = new Peer(mServers, ADMIN_PHONE, ADMIN_PASSWORD)) {
            publish(admin);
            LiveListActivity list = liveList(home(USER_PHONE, USER_PASSWORD));
            int me = App.getUserModel().UserID;
            RecyclerView channels = channels(list);
            waitFor("the live channel", () -> channels.getAdapter().getItemCount() == 1);

            click(row(channels, 0));
            // A controller is taken, not just the activity, so the test can drive pause, stop and
            // destroy itself after the confirm.
            ActivityController<LivePlayActivity> play = waitForStarted(list, LivePlayActivity.class).setup();
            waitFor("LivePlayStart", () -> mServers.viewers(admin.mUser.UserID).contains(me));
            TextView timer = play.get().findViewById(R.id.live_play_timer_tv);
            // The timer reaching one second shows that playback has started.
            waitFor("the timer", () -> "00:00:01".equals(timer.getText().toString()));
            assertEquals("13800000001(1001)[1001]", text(play.get().getWindow().getDecorView(), R.id.live_play_id_tv));

            // Back asks first; closing sends LivePlayStop and records the watch.
            play.get().onBackPressed();
            click(dialog().findViewById(R.id.dialog_common_confirm_tv));
            assertTrue(play.get().isFinishing());
            // The lifecycle is driven to destroy before the test waits for the viewer to leave and
            // the watch record to appear.
            play.pause().stop().destroy();
            waitFor("LivePlayStop", () -> !mServers.viewers(admin.mUser.UserID).contains(me));
            waitFor("the record", () -> mServers.list("records").size() == 1);
            JsonObject record = mServers.list("records").get(0).getAsJsonObject();
            // A watch is recorded with type 20, owner 1001 and the watcher's phone as terminal;
            // the publishing test expects type 10 for its own live.
            assertEquals("20", record.get("type").getAsString());
            assertEquals("1001", record.get("ownerId").getAsString());
            assertEquals(USER_PHONE, record.get("terminalNo").getAsString());

            // Watching again until the publisher stops: the toast, the screen closes, the list reloads without it.
            click(row(channels, 0));
            play = waitForStarted(list, LivePlayActivity.class).setup();
            waitFor("LivePlayStart", () -> mServers.viewers(admin.mUser.UserID).contains(me));
            // This time the stop comes from the publisher, not from the app; the app must react
            // with the ended toast and close the play screen.
            assertTrue(admin.request("LivePublishStop", null).Result);
            waitForToast("王建国的直播已结束");
            assertTrue(play.get().isFinishing());
            // channels still belongs to the list screen, which reloads when the play screen closes
            // and must drop the ended live.
            waitFor("the list without it", () -> channels.getAdapter().getItemCount() == 0);
        }
    }

    @Test
    public void publishingBindsAChannelOthersSeeUntilStopped() throws Exception {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        int me = App.getUserModel().UserID;
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(home.findViewById(R.id.home_live_sdv));
        ActivityController<CameraLiveNewActivity> controller = started(home, CameraLiveNewActivity.class).setup();
        CameraLiveNewActivity live = controller.get();

        // 保存: the storage targets go with the start.
        click(live.findViewById(R.id.live_publish_save_button_tv));
        ViewGroup targets = dialog().findViewById(R.id.multi_dialog_items_ll);
        // Ticks the first storage target in the multi-choice dialog, then dismisses the dialog
        // directly; Config.saveToServer confirms the choice was kept.
        click(targets.getChildAt(0).findViewById(R.id.item_multi_dialog_cb));
        dialog().dismiss();
        assertTrue(Config.saveToServer());
        click(live.findViewById(R.id.live_publish_start_iv));
        waitForToast("请求直播成功");
        TextView channel = live.findViewById(R.id.live_publish_channel_tv);
        waitFor("the bound channel", () -> "视联网频道: 80001".equals(channel.getText().toString()));
        JsonObject published = mServers.list("lives").get(0).getAsJsonObject();
        // The ticked target reaches the server as RecordToHLW true, while RecordToSLW stays false.
        assertTrue(published.get("RecordToHLW").getAsBoolean());
        assertFalse(published.get("RecordToSLW").getAsBoolean());

        // The phone turns as asked, which starts the stream and its timer.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        // Robolectric does not rotate on its own: the qualifier change and configurationChange
        // deliver the landscape turn the screen asked for, and only then does the timer start.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        TextView timer = live.findViewById(R.id.live_publish_time_tv);
        waitFor("the timer", () -> "00:00:01".equals(timer.getText().toString()));

        try (Peer admin = new Peer(mServers, ADMIN_PHONE, ADMIN_PASSWORD)) {
            JsonArray lives = lives(admin);
            assertEquals(1, lives.size());
            // The server lists the app's live under the user's own id as channel number, the same
            // rule publish uses for the peer.
            assertEquals(String.valueOf(me), lives.get(0).getAsJsonObject().get("ChannelNumber").getAsString());

            live.onBackPressed();
            assertEquals("确认退出直播?", text(dialog().getWindow().getDecorView(), R.id.dialog_common_msg_tv));
            click(dialog().findViewById(R.id.dialog_common_confirm_tv));
            waitForToast("直播已结束");
            assertTrue(live.isFinishing());
            // The finishing screen is driven to destroy before the record is awaited, as in the
            // watching test.
            controller.pause().stop().destroy();
            waitFor("the record", () -> mServers.list("records").size() == 1);
            assertEquals("10", mServers.list("records").get(0).getAsJsonObject().get("type").getAsString());
            // After the stop the server lists no live at all.
            assertEquals(0, lives(admin).size());
        }
    }

    /** 录播 sends the picked file through MP4FileReader: a file with an audio track only, each sample at its own time from 0. */
    @Test
    public void recordedLiveReadsAFileWithOneTrack() throws Exception {
        // Three ADTS frames (AAC LC, 8 kHz, mono) of 4 bytes: 1024 samples, so 128 ms, each.
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) adts.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x6C, 0x40, 0x01, 0x7F, (byte) 0xFC, 1, 2, 3, (byte) i});
        File aac = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.aac");
        Files.write(aac.toPath(), adts.toByteArray());
        Movie movie = new Movie();
        // AACTrackImpl reads the ADTS file as one audio track, so the Movie built from it gives an
        // MP4 with that single track.
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(aac)));
        File mp4 = new File(aac.getParent(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }

        // Thread-safe lists are used because the reader calls back on its own thread while waitFor
        // polls from the test thread.
        List<MediaFrame> frames = new CopyOnWriteArrayList<>();
        List<Exception> errors = new CopyOnWriteArrayList<>();
        MP4FileReader reader = new MP4FileReader(mp4.getPath(), frames::add, errors::add);
        reader.start();
        // The wait also ends on the first error, so a failing read shows up in the errors
        // assertion instead of as a timeout.
        waitFor("the three samples", () -> frames.size() == 3 || !errors.isEmpty());
        // The reader is released before the assertions, so it stops whatever they find.
        reader.release();
        // Comparing the string form prints any caught exceptions in the failure message.
        assertEquals("[]", errors.toString());
        List<Long> times = new ArrayList<>();
        for (MediaFrame frame : frames) times.add(frame.timestamp);
        // Each frame holds 1024 samples at 8 kHz, which is 128 ms, so frame i is stamped i times
        // 128: 0, 128 and 256 ms.
        assertEquals(Arrays.asList(0L, 128L, 256L), times);
    }

    @Test
    public void theLiveScreenAsksForTheMicrophoneAndARefusedStopClosesItsLoadingDialog() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(home.findViewById(R.id.home_live_sdv));
        ActivityController<CameraLiveNewActivity> controller = started(home, CameraLiveNewActivity.class).setup();
        CameraLiveNewActivity live = controller.get();
        // With only the camera granted, setting up the screen must request a permission list that
        // includes RECORD_AUDIO.
        assertTrue(Arrays.asList(shadowOf(live).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(live.findViewById(R.id.live_publish_start_iv));
        waitForToast("请求直播成功");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The server has ended the channel on its side, so it refuses the stop.
        mServers.set("lives", "UserID", String.valueOf(App.getUserModel().UserID), "UserID", null);
        live.onBackPressed();
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        waitForToast("当前没有直播");
        // The loading dialog shown for the refused stop must be closed.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aFailedStartClosesTheLoadingDialog() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        CameraLiveActivity live = Robolectric.buildActivity(CameraLiveActivity.class,
                new Intent(home, CameraLiveActivity.class).putExtra(CameraLiveActivity.INTENT_LIVE_MODE, LiveMode.Camera)).setup().get();
        mServers.stop();
        // Waits until MediaCore reports the media server disconnected, so the start click takes
        // the offline path.
        waitFor("the media server gone", () -> !MediaCore.getmIsConnected());
        click(live.findViewById(R.id.live_publish_start_iv));
        // showedToast checks at once without waiting, so the refusal toast must appear right on
        // the click.
        assertTrue(ShadowToast.showedToast("流媒体服务器已断开"));
        assertFalse(dialog().isShowing());
    }
}
