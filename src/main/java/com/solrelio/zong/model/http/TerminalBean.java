/*
 * Response listing terminals in an ArrayList. Each item holds the int devno and sixteen text
 * fields and can be written to and read back from an Android Parcel.
 */
package com.solrelio.zong.model.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class TerminalBean implements Serializable {

    public Object extra;

    public ArrayList<ItemsBean> items;

    public static class ItemsBean implements Parcelable {
        public String xxdz;
        public int devno;
        public String lxrdh;
        public String xmname;
        public String lxr;
        public String regionid;
        public String yysm;
        public String name;
        public String yyslxrdh;
        public String yyslxr;

        public String lxr2;
        public String lxr3;
        public String lxrzw;
        public String lxrzw2;
        public String lxrzw3;
        public String lxrdh2;
        public String lxrdh3;

        /**
         * Reads the 17 fields in the exact order writeToParcel writes them: xxdz, then devno as an
         * int, then the 15 remaining strings. A Parcel stores values without names, so a field
         * added, removed or moved in one method but not the other shifts every later value and
         * corrupts the item.
         */
        protected ItemsBean(Parcel in) {
            xxdz = in.readString();
            devno = in.readInt();
            lxrdh = in.readString();
            xmname = in.readString();
            lxr = in.readString();
            regionid = in.readString();
            yysm = in.readString();
            name = in.readString();
            yyslxrdh = in.readString();
            yyslxr = in.readString();
            lxr2 = in.readString();
            lxr3 = in.readString();
            lxrzw = in.readString();
            lxrzw2 = in.readString();
            lxrzw3 = in.readString();
            lxrdh2 = in.readString();
            lxrdh3 = in.readString();
        }

        /**
         * Must mirror the Parcel constructor: devno is the only int and comes second, and lxrdh3
         * comes last.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(xxdz);
            dest.writeInt(devno);
            dest.writeString(lxrdh);
            dest.writeString(xmname);
            dest.writeString(lxr);
            dest.writeString(regionid);
            dest.writeString(yysm);
            dest.writeString(name);
            dest.writeString(yyslxrdh);
            dest.writeString(yyslxr);
            dest.writeString(lxr2);
            dest.writeString(lxr3);
            dest.writeString(lxrzw);
            dest.writeString(lxrzw2);
            dest.writeString(lxrzw3);
            dest.writeString(lxrdh2);
            dest.writeString(lxrdh3);
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this to rebuild items, and arrays of them, from a Parcel through the
         * protected constructor.
         */
        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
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
