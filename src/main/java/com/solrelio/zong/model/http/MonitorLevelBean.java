/*
 * Tree node value for a monitoring area hierarchy that is read from two record shapes. Records
 * with area_code set use the flat fields (area_code, name, Area_Count). The rest store up to nine
 * numbered level groups and select one through the level field. getLevel, getLevelName and
 * getLevelCount hide that split, and hasChild decides whether a node can expand. The Parcel
 * constructor and writeToParcel copy all 40 fields declared here in one fixed order.
 */
package com.solrelio.zong.model.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.zong.view.treeview.model.TreeNodeValue;

public class MonitorLevelBean extends TreeNodeValue {

    public String parent_code;
    public String name;
    public String area_code;
    public int PlatformID;
    public int CatalogPlatformID;
    public String alias;
    /**
     * Child count for numbered-level records; any value above zero makes hasChild true.
     */
    public int lenth;

    public String level_one;
    public String level_one_name;
    public int level_one_count;
    public String level_two;
    public String level_two_name;
    public int level_two_count;
    public String level_three;
    public String level_three_name;
    public int level_three_count;
    public String level_four;
    public String level_four_name;
    public int level_four_count;
    public String level_five;
    public String level_five_name;
    public int level_five_count;
    public String level_six;
    public String level_six_name;
    public int level_six_count;
    public String level_seven;
    public String level_seven_name;
    public int level_seven_count;
    public String level_eight;
    public String level_eight_name;
    public int level_eight_count;
    public String level_nine;
    public String level_nine_name;
    public int level_nine_count;

    public int provSelectCount;
    public int Area_Count;
    public int Online_Count;
    public String parent_name;
    /**
     * Chooses which numbered group, 1 to 9, the getters read; any other value makes them return
     * null or 0.
     */
    public int level;
    public String description;

    /**
     * Records with area_code set can always expand; the others only when lenth > 0. For example,
     * lenth 0 with area_code null gives false.
     */
    public boolean hasChild() {
        return isFromTang() || lenth > 0;
    }

    /**
     * Picks this node's code: area_code when it is set, otherwise the level code chosen by level.
     * For example, with area_code null, level 3 returns level_three, while level 0 or 10 returns
     * null.
     */
    public String getLevel() {
        return isFromTang() ? area_code
                : level == 1 ? level_one
                : level == 2 ? level_two
                : level == 3 ? level_three
                : level == 4 ? level_four
                : level == 5 ? level_five
                : level == 6 ? level_six
                : level == 7 ? level_seven
                : level == 8 ? level_eight
                : level == 9 ? level_nine
                : null;
    }

    /**
     * Same selection as getLevel but for the display name: name for area-code records, otherwise
     * the matching level name, and null when level is outside 1 to 9.
     */
    public String getLevelName() {
        return isFromTang() ? name
                : level == 1 ? level_one_name
                : level == 2 ? level_two_name
                : level == 3 ? level_three_name
                : level == 4 ? level_four_name
                : level == 5 ? level_five_name
                : level == 6 ? level_six_name
                : level == 7 ? level_seven_name
                : level == 8 ? level_eight_name
                : level == 9 ? level_nine_name
                : null;
    }

    /**
     * Same selection for the count: Area_Count for area-code records, otherwise the matching level
     * count, and 0 when level is outside 1 to 9. For example, level 5 gives level_five_count.
     */
    public int getLevelCount() {
        return isFromTang() ? Area_Count
                : level == 1 ? level_one_count
                : level == 2 ? level_two_count
                : level == 3 ? level_three_count
                : level == 4 ? level_four_count
                : level == 5 ? level_five_count
                : level == 6 ? level_six_count
                : level == 7 ? level_seven_count
                : level == 8 ? level_eight_count
                : level == 9 ? level_nine_count
                : 0;
    }

    // Entries with an area code use the flat fields instead of the numbered levels.
    private boolean isFromTang(){
        return area_code != null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so adding, removing or moving a field here without the same change there shifts every
     * later value.
     */
    protected MonitorLevelBean(Parcel in) {
        lenth = in.readInt();
        level_one = in.readString();
        level_one_name = in.readString();
        level_one_count = in.readInt();
        level_two = in.readString();
        level_two_name = in.readString();
        level_two_count = in.readInt();
        level_three = in.readString();
        level_three_name = in.readString();
        level_three_count = in.readInt();
        level_four = in.readString();
        level_four_name = in.readString();
        level_four_count = in.readInt();
        level_five = in.readString();
        level_five_name = in.readString();
        level_five_count = in.readInt();
        level_six = in.readString();
        level_six_name = in.readString();
        level_six_count = in.readInt();
        level_seven = in.readString();
        level_seven_name = in.readString();
        level_seven_count = in.readInt();
        level_eight = in.readString();
        level_eight_name = in.readString();
        level_eight_count = in.readInt();
        level_nine = in.readString();
        level_nine_name = in.readString();
        level_nine_count = in.readInt();
        level = in.readInt();
        parent_name = in.readString();
        area_code = in.readString();
        description = in.readString();
        alias = in.readString();
        Online_Count = in.readInt();
        CatalogPlatformID = in.readInt();
        parent_code = in.readString();
        provSelectCount = in.readInt();
        Area_Count = in.readInt();
        PlatformID = in.readInt();
        name = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor; Android looks this field
     * up by the name CREATOR.
     */
    public static final Parcelable.Creator<MonitorLevelBean> CREATOR = new Parcelable.Creator<MonitorLevelBean>() {
        @Override
        public MonitorLevelBean createFromParcel(Parcel in) {
            return new MonitorLevelBean(in);
        }

        @Override
        public MonitorLevelBean[] newArray(int size) {
            return new MonitorLevelBean[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads them, starting with lenth and
     * ending with name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lenth);
        dest.writeString(level_one);
        dest.writeString(level_one_name);
        dest.writeInt(level_one_count);
        dest.writeString(level_two);
        dest.writeString(level_two_name);
        dest.writeInt(level_two_count);
        dest.writeString(level_three);
        dest.writeString(level_three_name);
        dest.writeInt(level_three_count);
        dest.writeString(level_four);
        dest.writeString(level_four_name);
        dest.writeInt(level_four_count);
        dest.writeString(level_five);
        dest.writeString(level_five_name);
        dest.writeInt(level_five_count);
        dest.writeString(level_six);
        dest.writeString(level_six_name);
        dest.writeInt(level_six_count);
        dest.writeString(level_seven);
        dest.writeString(level_seven_name);
        dest.writeInt(level_seven_count);
        dest.writeString(level_eight);
        dest.writeString(level_eight_name);
        dest.writeInt(level_eight_count);
        dest.writeString(level_nine);
        dest.writeString(level_nine_name);
        dest.writeInt(level_nine_count);
        dest.writeInt(level);
        dest.writeString(parent_name);
        dest.writeString(area_code);
        dest.writeString(description);
        dest.writeString(alias);
        dest.writeInt(Online_Count);
        dest.writeInt(CatalogPlatformID);
        dest.writeString(parent_code);
        dest.writeInt(provSelectCount);
        dest.writeInt(Area_Count);
        dest.writeInt(PlatformID);
        dest.writeString(name);
    }
}
