/*
 * Robolectric tests of the one-tap alarm screen against the stub servers, with Peer clients
 * keeping other users online so that they are listed. One test picks a user and an event, reports
 * the alarm and the position, cancels, and checks the record written on leaving. The other checks
 * that a tick survives the list's view recycling. The server-side checks read the JSON lists the
 * stubs stored.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.Peer;
import com.solrelio.zong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** 一键报警 from home: the online users, the event, the report, its cancel and the position. */
public class AlarmTest extends AppTestBase {

    @Test
    public void reportsCancelsAndRecordsAnAlarm() throws Exception {
        // The other user logs in before the admin opens the screen, so that it is in the online
        // list the screen loads.
        Peer other = new Peer(mServers, USER_PHONE, USER_PASSWORD);
        // Grants the location permission and seeds a last known GPS fix; its longitude and
        // latitude come back below as the alarm's lon and lat strings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(118.7969);
        here.setLatitude(32.0603);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_alarm_sdv));
        ActivityController<AlarmActivity> screen = waitForStarted(home, AlarmActivity.class).setup();
        AlarmActivity alarm = screen.get();
        waitForShown(alarm, "1002[8102]"); // UserID[BindDeviceNumber], the number it logged in with
        View row = waitForShown(alarm, "李晓梅(13800000002)");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        click(row.findViewById(R.id.item_alarm_check));
        // The third radio button must yield the eventType asserted below.
        click(alarm.findViewById(R.id.alarm_radio_3));
        click(alarm.findViewById(R.id.alarm_button_iv));
        waitForToast("报警成功");
        // The first alarm the stub stored; defUsers must hold only the ticked user's ID.
        JsonObject sent = mServers.list("alarms").get(0).getAsJsonObject();
        assertEquals("交通事故", sent.get("eventType").getAsString());
        assertEquals("1002", sent.get("defUsers").getAsString());
        assertEquals("118.7969", sent.get("lon").getAsString());
        assertEquals("32.0603", sent.get("lat").getAsString());

        click(waitForShown(alarm, "上报位置"));
        waitForToast("上报位置成功");
        assertEquals("32.0603", mServers.list("gpsReports").get(0).getAsJsonObject().get("lat").getAsString());

        click(waitForShown(alarm, "取消报警"));
        waitForToast("已取消报警");
        // Cancelling marks the same stored alarm (index 0) rather than adding one.
        assertTrue(mServers.list("alarms").get(0).getAsJsonObject().has("cancelled"));

        click(alarm.findViewById(R.id.common_title_back_iv));
        // The screen's lifecycle is driven by hand after the back tap; the record is posted on
        // leaving and arrives asynchronously, hence the wait. The type and terminal number are
        // checked as the stub stored them.
        screen.pause().stop().destroy();
        waitFor("alarm record", () -> mServers.list("records").size() == 1);
        JsonArray records = mServers.list("records");
        assertEquals("7", records.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(ADMIN_PHONE, records.get(0).getAsJsonObject().get("terminalNo").getAsString());
        other.close();
    }

    @Test
    public void aTickSurvivesScrollingALongList() throws Exception {
        List<Peer> peers = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Phones 13900000000 to 13900000008, each registered with password "1" before its peer
            // logs in.
            String phone = "1390000000" + i;
            register(phone);
            peers.add(new Peer(mServers, phone, "1"));
        }
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_alarm_sdv));
        AlarmActivity alarm = waitForNext(home, AlarmActivity.class);
        RecyclerView rows = alarm.findViewById(R.id.alarm_recycler);
        // The count is exactly the nine peers: the logged-in admin is not a row.
        waitFor("online users", () -> rows.getAdapter().getItemCount() == 9);
        View first = row(rows, 0);
        // The row text has the form UserID[BindDeviceNumber], so the part before '[' is the user
        // ID.
        String id = ((TextView) first.findViewById(R.id.item_alarm_text_1)).getText().toString().split("\\[")[0];
        click(first.findViewById(R.id.item_alarm_check));
        for (int i = 1; i < 9; i++) { // row by row, so the first row's holder is bound to another user
            rows.scrollToPosition(i);
            row(rows, i);
        }
        // Back at the top, row 0 is bound again; the alarm must still name only that first user,
        // so the tick has to be kept with the data rather than the recycled holder.
        rows.scrollToPosition(0);
        row(rows, 0);
        click(alarm.findViewById(R.id.alarm_radio_1));
        click(alarm.findViewById(R.id.alarm_button_iv));
        waitForToast("报警成功");
        assertEquals(id, mServers.list("alarms").get(0).getAsJsonObject().get("defUsers").getAsString());
        for (Peer peer : peers) peer.close();
    }

    /** Registers an account at M (SOAP UserRegister) with the password "1". */
    private void register(String account) throws Exception {
        Peer.soap(mServers, "UserRegister", "<account>" + account + "</account><password>1</password><phone>" + account + "</phone>");
    }
}
