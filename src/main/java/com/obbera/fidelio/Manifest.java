package com.obbera.fidelio;

/**
 * Custom permission names, each prefixed with the package name com.obbera.fidelio.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obbera.fidelio.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "com.obbera.fidelio.permission.MAPS_RECEIVE";
    }
}
