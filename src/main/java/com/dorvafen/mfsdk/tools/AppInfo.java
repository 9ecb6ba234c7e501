/*
 * Reads one application-level meta-data value from the app's own manifest and turns any stored
 * type into its string form.
 */
package com.dorvafen.mfsdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfo {

    /**
     * The value of an application meta-data entry of the manifest, or null.
     */
    public static String getAppInfo(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // No meta-data bundle at all, or no entry for this key, yields null; a number or
            // boolean entry comes back as its toString text.
            Object value = info.metaData == null ? null : info.metaData.get(metaKey);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
