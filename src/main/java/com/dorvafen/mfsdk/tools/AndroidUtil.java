/*
 * Static lookups on a Context: the device's ANDROID_ID setting, and an app string found by its
 * resource name rather than its generated id.
 */
package com.dorvafen.mfsdk.tools;

import android.content.Context;
import android.provider.Settings;

public class AndroidUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A string resource of the app, found by its name.
     */
    public static String getStringResource(Context context, String name) {
        // getIdentifier gives 0 for an unknown name, and getString then throws
        // Resources.NotFoundException instead of returning null.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
