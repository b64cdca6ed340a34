/*
 * Covers the contact hub and the screens reached from it, logged in as the admin: the pager and
 * its tabs, contact groups, local contacts, online users, the dial pad, call records, the
 * department directory and the admin's terminals. Calls are checked against a Peer signed in as
 * the second user; the call helpers shared with CallTest supply dialing, dialog lookup and the end
 * message. Each Peer sits in a try-with-resources block, so closing it takes the second user
 * offline, and the tests that dial after the block rely on that. Every call started here must be
 * ended, by refuse or by the peer being absent, before the next one.
 */
package com.solrelio.zong.activity;

import static com.solrelio.zong.activity.CallTest.dial;
import static com.solrelio.zong.activity.CallTest.ended;
import static com.solrelio.zong.activity.CallTest.hub;
import static com.solrelio.zong.activity.CallTest.msg;
import static com.solrelio.zong.activity.CallTest.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.Peer;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.net.socket.PBSignal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The contact hub and the directories it leads to, with the app logged in as the admin (1001). */
public class ContactTest extends AppTestBase {

    /**
     * Casts the view found by id to TextView; a missing id or a non-text view throws.
     */
    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /** The peer refuses the call: the 去电 dialog ends with its message. */
    private static void refuse(Peer peer, String message) throws Exception {
        peer.answer(peer.await("CallRequest", PBSignal.REQUEST), false, message);
        assertEquals(message, ended());
    }

    @Test
    public void hubOpensOnTheAskedPageAndSwitchesByTabsAndSwipes() {
        ContactActivity hub = hub(home(ADMIN_PHONE, ADMIN_PASSWORD));
        ViewPager pager = hub.findViewById(R.id.contact_pager);
        assertEquals(ContactActivity.PAGE_CONTACT, pager.getCurrentItem());
        assertEquals("通讯录", text(hub, R.id.contact_title_tv));

        click(hub.findViewById(R.id.contact_dial_pad_rb));
        assertEquals(ContactActivity.PAGE_DIAL_PAD, pager.getCurrentItem());
        assertEquals("拨号盘", text(hub, R.id.contact_title_tv));

        // Dragging by 80% of the page width toward positive x moves back one page, from the dial
        // pad to the contacts page.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        // The settle animation only advances when the clock moves and the pager is asked to
        // scroll, so each check of the condition steps one frame itself; the tab's checked state
        // shows that the hub followed the page change.
        waitFor("swipe to settle", () -> {
            // a frame: the clock moves on and the pager draws its next scroll step
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
            return ((RadioButton) hub.findViewById(R.id.contact_contact_rb)).isChecked();
        });
        assertEquals(ContactActivity.PAGE_CONTACT, pager.getCurrentItem());
        assertEquals("通讯录", text(hub, R.id.contact_title_tv));

        click(hub.findViewById(R.id.contact_call_records_rb));
        assertEquals(ContactActivity.PAGE_CALL_RECORD, pager.getCurrentItem());
        assertEquals("通话记录", text(hub, R.id.contact_title_tv));
    }

    @Test
    public void contactsListGroupsNestedAndLocalContactsAddedAndDeleted() {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        ContactActivity hub = hub(home);
        RecyclerView contacts = list(hub, R.id.fragment_contact_rv);
        View group = row(contacts, "调度一组");
        assertTrue(shows(contacts.getChildAt(0), "在线用户"));
        assertTrue(shows(contacts.getChildAt(1), "1001") && shows(contacts.getChildAt(1), "王建国"));

        click(group);
        GroupActivity sub = next(home, GroupActivity.class);
        assertEquals("调度一组", text(sub, R.id.group_title_tv));
        row(list(sub, R.id.group_rv), "李晓梅");
        click(row(list(sub, R.id.group_rv), "一班"));
        GroupActivity nested = next(home, GroupActivity.class);
        waitFor("empty group", () -> nested.findViewById(R.id.common_empty_view).isShown());
        // The close icon on the nested screen is expected to finish both group screens, not just
        // the top one.
        click(nested.findViewById(R.id.group_close_iv));
        waitFor("groups closed", () -> sub.isFinishing() && nested.isFinishing());

        click(hub.findViewById(R.id.fragment_contact_local_rb));
        click(row(contacts, "+ 新建联系人"));
        Dialog add = dialog();
        type(add.findViewById(R.id.dialog_add_id_et), "1002");
        type(add.findViewById(R.id.dialog_add_name_et), "李晓梅");
        click(add.findViewById(R.id.dialog_add_confirm_tv));
        assertEquals("已保存", toast());
        View contact = row(contacts, "李晓梅");
        assertTrue(shows(contact, "1002"));

        contact.performLongClick();
        click(titled("提示").findViewById(R.id.dialog_common_confirm_tv));
        // After the deletion only the add-contact entry is left, hence one row.
        waitFor("contact gone", () -> contacts.getChildCount() == 1);
    }

    @Test
    public void addContactRefusesAnEmptyOrTooLongId() {
        ContactActivity hub = hub(home(ADMIN_PHONE, ADMIN_PASSWORD));
        click(hub.findViewById(R.id.fragment_contact_local_rb));
        click(row(list(hub, R.id.fragment_contact_rv), "+ 新建联系人"));
        Dialog add = dialog();
        type(add.findViewById(R.id.dialog_add_name_et), "李晓梅");
        click(add.findViewById(R.id.dialog_add_confirm_tv));
        // An empty id is refused with a toast whose text is the id field's own hint, so the test
        // reads the hint instead of fixed text.
        assertEquals(((TextView) add.findViewById(R.id.dialog_add_id_et)).getHint().toString(), toast());
        // A full phone number is longer than the id field allows, so it is refused and the dialog
        // stays open.
        type(add.findViewById(R.id.dialog_add_id_et), USER_PHONE);
        click(add.findViewById(R.id.dialog_add_confirm_tv));
        assertEquals("编号过长", toast());
        assertTrue(add.isShowing());
    }

    @Test
    public void onlineUsersShowDetailsAndAreCalledByATap() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            click(row(list(hub(home), R.id.fragment_contact_rv), "在线用户"));
            CovertUserActivity online = next(home, CovertUserActivity.class);
            RecyclerView users = list(online, R.id.group_rv);
            assertTrue(shows(row(users, "王建国"), "在线"));
            View user = row(users, "李晓梅");
            assertTrue(shows(user, "市应急指挥中心") && shows(user, "值班员") && shows(user, "在线"));

            click(user);
            assertEquals("正在呼叫 13800000002(1002) ...", msg(titled("去电")));
            refuse(peer, "忙");
        }
    }

    @Test
    public void dialPadCallsByTheKindOfNumber() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        ContactActivity hub = hub(home);
        click(hub.findViewById(R.id.contact_dial_pad_rb));
        // Pressing 1, star and hash appends them in that order; a tap on delete removes the last
        // character, and a long press clears the whole number.
        for (int key : new int[]{R.id.dial_pad_key_1_tv, R.id.dial_pad_key_star_tv, R.id.dial_pad_key_chop_tv}) click(hub.findViewById(key));
        assertEquals("1*#", text(hub, R.id.dial_pad_number_tv));
        click(hub.findViewById(R.id.dial_pad_delete_iv));
        assertEquals("1*", text(hub, R.id.dial_pad_number_tv));
        hub.findViewById(R.id.dial_pad_delete_iv).performLongClick();
        assertEquals("", text(hub, R.id.dial_pad_number_tv));

        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            // The peer's four-digit id and its phone number both resolve to the same user, so both
            // calls show the same calling message.
            dial(hub, "1002");
            assertEquals("正在呼叫手机 1002 ...", msg(titled("去电")));
            refuse(peer, "忙");
            dial(hub, USER_PHONE);
            assertEquals("正在呼叫手机 1002 ...", msg(titled("去电")));
            // A different refusal message from the first one shows that ended reports the latest
            // call, not an earlier one.
            refuse(peer, "忙线");
        }
        // Closing the Peer signs it out; the server must see it offline before the same number is
        // dialed again.
        waitFor("peer offline", () -> !mServers.online(1002));
        dial(hub, USER_PHONE);
        waitForToast("该用户不在线");
        dial(hub, "13900000000");
        waitForToast("该用户不存在");
        // A number with a hash, or one of five or more digits, is dialed as a terminal; no
        // terminal answers, so each call ends as not online.
        dial(hub, "8001#2");
        assertEquals("正在呼叫终端 8001#2 ...", msg(titled("去电")));
        assertEquals("对方不在线", ended());
        dial(hub, "80012");
        assertEquals("正在呼叫终端 80012 ...", msg(titled("去电")));
        assertEquals("对方不在线", ended());
        // Only four characters, yet the hash makes it a terminal number, unlike a plain
        // three-digit entry, which is refused below.
        dial(hub, "80#1");
        assertEquals("正在呼叫终端 80#1 ...", msg(titled("去电")));
        assertEquals("对方不在线", ended());
    }

    @Test
    public void dialPadRefusesShortNumbersAndOneself() {
        ContactActivity hub = hub(home(ADMIN_PHONE, ADMIN_PASSWORD));
        dial(hub, "123");
        assertEquals("请输入4位数字手机编号或5位数字以上频道编号", toast());
        dial(hub, ADMIN_PHONE);
        assertEquals("不能呼叫自己", toast());
        dial(hub, "1001");
        assertEquals("不能呼叫自己", toast());
        // Goes through every dialog shown so far to prove that none of the refusals opened an
        // outgoing-call dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(shows(d.getWindow().getDecorView(), "去电"));
    }

    @Test
    public void callRecordsKeepBothDirectionsFilterRedialAndDelete() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            ContactActivity first = hub(home);
            dial(first, "1002");
            assertEquals("正在呼叫手机 1002 ...", msg(titled("去电")));
            refuse(peer, "忙");
            peer.call(App.getUserModel(), 30);
            click(titled("来电").findViewById(R.id.dialog_common_cancel_tv));
            // Waiting for the peer to receive the decline makes sure the incoming call has ended
            // before the hub is closed and reopened.
            peer.await("CallRequest", PBSignal.RESPONSE);
            first.finish();

            ContactActivity hub = hub(home);
            click(hub.findViewById(R.id.contact_call_records_rb));
            RecyclerView records = list(hub, R.id.fragment_records_rv);
            row(records, "1002");
            assertEquals(2, records.getChildCount());
            assertTrue(shows(records.getChildAt(0), "13800000002(1002)"));

            click(hub.findViewById(R.id.fragment_records_missed_rb));
            // The declined incoming call is the only one under the missed filter.
            waitFor("missed only", () -> records.getChildCount() == 1);
            click(row(records, "13800000002(1002)"));
            assertEquals("正在呼叫 13800000002(1002) ...", msg(titled("去电")));
            refuse(peer, "忙");

            click(hub.findViewById(R.id.fragment_records_all_rb));
            row(records, "1002").performLongClick();
            click(titled("确定删除？").findViewById(R.id.dialog_common_confirm_tv));
            waitFor("record gone", () -> records.getChildCount() == 1);
        }
    }

    @Test
    public void departmentDirectoryExpandsMarksOnlineMembersAndCallsThem() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_composite_tv));
        CompositeActivity composite = next(home, CompositeActivity.class);
        click(composite.findViewById(R.id.composite_contact_ll));
        ConnectActivity connect = next(home, ConnectActivity.class);
        ExpandableListView units = connect.findViewById(R.id.common_content_view);
        View top = row(units, "市应急管理局");
        assertTrue(shows(top, "(共2人)"));
        // An item click at position 0 expands the first top-level unit, which brings its child
        // units into the list.
        units.performItemClick(top, 0, 0);
        click(row(units, "市防汛办公室"));
        NextConnectActivity empty = next(home, NextConnectActivity.class);
        waitForToast("本单位暂无联系人");
        // Each unit screen is finished so that the directory list is in front again for the next
        // tap.
        empty.finish();

        click(row(units, "市应急指挥中心"));
        NextConnectActivity unit = next(home, NextConnectActivity.class);
        assertEquals("市应急指挥中心共2人", text(unit, R.id.common_title_text_tv));
        RecyclerView members = list(unit, R.id.monitor_user_recycler);
        waitFor("online marks", () -> shows(row(members, "王建国"), "在线"));
        View offline = row(members, "李晓梅");
        assertTrue(shows(offline, "离线"));
        click(offline);
        // Tapping an offline member shows a toast instead of starting a call.
        assertEquals("被叫用户已离线", toast());
        unit.finish();

        try (Peer peer = new Peer(mServers, USER_PHONE, USER_PASSWORD)) {
            // The unit is reopened now that the peer is signed in, so the new screen must show the
            // peer as online.
            click(row(units, "市应急指挥中心"));
            NextConnectActivity again = next(home, NextConnectActivity.class);
            RecyclerView now = list(again, R.id.monitor_user_recycler);
            waitFor("online mark", () -> shows(row(now, "李晓梅"), "在线"));
            click(row(now, "李晓梅"));
            assertEquals("正在呼叫 13800000002(1002) ...", msg(titled("去电")));
            refuse(peer, "忙");

            click(connect.findViewById(R.id.monitor_user_search_et));
            MonitorUserActivity search = next(home, MonitorUserActivity.class);
            type(search.findViewById(R.id.monitor_user_search_et), "李晓梅");
            click(search.findViewById(R.id.monitor_user_search_tv));
            RecyclerView found = list(search, R.id.monitor_user_recycler);
            waitFor("online result", () -> shows(row(found, "李晓梅"), "在线"));
            // The search lists only the matching member; the admin's name must not show among the
            // results.
            assertFalse(shows(found, "王建国"));
            click(row(found, "李晓梅"));
            assertEquals("正在呼叫 13800000002(1002) ...", msg(titled("去电")));
            refuse(peer, "忙");
        }
    }

    @Test
    public void myTerminalsAreListedSearchedAddedDeletedAndCalledOnce() {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(hub(home).findViewById(R.id.myterminal_button_tv));
        MyTerminalActivity mine = next(home, MyTerminalActivity.class);
        RecyclerView terminals = list(mine, R.id.monitor_user_recycler);
        assertTrue(shows(row(terminals, "指挥中心大屏"), "终端号:8001"));

        for (int i = 0; i < 20; i++) {
            click(mine.findViewById(R.id.common_title_button_tv));
            Dialog add = dialog();
            type(add.findViewById(R.id.dialog_temimal_name_et), i == 0 ? "会议室终端" : "分队终端" + i);
            // Terminal numbers 80030 to 80049, one per pass; the first pass uses a different name
            // so the search below has one unique match.
            type(add.findViewById(R.id.dialog_temimal_num_et), String.valueOf(80030 + i));
            // Every add shows the same toast text, so the test counts toasts before the click and
            // waits for the count to rise; waiting on the text alone would match the previous
            // pass.
            int toasts = ShadowToast.shownToastCount();
            click(add.findViewById(R.id.dialog_setting2_confirm_tv));
            waitFor("added", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("添加成功", toast());
        }
        row(terminals, "会议室终端");
        // 21 terminals: the 21st comes as page 2 once the list is scrolled to its end
        scrollToEndUntil("page 2", terminals, () -> shows(terminals, "分队终端19"));
        // Back to the top, where the rows looked up below are.
        terminals.scrollToPosition(0);

        click(mine.findViewById(R.id.monitor_user_search_et));
        MyTerminalActivity search = next(home, MyTerminalActivity.class);
        type(search.findViewById(R.id.monitor_user_search_et), "会议");
        click(search.findViewById(R.id.monitor_user_search_tv));
        RecyclerView found = list(search, R.id.monitor_user_recycler);
        row(found, "会议室终端");
        assertFalse(shows(found, "指挥中心大屏"));
        search.finish();

        row(terminals, "会议室终端").performLongClick();
        click(titled("提示").findViewById(R.id.dialog_common_confirm_tv));
        waitForToast("删除成功");
        waitFor("terminal gone", () -> !shows(terminals, "会议室终端"));
        click(search.findViewById(R.id.monitor_user_search_tv));
        waitFor("nothing found", () -> search.findViewById(R.id.common_empty_view).isShown());

        // Dialogs already shown are skipped, so the count below covers only what this single tap
        // opened.
        int shown = ShadowDialog.getShownDialogs().size();
        click(row(terminals, "指挥中心大屏"));
        assertEquals("正在呼叫手机 8001 ...", msg(titled("去电")));
        assertEquals("对方不在线", ended());
        int calls = 0;
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            if (shows(d.getWindow().getDecorView(), "去电")) calls++;
        }
        // Exactly one outgoing-call dialog means the tap did not start a second, duplicate call.
        assertEquals(1, calls);
    }

    @Test
    public void addTerminalRefusesAnEmptyNameOrNumber() {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(hub(home).findViewById(R.id.myterminal_button_tv));
        MyTerminalActivity mine = next(home, MyTerminalActivity.class);
        click(mine.findViewById(R.id.common_title_button_tv));
        Dialog add = dialog();
        type(add.findViewById(R.id.dialog_temimal_num_et), "8003");
        click(add.findViewById(R.id.dialog_setting2_confirm_tv));
        assertEquals("请输入终端名", toast());
        type(add.findViewById(R.id.dialog_temimal_name_et), "会议室终端");
        type(add.findViewById(R.id.dialog_temimal_num_et), "");
        click(add.findViewById(R.id.dialog_setting2_confirm_tv));
        assertEquals("请输入终端号", toast());
        assertTrue(add.isShowing());
    }
}
