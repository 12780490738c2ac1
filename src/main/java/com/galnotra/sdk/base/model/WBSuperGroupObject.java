/*
 * Carries three public, mutable strings of a Weibo super group and parcels them in a fixed order.
 */
package com.galnotra.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Weibo super group (topic community) a share is posted to ("share_super_group").
 */
public class WBSuperGroupObject implements Parcelable {
    public String sgName;
    public String secName;
    public String sgExtParam;

    public WBSuperGroupObject(String sgName, String secName, String sgExtParam) {
        this.sgName = sgName;
        this.secName = secName;
        this.sgExtParam = sgExtParam;
    }

    protected WBSuperGroupObject(Parcel in) {
        // Reads sgName, secName and sgExtParam in the order writeToParcel writes them; changing
        // one order without the other swaps the fields.
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sgName);
        dest.writeString(secName);
        dest.writeString(sgExtParam);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Lets Android rebuild the object from a parcel through the protected constructor.
     */
    public static final Creator<WBSuperGroupObject> CREATOR = new Creator<WBSuperGroupObject>() {
        @Override
        public WBSuperGroupObject createFromParcel(Parcel in) {
            return new WBSuperGroupObject(in);
        }

        @Override
        public WBSuperGroupObject[] newArray(int size) {
            return new WBSuperGroupObject[size];
        }
    };
}
