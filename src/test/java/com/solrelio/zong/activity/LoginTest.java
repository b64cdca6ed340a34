/*
 * Checks login on the login screen: a full run through every server to the home screen, a password
 * the server rejects, and input the app refuses before sending anything. The phone and password
 * checks, and the p-IP checks in the settings dialog, are each shown by their toast. home,
 * loginScreen, enter and toast come from AppTestBase.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.net.NetworkConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void logsInThroughEveryServerAndOpensHome() {
        // No stream server saved yet: the user picks the first, and the chain runs on to home.
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        assertTrue(ShadowToast.showedToast("登录成功"));
        // The M port the app saved must be the port the test servers actually run on.
        assertEquals(mServers.mPort(), NetworkConfig.getMPort());
        // The login chain must also reach the media server, where the user is now online.
        assertTrue(mServers.online(App.getUserModel().UserID));
        assertTrue(home.findViewById(R.id.home_monitor_sdv).isShown());
    }

    @Test
    public void wrongPasswordEndsInTheServersMessage() {
        LoginActivity2 login = loginScreen();
        enter(login, ADMIN_PHONE, "000000");
        waitForToast("密码错误");
        // A rejected password must start no screen from the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        LoginActivity2 login = loginScreen();
        enter(login, "", "");
        // The fields are checked in order: empty phone, malformed phone, then empty password. Each
        // case gets its own toast, and toast returns the latest one.
        assertEquals("请输入手机号", toast());
        enter(login, "1380000", ADMIN_PASSWORD);
        assertEquals("不合法的手机号码", toast());
        enter(login, ADMIN_PHONE, "");
        assertEquals("请输入密码", toast());

        click(login.findViewById(R.id.login2_setting_tv));
        Dialog setting = dialog();
        type(setting.findViewById(R.id.dialog_setting2_pip_et), "");
        click(setting.findViewById(R.id.dialog_setting2_confirm_tv));
        assertEquals("请输入p-IP地址", toast());
        type(setting.findViewById(R.id.dialog_setting2_pip_et), "127.0.0.1");
        click(setting.findViewById(R.id.dialog_setting2_confirm_tv));
        assertEquals("不合法的p-IP地址", toast());
        ((EditText) setting.findViewById(R.id.dialog_setting2_pip_et)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The editor action on the field must leave the settings dialog open.
        assertTrue(setting.isShowing());
    }
}
