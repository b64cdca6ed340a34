/*
 * Carries the organization item, if any, that goes with closing the subordinate organization list.
 */
package com.solrelio.zong.event;

import com.solrelio.zong.model.http.OrganiziationBean;

/**
 * 类描述：关闭下属机构列表页
 */
public class OrganizationCloseEvent implements RxEvent {
    public OrganiziationBean.ItemsBean body;

    public OrganizationCloseEvent(OrganiziationBean.ItemsBean body) {
        this.body = body;
    }
}
