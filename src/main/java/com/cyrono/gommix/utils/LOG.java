/*
 * Logging calls taking a tag and a message; every method body is empty, so calls have no effect.
 */
package com.cyrono.gommix.utils;

public class LOG {

    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
