/*
 * Response model for terminal groups; the outer list is a plain public field, while each item is a
 * TreeNodeValue that also parcels itself.
 */
package com.solrelio.zong.model.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.zong.view.treeview.model.TreeNodeValue;

import java.util.List;

/**
 * The sub-regions of a region in the terminal address book.
 */
public class TerminalGroupBean {

    public List<ItemsBean> items;

    /**
     * A tree node value; it also travels in an Intent, so it parcels its own fields.
     */
    public static class ItemsBean extends TreeNodeValue {

        public String regionid;
        public String name;
        public int count;

        /**
         * This class's fields are read in the order writeToParcel writes them (regionid, name,
         * count); changing one side means changing the other.
         */
        protected ItemsBean(Parcel in) {
            super(in);
            regionid = in.readString();
            name = in.readString();
            count = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(regionid);
            dest.writeString(name);
            dest.writeInt(count);
        }

        /**
         * Android needs a static CREATOR to rebuild an item from a Parcel, including arrays of
         * items.
         */
        public static final Parcelable.Creator<ItemsBean> CREATOR = new Parcelable.Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };
    }
}
