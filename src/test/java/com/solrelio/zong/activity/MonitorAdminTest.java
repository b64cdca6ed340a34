package com.solrelio.zong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solrelio.zong.AppTestBase;
import com.solrelio.zong.R;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The admin's monitoring and rights administration, from 综合. */
public class MonitorAdminTest extends AppTestBase {

    private static final String USERS = "zzxl/monitor/getMonitorUser.json";

    /** 综合 → the access row of this type → the users to administer. */
    private MonitorUserActivity users(int row) {
        HomeActivity home = home(ADMIN_PHONE, ADMIN_PASSWORD);
        click(home.findViewById(R.id.home_composite_tv));
        CompositeActivity composite = next(home, CompositeActivity.class);
        click(composite.findViewById(row));
        MonitorUserActivity users = next(composite, MonitorUserActivity.class);
        waitForText(users, "李晓梅");
        return users;
    }

    @Test
    public void usersToAdministerPageRefreshAndSearch() {
        MonitorUserActivity users = users(R.id.composite_monitor_access_ll);
        waitForText(users, "监控权限分配");
        assertNull("the admin himself is not listed", find(users.getWindow().getDecorView(), "王建国"));
        List<Map<String, String>> sent = mServers.requests(USERS);
        assertEquals("1", sent.get(0).get("page"));
        assertEquals("20", sent.get(0).get("pageSize"));

        pullToRefresh(users.findViewById(R.id.common_content_view));
        waitFor("refresh", () -> mServers.requests(USERS).size() == 2);
        assertEquals("1", mServers.requests(USERS).get(1).get("page"));

        click(users.findViewById(R.id.monitor_user_search_rl));
        MonitorUserActivity search = next(users, MonitorUserActivity.class);
        waitForText(search, "搜索");
        click(search.findViewById(R.id.monitor_user_search_tv));
        assertEquals("empty text sends nothing", 2, mServers.requests(USERS).size());

        type(search.findViewById(R.id.monitor_user_search_et), "李");
        click(search.findViewById(R.id.monitor_user_search_tv));
        waitForText(search, "李晓梅");
        assertEquals("李", mServers.requests(USERS).get(2).get("searchText"));
    }
}
