package com.weldatra.paysdk.utils;

import android.content.Context;

/**
 * Looks up the SDK's resources by name, so that the host's build may renumber them.
 */
public class ResUtil {

    /**
     * 0 when no resource of that type and name exists.
     */
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, "layout", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, "drawable", name);
    }
}
