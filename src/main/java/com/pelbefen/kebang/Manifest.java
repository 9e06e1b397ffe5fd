/*
 * Holds one permission name as a static string constant.
 */
package com.pelbefen.kebang;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.ebenu.googlemap.permission.MAPS_RECEIVE";
    }
}
