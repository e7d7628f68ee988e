/*
 * STAND-IN for the push server's protocol (the push server is not rebuilt).
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The push server's answer: errorCode 0 is success.
 */
public abstract class PushResult implements Parcelable {
    public int errorCode;

    PushResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " errorCode=" + errorCode;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
    }
}
