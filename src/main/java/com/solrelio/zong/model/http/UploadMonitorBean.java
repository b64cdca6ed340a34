/*
 * Serializable upload payload for one monitor and its place in a nine-level location hierarchy.
 * The constructor fills the identity fields and fixes platformId, then setLevel is called once per
 * MonitorLevelBean to copy that bean's value and name into the numbered pair of fields for its
 * level. Levels outside 1 to 9 are ignored, and a second setLevel for the same level overwrites
 * the first, so callers decide which level bean wins.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class UploadMonitorBean implements Serializable{

    public int monitorId;
    public String monitorName;
    public String organizationcode;

    /**
     * Each *_name field holds the display name for its depth in the hierarchy; the plain level_*
     * field with the same number holds that depth's identifier.
     */
    public String level_one_name;//场
    public String level_two_name;//区
    public String level_three_name;//A面
    public String level_four_name;//B面
    public String level_five_name;//第几层
    public String level_six_name;//层的侧面
    public String level_seven_name;//所在层的第几个
    public String level_eight_name;//左T0-O10
    public String level_nine_name;//所在左T0-О10的第几个 

    public String level_one ;//场(标识 间隔位号1)
    public String level_two ;//区(标识 间隔位号2)
    public String level_three ;//A面(标识 间隔位号3)
    public String level_four ;//B面(标识 间隔位号4)
    public String level_five ;//第几层(标识 间隔位号5)
    public String level_six ;//层的侧面(标识 间隔位号6)
    public String level_seven ;//所在层的第几个(标识 间隔位号7)
    public String level_eight ;//左T0-O10(标识 间隔位号8)
    public String level_nine ;//所在左T0-О10的第几个(标识 间隔位号9) 

    public int groupId;
    public int platformId;
    public int userId;

    public UploadMonitorBean(int userId, int groupId, int monitorId, String monitorName, String organizationcode){
        this.groupId = groupId;
        this.monitorId = monitorId;
        this.monitorName = monitorName;
        this.organizationcode = organizationcode;
        // platformId is not a parameter, so every instance built here reports platform 1.
        this.platformId=1;
        this.userId=userId;
    }

    public void setLevel(MonitorLevelBean bean) {
        // The bean's public level field picks the slot: level 3 writes getLevel() into level_three
        // and getLevelName() into level_three_name, while 0 or 10 matches no branch and leaves
        // every field unchanged.
        int level = bean.level;
        if (level == 1) {
            this.level_one = bean.getLevel();
            this.level_one_name = bean.getLevelName();
        }
        else if (level == 2) {
            this.level_two = bean.getLevel();
            this.level_two_name = bean.getLevelName();
        }
        else if (level == 3) {
            this.level_three = bean.getLevel();
            this.level_three_name = bean.getLevelName();
        }
        else if (level == 4) {
            this.level_four = bean.getLevel();
            this.level_four_name = bean.getLevelName();
        }
        else if (level == 5) {
            this.level_five = bean.getLevel();
            this.level_five_name = bean.getLevelName();
        }
        else if (level == 6) {
            this.level_six = bean.getLevel();
            this.level_six_name = bean.getLevelName();
        }
        else if (level == 7) {
            this.level_seven = bean.getLevel();
            this.level_seven_name = bean.getLevelName();
        }
        else if (level == 8) {
            this.level_eight = bean.getLevel();
            this.level_eight_name = bean.getLevelName();
        }
        else if (level == 9) {
            this.level_nine = bean.getLevel();
            this.level_nine_name = bean.getLevelName();
        }
    }
}
