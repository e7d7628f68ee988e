/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package com.ralnomex.kittypong;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralnomex.kittypong.permission.C2D_MESSAGE";
    }
}
