/*
 * Resolves resource IDs by name and type in the app's own package, so layouts, drawables and views
 * can be found without compiled R constants.
 */
package com.belvino.realNameVerify.common;

import android.content.Context;

/**
 * 按名字查找资源ID
 */
public class ResourcesManager {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    static int getIdentifier(Context context, String name, String defType) {
        // getIdentifier returns 0 when nothing matches, and using 0 as a layout or view ID then
        // fails at the caller.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
