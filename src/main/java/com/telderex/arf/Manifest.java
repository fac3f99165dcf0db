/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.telderex.arf;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.telderex.arf.permission.C2D_MESSAGE";
    }
}
