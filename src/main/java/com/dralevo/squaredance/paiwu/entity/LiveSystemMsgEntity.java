/*
 * Parcelable with no fields, so it can be placed in an Intent or Bundle while carrying no data.
 */
package com.dralevo.squaredance.paiwu.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播时推送的系统消息
 */
public class LiveSystemMsgEntity implements Parcelable {

    public LiveSystemMsgEntity() {
    }

    protected LiveSystemMsgEntity(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, matching the Parcel constructor, which reads nothing. Any field added
     * must be written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LiveSystemMsgEntity> CREATOR = new Creator<LiveSystemMsgEntity>() {
        @Override
        public LiveSystemMsgEntity createFromParcel(Parcel in) {
            return new LiveSystemMsgEntity(in);
        }

        @Override
        public LiveSystemMsgEntity[] newArray(int size) {
            return new LiveSystemMsgEntity[size];
        }
    };
}
