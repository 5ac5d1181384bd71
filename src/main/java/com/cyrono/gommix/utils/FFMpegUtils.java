/*
 * Holds only a logging tag and declares no methods.
 */
package com.cyrono.gommix.utils;

public class FFMpegUtils {

    private static final String TAG = "FFMpegUtils";
}
