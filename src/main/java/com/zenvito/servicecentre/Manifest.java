/*
 * Declares one permission-name string constant, scoped under the application package name.
 */
package com.zenvito.servicecentre;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.zenvito.servicecentre.permission.JPUSH_MESSAGE";
    }
}
