/*
 * Collects a level path for upload as one code and name pair per numbered level, filled from
 * MonitorLevelBean nodes one level at a time.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class UploadLevelBean implements Serializable {

    public String level_one;
    public String level_one_name;
    public String level_two;
    public String level_two_name;
    public String level_three;
    public String level_three_name;
    public String level_four;
    public String level_four_name;
    public String level_five;
    public String level_five_name;
    public String level_six;
    public String level_six_name;
    public String level_seven;
    public String level_seven_name;
    public String level_eight;
    public String level_eight_name;
    public String level_nine;
    public String level_nine_name;

    /**
     * Copies the node's getLevel and getLevelName into the slot numbered by bean.level and leaves
     * every other slot unchanged. So a call for a level-1 node followed by one for a level-2 node
     * fills level_one and level_two. A level outside 1 to 9 changes nothing, and a repeated level
     * overwrites its slot. A node with area_code set puts area_code and name into the slot chosen
     * by bean.level.
     */
    public void setLevel(MonitorLevelBean bean) {

        // Reads the level field directly rather than calling getLevel, which returns a code
        // instead of the number.
        int level = bean.level;

        if (level == 1) {
            this.level_one = bean.getLevel();
            this.level_one_name = bean.getLevelName();
        } else if (level == 2) {
            this.level_two = bean.getLevel();
            this.level_two_name = bean.getLevelName();
        } else if (level == 3) {
            this.level_three = bean.getLevel();
            this.level_three_name = bean.getLevelName();
        } else if (level == 4) {
            this.level_four = bean.getLevel();
            this.level_four_name = bean.getLevelName();
        } else if (level == 5) {
            this.level_five = bean.getLevel();
            this.level_five_name = bean.getLevelName();
        } else if (level == 6) {
            this.level_six = bean.getLevel();
            this.level_six_name = bean.getLevelName();
        } else if (level == 7) {
            this.level_seven = bean.getLevel();
            this.level_seven_name = bean.getLevelName();
        } else if (level == 8) {
            this.level_eight = bean.getLevel();
            this.level_eight_name = bean.getLevelName();
        } else if (level == 9) {
            this.level_nine = bean.getLevel();
            this.level_nine_name = bean.getLevelName();
        }
    }
}
