/*
 * STAND-IN for the push server's protocol (the push server is not rebuilt).
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;

public class UpdatePushInfo_Res extends PushResult {
    public UpdatePushInfo_Res(int errorCode) {
        super(errorCode);
    }

    public static final Creator<UpdatePushInfo_Res> CREATOR = new Creator<UpdatePushInfo_Res>() {
        public UpdatePushInfo_Res createFromParcel(Parcel in) {
            return new UpdatePushInfo_Res(in.readInt());
        }

        public UpdatePushInfo_Res[] newArray(int size) {
            return new UpdatePushInfo_Res[size];
        }
    };
}
