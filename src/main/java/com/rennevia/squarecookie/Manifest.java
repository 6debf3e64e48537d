/*
 * Exposes two permission names as string constants that other code can reference instead of
 * repeating the literals.
 */
package com.rennevia.squarecookie;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welreria.gparkme.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.welreria.gparkme.permission.MAPS_RECEIVE";
    }
}
