/*
 * Runtime permission requests for one activity, with a check for whether the user has blocked a
 * request for good, so that callers can send them to the app's settings page instead.
 * requestPermission records for each request code whether no permission showed a rationale before
 * asking. After a denial, onRequestPermissionsResult compares that with the rationale state
 * afterwards, and when both show none it marks the code so that isLaunchAppDetail returns true.
 * Results have to come back through the same instance, because these maps exist only in this
 * object.
 */
package com.cyrono.gommix.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionChecker {

    public static final int REQUEST_PERMISSION = 0x0014;
    public static final int REQUEST_PERMISSION_COLLAGE = 0x0015;
    private final AppCompatActivity activity;
    private boolean isFirstOrNeverAskAgain = false;
    private boolean isLaunchAppDetail = false;
    private final Map<Integer, Boolean> isFirstOrNeverAskAgainMap = new HashMap<>();
    private final Map<Integer, Boolean> isLaunchAppDetailMap = new HashMap<>();

    public PermissionChecker(final AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false at the first permission that is not granted; an empty list yields true.
     */
    public static boolean hasPermission(final Context context, final String... permissions) {
        for (final String permission : permissions) {
            final int checkSelfPermission = ActivityCompat.checkSelfPermission(context, permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(final String... permissions) {
        requestPermission(REQUEST_PERMISSION, permissions);
    }

    public void requestPermission(final int requestCode, final String... permissions) {
        boolean shouldShowPermissionRationale = false;
        for (final String permission : permissions) {
            shouldShowPermissionRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        // True means no permission in the group showed a rationale beforehand, which is the state
        // both on a first request and after the user chose not to be asked again.
        isFirstOrNeverAskAgainMap.put(requestCode, !shouldShowPermissionRationale);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean isLaunchAppDetail(final int requestCode) {
        final Boolean launchAppDetail = isLaunchAppDetailMap.get(requestCode);
        return launchAppDetail != null ? launchAppDetail : false;
    }

    public boolean onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Codes this class does not issue return true, so a caller does not read them as a denial.
        if (requestCode != REQUEST_PERMISSION && requestCode != REQUEST_PERMISSION_COLLAGE) {
            return true;
        }
        // An empty grantResults array means the request was interrupted; nothing was granted.
        if (grantResults.length == 0) {
            return false;
        }
        boolean isAllGranted = true;
        if (grantResults.length > 0) {
            for (final int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
        }
        if (!isAllGranted) {
            boolean shouldShowPermissionRationale = false;
            for (final String permission : permissions) {
                shouldShowPermissionRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
            final Boolean firstOrNeverAskAgain = isFirstOrNeverAskAgainMap.get(requestCode);
            final boolean firstOrNeverAsk = firstOrNeverAskAgain != null ? firstOrNeverAskAgain : false;
            // No rationale both before and after a denial counts as a permanent refusal. A first
            // denial makes the rationale show afterwards and is not flagged. Once set, the flag
            // stays true.
            if (!shouldShowPermissionRationale && firstOrNeverAsk) {
                isLaunchAppDetailMap.put(requestCode, true);
            }
        }
        return isAllGranted;
    }

    public void launchAppDetail() {
        if (activity.isFinishing()) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // NEW_TASK opens the settings screen as a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
