/*
 * Changes the password from the composite screen and checks both outcomes. On success, only the
 * new password logs in afterwards; on refusal, the screen stays open. open walks home, then
 * composite, then the password screen. submit fills the old, new and confirm fields and taps the
 * title button to send.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;

import org.junit.Test;

public class PasswordTest extends AppTestBase {

    private SetPasswordActivity open(HomeActivity home) {
        click(home.findViewById(R.id.home_composite_tv));
        CompositeActivity composite = next(home, CompositeActivity.class);
        click(composite.findViewById(R.id.composite_password_ll));
        return next(composite, SetPasswordActivity.class);
    }

    private static void submit(SetPasswordActivity screen, String old, String newX, String confirm) {
        type(screen.findViewById(R.id.set_password_old_tv), old);
        type(screen.findViewById(R.id.set_password_new_tv), newX);
        type(screen.findViewById(R.id.set_password_confirm_tv), confirm);
        click(screen.findViewById(R.id.common_title_button_tv));
    }

    @Test
    public void newPasswordLogsIn() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        SetPasswordActivity screen = open(home);
        submit(screen, USER_PASSWORD, "abc123", "abc123");
        // Success finishes the screen before the toast is read.
        waitFor("password changed", screen::isFinishing);
        assertEquals("修改密码成功", toast());
        SettingTest.networkChangeLogsInAgain();

        // The home screen's permission requests are still listed as started activities.
        while (shadowOf(home).getNextStartedActivity() != null) ;
        LoginActivity2 login = loginScreen();
        enter(login, USER_PHONE, USER_PASSWORD);
        // The old password is refused once the change is saved on the server.
        waitForToast("密码错误");
        enter(login, USER_PHONE, "abc123");
        waitForNext(login, HomeActivity.class);
    }

    @Test
    public void badPasswordsAreRefused() {
        SetPasswordActivity screen = open(home(USER_PHONE, USER_PASSWORD));
        // Refusals come in order: length (five characters is too short), then mismatch, then new
        // equal to old. Each toast is read right after the tap with no wait.
        submit(screen, USER_PASSWORD, "abc12", "abc12");
        assertEquals("密码必须是6至20位字母或数字", toast());
        submit(screen, USER_PASSWORD, "abc123", "abc124");
        assertEquals("新密码两次输入不一致", toast());
        submit(screen, USER_PASSWORD, USER_PASSWORD, USER_PASSWORD);
        assertEquals("您输入的新旧密码相同", toast());
        assertFalse(screen.isFinishing());
        // After all three refusals the form is still shown for another try.
        assertTrue(screen.findViewById(R.id.set_password_old_tv).isShown());
    }
}
