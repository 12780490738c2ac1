/*
 * Carries an immutable Weibo link share of five strings and parcels them in a fixed order, so it
 * can travel in an intent or bundle.
 */
package com.galnotra.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link shared to Weibo ("share_web_object").
 */
public class WBWebObject implements Parcelable {
    private final String title;
    private final String description;
    private final String describeImagePath;
    private final String actionUrl;
    private final String defaultText;

    public WBWebObject(String title, String description, String describeImagePath, String actionUrl, String defaultText) {
        this.title = title;
        this.description = description;
        this.describeImagePath = describeImagePath;
        this.actionUrl = actionUrl;
        this.defaultText = defaultText;
    }

    protected WBWebObject(Parcel in) {
        // Reads title, description, describeImagePath, actionUrl and defaultText in the order
        // writeToParcel writes them; a mismatch would shift values into the wrong fields.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDescribeImagePath() {
        return describeImagePath;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getDefaultText() {
        return defaultText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the parcel: writeString records them and readString returns null.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(describeImagePath);
        dest.writeString(actionUrl);
        dest.writeString(defaultText);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    /**
     * Rebuilds a share from a parcel through the protected constructor.
     */
    public static final Creator<WBWebObject> CREATOR = new Creator<WBWebObject>() {
        @Override
        public WBWebObject createFromParcel(Parcel in) {
            return new WBWebObject(in);
        }

        @Override
        public WBWebObject[] newArray(int size) {
            return new WBWebObject[size];
        }
    };
}
