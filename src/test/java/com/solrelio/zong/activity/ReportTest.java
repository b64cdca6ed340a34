/*
 * Drives the location-report settings end to end under Robolectric, with an administrator logged
 * in. GPS fixes are fed through the shadowed LocationManager, and the main looper is advanced so
 * that timed reports fire. The fake servers' "gpsReports" list is then checked: each fix must
 * arrive once, even after the settings are saved a second time. The floating alarm window is
 * tapped, and one alarm is expected. Finally both boxes are turned off; the window must be gone
 * and no report may arrive for thirty simulated seconds.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

public class ReportTest extends AppTestBase {

    /**
     * Each call taps the settings row again and returns a fresh SettingReportActivity, so
     * reopening reads back only what was saved.
     */
    private static SettingReportActivity open(SettingActivity setting) {
        click(setting.findViewById(R.id.setting_upload_data_siv));
        return next(setting, SettingReportActivity.class);
    }

    /**
     * The GPS provider is enabled before the fix is simulated; the fix is stamped with the current
     * wall-clock time. Longitude comes first, in the same order that reported(lon, lat) uses.
     */
    private static void fix(double longitude, double latitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** The alarm button's float window, or null when it is not shown. */
    private static View alarmButton() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Scans every view the shadowed window manager holds. The float window is recognised by
        // containing the alarm icon, and the icon itself is returned so that a click lands on it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view.findViewById(R.id.window_alarm_iv) != null) return view.findViewById(R.id.window_alarm_iv);
        }
        return null;
    }

    /**
     * Only the newest report is checked, and lon and lat are compared as strings, so "118.8" must
     * match the stored text exactly. Returns false while nothing has been reported yet.
     */
    private boolean reported(String lon, String lat) {
        JsonArray reports = mServers.list("gpsReports");
        if (reports.size() == 0) return false;
        JsonObject last = reports.get(reports.size() - 1).getAsJsonObject();
        return lon.equals(last.get("lon").getAsString()) && lat.equals(last.get("lat").getAsString());
    }

    @Test
    public void fixesAndAlarmsReachTheServerWhileOn() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_setting_iv));
        SettingActivity setting = next(home, SettingActivity.class);
        // The fix is injected before the report screen opens, so a location is already known when
        // reporting starts.
        fix(118.7969, 32.0603);

        SettingReportActivity report = open(setting);
        // An empty frequency is refused with a toast before anything is saved.
        type(report.findViewById(R.id.setting_data_freq_et), "");
        click(report.findViewById(R.id.setting_data_submit_tv));
        assertEquals("请输入上报频率", toast());
        ((CheckBox) report.findViewById(R.id.setting_data_float_cb)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.setting_data_auto_cb)).setChecked(true);
        type(report.findViewById(R.id.setting_data_freq_et), "10");
        click(report.findViewById(R.id.setting_data_submit_tv));
        assertEquals("已保存", toast());
        waitFor("first fix", () -> reported("118.7969", "32.0603"));
        click(open(setting).findViewById(R.id.setting_data_submit_tv)); // saved once more: the listener is registered again
        fix(118.8, 32.1);
        // Ten simulated seconds equal the saved frequency of 10, which lets the next timed report
        // for the new fix fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("next fix", () -> reported("118.8", "32.1"));
        Thread.sleep(300); // a second report of the same fix would follow at once
        // Counts every stored report carrying the second fix's longitude; a listener registered
        // twice would raise this count to 2.
        int sent = 0;
        for (JsonElement e : mServers.list("gpsReports")) if ("118.8".equals(e.getAsJsonObject().get("lon").getAsString())) sent++;
        assertEquals("each fix reaches M once", 1, sent);

        click(alarmButton());
        waitFor("alarm", () -> mServers.list("alarms").size() == 1);
        assertEquals("一键报警", mServers.list("alarms").get(0).getAsJsonObject().get("eventType").getAsString());

        // A new screen instance shows "10" and the auto box checked, which proves both values were
        // persisted.
        report = open(setting);
        assertEquals("10", ((TextView) report.findViewById(R.id.setting_data_freq_et)).getText().toString());
        assertTrue(((CheckBox) report.findViewById(R.id.setting_data_auto_cb)).isChecked());
        ((CheckBox) report.findViewById(R.id.setting_data_float_cb)).setChecked(false);
        ((CheckBox) report.findViewById(R.id.setting_data_auto_cb)).setChecked(false);
        click(report.findViewById(R.id.setting_data_submit_tv));
        // With the float box off, the window is removed, so alarmButton() finds nothing.
        assertNull(alarmButton());
        // The count is taken before 30 simulated seconds, three of the old 10-second periods, and
        // must not grow.
        int count = mServers.list("gpsReports").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(count, mServers.list("gpsReports").size());
    }
}
