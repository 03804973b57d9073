/*
 * Resolves resource ids by name at run time through Resources.getIdentifier in the app's own
 * package. A name that does not exist yields id 0, and getViewTypeId then looks up id 0.
 */
package com.almevia;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 按名字查找资源ID
 */
public class ResourcesManager {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getRawId(Context context, String name) {
		return getIdentifier(context, name, "raw");
	}

	public static View getViewTypeId(Activity activity, String name) {
		return activity.findViewById(getIdentifier(activity, name, "id"));
	}

	private static int getIdentifier(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
}
