/*
 * An empty Parcelable with no fields, meant for user-defined node data. Nothing is written to the
 * parcel and nothing is read back, so unparcelling always yields a new empty instance.
 */
package com.solrelio.zong.view.treeview.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  用户自定义的部分
 */
public class TreeNodeValue implements Parcelable {

    /**
     * Reads nothing, matching writeToParcel, which writes nothing; fields added later must be read
     * here in the same order they are written.
     */
    protected TreeNodeValue(Parcel in) {

    }

    public TreeNodeValue() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TreeNodeValue> CREATOR = new Creator<TreeNodeValue>() {
        @Override
        public TreeNodeValue createFromParcel(Parcel in) {
            return new TreeNodeValue(in);
        }

        @Override
        public TreeNodeValue[] newArray(int size) {
            return new TreeNodeValue[size];
        }
    };
}
