/*
 * Holds the string for the app's C2D_MESSAGE permission as a constant in a nested permission
 * class.
 */
package com.alberio.instagramstorydownloader.instastorysaver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alberio.instagramstorydownloader.instastorysaver.permission.C2D_MESSAGE";
    }
}
