/*
 * Resolves style and view IDs by name in the host package, and finds views inside a given dialog
 * rather than an activity.
 */
package com.belvino.realNameVerify.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * 按名字查找对话框的样式和控件
 */
public class BekkoResourcesManager {

    public static int getStyleId(Context context, String name) {
        return ResourcesManager.getIdentifier(context, name, "style");
    }

    public static View getDialogViewTypeId(Context context, Dialog dialog, String name) {
        // The view is searched in the dialog's own content; the context only supplies the package
        // for resolving the ID.
        return dialog.findViewById(ResourcesManager.getIdentifier(context, name, "id"));
    }

    public static String getDialogEditText(Context context, Dialog dialog, String name) {
        // A name that matches no view gives null and a NullPointerException; a view that is not an
        // EditText gives a ClassCastException.
        return ((EditText) getDialogViewTypeId(context, dialog, name)).getText().toString();
    }
}
