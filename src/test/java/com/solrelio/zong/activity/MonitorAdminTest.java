/*
 * Tests the admin's rights administration reached from the composite screen. It covers the list of
 * users to administer (paging, refresh and search), saving each kind of right for one seeded user
 * and reading it back, and that user's related monitors with priority and filter. composite,
 * rowOf, related and openRights do the shared navigation, and rowOf and related are
 * package-visible for use by other tests. Each check compares the UI with the requests and stored
 * lists that mServers recorded.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The admin's monitoring and rights administration, from 综合. */
public class MonitorAdminTest extends AppTestBase {

    /**
     * Endpoint whose recorded request parameters mServers.requests returns; page, pageSize and
     * searchText are read from them.
     */
    private static final String USERS = "zzxl/monitor/getMonitorUser.json";

    /** The list row showing this text. */
    static View rowOf(Activity activity, String text) {
        // waitForShown returns the view holding the text, often a nested child. Walking up until
        // the parent is the RecyclerView gives the whole row, so clicks and findViewById act on
        // the row.
        View row = waitForShown(activity, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** The row button of this user's row. */
    private static View rowButton(MonitorUserActivity users, String name) {
        return rowOf(users, name).findViewById(R.id.item_monitor_user_handle_tv);
    }

    /** From 综合, the monitors of 李晓梅 as the access row of this type shows them. */
    static MonitorGroupActivity2 related(CompositeActivity composite, int row) {
        click(composite.findViewById(row));
        MonitorUserActivity users = next(composite, MonitorUserActivity.class);
        // A tap on the user's row opens the related monitors; the row button opens the rights
        // dialog instead.
        click(rowOf(users, "李晓梅"));
        return waitForNext(users, MonitorGroupActivity2.class);
    }

    static CompositeActivity composite(HomeActivity home) {
        click(home.findViewById(R.id.home_composite_tv));
        return next(home, CompositeActivity.class);
    }

    /** Taps the row button of 李晓梅 and waits for the dialog it opens. */
    private static Dialog openRights(MonitorUserActivity users) {
        Dialog before = dialog();
        click(rowButton(users, "李晓梅"));
        // The dialog must differ from the one before the click, and it must have the allocation
        // confirm button. This keeps a stale dialog or a loading dialog from ending the wait.
        waitFor("rights dialog", () -> dialog() != before && dialog().isShowing() && dialog().findViewById(R.id.allocation_dialog_confirm_tv) != null);
        return dialog();
    }

    private static boolean checked(Dialog allocation, int id) {
        // The ids passed are the radio buttons' own ids inside allocation_dialog_rg; the tests use
        // 1 and 2.
        return ((CompoundButton) allocation.findViewById(R.id.allocation_dialog_rg).findViewById(id)).isChecked();
    }

    @Test
    public void usersToAdministerPageRefreshAndSearch() {
        CompositeActivity composite = composite(home(ADMIN_PHONE, ADMIN_PASSWORD));
        click(composite.findViewById(R.id.composite_monitor_access_ll));
        MonitorUserActivity users = next(composite, MonitorUserActivity.class);
        waitForShown(users, "李晓梅");
        waitForShown(users, "监控权限分配");
        List<Map<String, String>> sent = mServers.requests(USERS);
        // The first load asks for page 1 with 20 users per page.
        assertEquals("1", sent.get(0).get("page"));
        assertEquals("20", sent.get(0).get("pageSize"));

        pullToRefresh(users.findViewById(R.id.common_content_view));
        waitFor("refresh", () -> mServers.requests(USERS).size() == 2);
        // A pull to refresh requests page 1 again, not the next page.
        assertEquals("1", mServers.requests(USERS).get(1).get("page"));

        click(users.findViewById(R.id.monitor_user_search_rl));
        MonitorUserActivity search = next(users, MonitorUserActivity.class);
        waitForShown(search, "搜索");
        // The search screen is the same activity, started with the TYPE_MONITOR type.
        assertEquals(MonitorUserActivity.TYPE_MONITOR, search.getIntent().getIntExtra(MonitorUserActivity.INTENT_TYPE, -1));
        click(search.findViewById(R.id.monitor_user_search_tv));
        // With the box empty, search sends no request, so the count stays at 2.
        assertEquals("empty text sends nothing", 2, mServers.requests(USERS).size());

        type(search.findViewById(R.id.monitor_user_search_et), "李");
        click(search.findViewById(R.id.monitor_user_search_tv));
        waitForShown(search, "李晓梅");
        assertEquals("李", mServers.requests(USERS).get(2).get("searchText"));
    }

    @Test
    public void perUserRightsAreSavedAndReadBack() {
        CompositeActivity composite = composite(home(ADMIN_PHONE, ADMIN_PASSWORD));

        // big-data page: the current one ("无") checked, pick 值班统计
        click(composite.findViewById(R.id.composite_data_access_ll));
        MonitorUserActivity users = next(composite, MonitorUserActivity.class);
        ListView pages = openRights(users).findViewById(R.id.allocation_dialog_lv);
        assertEquals("无", ((CheckedTextView) pages.getAdapter().getView(0, null, pages)).getText().toString());
        assertTrue(((CheckedTextView) pages.getAdapter().getView(0, null, pages)).isChecked());
        // Position 2 picks the third entry, which the read-back below expects to be checked.
        pages.performItemClick(null, 2, 2);
        click(dialog().findViewById(R.id.allocation_dialog_confirm_tv));
        waitForToast("分配成功");
        ListView again = openRights(users).findViewById(R.id.allocation_dialog_lv);
        assertEquals("值班统计", ((CheckedTextView) again.getAdapter().getView(2, null, again)).getText().toString());
        assertTrue(((CheckedTextView) again.getAdapter().getView(2, null, again)).isChecked());
        dialog().dismiss();

        // terminal book, one-key alarm and all monitors: "no" until allowed
        for (int row : new int[]{R.id.composite_terminal_contact_access_ll, R.id.composite_alarm_access_ll, R.id.composite_all_access_ll}) {
            click(composite.findViewById(row));
            users = next(composite, MonitorUserActivity.class);
            Dialog auth = openRights(users);
            // Each of the three rights starts with button 2 checked and is switched to button 1.
            assertTrue(checked(auth, 2));
            click(auth.findViewById(R.id.allocation_dialog_rg).findViewById(1));
            // Clearing the earlier success toast makes waitForToast wait for this save's toast
            // instead of matching the previous one.
            ShadowToast.reset();
            click(auth.findViewById(R.id.allocation_dialog_confirm_tv));
            waitForToast("分配成功");
            assertTrue(checked(openRights(users), 1));
            dialog().dismiss();
        }

        // stream servers: the assigned one checked, add the second
        click(composite.findViewById(R.id.composite_server_access_ll));
        users = next(composite, MonitorUserActivity.class);
        Dialog streams = openRights(users);
        assertTrue(checked(streams, 1));
        click(streams.findViewById(R.id.allocation_dialog_rg).findViewById(2));
        ShadowToast.reset();
        click(streams.findViewById(R.id.allocation_dialog_confirm_tv));
        waitForToast("分配成功");
        // The chosen ids are sent comma-joined with a trailing comma: "1,2," for both servers.
        assertEquals("1,2,", mServers.requests("stream/saveStream.json").get(0).get("ids"));
        Dialog streamsAgain = openRights(users);
        assertTrue(checked(streamsAgain, 1) && checked(streamsAgain, 2));
        streamsAgain.dismiss();

        // Tang server: move the user to the second one
        click(composite.findViewById(R.id.composite_tangip_access_ll));
        users = next(composite, MonitorUserActivity.class);
        Dialog tangs = openRights(users);
        assertTrue(checked(tangs, 1));
        click(tangs.findViewById(R.id.allocation_dialog_rg).findViewById(2));
        ShadowToast.reset();
        click(tangs.findViewById(R.id.allocation_dialog_confirm_tv));
        waitForToast("分配成功");
        Dialog tangsAgain = openRights(users);
        // Unlike the stream servers, where both stay checked, choosing server 2 here unchecks
        // server 1.
        assertTrue(!checked(tangsAgain, 1) && checked(tangsAgain, 2));
        tangsAgain.dismiss();

        // the user's home tiles now open
        HomeActivity userHome = home(USER_PHONE, USER_PASSWORD);
        click(userHome.findViewById(R.id.home_terminal_contact_sdv));
        // The terminal-book right granted above now lets this tile open its screen for the user.
        waitForNext(userHome, TerminalGroupActivity.class);
        click(userHome.findViewById(R.id.home_data_sdv));
        // The big-data tile now opens the page picked at position 2 in the first rights dialog.
        assertTrue(waitForNext(userHome, DataWebActivity2.class).getIntent().getStringExtra(DataWebActivity2.INTENT_URL).endsWith("/bigdata/duty.html"));
    }

    @Test
    public void anAdminWithoutATangAddressIsToldSo() {
        CompositeActivity composite = composite(home(ADMIN_PHONE, ADMIN_PASSWORD));
        // Clears tangId on the stored user with id 1, so the Tang-address lookup finds nothing
        // when a row is tapped.
        mServers.set("users", "id", "1", "tangId", null);
        click(composite.findViewById(R.id.composite_monitor_access_ll));
        MonitorUserActivity users = next(composite, MonitorUserActivity.class);
        click(rowOf(users, "李晓梅"));
        waitForToast("请先在综合里分配唐古拉地址");
        // The loading dialog shown for the lookup must be closed after the refusal.
        assertFalse("the loading dialog is gone", dialog().isShowing());
        // No monitor group screen may be started on the refusal.
        assertNull(MonitorTest.startedBy(users, MonitorGroupActivity2.class));
    }

    @Test
    public void aUsersMonitorsWithPriorityAndFilters() {
        CompositeActivity composite = composite(home(ADMIN_PHONE, ADMIN_PASSWORD));
        MonitorGroupActivity2 related = related(composite, R.id.composite_monitor_access_ll);
        waitForShown(related, "关联监控(已选12)");
        TextView priority = related.findViewById(R.id.monitor_group_priority_tv);
        waitFor("priority", () -> "消优".equals(priority.getText().toString()));
        click(priority);
        assertNotNull(find(dialog().getWindow().getDecorView(), "设置地区优先?"));
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        waitFor("toggled", () -> "优先".equals(priority.getText().toString()));
        // The confirmed toggle is stored as priority 1 on the second stored rights entry.
        assertEquals(1, mServers.list("rights").get(1).getAsJsonObject().get("priority").getAsInt());

        click(related.findViewById(R.id.common_title_button_tv)); // 筛选
        MonitorGroupActivity2 filter = next(related, MonitorGroupActivity2.class);
        // The filter opened from the monitor access path is marked FROM_TANGGULA; the same button
        // on the area path gives FROM_AREA_TANGGULA.
        assertEquals(MonitorGroupActivity2.FROM_TANGGULA, filter.getIntent().getStringExtra(MonitorGroupActivity2.INTENT_FROM));
        waitForShown(filter, "筛选监控(已选12)");
        assertTrue(filter.findViewById(R.id.monitor_group_buttons_ll).isShown());

        // the area admin sees the area priority now set, and filters in its own mode
        MonitorGroupActivity2 areas = related(composite, R.id.composite_area_access_ll);
        TextView areaPriority = areas.findViewById(R.id.monitor_group_priority_tv);
        // The area admin's view shows the priority that was just set, since it reads the same
        // stored rights.
        waitFor("area priority", () -> "消优".equals(areaPriority.getText().toString()));
        click(areas.findViewById(R.id.common_title_button_tv));
        MonitorGroupActivity2 areaFilter = next(areas, MonitorGroupActivity2.class);
        assertEquals(MonitorGroupActivity2.FROM_AREA_TANGGULA, areaFilter.getIntent().getStringExtra(MonitorGroupActivity2.INTENT_FROM));
        waitForShown(areaFilter, "江苏省(10/13)");
    }
}
