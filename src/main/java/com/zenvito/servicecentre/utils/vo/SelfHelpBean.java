/*
 * Carries one self-service entry of string fields and lets Android pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * and CREATOR is what the platform uses to rebuild single instances and arrays.
 */
package com.zenvito.servicecentre.utils.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class SelfHelpBean implements Parcelable {

    public String abbreviation;
    public String btnUrl;
    public String channel;
    public String id;
    public String linkUrl;
    public String prompt;
    public String position;
    public String sort;
    public String status;
    public String title;
    public String type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is btnUrl, linkUrl, channel, id, sort, position, type, title,
        // abbreviation, prompt, status, which is not the declaration order. The Parcel constructor
        // reads in this same sequence, so a field added in one method but not at the same position
        // in the other shifts every later value.
        dest.writeString(this.btnUrl);
        dest.writeString(this.linkUrl);
        dest.writeString(this.channel);
        dest.writeString(this.id);
        dest.writeString(this.sort);
        dest.writeString(this.position);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.abbreviation);
        dest.writeString(this.prompt);
        dest.writeString(this.status);
    }

    /**
     * The no-argument constructor leaves every field null, for code that fills the public fields
     * directly.
     */
    public SelfHelpBean() {
    }

    protected SelfHelpBean(Parcel in) {
        this.btnUrl = in.readString();
        this.linkUrl = in.readString();
        this.channel = in.readString();
        this.id = in.readString();
        this.sort = in.readString();
        this.position = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.abbreviation = in.readString();
        this.prompt = in.readString();
        this.status = in.readString();
    }

    /**
     * Android looks up CREATOR by this exact name when it unparcels the class.
     */
    public static final Parcelable.Creator<SelfHelpBean> CREATOR = new Parcelable.Creator<SelfHelpBean>() {
        @Override
        public SelfHelpBean createFromParcel(Parcel source) {
            return new SelfHelpBean(source);
        }

        @Override
        public SelfHelpBean[] newArray(int size) {
            return new SelfHelpBean[size];
        }
    };

    @Override
    public String toString() {
        return "SelfHelpBean{" +
                "btnUrl='" + btnUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", channel='" + channel + '\'' +
                ", id='" + id + '\'' +
                ", sort='" + sort + '\'' +
                ", position='" + position + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", abbreviation='" + abbreviation + '\'' +
                ", prompt='" + prompt + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
