package com.eldedex.ksdk.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.eldedex.ksdk.KvGames;

import java.util.Locale;

/**
 * Device facts that every request carries.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** The app's version name; a null context means the SDK's own. */
    public static String getAppVersionNumber(Context context) {
        Context ctx = context != null ? context : KvGames.getInstance().getContext();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
