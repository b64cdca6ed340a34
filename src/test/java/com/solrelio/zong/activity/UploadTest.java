/*
 * Covers the local-video upload screen over a stubbed media store. Tests add videos with
 * MediaStoreProvider and set the active network with network(). They open the screen through
 * uploadScreen(), which logs in as the regular user, grants storage access and waits for the
 * expected row count; row() then finds a row by its shown name. The tests cover which videos are
 * listed, uploading to the fake servers and the upload's place in 我的资源, cancelling, a server lost
 * mid-upload, and deleting. They also cover local playback with the mobile-data prompt and
 * pull-to-refresh, including denied storage access. Results are read from the server's "resources"
 * and by fetching the served file.
 */
package com.solrelio.zong.activity;

import static com.solrelio.zong.activity.ResourceTest.fetch;
import static com.solrelio.zong.activity.ResourceTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import stubs.MediaStoreProvider;

public class UploadTest extends AppTestBase {

    /**
     * Runs before every test, ahead of any addVideo call.
     */
    @Before
    public void mediaStore() {
        MediaStoreProvider.install();
    }

    /**
     * Makes the shadowed connectivity manager report a connected network of the given type; the
     * player test passes TYPE_MOBILE to get the data prompt.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Set by uploadScreen, so a test can return to the same home screen afterwards.
     */
    private HomeActivity mHome;

    /**
     * videos is the number of rows expected, not the number added: three files added may list only
     * two.
     */
    private UploadActivity uploadScreen(int videos) {
        HomeActivity home = mHome = home(USER_PHONE, USER_PASSWORD);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(home.findViewById(R.id.home_upload_sdv));
        UploadActivity upload = waitForNext(home, UploadActivity.class);
        waitFor("the videos", () -> rows(upload).getAdapter().getItemCount() == videos);
        return upload;
    }

    private static RecyclerView rows(UploadActivity upload) {
        return upload.findViewById(R.id.common_content_view);
    }

    private static View row(UploadActivity upload, String name) {
        RecyclerView rows = rows(upload);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Matches the full shown name, extension included.
            if (name.equals(text(row(rows, i), R.id.item_resource_num_tv))) return row(rows, i);
        }
        // fail() throws, so the null return is never reached.
        fail("no row " + name);
        return null;
    }

    /**
     * Returns null when no stored resource has that FileName; the cancel test relies on this.
     */
    private JsonObject resource(String fileName) {
        for (JsonElement e : mServers.list("resources")) {
            if (fileName.equals(e.getAsJsonObject().get("FileName").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void uploadsTheSelectedVideoIntoMyResources() throws Exception {
        // 25,000 bytes from a seeded Random(9), so the downloaded file can be compared byte for
        // byte.
        byte[] clip = new byte[25_000];
        new Random(9).nextBytes(clip);
        File file = MediaStoreProvider.addVideo("clip.mp4", clip, 5000);
        MediaStoreProvider.addVideo("old.3gp", new byte[100], 2000);
        // notes.avi is added but not listed, which is why uploadScreen expects 2.
        MediaStoreProvider.addVideo("notes.avi", new byte[100], 2000);
        network(ConnectivityManager.TYPE_WIFI);
        UploadActivity upload = uploadScreen(2);
        // The modification time is cut to whole seconds, to match a pattern that shows seconds
        // only; for example, 1234567 ms becomes 1234000 ms. The row and the server's CreateTime
        // must both show this time.
        String added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified() / 1000 * 1000));
        assertEquals(added, text(row(upload, "clip.mp4"), R.id.item_resource_time_tv));

        click(row(upload, "clip.mp4"));
        click(upload.findViewById(R.id.upload_do_tv));
        // The dialog is captured right after the tap, because it is dismissed once the upload
        // succeeds.
        Dialog progress = dialog();
        waitForToast("上传成功");
        // The last title and percentage remain on the dismissed dialog: file 1 of 1 at 100%.
        assertEquals("正在上传...(1/1)", text(progress.getWindow().getDecorView(), R.id.upload_dialog_title_tv));
        assertEquals("100%", text(progress.getWindow().getDecorView(), R.id.upload_dialog_progress_tv));
        assertFalse(progress.isShowing());

        // M put the chunks together into a resource of the user's and serves it back whole.
        JsonObject resource = resource("clip.mp4");
        // The resource belongs to the logged-in user, carries the file's time, and its FullName
        // path serves the original bytes.
        assertEquals(App.getUserModel().UserID, resource.get("UserID").getAsInt());
        assertEquals(added, resource.get("CreateTime").getAsString());
        assertArrayEquals(clip, fetch("http://" + mServers.host() + ":" + mServers.mPort() + resource.get("FullName").getAsString()));

        // The row counts as uploaded: it is under 已上传.
        RadioGroup tabs = upload.findViewById(R.id.upload_tab_rg);
        // The second radio child is the 已上传 tab, which lists only uploaded rows.
        click(tabs.getChildAt(1));
        waitFor("the uploaded tab", () -> rows(upload).getAdapter().getItemCount() == 1);
        assertEquals("clip.mp4", text(row(rows(upload), 0), R.id.item_resource_num_tv));

        // 我的资源 lists it.
        click(mHome.findViewById(R.id.home_cloud_sdv));
        LiveListActivity list = waitForNext(mHome, LiveListActivity.class);
        click(list.findViewById(R.id.live_list_mine_rb));
        RecyclerView mine = list.findViewById(R.id.live_mine_ptr).findViewById(R.id.common_content_view);
        // Two items are the one uploaded resource plus the footer row, as on the resource list.
        waitFor("my resources", () -> mine.getAdapter().getItemCount() == 2);
        // The title drops the extension and shows the 5000 ms duration as 00:00:05.
        assertEquals("clip(00:00:05)", text(row(mine, 0), R.id.item_resource_null_tv));
    }

    /** Uploads the only video on Wi-Fi and returns the progress dialog once the upload is under way. */
    private Dialog uploadUnderWay() {
        network(ConnectivityManager.TYPE_WIFI);
        UploadActivity upload = uploadScreen(1);
        click(row(rows(upload), 0));
        click(upload.findViewById(R.id.upload_do_tv));
        Dialog progress = dialog();
        // A title ending in "(1/1)" means the single file has started uploading.
        waitFor("the upload under way", () -> text(progress.getWindow().getDecorView(), R.id.upload_dialog_title_tv).endsWith("(1/1)"));
        return progress;
    }

    @Test
    public void cancellingAsksFirstAndStopsTheUpload() throws Exception {
        // 8 << 20 is 8 MiB, with a 600,000 ms duration, so the upload is still running when cancel
        // is tapped.
        MediaStoreProvider.addVideo("long.mp4", new byte[8 << 20], 600_000);
        Dialog progress = uploadUnderWay();

        // Cancel asks for confirmation first; confirming shows "上传已取消" and closes the progress
        // dialog.
        click(progress.findViewById(R.id.upload_dialog_cancel_tv));
        assertEquals("未完成的上传将被终止", text(dialog().getWindow().getDecorView(), R.id.dialog_common_msg_tv));
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        assertTrue(ShadowToast.showedToast("上传已取消"));
        assertFalse(progress.isShowing());
        // The "Stopped" toast arrives later, once the running upload has ended, and no resource
        // was stored.
        waitForToast("Stopped");
        assertEquals(null, resource("long.mp4"));
    }

    @Test
    public void aServerLostMidUploadFailsAndClosesTheFile() throws Exception {
        File file = MediaStoreProvider.addVideo("long.mp4", new byte[8 << 20], 600_000);
        Dialog progress = uploadUnderWay();

        // Stopping the fake servers mid-upload makes it fail, and the closed progress dialog marks
        // that failure.
        mServers.stop();
        waitFor("the failure", () -> !progress.isShowing());
        // No descriptor of this process is left on the file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("the file is left open", file.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void deleteRemovesTheSelectedVideoAndNothingSelectedIsRefused() throws Exception {
        MediaStoreProvider.addVideo("clip.mp4", new byte[100], 5000);
        File old = MediaStoreProvider.addVideo("old.3gp", new byte[100], 2000);
        UploadActivity upload = uploadScreen(2);
        // With no row selected, both upload and delete are refused with the same toast.
        click(upload.findViewById(R.id.upload_do_tv));
        assertEquals("未选择文件", toast());
        click(upload.findViewById(R.id.upload_delete_tv));
        assertEquals("未选择文件", toast());

        click(row(upload, "old.3gp"));
        click(upload.findViewById(R.id.upload_delete_tv));
        assertEquals("已删除", toast());
        waitFor("the row gone", () -> rows(upload).getAdapter().getItemCount() == 1);
        // Deleting removes the file on disk and its media-store entry, leaving one video;
        // try-with-resources closes the cursor.
        assertFalse(old.exists());
        try (Cursor videos = upload.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, videos.getCount());
        }
    }

    @Test
    public void playsALocalVideoWithPauseAndSeekAskingFirstOnMobileData() throws Exception {
        File clip = MediaStoreProvider.addVideo("clip.mp4", new byte[100], 5000);
        network(ConnectivityManager.TYPE_MOBILE);
        UploadActivity upload = uploadScreen(1);
        // Only the thumbnail opens the player; started() builds the activity from the intent the
        // screen started.
        click(row(rows(upload), 0).findViewById(R.id.item_resource_sdv));
        PlayVideoActivity play = started(upload, PlayVideoActivity.class).setup().get();
        View screen = play.getWindow().getDecorView();
        VideoView view = play.findViewById(R.id.play_video_view);
        ShadowVideoView video = shadowOf(view);
        // The player is given the local file's absolute path.
        assertEquals(clip.getAbsolutePath(), video.getVideoURIString());
        assertEquals("clip.mp4", text(screen, R.id.play_video_name_tv));

        // On mobile data it asks first.
        assertEquals("将消耗移动网络数据, 是否继续?", text(dialog().getWindow().getDecorView(), R.id.dialog_common_msg_tv));
        assertFalse(view.isPlaying());
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        assertTrue(view.isPlaying());

        // The player has opened the 5 s file; the time shows each second.
        video.setDuration(5000);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, play.findViewById(R.id.play_video_pb).getVisibility());
        // One simulated second lets the per-second time update run, which fills in both labels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:05", text(screen, R.id.play_video_total_tv));
        assertEquals("00:00:00", text(screen, R.id.play_video_current_tv));

        // Pausing stops playback, switches the label to 播放 and shows the large play icon.
        click(play.findViewById(R.id.play_video_play_tv));
        assertFalse(view.isPlaying());
        assertEquals("播放", text(screen, R.id.play_video_play_tv));
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_video_play_iv).getVisibility());

        // A touch at 70% of the bar seeks there.
        SeekBar bar = play.findViewById(R.id.play_video_seek_bar);
        // x sits at 70% of the track between the paddings; for example, a width of 100 with
        // padding 10 on each side gives 10 + 80 × 0.7 = 66.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.7f;
        // A down and an up at the same point, 50 ms apart, make one tap on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 70% of 5 s is 3.5 s, which the label shows as 00:00:03, so the fraction of a second is
        // dropped.
        assertEquals("00:00:03", text(screen, R.id.play_video_current_tv));

        // The large play icon resumes playback and switches the label back to 暂停.
        click(play.findViewById(R.id.play_video_play_iv));
        assertTrue(view.isPlaying());
        assertEquals("暂停", text(screen, R.id.play_video_play_tv));
    }

    @Test
    public void pullToRefreshKeepsTheRowsUntilTheReplyAndEndsWithoutStorageAccess() throws Exception {
        MediaStoreProvider.addVideo("clip.mp4", new byte[100], 5000);
        UploadActivity upload = uploadScreen(1);
        View clip = row(rows(upload), 0);
        PtrFrameLayout ptr = upload.findViewById(R.id.upload_ptr);
        // A row tapped while the reload runs must still be the listed row after the refresh ends.
        pullToRefresh(ptr);
        clip.performClick(); // a tap while the reload runs
        waitForRefreshEnd(ptr);
        assertEquals("clip.mp4", text(row(rows(upload), 0), R.id.item_resource_num_tv));

        // Storage access is denied, and the denial result is delivered by hand, because
        // Robolectric shows no permission prompt.
        shadowOf(upload.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        pullToRefresh(ptr);
        upload.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("储存权限被拒绝", toast());
        // One simulated second later, the refresh has ended, even though nothing was read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ptr.isRefreshing());
    }
}
