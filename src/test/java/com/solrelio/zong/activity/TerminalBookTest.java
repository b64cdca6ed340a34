/*
 * Walks the terminal directory from home. A regular user is refused with a toast. The admin
 * expands the region tree; a district with no terminals gives "无终端信息". A district with terminals
 * opens its terminal list, and one terminal's detail page must show each listed field.
 */
package com.solrelio.zong.activity;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;

import org.junit.Test;

/** 终端通讯录 from home: regions, their devices, a device's details. */
public class TerminalBookTest extends AppTestBase {

    @Test
    public void browsesRegionsDevicesAndDetails() {
        HomeActivity userHome = home(USER_PHONE, USER_PASSWORD);
        click(userHome.findViewById(R.id.home_terminal_contact_sdv));
        waitForToast("您没有查看终端通讯录的权限");

        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_terminal_contact_sdv));
        TerminalGroupActivity groups = waitForNext(home, TerminalGroupActivity.class);
        // Tree labels carry a terminal count in parentheses, and the test finds nodes by that
        // exact text.
        click(treeNode(groups, "江苏省 (2)").findViewById(R.id.tree_node_expand_iv));
        click(treeNode(groups, "南京市 (2)").findViewById(R.id.tree_node_expand_iv));
        // A node with (0) yields a toast instead of a list screen.
        click(treeNode(groups, "秦淮区 (0)"));
        waitForToast("无终端信息");
        click(treeNode(groups, "玄武区 (2)"));

        TerminalListActivity list = waitForNext(groups, TerminalListActivity.class);
        waitForShown(list, "玄武区终端列表(2)");
        click(waitForShown(list, "玄武门应急终端"));

        TerminalDetailActivity detail = next(list, TerminalDetailActivity.class);
        for (String shown : new String[]{"终端号码：9001", "联系人1：周敏", "联系人2：吴刚", "职务：副站长", "电话：13911110002",
                "联系人3：郑丽", "职务：值班员", "电话：13911110003", "运营商：中国电信", "详细地址：玄武区玄武门街道1号"}) {
            // Each field is waited for, because the details arrive from the server after the
            // screen opens.
            waitForShown(detail, shown);
        }
    }
}
