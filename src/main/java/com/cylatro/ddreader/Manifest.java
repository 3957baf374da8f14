/*
 * Groups permission name strings as constants in a nested class so other code can refer to them by
 * field name.
 */
package com.cylatro.ddreader;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.mh36.app.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.mh36.app.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.mh36.app.permission.MIPUSH_RECEIVE";
    }
}
