/*
 * STAND-IN for the push server's protocol (the push server is not rebuilt).
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;

public class AllReadPushData_Res extends PushResult {
    public AllReadPushData_Res(int errorCode) {
        super(errorCode);
    }

    public static final Creator<AllReadPushData_Res> CREATOR = new Creator<AllReadPushData_Res>() {
        public AllReadPushData_Res createFromParcel(Parcel in) {
            return new AllReadPushData_Res(in.readInt());
        }

        public AllReadPushData_Res[] newArray(int size) {
            return new AllReadPushData_Res[size];
        }
    };
}
