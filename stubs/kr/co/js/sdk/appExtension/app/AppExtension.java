/*
 * Stand-in for the third-party "appExtension" SDK (kr.co.js.sdk.appExtension), which no registry
 * serves. The SDK is not rebuilt: this keeps the two members MainActivity calls; init only
 * remembers that it ran and does nothing else (no overlay, no service, no network).
 */
package kr.co.js.sdk.appExtension.app;

import android.app.Activity;

public class AppExtension {
    private static boolean sInitialized;
    private static boolean sDebugEnabled;

    public static void init(Activity activity, boolean enable) {
        sInitialized = enable;
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }
}
