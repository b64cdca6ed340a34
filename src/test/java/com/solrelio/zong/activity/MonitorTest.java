/*
 * Drives the monitoring screens end to end under Robolectric against the test servers in mServers.
 * Each test logs in through helpers from AppTestBase, opens a catalog from the home screen's
 * monitor button, and moves through dialogs, popups and lists by finding views by their exact
 * text. The static helpers at the top find views by text, wait for dialogs and popups, and read
 * started intents. limitedHome and catalog seed a rights row before logging in, so the monitor
 * button leads to a catalog. Tests change server rows with mServers.set between taps, so each tap
 * sees the state set just before it.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.qiao.util.DateFormatUtil;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.net.NetworkConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;


/** Monitoring as a user runs it: entering, the catalog, an area's monitors, watching, the menu, faults, pushing, messages. */
public class MonitorTest extends AppTestBase {

    //region helpers
    /** The TextView under root showing exactly this text, or null. */
    static TextView text(View root, String text) {
        // A depth-first search: a view matches only if it is a TextView whose whole text equals
        // the string. So searching a bare name does not find a label that also carries a count,
        // which is why the tests pass labels with their counts.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            // Children are searched in index order, so when two views show the same text, the
            // earliest in the tree is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView waitForText(Activity activity, String text) {
        // Polls the whole decor view, including the title bar, and uses the text itself as the
        // wait's label. It then searches once more to return the view, since the wait yields no
        // value.
        waitFor(text, () -> text(activity.getWindow().getDecorView(), text) != null);
        return text(activity.getWindow().getDecorView(), text);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.common_title_text_tv)).getText().toString();
    }

    /** The latest dialog once it shows a view with this id. */
    static Dialog waitForDialog(int id) {
        // Requires both that the dialog is showing and that it contains the id. A latest dialog
        // that is dismissed, or is of another kind, therefore does not end the wait.
        waitFor("dialog", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null);
        return dialog();
    }

    /** Taps the item of the latest choice dialog (SingleChoiceDialog2) showing this text. */
    static void choose(String item) {
        Dialog choice = waitForDialog(R.id.single_dialog_2_items_ll);
        // The search is limited to the items container, so a dialog title with the same text is
        // never the one tapped.
        click(text(choice.findViewById(R.id.single_dialog_2_items_ll), item));
    }

    /** Taps the title button, then the item of the popup it shows. */
    static void popup(Activity activity, String item) {
        click(activity.findViewById(R.id.common_title_button_tv));
        // The popup is read right after the click as the application's latest popup window, so
        // this assumes the title button shows it at once.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(text(popup.getContentView(), item));
    }

    /** Taps the list row holding this text. */
    static void tapRow(Activity activity, String text) {
        // Taps the label's direct parent, so this works only where the label sits directly in the
        // clickable row.
        click((View) waitForText(activity, text).getParent());
    }

    /** Opens a picker (once its choices have loaded) and picks the item. */
    static void pick(Activity activity, int picker, String item) {
        waitFor("choices", () -> {
            // The picker is tapped again on each poll while no dialog is showing, so a tap made
            // before the choices loaded is retried. The wait ends only once a choice dialog with
            // its items container is up.
            if (dialog() == null || !dialog().isShowing()) click(activity.findViewById(picker));
            return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.single_dialog_2_items_ll) != null;
        });
        choose(item);
    }


    /** Taps a catalog node's arrow. */
    static void arrow(Activity catalog, String node) {
        // The arrow is looked up inside the label's parent row, so the node text must be exact to
        // reach the right row.
        click(((View) waitForText(catalog, node).getParent()).findViewById(R.id.tree_node_expand_iv));
    }

    /** The next activity of this type the given one started, skipping others (such as the permission request); null if none. */
    static Intent startedBy(Activity from, Class<? extends Activity> type) {
        // Each getNextStartedActivity call consumes one intent, so intents skipped here are gone
        // for later calls. A second call for the same type returns null unless another one was
        // started.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped rather than compared.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }


    /** Gives the user a time limit without end (none is seeded), as an admin's 保存 in 筛选监控 does, then logs in. */
    HomeActivity limitedHome(String phone, String password) {
        // Only the admin phone maps to user id 1; every other phone maps to id 2. Type 1 is the
        // endless limit that later shows as no limit in the popup.
        mServers.set("rights", "userId", ADMIN_PHONE.equals(phone) ? "1" : "2", "type", 1);
        return home(phone, password);
    }

    /** Logs in and taps 监控 on the home screen, for a user who goes straight to a catalog. */
    MonitorGroupActivity2 catalog(String phone, String password) {
        HomeActivity home = limitedHome(phone, password);
        click(home.findViewById(R.id.home_monitor_sdv));
        // Non-admin users get no choice dialog, so the catalog is the next activity started by
        // home.
        return waitForNext(home, MonitorGroupActivity2.class);
    }

    /** Opens the arrows of the nodes along the path, then taps the last node. */
    static MonitorListActivity area(MonitorGroupActivity2 catalog, String... path) {
        // Opens every node but the last, in order, so each child row is shown before it is looked
        // up. With one element the loop does nothing and the node is tapped directly, as the
        // favorites tree does. An empty path fails at path[-1].
        for (int i = 0; i < path.length - 1; i++) arrow(catalog, path[i]);
        click((View) waitForText(catalog, path[path.length - 1]).getParent());
        return waitForNext(catalog, MonitorListActivity.class);
    }
    //endregion

    @Test
    public void entersAllOrAssignedMonitorsByRight() {
        HomeActivity home = limitedHome(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_monitor_sdv));
        Dialog choice = waitForDialog(R.id.dialog_common_confirm_tv);
        // The address and ports are already set by tapping the monitor button, before either
        // dialog button is tapped.
        assertEquals("127.0.0.1", NetworkConfig.getWIP());
        assertEquals(9100, NetworkConfig.getWPort());
        assertEquals(mServers.wpushPort(), NetworkConfig.getWPushPort());
        // The confirm button leads to the all-monitor tree, whose labels carry two counts, as in
        // 10/13, with no space before the bracket.
        click(choice.findViewById(R.id.dialog_common_confirm_tv)); // 查看全部监控
        MonitorGroupActivity2 all = waitForNext(home, MonitorGroupActivity2.class);
        assertEquals("全部监控", title(all));
        waitForText(all, "江苏省(10/13)");

        click(home.findViewById(R.id.home_monitor_sdv));
        // The cancel button leads to the assigned tree, whose nodes show bare names.
        click(waitForDialog(R.id.dialog_common_cancel_tv).findViewById(R.id.dialog_common_cancel_tv)); // 查看关联监控
        MonitorGroupActivity2 areas = waitForNext(home, MonitorGroupActivity2.class);
        assertEquals("监控调度", title(areas));
        arrow(areas, "江苏省");
        waitForText(areas, "南京市");
        // Only the admin's assigned city appears; a sibling city from the all-monitor tree is
        // absent.
        assertNull(text(areas.getWindow().getDecorView(), "无锡市"));
    }

    @Test
    public void enteringNeedsATangAddressAndTime() {
        HomeActivity home = home(USER_PHONE, USER_PASSWORD);
        View monitor = home.findViewById(R.id.home_monitor_sdv);
        click(monitor);
        // With no rights row seeded (home, not limitedHome), entry is refused.
        waitForToast("没有分配监控");
        mServers.set("rights", "userId", "2", "type", 3);
        click(monitor);
        waitForToast("权限已过期，请续费");
        // Clears earlier toasts so the wait at the next expired check must see a new one, not the
        // toast already shown for type 3.
        ShadowToast.reset();
        mServers.set("rights", "userId", "2", "type", 2);
        // Type 2 is checked against endDate: a past date is refused as expired, and a date a year
        // ahead lets the user into the catalog.
        mServers.set("rights", "userId", "2", "endDate", "2020-01-01");
        click(monitor);
        waitForToast("权限已过期，请续费");
        mServers.set("rights", "userId", "2", "endDate", LocalDate.now().plusYears(1).toString());
        click(monitor);
        assertEquals("监控调度", title(waitForNext(home, MonitorGroupActivity2.class)));

        // Removing the user's tang id refuses entry even with valid rights, and it also resets the
        // network config to an empty address and port 0.
        mServers.set("users", "id", "2", "tangId", null);
        click(monitor);
        waitForToast("请联系管理员分配唐古拉地址");
        assertEquals("", NetworkConfig.getWIP());
        assertEquals(0, NetworkConfig.getWPushPort());
        assertNull(startedBy(home, MonitorGroupActivity2.class));
    }

    @Test
    public void browsesTheCatalogTree() {
        MonitorGroupActivity2 catalog = catalog(USER_PHONE, USER_PASSWORD);
        // The user's own tree labels nodes as name, space, then a count in brackets.
        arrow(catalog, "江苏省 (12)");
        arrow(catalog, "南京市 (12)");
        // Districts show an arrow even when they have no children; tapping the arrow then only
        // shows the no-sub-areas toast.
        waitForText(catalog, "玄武区 (11)"); // areas with none below, shown to be opened
        waitForText(catalog, "秦淮区 (1)");
        arrow(catalog, "秦淮区 (1)");
        waitForToast("没有子地区");
        // Tapping an open node's arrow collapses it and removes its children from the view;
        // tapping again restores them.
        arrow(catalog, "江苏省 (12)");
        assertNull(text(catalog.getWindow().getDecorView(), "南京市 (12)"));
        arrow(catalog, "江苏省 (12)");
        waitForText(catalog, "南京市 (12)");
    }

    @Test
    public void listsAnAreasMonitorsByPageAndName() {
        HomeActivity home = limitedHome(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_monitor_sdv));
        click(waitForDialog(R.id.dialog_common_confirm_tv).findViewById(R.id.dialog_common_confirm_tv));
        MonitorGroupActivity2 all = waitForNext(home, MonitorGroupActivity2.class);
        arrow(all, "江苏省(10/13)");
        // A city with 0/0 shows the no-monitor toast instead of opening a list.
        click((View) waitForText(all, "无锡市(0/0)").getParent());
        waitForToast("无监控信息");

        MonitorListActivity list = area(all, "南京市(10/13)", "玄武区(9/11)");
        // The list title drops the first count and keeps the second, so 9/11 becomes 11.
        assertEquals("玄武区(11)", title(list));
        TextView page = list.findViewById(R.id.monitor_list_page_tv);
        View previous = list.findViewById(R.id.monitor_list_previous_tv);
        View next = list.findViewById(R.id.monitor_list_next_tv);
        waitForText(list, "中山路口(在线)");
        waitForText(list, "新街口(离线)");
        // The pager reads current/total; previous is disabled on page 1 and next on the last page.
        assertEquals("1/2", page.getText().toString());
        assertFalse(previous.isEnabled());
        click(next);
        waitForText(list, "大行宫(在线)");
        assertEquals("2/2", page.getText().toString());
        assertFalse(next.isEnabled());
        click(previous);
        waitForText(list, "中山路口(在线)");
        assertEquals("1/2", page.getText().toString());

        type(list.findViewById(R.id.monitor_list_search_et), "玄武");
        click(list.findViewById(R.id.monitor_list_search_tv));
        // Waits for the old page's row to vanish first, so the following checks cannot read the
        // unfiltered page.
        waitFor("search", () -> text(list.getWindow().getDecorView(), "中山路口(在线)") == null);
        waitForText(list, "玄武湖东门(在线)");
        assertEquals("1/1", page.getText().toString()); // the pager counts the hits
        assertFalse(next.isEnabled());

        tapRow(list, "玄武湖东门(在线)"); // 全部监控 plays at a tap, without the menu
        LivePlayActivity live = waitForNext(list, LivePlayActivity.class);
        // The live screen labels the monitor as its name followed by a bracketed id.
        assertEquals("玄武湖东门[1#9]", ((TextView) live.findViewById(R.id.live_play_id_tv)).getText().toString());

        // Searching with empty text restores the unfiltered two pages, with next enabled again.
        type(list.findViewById(R.id.monitor_list_search_et), "");
        click(list.findViewById(R.id.monitor_list_search_tv));
        waitForText(list, "中山路口(在线)");
        assertEquals("1/2", page.getText().toString());
        assertTrue(next.isEnabled());
    }

    @Test
    public void watchesAMonitorAndReportsIt() {
        MonitorGroupActivity2 catalog = catalog(USER_PHONE, USER_PASSWORD);
        MonitorListActivity list = area(catalog, "江苏省 (12)", "南京市 (12)", "玄武区 (11)");
        tapRow(list, "新街口(离线)");
        // Read without waiting, so the offline toast appears on the tap itself and no menu opens.
        assertEquals("该监控已离线", toast());
        tapRow(list, "中山路口(在线)");
        choose("观看监控");
        LivePlayActivity live = waitForNext(list, LivePlayActivity.class);
        assertEquals("中山路口[1#1]", ((TextView) live.findViewById(R.id.live_play_id_tv)).getText().toString());
        click(live.findViewById(R.id.live_play_report_tv));
        choose("卡顿");
        waitForToast("上报成功");
        click(live.findViewById(R.id.live_play_favor_tv));
        waitForToast("收藏成功");

        tapRow(list, "中山路口(在线)");
        // After the stall report, the menu's first item shows that status, which shows the report
        // was stored.
        choose("上次状态: 卡顿");
        assertNotNull(startedBy(list, WatchStatusListActivity.class));
        // The title button belongs to the catalog screen, which stays alive under the list and
        // live screens.
        popup(catalog, "查看收藏");
        MonitorGroupActivity2 favorites = waitForNext(catalog, MonitorGroupActivity2.class);
        assertEquals("收藏", title(favorites));
        // The favorites tree counts 2 here because the monitor just favorited joins the one
        // already seeded (the popup test sees 1).
        arrow(favorites, "江苏省 (2)");
        arrow(favorites, "南京市 (2)");
        waitForText(area(favorites, "玄武区 (1)"), "中山路口(在线)");
    }

    @Test
    public void menuShowsLastStatusHistoryAndInfo() {
        MonitorGroupActivity2 catalog = catalog(USER_PHONE, USER_PASSWORD);
        MonitorListActivity list = area(catalog, "江苏省 (12)", "南京市 (12)", "玄武区 (11)");
        tapRow(list, "中山路口(在线)");
        choose("上次状态: 花屏");
        WatchStatusListActivity history = waitForNext(list, WatchStatusListActivity.class);
        waitForText(history, "上报状态: 花屏");
        waitForText(history, "王建国");
        click(history.findViewById(R.id.item_watch_status_avatar_sdv));
        // getIntExtra defaults to 0, so a missing user id fails the comparison with 1.
        assertEquals(1, startedBy(history, ProfileActivity.class).getIntExtra("INTENT_USER_ID", 0));

        tapRow(list, "中山路口(在线)");
        choose("监控信息");
        MonitorDetailActivity detail = waitForNext(list, MonitorDetailActivity.class);
        for (String shown : new String[]{"监控编号：1", "监控组编号：1", "支持云台控制：是", "监控名称：中山路口", "监控描述：中山路口监控点",
                "是否在线：是", "是否录像：是", "视联网号码：010001", "经度：118.783", "纬度：32.042"}) {
            // Each line is a label and value joined by a full-width colon, and must match exactly.
            assertNotNull(shown, text(detail.getWindow().getDecorView(), shown));
        }
    }

    @Test
    public void reportsAFaultAndListsTheReports() {
        MonitorGroupActivity2 catalog = catalog(USER_PHONE, USER_PASSWORD);
        MonitorListActivity list = area(catalog, "江苏省 (12)", "南京市 (12)", "玄武区 (11)");
        tapRow(list, "中山路口(在线)");
        choose("故障上报");
        BreakdownActivity report = waitForNext(list, BreakdownActivity.class);
        assertEquals("故障上报", title(report));
        // The title button on the report form opens the report history.
        click(report.findViewById(R.id.common_title_button_tv)); // 历史纪录
        assertNotNull(startedBy(report, BreakdownListActivity.class));
        View submit = report.findViewById(R.id.breakdown_submit_tv);
        click(submit);
        // The checks run type first, then level; each refusal toast is read with no wait, so it
        // appears before any request.
        assertEquals("请选择故障类型", toast());
        pick(report, R.id.breakdown_type_tv, "画面模糊");
        click(submit);
        assertEquals("请选择故障等级", toast());
        pick(report, R.id.breakdown_level_tv, "紧急");
        click(submit);
        waitForToast("上报成功");
        // A successful submit finishes the form.
        assertTrue(report.isFinishing());

        popup(catalog, "故障列表");
        BreakdownListActivity faults = waitForNext(catalog, BreakdownListActivity.class);
        RecyclerView rows = faults.findViewById(R.id.breakdown_list_recycler);
        // The first page gives 20 rows plus one more adapter item; the second adds one row, making
        // 21 plus one.
        waitFor("first page", () -> rows.getAdapter().getItemCount() == 20 + 1);
        View first = rows.getChildAt(0);
        assertNotNull(text(first, "中山路口"));
        assertNotNull(text(first, "上报人: 李晓梅"));
        scrollToEndUntil("second page", rows, () -> rows.getAdapter().getItemCount() == 21 + 1);
        scrollToEndUntil("the end", rows, () -> shows(rows, "没有更多数据了"));
        waitForText(faults, "没有更多数据了");

        rows.scrollToPosition(0);
        // Also requires the first child to be adapter position 0, since right after scrolling the
        // first child may still be a later, recycled row.
        waitFor("top", () -> text(rows, "上报人: 李晓梅") != null && rows.getChildAdapterPosition(rows.getChildAt(0)) == 0);
        click(rows.getChildAt(0));
        BreakdownActivity detail = waitForNext(faults, BreakdownActivity.class);
        // Tapping a row reopens BreakdownActivity in detail mode with a different title and the
        // saved values.
        assertEquals("故障详情", title(detail));
        waitForText(detail, "画面模糊");
        waitForText(detail, "紧急");
        assertNotNull(text(detail.getWindow().getDecorView(), "监控ID：1"));
    }

    @Test
    public void pushesAMonitorToATerminal() {
        // The phone-state permission and device id are set before login so the push screen can
        // read them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860123456789012");
        HomeActivity home = limitedHome(USER_PHONE, USER_PASSWORD);
        click(home.findViewById(R.id.home_monitor_sdv));
        MonitorListActivity list = area(waitForNext(home, MonitorGroupActivity2.class), "江苏省 (12)", "南京市 (12)", "玄武区 (11)");
        tapRow(list, "中山路口(在线)");
        choose("推送终端");
        PushTerminalActivity2 push = waitForNext(list, PushTerminalActivity2.class);
        View history = push.findViewById(R.id.push_terminal_history_recycler);
        // A terminal pushed earlier is seeded into the history, which the screen loads before any
        // push.
        waitFor("history", () -> text(history, "8002") != null);
        type(push.findViewById(R.id.push_terminal_et), "8001");
        click(push.findViewById(R.id.push_send_tv));
        waitFor("pushed", () -> text(history, "8001") != null);
        assertTrue(ShadowToast.showedToast("播放成功"));
        push.onBackPressed();
        // Going back asks for confirmation, and only confirming ends the push and finishes the
        // screen.
        click(waitForDialog(R.id.dialog_common_confirm_tv).findViewById(R.id.dialog_common_confirm_tv)); // 停止推送终端?
        waitFor("push ended", push::isFinishing);
        assertTrue(ShadowToast.showedToast("推流结束"));

        // a phone without an IMEI: Build.SERIAL reads "unknown"
        shadowOf(telephony).setDeviceId(null);
        ShadowToast.reset();
        tapRow(list, "中山路口(在线)");
        choose("推送终端");
        PushTerminalActivity2 again = waitForNext(list, PushTerminalActivity2.class);
        type(again.findViewById(R.id.push_terminal_et), "8002");
        click(again.findViewById(R.id.push_send_tv));
        // Without a device id the push still succeeds; toasts were reset so this success toast
        // must be new.
        waitFor("pushed again", () -> ShadowToast.showedToast("播放成功"));
        again.onBackPressed();
        click(waitForDialog(R.id.dialog_common_confirm_tv).findViewById(R.id.dialog_common_confirm_tv));
        waitFor("push ended again", again::isFinishing);

        click(home.findViewById(R.id.home_composite_tv));
        click(waitForNext(home, CompositeActivity.class).findViewById(R.id.composite_setting_ll));
        Dialog tang = waitForDialog(R.id.dialog_tang_push_port_et);
        type(tang.findViewById(R.id.dialog_tang_push_port_et), "");
        // Clearing the tang push port in the composite settings makes the menu refuse to push
        // before opening a screen.
        click(tang.findViewById(R.id.dialog_tang_confirm_tv));
        tapRow(list, "中山路口(在线)");
        choose("推送终端");
        assertEquals("请先在综合里设置唐古拉推流端口", toast());
        // startedBy drains the queue, so a push screen started by this tap would be found here.
        assertNull(startedBy(list, PushTerminalActivity2.class));
    }

    @Test
    public void userPopupOffersFavouritesMessageLimitAndFaults() {
        MonitorGroupActivity2 catalog = catalog(USER_PHONE, USER_PASSWORD);
        waitForText(catalog, "江苏省 (12)");
        popup(catalog, "查看收藏");
        MonitorGroupActivity2 favorites = waitForNext(catalog, MonitorGroupActivity2.class);
        assertEquals("收藏", title(favorites));
        // This user's seeded favorites tree counts 1.
        waitForText(favorites, "江苏省 (1)");

        popup(catalog, "留言");
        LeaveWordActivity word = waitForNext(catalog, LeaveWordActivity.class);
        click(word.findViewById(R.id.common_title_button_tv));
        // Sending with an empty text keeps the screen open.
        assertFalse(word.isFinishing());
        type(word.findViewById(R.id.leave_word_edit), "夫子庙晚上画面很清楚");
        click(word.findViewById(R.id.common_title_button_tv));
        waitForToast("留言成功");
        assertTrue(word.isFinishing());
        JsonArray suggests = mServers.list("suggests");
        // The new suggestion is appended as the 22nd row, under user id 2, which limitedHome gives
        // to non-admin users.
        assertEquals(22, suggests.size());
        assertEquals("夫子庙晚上画面很清楚", suggests.get(21).getAsJsonObject().get("content").getAsString());
        assertEquals(2, suggests.get(21).getAsJsonObject().get("userId").getAsInt());

        popup(catalog, "我的期限");
        // The no-limit text comes from the type 1 rights row that limitedHome seeded.
        waitForToast("我的期限: 无期限");
        popup(catalog, "故障列表");
        assertNotNull(waitForNext(catalog, BreakdownListActivity.class));
    }

    @Test
    public void readsMessagesByPage() {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_composite_tv));
        CompositeActivity composite = waitForNext(home, CompositeActivity.class);
        click(composite.findViewById(R.id.composite_message_ll));
        WordListActivity words = waitForNext(composite, WordListActivity.class);
        RecyclerView rows = words.findViewById(R.id.word_list_recycler);
        // The first page gives 20 rows plus one more adapter item; the second adds one row.
        waitFor("first page", () -> rows.getAdapter().getItemCount() == 20 + 1);
        View first = rows.getChildAt(0);
        assertNotNull(text(first, "王建国"));
        assertNotNull(text(first, "长江路口白天清晰"));
        // The expected date is formatted by the app's own formatter, so the check holds whatever
        // zone that formatter uses.
        assertNotNull(text(first, DateFormatUtil.formatDate2(1709330400000L)));
        click(first.findViewById(R.id.item_word_list_avatar_sdv));
        assertEquals(1, startedBy(words, ProfileActivity.class).getIntExtra("INTENT_USER_ID", 0));
        scrollToEndUntil("second page", rows, () -> rows.getAdapter().getItemCount() == 21 + 1);
        scrollToEndUntil("the end", rows, () -> shows(rows, "没有更多数据了"));
        waitForText(words, "没有更多数据了");
        // A message from the second page shows the scroll loaded it.
        assertNotNull(text(rows, "中山路口画面偏暗"));
    }
}
