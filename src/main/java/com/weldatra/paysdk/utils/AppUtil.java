/*
 * Detects WeChat by asking PackageManager for its package name: a lookup that succeeds means
 * installed, and NameNotFoundException means not.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * Whether the WeChat app is installed.
     */
    public static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
