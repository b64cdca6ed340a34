/*
 * Exercises the settings sub-screens reached from an admin's home: storage targets, video quality,
 * screen lock, personal info, password change, and about and exit. Every test starts from the
 * SettingActivity opened in openSettings, and open() launches a sub-screen by tapping its row.
 * Results are checked by reopening a screen, by reading Config, or by inspecting what the fake
 * servers stored under "accounts" and "lives". Small helpers read text and checked state, type
 * into SettingUserItemView rows, and press digits on the lock screen's dial pad.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.db.callrecord.CallRecordDbUtil;
import com.solrelio.zong.db.contact.ContactDbUtil;
import com.solrelio.zong.db.upload.UploadDbUtil;
import com.solrelio.zong.global.Config;
import com.solrelio.zong.model.soap.CallRecordBean;
import com.solrelio.zong.model.soap.GroupBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestBase {

    /**
     * Both fields are set before each test; the home screen is kept so later steps, such as the
     * live publish and exit, can act on it.
     */
    private HomeActivity mHome;
    private SettingActivity mSetting;

    @Before
    public void openSettings() {
        mHome = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(mHome.findViewById(R.id.home_setting_iv));
        mSetting = next(mHome, SettingActivity.class);
    }

    /**
     * Taps a row on the stored settings screen and returns the activity it started, typed as the
     * caller expects.
     */
    private <T extends Activity> T open(int row, Class<T> type) {
        click(mSetting.findViewById(row));
        return next(mSetting, type);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A separate overload for dialogs, because Dialog is not an Activity.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /** Types into the edit box of a SettingUserItemView row. */
    private static void typeRow(Activity screen, int row, String text) {
        type(screen.findViewById(row).findViewById(R.id.item_setting_user_edit), text);
    }

    /**
     * The tests treat the first stored account as the one their changes reach.
     */
    private JsonObject account() {
        return mServers.list("accounts").get(0).getAsJsonObject();
    }

    /**
     * Index i holds the id of digit key i, so press() maps a character straight to its key.
     */
    private static final int[] KEYS = {R.id.dial_pad_key_0_tv, R.id.dial_pad_key_1_tv, R.id.dial_pad_key_2_tv,
            R.id.dial_pad_key_3_tv, R.id.dial_pad_key_4_tv, R.id.dial_pad_key_5_tv, R.id.dial_pad_key_6_tv,
            R.id.dial_pad_key_7_tv, R.id.dial_pad_key_8_tv, R.id.dial_pad_key_9_tv};

    private static void press(Activity lock, String digits) {
        // c - '0' turns '7' into 7. A character other than a digit would index outside KEYS and
        // throw.
        for (char c : digits.toCharArray()) click(lock.findViewById(KEYS[c - '0']));
    }

    @Test
    public void storageTargetsAreKeptAndSentWithTheNextLivePublish() {
        // Both boxes are checked, the screen is finished and reopened, and the boxes must still be
        // checked and reported by Config.
        SettingSaveActivity save = open(R.id.setting_save_siv, SettingSaveActivity.class);
        click(save.findViewById(R.id.setting_save_1_cb));
        click(save.findViewById(R.id.setting_save_2_cb));
        save.finish();
        save = open(R.id.setting_save_siv, SettingSaveActivity.class);
        assertTrue(checked(save, R.id.setting_save_1_cb));
        assertTrue(checked(save, R.id.setting_save_2_cb));
        assertTrue(Config.saveToSLW() && Config.saveToServer());

        // The next live publish from home sends them: 视联网 kept, 服务器 turned off again.
        click(save.findViewById(R.id.setting_save_2_cb));
        // Camera and audio permissions are granted on the shadow application before the live
        // screen opens.
        shadowOf(mHome.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(mHome.findViewById(R.id.home_live_sdv));
        CameraLiveNewActivity live = next(mHome, CameraLiveNewActivity.class);
        click(live.findViewById(R.id.live_publish_start_iv));
        waitForToast("请求直播成功");
        // The first "lives" entry carries RecordToHLW false and RecordToSLW true, matching the
        // boxes' final state.
        JsonObject published = mServers.list("lives").get(0).getAsJsonObject();
        assertFalse(published.get("RecordToHLW").getAsBoolean());
        assertTrue(published.get("RecordToSLW").getAsBoolean());
    }

    @Test
    public void videoQualityIsKeptAndReset() {
        SettingVideoActivity video = open(R.id.setting_video_siv, SettingVideoActivity.class);
        // rb_11 is the checked default before anything changes.
        assertTrue(checked(video, R.id.video_setting_rb_11));
        click(video.findViewById(R.id.video_setting_rb_22));
        ((SeekBar) video.findViewById(R.id.video_setting_bitrate_bar)).setProgress(4);
        ((SeekBar) video.findViewById(R.id.video_setting_fps_bar)).setProgress(6);
        assertFalse(checked(video, R.id.video_setting_rb_11));
        video.finish();

        // After reopening, bitrate progress 4 reads 500Kbps and frame-rate progress 6 reads 15FPS,
        // so both were persisted.
        video = open(R.id.setting_video_siv, SettingVideoActivity.class);
        assertTrue(checked(video, R.id.video_setting_rb_22));
        assertEquals("500Kbps", text(video, R.id.video_setting_bitrate_tv));
        assertEquals("15FPS", text(video, R.id.video_setting_fps_tv));
        // Reset restores rb_11, 150Kbps and 10FPS at once.
        click(video.findViewById(R.id.video_setting_reset_tv));
        assertTrue(checked(video, R.id.video_setting_rb_11));
        assertFalse(checked(video, R.id.video_setting_rb_22));
        assertEquals("150Kbps", text(video, R.id.video_setting_bitrate_tv));
        assertEquals("10FPS", text(video, R.id.video_setting_fps_tv));
    }

    @Test
    public void screenLockAsksForItsCodeAfterScreenOff() {
        SettingLockActivity lock = open(R.id.setting_lock_siv, SettingLockActivity.class);
        // The first four digits set the code and the next four must repeat it; 1235 against 1234
        // gives the mismatch dialog.
        press(lock, "1234");
        assertEquals("请再次输入密码", toast());
        press(lock, "1235");
        assertEquals("两次密码输入不一致，请重新输入", text(dialog(), R.id.dialog_common_msg_tv));
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        // Eight digits in one go: four set the code and four confirm it, which closes the screen.
        press(lock, "12341234");
        assertEquals("设置锁屏密码成功", toast());
        assertTrue(lock.isFinishing());

        // After the screen-off broadcast, the main looper is idled so the receiver runs and starts
        // the unlock screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        SettingLockActivity unlock = next(mSetting, SettingLockActivity.class);
        assertEquals("解锁", text(unlock, R.id.setting_lock_title_tv));
        // A wrong code offers logout or retry; retry keeps the unlock screen open for the right
        // code.
        press(unlock, "0000");
        assertEquals("退出登录", text(dialog(), R.id.dialog_common_confirm_tv));
        assertEquals("重试", text(dialog(), R.id.dialog_common_cancel_tv));
        click(dialog().findViewById(R.id.dialog_common_cancel_tv));
        press(unlock, "1234");
        assertTrue(unlock.isFinishing());

        // Once a code is set, the same row opens the screen in cancel mode, and the correct code
        // clears it, so Config.getScreenLock() is null.
        SettingLockActivity cancel = open(R.id.setting_lock_siv, SettingLockActivity.class);
        assertEquals("取消锁屏", text(cancel, R.id.setting_lock_title_tv));
        press(cancel, "1234");
        assertEquals("锁屏密码已取消", text(dialog(), R.id.dialog_common_msg_tv));
        assertNull(Config.getScreenLock());
    }

    @Test
    public void personalInfoIsSentAndKept() {
        SettingUserActivity user = open(R.id.setting_user_siv, SettingUserActivity.class);
        TextView email = user.findViewById(R.id.setting_user_email_suiv).findViewById(R.id.item_setting_user_edit);
        // The email row must request email-address input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
        typeRow(user, R.id.setting_user_name_suiv, "王建华");
        typeRow(user, R.id.setting_user_id_number_suiv, "320102198001010011");
        typeRow(user, R.id.setting_user_email_suiv, "wang@");
        typeRow(user, R.id.setting_user_phone_suiv, "13800000001");
        // The bad email is reported first, even though the phone is valid; the short phone is
        // reported only after the email is fixed.
        click(user.findViewById(R.id.setting_user_submit_tv));
        assertEquals("邮箱格式不正确", toast());
        typeRow(user, R.id.setting_user_email_suiv, "wang@example.com");
        typeRow(user, R.id.setting_user_phone_suiv, "1380000");
        click(user.findViewById(R.id.setting_user_submit_tv));
        assertEquals("手机号码格式不正确", toast());
        typeRow(user, R.id.setting_user_phone_suiv, "13900000009");
        click(user.findViewById(R.id.setting_user_submit_tv));
        // A successful update closes the screen, and the server account holds the new name and
        // email.
        waitForToast("用户信息已更新");
        assertTrue(user.isFinishing());
        assertEquals("王建华", account().get("Name").getAsString());
        assertEquals("wang@example.com", account().get("EMail").getAsString());

        user = open(R.id.setting_user_siv, SettingUserActivity.class);
        // The phone number is shown again on reopening, so it was kept.
        assertEquals("13900000009", ((TextView) user.findViewById(R.id.setting_user_phone_suiv).findViewById(R.id.item_setting_user_edit)).getText().toString());
    }

    @Test
    public void passwordChangeReachesPAndTheNextLogins() {
        SettingPasswordActivity password = open(R.id.setting_password_siv, SettingPasswordActivity.class);
        typeRow(password, R.id.setting_password_origin_suiv, ADMIN_PASSWORD);
        typeRow(password, R.id.setting_password_new_suiv, "abc123");
        typeRow(password, R.id.setting_password_confirm_suiv, "abc124");
        // A confirmation that differs from the new password is refused with a toast.
        click(password.findViewById(R.id.setting_password_submit_tv));
        assertEquals("两次密码输入不一致", toast());
        typeRow(password, R.id.setting_password_confirm_suiv, "abc123");
        click(password.findViewById(R.id.setting_password_submit_tv));
        waitFor("password changed", password::isFinishing);
        assertEquals("修改密码成功", toast());
        // The server account now stores the new password.
        assertEquals("abc123", account().get("Password").getAsString());

        // After the password change, the re-login from a network change succeeds; the old password
        // then fails at the login screen and the new one logs in.
        networkChangeLogsInAgain();
        LoginActivity2 login = loginScreen();
        enter(login, ADMIN_PHONE, ADMIN_PASSWORD);
        waitForToast("密码错误");
        home(ADMIN_PHONE, "abc123");
    }

    /** A network change (the first broadcast after registering is skipped) logs in to M again with the kept password. */
    static void networkChangeLogsInAgain() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // ShadowToast.showedToast looks at every toast shown so far, so the wait passes even if
        // other toasts follow.
        waitFor("re-login", () -> ShadowToast.showedToast("重新登录成功"));
    }

    @Test
    public void aboutAndExit() {
        open(R.id.setting_about_siv, SettingAboutActivity.class);
        // One row is seeded into each local table, so the exit can be shown to empty them.
        CallRecordDbUtil.insert(new CallRecordBean("13800000002", "李晓梅", 1002, 1, System.currentTimeMillis()));
        ContactDbUtil.insert(new GroupBean(1002, 1, "李晓梅"));
        UploadDbUtil.insert("video.mp4", 1024);

        click(mSetting.findViewById(R.id.setting_exit_siv));
        assertEquals("退出?", text(dialog(), R.id.dialog_common_title_tv));
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        next(mSetting, LoginActivity2.class);
        // Exit leads to the login screen, finishes both settings and home, and empties all three
        // tables, so their sum is 0.
        assertTrue(mSetting.isFinishing() && mHome.isFinishing());
        assertEquals(0, CallRecordDbUtil.queryAll().size() + ContactDbUtil.queryAll().size() + UploadDbUtil.queryAll().size());
    }
}
