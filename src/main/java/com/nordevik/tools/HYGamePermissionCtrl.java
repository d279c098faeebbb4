/*
 * Asks once per install for write access to external storage and reports completion through a
 * callback. requestPermission stores the activity and callback, reads a persisted
 * "permission_requested" flag from a private preferences file, and then calls checkSavePermission
 * to decide whether to prompt. That flag is written true on the first pass whatever the outcome,
 * so later calls fire the callback at once. When a prompt is shown, the system result must be
 * passed to onRequestPermissionsResult, which fires the callback for request code 40. All state
 * lives in the one instance returned by instance().
 */
package com.nordevik.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nordevik.interfaces.HYGamePermissionFinished;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.HYGameToast;

import java.util.Timer;
import java.util.TimerTask;

public class HYGamePermissionCtrl {

    private SharedPreferences sp_privacy;
    private String sp_file_name = "hy_permission_info";
    private Activity activity;
    private boolean permission_requested = false;
    /**
     * A one-element array because ActivityCompat.requestPermissions takes an array;
     * requestPermission fills slot 0 before any check reads it.
     */
    private String[] save_permissions = new String[1];
    private HYGamePermissionFinished permissionFinished = null;
    public static HYGamePermissionCtrl model;
    private HYGameToast toast = null;

    /**
     * Creates the shared instance on the first call; every later call returns the same object held
     * in model.
     */
    public static HYGamePermissionCtrl instance() {
        if (model == null) {
            model = new HYGamePermissionCtrl();
        }
        return model;
    }

    public void requestPermission(Activity activity, HYGamePermissionFinished finished) {
        this.activity = activity;
        this.permissionFinished = finished;

        if (sp_privacy == null) {
            sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        }

        // Read before checkSavePermission runs; true means an earlier run already went through the
        // check, so no prompt follows.
        permission_requested = getPermissionStatus(activity);
        save_permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        checkSavePermission();
    }

    private void checkSavePermission() {
        ApplicationInfo appInfo = activity.getApplicationInfo();
        int target_sdk_version = appInfo.targetSdkVersion;
        Log.d("kxd", "hygame targetSdkVersion = " + target_sdk_version + ", permission_requested = " + permission_requested);
        if (!permission_requested) {
            // Runtime prompts apply only when the app targets API 23 or later and the device also
            // runs API 23 or later; in every other case the callback fires at once.
            if (target_sdk_version >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("kxd", "hygame checkPermission   3");
                    if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        permissionFinished.onPermissionFinished();
                    } else {
                        // The explanation toast is shown only for a non-null, non-empty message,
                        // and it is kept in a field so the result handler can dismiss it.
                        if (HYGameImp.instance().getFileAccessMessage() != null && !HYGameImp.instance().getFileAccessMessage().equals("")) {
                            toast = new HYGameToast(activity, HYGameImp.instance().getFileAccessMessage(), 2, 0, false);
                            toast.show();
                        }
                        // The dialog is delayed 1500 ms so the toast is seen first; the timer
                        // cancels itself after its single run.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Request code 40 must match the check in
                                // onRequestPermissionsResult, or the callback never fires.
                                ActivityCompat.requestPermissions(activity, save_permissions, 40);
                                timer.cancel();
                            }
                        }, 1500);
                    }
                } else {
                    Log.d("kxd", "hygame checkPermission   2");
                    permissionFinished.onPermissionFinished();
                }
            } else { // 兼容 6.0 以下的版本
                Log.d("kxd", "hygame checkPermission   1");
                permissionFinished.onPermissionFinished();
            }
            // Saved as soon as the dialog is scheduled, so a later launch skips the prompt even if
            // the user denied it.
            savePermissionStatus(activity, true);
        } else {
            permissionFinished.onPermissionFinished();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.e("kxd", "hygame requestCode = " + requestCode + ", permissions.num = " + permissions.length + ", grantResults.num = " + grantResults.length);
        // The callback fires for code 40 whether or not the permission was granted; grantResults
        // is only logged.
        if (requestCode == 40) {
            permissionFinished.onPermissionFinished();
            if (toast != null) {
                toast.dismiss();
            }
        }
    }

    private void savePermissionStatus(Activity activity, boolean isRequested) {
        if (sp_privacy == null) {
            sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        }
        String id_name = "permission_requested";
        // commit writes synchronously, so the flag is on disk before this returns.
        sp_privacy.edit().putBoolean(id_name, isRequested).commit();
    }

    private boolean getPermissionStatus(Activity activity) {
        if (sp_privacy == null) {
            sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        }
        return sp_privacy.getBoolean("permission_requested", false);
    }


}
