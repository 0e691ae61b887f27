/*
 * Static helpers that check and request the camera and external-storage write permissions, and
 * show a dialog leading to the app's system settings page. The check methods only read the current
 * grant state. The request methods start the system prompt on an Activity, and the outcome arrives
 * in that Activity's onRequestPermissionsResult under PERMISSION_REQUEST.
 */
package com.tordatix.clubapp.my_class;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordatix.clubapp.R;

public final class MyPermission {
    /**
     * All three request methods use this code, so the result callback can't tell them apart by
     * code alone and must look at the returned permission names.
     */
    public final static int PERMISSION_REQUEST = 9000;

    public static boolean checkCamera(Context context) {
        // A grant lookup only needs the application context, so any Context works here, unlike in
        // the request methods below.
        int resultCamera = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.CAMERA);

        return resultCamera == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkStorage(Context context) {
        int resultStorage = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return resultStorage == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkAll(Context context) {
        int resultCamera = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.CAMERA);
        int resultStorage = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // True only when both permissions are granted; a single denial makes it false.
        return (resultCamera == PackageManager.PERMISSION_GRANTED && resultStorage == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestCamera(Context context) {
        // The cast throws ClassCastException unless the caller passes an Activity.
        ActivityCompat.requestPermissions(
                ((Activity)context),
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUEST);
    }

    public static void requestStorage(Context context) {
        ActivityCompat.requestPermissions(
                ((Activity)context),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST);
    }

    public static void requestAll(Context context) {
        // Both permissions go into one request call, so the user is asked for them together in the
        // system prompt.
        ActivityCompat.requestPermissions(
                ((Activity)context),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                PERMISSION_REQUEST);
    }

    public static void showMessageSettings(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(context.getResources().getString(R.string.permission_msg));
        // The positive button opens this app's details page in system settings, where permissions
        // can be granted by hand.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE ,context.getResources().getString(R.string.settings), (dialogInterface, i) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package-scheme URI built from this app's package name chooses which app's
            // details page the settings screen shows.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
            dialogInterface.dismiss();
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        alertDialog.show();
    }
}
