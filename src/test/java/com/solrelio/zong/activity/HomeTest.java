package com.solrelio.zong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.net.ApkDownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class HomeTest extends AppTestBase {

    @Test
    public void bannersTurnEveryThreeSecondsAndOpenTheirDetail() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        ViewPager pager = home.findViewById(R.id.home_view_pager);
        LinearLayout dots = home.findViewById(R.id.home_dots_ll);
        waitFor("banners", () -> dots.getChildCount() == 2);
        assertEquals(200, pager.getCurrentItem());

        // The page shown is banner 1 of 2; a tap opens its detail from P.
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i);
        }
        click(shown);
        BannerDetailActivity detail = next(home, BannerDetailActivity.class);
        TextView title = detail.findViewById(R.id.banner_title_tv);
        waitFor("banner detail", () -> "应急演练通知".equals(title.getText().toString()));
        assertEquals("2024-03-05 10:00:00", ((TextView) detail.findViewById(R.id.banner_time_tv)).getText().toString());
        assertEquals("<p>3月8日上午9时在市应急指挥中心开展综合应急演练，请各单位按时参加。</p>",
                shadowOf((WebView) detail.findViewById(R.id.banner_web_view)).getLastLoadData().data);

        // Three seconds on, the pager has turned to banner 2 and lit its dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(201, pager.getCurrentItem());
        assertEquals(R.drawable.ico_banner_circle1, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    /** Starts the home screen again, its requests run at once, and returns the update dialog it shows, if any. */
    private static Dialog startHomeAgain() {
        Dialog before = dialog();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        return dialog() == before ? null : dialog();
    }

    @Test
    public void newVersionIsDownloadedFromPThenInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home(ADMIN_PHONE, ADMIN_PASSWORD);
        assertEquals(null, startHomeAgain());

        byte[] apk = "PK\u0003\u0004 release 3.4.4".getBytes(StandardCharsets.ISO_8859_1);
        mServers.release("3.4.4", apk);
        Dialog offer = startHomeAgain();
        assertEquals("发现新版本: 3.4.4", ((TextView) offer.findViewById(R.id.dialog_common_title_tv)).getText().toString());
        TextView download = offer.findViewById(R.id.dialog_common_confirm_tv);
        assertEquals("下载", download.getText().toString());
        click(download);
        String[] path = new String[1];
        waitFor("download", () -> {
            ApkDownloadManager.checkDownloadState("3.4.4", (state, apkPath) -> path[0] = apkPath);
            return path[0] != null;
        });

        Dialog install = startHomeAgain();
        assertEquals("新版本已下载: 3.4.4", ((TextView) install.findViewById(R.id.dialog_common_title_tv)).getText().toString());
        click(install.findViewById(R.id.dialog_common_confirm_tv));
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void bigDataOpensThePageNamedByP() {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_data_sdv));
        DataWebActivity2 data = waitForNext(home, DataWebActivity2.class);
        String url = shadowOf((WebView) data.findViewById(R.id.data_web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + mServers.host() + ":" + mServers.pPort() + "/"));
        assertTrue(new String(fetch(url), StandardCharsets.UTF_8).contains("<title>应急大数据</title>"));
    }

    @Test
    public void bigDataRefusedWithoutPermission() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        click(home.findViewById(R.id.home_data_sdv));
        waitForToast("您没有查看大数据的权限");
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains(DataWebActivity2.class.getName()));
        }
    }
}
