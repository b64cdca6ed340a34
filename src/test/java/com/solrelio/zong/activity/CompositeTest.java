/*
 * Tests the admin's composite screen: its header and entries, changing the avatar through a
 * gallery pick, the admin's own profile, and another user's profile reached from the review list.
 * A second test opens profiles for ids that match no user. The nested content provider stands in
 * for the media store, so the path the app reads for a picked image is whatever the test puts in
 * its static field. Because that field outlives a single test, it is set before every pick.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.util.IntentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CompositeTest extends AppTestBase {

    /** The media store as the gallery's result names it: one picked image and its file path, or none. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Shared between the test and the provider instance: null yields an empty cursor, and any
         * other value yields one row holding this path.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has the single DATA column, whatever the Uri, projection,
            // selection or order, so a single picked Uri serves both attempts below.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (sPath != null) cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAdminChangesTheAvatarAndShowsProfiles() throws Exception {
        // Granted on the application shadow before any screen opens, so the avatar flow below runs
        // with the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_composite_tv));
        CompositeActivity composite = next(home, CompositeActivity.class);
        assertEquals("王建国", text(composite, R.id.composite_name_tv));
        assertTrue(composite.findViewById(R.id.composite_role_tv).isShown());
        assertEquals("版本号：3.4.3", text(composite, R.id.composite_version_tv));
        assertTrue(composite.findViewById(R.id.composite_user_check_ll).isShown());
        assertTrue(composite.findViewById(R.id.composite_tangip_access_ll).isShown());

        // Change avatar: the gallery picks an image and answers with its media-store Uri. An image the
        // store no longer lists uploads nothing.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Starts with no path, so the first pick resolves to an empty cursor.
        MediaProvider.sPath = null;
        click(composite.findViewById(R.id.composite_avatar_sdv));
        ShadowActivity.IntentForResult pick = shadowOf(composite).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // An arbitrary row id under the external images Uri; only the provider's path decides the
        // outcome, not this id.
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        shadowOf(composite).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // An image the store does not list must produce no upload request at all.
        assertTrue(mServers.requests("appuser/updateUserImage.json").isEmpty());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Writes a real 64×64 PNG into the cache directory so that the provider's path points at a
        // decodable file.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", image);
        MediaProvider.sPath = image.getPath();
        click(composite.findViewById(R.id.composite_avatar_sdv));
        shadowOf(composite).receiveResult(shadowOf(composite).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        waitForToast("修改头像成功");
        String avatar = App.getUserBean().avatarUrl;
        // The URL itself is the failure message; it must point at the fake server's host and port
        // under the avatar files path.
        assertTrue(avatar, avatar.startsWith("http://" + mServers.host() + ":" + mServers.pPort() + "/files/avatar/"));
        // Downloading the new avatar must return a non-empty body, so the upload really stored a
        // file.
        assertTrue(fetch(avatar).length > 0);

        // Own profile, then another user's through an avatar tap in 人员审核's list, from P.
        click(composite.findViewById(R.id.composite_info_ll));
        ProfileActivity own = next(composite, ProfileActivity.class);
        waitFor("own profile", () -> ADMIN_PHONE.equals(text(own, R.id.profile_phone_tv)));
        assertEquals("个人信息", text(own, R.id.common_title_text_tv));
        assertEquals("市应急指挥中心", text(own, R.id.profile_organization_tv));
        // The company row is hidden on the admin's own profile.
        assertEquals(View.GONE, own.findViewById(R.id.profile_company_ll).getVisibility());
        click(composite.findViewById(R.id.composite_user_check_ll));
        CheckUserActivity check = next(composite, CheckUserActivity.class);
        // Tapping a row's avatar, not the row itself, is what opens that user's profile.
        click(row(check.findViewById(R.id.check_user_recycler), "李晓梅").findViewById(R.id.item_monitor_user_avatar_sdv));
        ProfileActivity other = next(check, ProfileActivity.class);
        waitFor("other profile", () -> USER_PHONE.equals(text(other, R.id.profile_phone_tv)));
        // The title tells the two profile modes apart: the own-profile title above, a different
        // one for another user.
        assertEquals("用户信息", text(other, R.id.common_title_text_tv));
        assertEquals("值班员", text(other, R.id.profile_position_tv));
        assertEquals("王建国", text(other, R.id.profile_admin_name_tv));
        assertEquals("江苏省", text(other, R.id.profile_province_tv));
    }

    @Test
    public void unknownUserIsRefused() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        // Id 99 matches no user and produces a toast.
        IntentUtil.toProfileActivity(home, 99);
        next(home, ProfileActivity.class);
        waitForToast("用户不存在");
        // Id 0 takes another route: a dialog appears, and its confirm button finishes the profile
        // screen.
        IntentUtil.toProfileActivity(home, 0);
        ProfileActivity none = next(home, ProfileActivity.class);
        assertEquals("用户不存在", ((TextView) dialog().findViewById(R.id.dialog_common_msg_tv)).getText().toString());
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        assertTrue(none.isFinishing());
    }
}
