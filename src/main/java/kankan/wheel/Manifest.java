/*
 * Declares the same two permission name constants, with identical values, under this package's own
 * Manifest class.
 */
package kankan.wheel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welreria.gparkme.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.welreria.gparkme.permission.MAPS_RECEIVE";
    }
}
