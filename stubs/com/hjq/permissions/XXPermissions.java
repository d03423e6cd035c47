// Stand-in for XXPermissions (not served): checks with Android's own APIs.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class XXPermissions {

    private static final String TAG = "XXPermissions";
    private static boolean debug;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public XXPermissions permission(String... perms) {
        Collections.addAll(permissions, perms);
        return this;
    }

    /** Reports the current state to the callback; no system prompt is shown. */
    public void request(OnPermissionCallback cb) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(activity, p)) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        // Debug mode here only logs the outcome; the XXPermissions debug mode also checks the
        // request, such as manifest declarations, and throws when one is wrong.
        if (debug) {
            Log.d(TAG, "granted " + granted + ", denied " + denied);
        }
        if (denied.isEmpty()) {
            cb.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            cb.onGranted(granted, false);
        }
        // The never flag is always false in this stub, while XXPermissions passes true for a
        // permission the user has denied permanently.
        cb.onDenied(denied, false);
    }

    public static boolean isGranted(Context context, String... perms) {
        for (String p : perms) {
            boolean ok;
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                ok = Environment.isExternalStorageManager();
            } else {
                ok = ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Opens the system settings page where the user can grant the permissions. */
    public static void startPermissionActivity(Context context, String... perms) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        if (Arrays.asList(perms).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
