/*
 * Starts the app the way a launcher would. It resolves the package's launch intent, builds that
 * activity with Robolectric, and checks that it is a SplashActivity under App. The main looper is
 * then advanced to show that the login screen follows only after about two seconds, with its
 * account and password fields visible and hinted.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsSplashThenLoginAfterTwoSeconds() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent rather than being named directly, so the
        // manifest's launcher entry is what gets tested.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        assertTrue(splash instanceof SplashActivity);

        // Nothing is started at 1900 ms, and the splash is finishing by 2100 ms, so the delay lies
        // between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());

        LoginActivity2 login = next(splash, LoginActivity2.class);
        EditText account = login.findViewById(R.id.login2_account_et);
        EditText password = login.findViewById(R.id.login2_password_et);
        assertTrue(account.isShown() && password.isShown());
        // Both fields must carry their hints.
        assertEquals("请输入手机号", account.getHint().toString());
        assertEquals("请输入密码", password.getHint().toString());
    }
}
