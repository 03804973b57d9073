package com.almevia.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Finds the app's resources by name, so that the SDK's code carries no R class. */
public class ResourcesManager {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	/** The view of that id in the activity's content. */
	public static View getViewTypeId(Context context, String name) {
		return ((Activity) context).findViewById(getViewId(context, name));
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static String getString(Context context, String name) {
		return context.getString(getId(context, name, "string"));
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getAnimId(Context context, String name) {
		return getId(context, name, "anim");
	}
}
