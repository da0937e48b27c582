/*
 * Holds the app's GCM C2D_MESSAGE permission name string.
 */
package de.rallevel.a0000030;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.rallevel.a0000030.permission.C2D_MESSAGE";
    }
}
