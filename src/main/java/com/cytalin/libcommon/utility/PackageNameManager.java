package com.cytalin.libcommon.utility;

/**
 * The package the SDK's screens look their layouts, ids, strings and sounds up in: the host
 * app's.
 */
public class PackageNameManager {
    private static String sPackageName;

    /**
     * Until a name is set, getPackageName returns null; AudioModule then falls back to the
     * context's own package.
     */
    public static boolean isPackageNameSet() {
        return sPackageName != null;
    }

    public static void setPackageName(String packageName) {
        sPackageName = packageName;
    }

    public static String getPackageName() {
        return sPackageName;
    }
}
