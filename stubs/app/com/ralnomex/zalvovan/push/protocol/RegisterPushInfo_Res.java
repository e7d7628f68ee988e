/*
 * STAND-IN for the push server's protocol (the push server is not rebuilt).
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;

public class RegisterPushInfo_Res extends PushResult {
    public RegisterPushInfo_Res(int errorCode) {
        super(errorCode);
    }

    public static final Creator<RegisterPushInfo_Res> CREATOR = new Creator<RegisterPushInfo_Res>() {
        public RegisterPushInfo_Res createFromParcel(Parcel in) {
            return new RegisterPushInfo_Res(in.readInt());
        }

        public RegisterPushInfo_Res[] newArray(int size) {
            return new RegisterPushInfo_Res[size];
        }
    };
}
