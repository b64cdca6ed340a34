/*
 * Tests the admin's filter screens for the second user's monitors: saving and viewing her time
 * limit, ticking single monitors page by page, assigning whole areas, and managing favourite
 * folders. Each step runs through the UI, and the result is checked on the fake server through the
 * second record of its rights list. Because several steps show the same toast text, the popup
 * helper clears recorded toasts before each tap, so a later wait can only match the toast that tap
 * produced.
 */
package com.solrelio.zong.activity;

import static com.solrelio.zong.activity.MonitorAdminTest.composite;
import static com.solrelio.zong.activity.MonitorAdminTest.related;
import static com.solrelio.zong.activity.MonitorAdminTest.rowOf;
import static com.solrelio.zong.activity.MonitorTest.title;
import static com.solrelio.zong.activity.MonitorTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** 筛选监控 of 李晓梅 from the admin's 关联监控: her time limit, whole areas and single monitors. */
public class FilterCatalogTest extends AppTestBase {

    /** Taps the title button, then this item of the popup it shows. */
    static void popup(Activity activity, String item) {
        // Clears earlier toasts first, so a toast check after this call cannot match a toast shown
        // before it.
        ShadowToast.reset();
        click(activity.findViewById(R.id.common_title_button_tv));
        click(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item));
    }

    private JsonObject rights() {
        // Always the second record of the server's rights list; the assertions here treat it as
        // the filtered user's record.
        return mServers.list("rights").get(1).getAsJsonObject();
    }

    @Test
    public void timeLimitAreasAndSingleMonitors() {
        CompositeActivity composite = composite(home(ADMIN_PHONE, ADMIN_PASSWORD));
        MonitorGroupActivity2 related = related(composite, R.id.composite_monitor_access_ll);
        waitForShown(related, "关联监控(已选12)");
        click(related.findViewById(R.id.common_title_button_tv)); // 筛选
        MonitorGroupActivity2 filter = next(related, MonitorGroupActivity2.class);
        waitForShown(filter, "筛选监控(已选12)");

        // the time limit: none yet; no choice, and 期限 without a date, are refused
        popup(filter, "查看期限");
        // No limit has been saved yet, so viewing it reports that nothing is assigned.
        waitForToast("没有为2分配监控");
        popup(filter, "保存");
        Dialog limit = waitForDialog(R.id.date_limit_dialog_confirm_tv);
        click(limit.findViewById(R.id.date_limit_dialog_confirm_tv));
        // Confirming with no option chosen is refused and the dialog stays open.
        assertTrue(limit.isShowing());
        click(limit.findViewById(R.id.date_limit_dialog_radio_2));
        // This option opens a date picker; cancelling it leaves no date, so the confirm below is
        // refused with a toast.
        click(dialog().findViewById(R.id.dialog_picker_cancel_tv));
        click(limit.findViewById(R.id.date_limit_dialog_confirm_tv));
        assertEquals("请选择日期", toast());
        assertTrue(limit.isShowing());
        click(limit.findViewById(R.id.date_limit_dialog_radio_2));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePicker picker = dialog().findViewById(R.id.dialog_picker_date);
        // The earliest selectable date is not later than now, so tomorrow can be picked.
        assertTrue(picker.getMinDate() <= System.currentTimeMillis());
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        click(dialog().findViewById(R.id.dialog_picker_confirm_tv));
        // Formatted the way the view toast shows it; for example, a pick made on 4 March would be
        // expected to show as the 5 March date in year-month-day form.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow.getTime());
        click(limit.findViewById(R.id.date_limit_dialog_confirm_tv));
        waitForToast("保存成功");
        popup(filter, "查看期限");
        waitForToast("2的期限: " + date);
        popup(filter, "保存");
        // This option, once saved, leads the view toast to report the limit as expired; the option
        // below reports no limit.
        click(waitForDialog(R.id.date_limit_dialog_radio_3).findViewById(R.id.date_limit_dialog_radio_3));
        click(dialog().findViewById(R.id.date_limit_dialog_confirm_tv));
        waitForToast("保存成功");
        popup(filter, "查看期限");
        waitForToast("2的期限: 已过期");
        popup(filter, "保存");
        click(waitForDialog(R.id.date_limit_dialog_radio_1).findViewById(R.id.date_limit_dialog_radio_1));
        click(dialog().findViewById(R.id.date_limit_dialog_confirm_tv));
        waitForToast("保存成功");
        popup(filter, "查看期限");
        waitForToast("2的期限: 无期限");

        // single monitors: unticked ones saved on a page change, a ticked one on leaving after 保存
        click(treeNode(filter, "江苏省(10/13)(12)").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(filter, "南京市(10/13)(12)").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(filter, "玄武区(9/11)(11)"));
        MonitorListActivity list = waitForNext(filter, MonitorListActivity.class);
        assertEquals("玄武区(11/11)", title(list));
        // Unticking two monitors drops the area's count from 11 of 11 to 9 of 11, as the title
        // checks below show.
        click(rowOf(list, "中山路口(在线)").findViewById(R.id.user_monitor_check));
        click(rowOf(list, "新街口(离线)").findViewById(R.id.user_monitor_check));
        RecyclerView rows = list.findViewById(R.id.monitor_list_recycler);
        // Scrolling row 9 into view and back rebinds row 0, and its tick must come from the list's
        // data, not from the reused view.
        rows.scrollToPosition(9);
        row(rows, 9);
        rows.scrollToPosition(0);
        assertFalse("a row scrolled away and back keeps its tick", ((CompoundButton) row(rows, 0).findViewById(R.id.user_monitor_check)).isChecked());
        ShadowToast.reset();
        // Moving to the next page is what saves this page's changes and shows the saved toast.
        click(list.findViewById(R.id.monitor_list_next_tv));
        waitForShown(list, "大行宫(在线)");
        assertEquals("保存成功", toast());
        assertEquals("玄武区(9/11)", title(list));
        assertEquals("2/2", ((TextView) list.findViewById(R.id.monitor_list_page_tv)).getText().toString());
        // The page change saved removals only, so the request's added list is empty.
        assertEquals("[]", mServers.requests("zzxl/monitor/saveMonitor.json").get(0).get("add"));
        // Nothing is unsaved after the page change, so going back leaves at once without asking.
        click(list.findViewById(R.id.common_title_back_iv));
        assertTrue(list.isFinishing());

        click(treeNode(filter, "秦淮区(1/2)(1)"));
        MonitorListActivity qinhuai = waitForNext(filter, MonitorListActivity.class);
        click(rowOf(qinhuai, "中华门(离线)").findViewById(R.id.user_monitor_check));
        // Leaving with an unsaved tick asks whether to save; confirming saves and then closes the
        // screen.
        click(qinhuai.findViewById(R.id.common_title_back_iv));
        Dialog save = waitForDialog(R.id.dialog_common_confirm_tv);
        assertTrue(find(save.getWindow().getDecorView(), "是否保存当前页的更改?") != null);
        click(save.findViewById(R.id.dialog_common_confirm_tv));
        waitFor("saved and left", qinhuai::isFinishing);
        // 12 selected, minus the two unticked, plus the one ticked gives 11 monitors on the
        // server.
        assertEquals(11, rights().getAsJsonArray("monitors").size());

        // her catalog now shows what was assigned
        MonitorGroupActivity2 after = related(composite, R.id.composite_monitor_access_ll);
        waitForShown(after, "关联监控(已选11)");
        click(treeNode(after, "江苏省 (11)").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(after, "南京市 (11)").findViewById(R.id.tree_node_expand_iv));
        waitForShown(after, "玄武区 (9)");
        waitForShown(after, "秦淮区 (2)");

        // whole areas, from the area admin's 筛选
        MonitorGroupActivity2 areas = related(composite, R.id.composite_area_access_ll);
        // The area catalog opens with a toast because no areas are assigned yet.
        waitForToast("没有子地区");
        click(areas.findViewById(R.id.common_title_button_tv));
        MonitorGroupActivity2 areaFilter = next(areas, MonitorGroupActivity2.class);
        click(treeNode(areaFilter, "江苏省(10/13)").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(areaFilter, "南京市(10/13)").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(areaFilter, "秦淮区(1/2)"));
        MonitorListActivity area = waitForNext(areaFilter, MonitorListActivity.class);
        // The title button toggles the area: its label switches between the two forms as the area
        // is assigned and unassigned on the server.
        TextView directory = area.findViewById(R.id.common_title_button_tv);
        assertEquals("分目录", directory.getText().toString());
        click(directory);
        waitFor("assigned", () -> "消目录".equals(directory.getText().toString()));
        // Assigning adds exactly this area's code to the user's orgs.
        assertEquals("[\"320104\"]", rights().get("orgs").toString());

        MonitorGroupActivity2 assigned = related(composite, R.id.composite_area_access_ll);
        click(treeNode(assigned, "江苏省").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(assigned, "南京市").findViewById(R.id.tree_node_expand_iv));
        waitForShown(assigned, "秦淮区");

        click(directory);
        waitFor("unassigned", () -> "分目录".equals(directory.getText().toString()));
        // Unassigning empties the orgs array again.
        assertFalse(rights().get("orgs").getAsJsonArray().iterator().hasNext());
    }

    @Test
    public void favouriteFolders() {
        CompositeActivity composite = composite(home(ADMIN_PHONE, ADMIN_PASSWORD));
        MonitorGroupActivity2 related = related(composite, R.id.composite_monitor_access_ll);
        click(related.findViewById(R.id.common_title_button_tv)); // 筛选
        MonitorGroupActivity2 filter = next(related, MonitorGroupActivity2.class);
        waitForShown(filter, "筛选监控(已选12)");
        click(filter.findViewById(R.id.monitor_group_favor_tv));
        waitForShown(next(filter, FavoriteListActivity.class), "秦淮区路口");

        // 创建收藏夹 keeps the selection under a name; an empty name keeps the dialog open
        click(filter.findViewById(R.id.monitor_group_create_iv));
        Dialog name = waitForDialog(R.id.edit_dialog_msg_et);
        // An empty folder name is refused and the name dialog stays open.
        click(name.findViewById(R.id.edit_dialog_confirm_tv));
        assertTrue(name.isShowing());
        type(name.findViewById(R.id.edit_dialog_msg_et), "当前路口");
        click(name.findViewById(R.id.edit_dialog_confirm_tv));
        waitForToast("创建成功");
        FavoriteListActivity folders = waitForNext(filter, FavoriteListActivity.class);
        waitForShown(folders, "当前路口");

        // a folder's catalog and monitors
        click(rowOf(folders, "秦淮区路口"));
        MonitorGroupActivity2 folder = next(folders, MonitorGroupActivity2.class);
        assertEquals("收藏夹", title(folder));
        click(treeNode(folder, "江苏省 (2)").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(folder, "南京市 (2)").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(folder, "秦淮区 (2)"));
        MonitorListActivity monitors = waitForNext(folder, MonitorListActivity.class);
        waitForShown(monitors, "夫子庙(在线)");
        waitForShown(monitors, "中华门(离线)");

        // delete one after confirming; clone needs a folder selected
        click(rowOf(folders, "当前路口").findViewById(R.id.item_admin_favorite_image));
        click(folders.findViewById(R.id.favorite_list_delete_tv));
        Dialog sure = waitForDialog(R.id.dialog_common_confirm_tv);
        assertTrue(find(sure.getWindow().getDecorView(), "确定删除收藏夹\"当前路口\"?") != null);
        click(sure.findViewById(R.id.dialog_common_confirm_tv));
        waitForToast("删除成功");
        waitFor("row gone", () -> find(folders.getWindow().getDecorView(), "当前路口") == null);
        // Clone with no folder selected does nothing, so the list stays open.
        click(folders.findViewById(R.id.favorite_list_clone_tv));
        assertFalse(folders.isFinishing());
        click(rowOf(folders, "秦淮区路口").findViewById(R.id.item_admin_favorite_image));
        click(folders.findViewById(R.id.favorite_list_clone_tv));
        waitForToast("克隆成功");
        assertTrue(folders.isFinishing());
        // Cloning leaves the user with one folder, and her selection drops from 12 to that
        // folder's 2 monitors, as the catalog title shows below.
        assertEquals(1, rights().getAsJsonArray("folders").size());

        waitForShown(related(composite, R.id.composite_monitor_access_ll), "关联监控(已选2)");
    }
}
