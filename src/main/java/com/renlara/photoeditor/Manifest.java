/*
 * Names the app's C2D_MESSAGE permission as a string constant.
 */
package com.renlara.photoeditor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renlara.photoeditor.permission.C2D_MESSAGE";
    }
}
