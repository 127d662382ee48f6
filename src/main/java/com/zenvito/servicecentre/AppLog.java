package com.zenvito.servicecentre;

/**
 * The log under the name most screens use; the logging and LEFU_WEBSITE are A's.
 */
public class AppLog extends A {

    /**
     * Both pass the message on unchanged.
     */
    public static void info(String message) {
        i(message);
    }

    public static void error(String message) {
        e(message);
    }
}
