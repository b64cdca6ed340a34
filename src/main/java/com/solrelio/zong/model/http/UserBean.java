/*
 * Serializable user-list response in which items holds one ItemsBean per user, with profile,
 * location, role and review fields. The STATUS_*, ROLE_* and WATCH_* constants name the codes
 * stored in status, role and watch. The ItemsBean methods only overwrite status or watch on the
 * in-memory object, so sending the change anywhere is left to the caller.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable{

    public static final int STATUS_UNHANDLED = 0;//人工未处理
    public static final int STATUS_CHECKED = 1;//人工通过
    public static final int STATUS_REJECTED= 9;//人工拒绝

    public static final int ROLE_SU= 0;//Super超级管理员

    public static final int WATCH_UNKNOWN=0;//未知
    public static final int WATCH_ALL=1;//全部观看
    public static final int WATCH_PART=2;//部分观看
    public static final int WATCH_NONE=3;//多无需观看

    public Object extra;
    public List<ItemsBean> items;

    public static class ItemsBean implements Serializable{


        public int province;
        public int county;
        public int city;
        public int role;
        public Object ids;
        public String app_token;
        public String message;
        public String adminName;
        public String password;
        public String dept;
        public Object mediaIp;
        public Object linkPeople;
        public String cityName;
        public Object mediaPort;
        public String provinceName;
        public String account;
        public String countyName;
        public String adminPhone;
        public String name;
        public String phone;
        public Object searchText;
        public int id;
        public int pageNum;
        public Object verifyCode;
        public int pageSize;
        public String deptName;
        public String idNum;
        public int userID;


        public String job;
        public String avatarUrl;
        public int status;
        public int watch;

        /**
         * Sets status to 9, not the next number after STATUS_CHECKED, so code testing status has
         * to compare against the constants rather than rely on their order.
         */
        public void reject() {
            this.status = STATUS_REJECTED;
        }

        public void check() {
            this.status = STATUS_CHECKED;
        }

        /**
         * Stores the value as given without checking it against the WATCH_* codes 0 to 3.
         */
        public void watch(int watch) {
            this.watch = watch;
        }
    }


}
