/*
 * Builds a three-level area tree and sends its deepest node to MonitorListActivity through
 * IntentUtil. The Intent then goes through a real Parcel, and the test checks that the node comes
 * back with its whole parent chain and that the opened list titles itself from it. Nodes are made
 * from MonitorLevelBean JSON, and the list data is a TangDataBean that carries only a count.
 */
package com.solrelio.zong.view.treeview.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;
import com.solrelio.zong.activity.MonitorListActivity;
import com.solrelio.zong.activity.SettingAboutActivity;
import com.solrelio.zong.model.http.MonitorLevelBean;
import com.solrelio.zong.model.http.TangDataBean;
import com.solrelio.zong.model.http.UserMonitorBean;
import com.solrelio.zong.util.IntentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TreeNodeTest extends AppTestBase {

    private static final Gson GSON = new Gson();

    private static TreeNode level(int level, String code, String name) {
        // The index is level - 1, so level must be 1 to 3.
        String[] names = {"one", "two", "three"};
        // For example, level(2, "320102", "玄武区") gives
        // {level:2,level_two:'320102',level_two_name:'玄武区',lenth:1}. %2$s reuses the level word
        // for the name key, and Gson's lenient reading accepts unquoted keys and single quotes.
        return new TreeNode(GSON.fromJson(String.format("{level:%d,level_%s:'%s',level_%2$s_name:'%s',lenth:1}",
                level, names[level - 1], code, name), MonitorLevelBean.class), null);
    }

    @Test
    public void nodeKeepsItsParentChainThroughAParcelledIntent() {
        TreeNode root = TreeNode.root();
        TreeNode city = level(1, "3201", "南京市");
        TreeNode district = level(2, "320102", "玄武区");
        TreeNode street = level(3, "32010201", "梅园新村");
        root.addChild(city);
        city.addChild(district);
        district.addChild(street);
        TangDataBean<UserMonitorBean> data = GSON.fromJson("{Count:3,List:[]}", new TypeToken<TangDataBean<UserMonitorBean>>() {
        }.getType());

        SettingAboutActivity from = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        IntentUtil.toMonitorListActivity(from, 1, street, data, MonitorListActivity.FROM_USER, true, null);
        Parcel parcel = Parcel.obtain();
        // Written out and read back, so the extras are truly parcelled rather than passed along as
        // the same objects.
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        TreeNode node = received.getParcelableExtra(MonitorListActivity.INTENT_MONITOR_NODE);
        assertEquals(3, node.getLevel());
        StringBuilder chain = new StringBuilder();
        // Walks up to level 0. The loop leaves node on the root, whose value and parent are null.
        for (; node.getLevel() > 0; node = node.getParent()) {
            MonitorLevelBean value = (MonitorLevelBean) node.getValue();
            chain.append(value.getLevel()).append(value.getLevelName()).append(' ');
        }
        // The order runs from child to root; the bean's getLevel gives the area code, not the
        // level number.
        assertEquals("32010201梅园新村 320102玄武区 3201南京市 ", chain.toString());
        assertNull(node.getValue());
        assertNull(node.getParent());

        MonitorListActivity list = Robolectric.buildActivity(MonitorListActivity.class, received).setup().get();
        // The title is the node's name with the count 3 from the list data.
        assertEquals("梅园新村(3)", ((TextView) list.findViewById(R.id.common_title_text_tv)).getText().toString());
    }
}
