/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.dalmevia.google.ultramanofficial;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalmevia.google.ultramanofficial.permission.C2D_MESSAGE";
    }
}
