/*
 * Checks the cloud resource list against the fake servers. The shared tab shows 20 resources plus
 * a footer row, and scrolling to the end loads the rest. Tapping a row starts PlayVideoActivity
 * with a file URL the server really serves. On the own-resources tab, a long-press and a
 * confirmation remove a resource from the list, from the server's "resources" and from its served
 * files. The static text helper is also imported by UploadTest.
 */
package com.solrelio.zong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;


import org.junit.Test;

public class ResourceTest extends AppTestBase {

    /**
     * Package-private and static, so UploadTest can import it and read any TextView below a row or
     * a window's decor view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Linear search of the server's "resources" by ResourcesID; it stops at the first match.
     */
    private boolean hasResource(int id) {
        for (JsonElement e : mServers.list("resources")) {
            if (e.getAsJsonObject().get("ResourcesID").getAsInt() == id) return true;
        }
        return false;
    }

    @Test
    public void resourcesPageOnScrollOpenInThePlayerAndMineCanBeDeleted() throws Exception {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_cloud_sdv));
        LiveListActivity screen = waitForNext(home, LiveListActivity.class);

        // 公共资源: the shared ones of every user, 20 a page, newest first; the footer row follows.
        click(screen.findViewById(R.id.live_list_common_rb));
        assertEquals("公共资源", text(screen.getWindow().getDecorView(), R.id.live_list_title_tv));
        RecyclerView common = screen.findViewById(R.id.live_common_ptr).findViewById(R.id.common_content_view);
        // 21 items are the 20 resources of the first page plus the footer row.
        waitFor("the first page", () -> common.getAdapter().getItemCount() == 21);
        assertEquals("节目号: 21", text(row(common, 0), R.id.item_resource_num_tv));
        assertEquals("森林防火二(00:00:05)", text(row(common, 0), R.id.item_resource_null_tv));
        assertEquals("2024-03-21 09:00:00", text(row(common, 0), R.id.item_resource_time_tv));
        // The second page adds one row, so 22 items means 21 shared resources plus the footer.
        // Newest first puts number 1 last, at index 20.
        scrollToEndUntil("the second page", common, () -> common.getAdapter().getItemCount() == 22);
        assertEquals("节目号: 1", text(row(common, 20), R.id.item_resource_num_tv));

        // Tapping one plays the file M serves.
        click(row(common, 20));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("节目号: 1", play.getStringExtra(PlayVideoActivity.INTENT_VIDEO_NAME));
        String url = play.getStringExtra(PlayVideoActivity.INTENT_VIDEO_URL);
        // The expected URL is built from the fake server's host and port, so the row must carry
        // that server's file path.
        assertEquals("http://" + mServers.host() + ":" + mServers.mPort() + "/Files/drill01.mp4", url);
        // The served file is 24 bytes long, which confirms that the URL resolves to real content.
        assertEquals(24, fetch(url).length);

        // 我的资源: the user's own, shared or not; long-press 删除 removes it from M.
        click(screen.findViewById(R.id.live_list_mine_rb));
        RecyclerView mine = screen.findViewById(R.id.live_mine_ptr).findViewById(R.id.common_content_view);
        // Own resources: 21 items first, then 23, meaning 22 resources plus the footer, with
        // number 22 at the top.
        waitFor("my first page", () -> mine.getAdapter().getItemCount() == 21);
        assertEquals("节目号: 22", text(row(mine, 0), R.id.item_resource_num_tv));
        scrollToEndUntil("my second page", mine, () -> mine.getAdapter().getItemCount() == 23);

        // Scrolling back to the top makes row 0 laid out again before the long-press.
        mine.scrollToPosition(0);
        row(mine, 0).performLongClick();
        assertEquals("该资源将从服务器删除", text(dialog().getWindow().getDecorView(), R.id.dialog_common_msg_tv));
        click(dialog().findViewById(R.id.dialog_common_confirm_tv));
        waitForToast("已删除");
        // After the delete, 22 items means 21 resources plus the footer, and number 21 becomes the
        // top row.
        waitFor("the row gone", () -> mine.getAdapter().getItemCount() == 22);
        assertEquals("节目号: 21", text(row(mine, 0), R.id.item_resource_num_tv));
        assertFalse(hasResource(22));
        // fetch returns null for a file the server no longer serves.
        assertArrayEquals(null, fetch("http://" + mServers.host() + ":" + mServers.mPort() + "/Files/drill22.mp4"));
    }
}
