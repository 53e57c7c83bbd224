/*
 * Opens a blocking progress dialog and closes dialogs only when they are on screen.
 */
package com.miribex.potomix.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows the progress dialog and dismisses dialogs that may be gone.
 */
public class DialogUtils {

    public static ProgressDialog showProgressDialog(Context context, String message) {
        // Indeterminate and not cancelable, so the back key leaves it open and the caller must
        // close it, for example with dismissDialog.
        return ProgressDialog.show(context, null, message, true, false);
    }

    /** Dismisses a dialog that is showing; null or hidden ones are left alone. */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
