/*
 * Drives the admin's user-review screen and checks both the list rows and the user records kept by
 * the fake server: one pending user is found by search and approved, and another is rejected with
 * a typed reason. Rows are read from the laid-out RecyclerView children and records straight from
 * mServers, so each step compares what the screen shows with what the server stored.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;

import org.junit.Test;

public class CheckUserTest extends AppTestBase {

    /**
     * An id missing from the row throws NullPointerException, and a view that is not a TextView
     * throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The shown row of the user with this name. */
    private static View row(RecyclerView list, String name) {
        // Scans only the children currently attached to the list, so a row scrolled out of view
        // returns null just as an unlisted name does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.item_monitor_user_name_tv))) return list.getChildAt(i);
        }
        return null;
    }

    private JsonObject user(String name) {
        // Re-reads the server's user list on each pass and returns the first record with a
        // matching name, or null, which makes the callers' get calls throw.
        for (int i = 0; i < mServers.list("users").size(); i++) {
            JsonObject user = mServers.list("users").get(i).getAsJsonObject();
            if (name.equals(user.get("name").getAsString())) return user;
        }
        return null;
    }

    @Test
    public void approvesAndRejectsUsers() {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_composite_tv));
        CompositeActivity composite = next(home, CompositeActivity.class);
        click(composite.findViewById(R.id.composite_user_check_ll));
        CheckUserActivity check = next(composite, CheckUserActivity.class);
        RecyclerView list = check.findViewById(R.id.check_user_recycler);
        // The rows load asynchronously; three are expected, and the admin's own account is not
        // among them.
        waitFor("users", () -> list.getChildCount() == 3);
        assertTrue(row(list, "王建国") == null);

        type(check.findViewById(R.id.check_user_search_et), "张");
        click(check.findViewById(R.id.check_user_search_tv));
        waitFor("search", () -> list.getChildCount() == 1 && row(list, "张伟") != null);
        click(row(list, "张伟").findViewById(R.id.item_monitor_user_handle_tv));
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        waitForToast("审核通过");
        assertEquals("已审核", text(row(list, "张伟"), R.id.item_monitor_user_handle_tv));
        assertEquals(1, user("张伟").get("status").getAsInt());

        // Only the search text is cleared, with no search tap, and the list must refill to all
        // three users from that alone.
        type(check.findViewById(R.id.check_user_search_et), "");
        waitFor("all users", () -> list.getChildCount() == 3);
        click(row(list, "赵敏").findViewById(R.id.item_monitor_user_handle_tv));
        // Cancelling the confirmation is the reject path: it opens a second dialog that asks for a
        // reason.
        click(dialog().findViewById(R.id.dialog_common_cancel_tv));
        Dialog reason = dialog();
        click(reason.findViewById(R.id.edit_dialog_confirm_tv));
        // A confirm with an empty reason is refused and leaves the dialog open.
        assertTrue(reason.isShowing());
        type(reason.findViewById(R.id.edit_dialog_msg_et), "单位信息不符");
        click(reason.findViewById(R.id.edit_dialog_confirm_tv));
        waitForToast("已驳回");
        assertEquals("已驳回", text(row(list, "赵敏"), R.id.item_monitor_user_handle_tv));
        // The stored status is expected to be 1 after the approval above and 9 after this
        // rejection.
        assertEquals(9, user("赵敏").get("status").getAsInt());
        assertEquals("单位信息不符", user("赵敏").get("message").getAsString());
    }
}
