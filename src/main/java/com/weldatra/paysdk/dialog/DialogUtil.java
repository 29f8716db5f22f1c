package com.weldatra.paysdk.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The SDK's plain message and confirm boxes.
 */
public class DialogUtil {

    /**
     * A message with one button that closes it.
     */
    public static AlertDialog showMessageDialog(Context context, String title, String message, Context activity,
            String button) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    /**
     * A question with two buttons. No bind-phone screen exists in the SDK, so both buttons close
     * it.
     */
    public static AlertDialog showConfirm(Context context, String title, String message, Context activity,
            String positive, String negative, boolean cancelable) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .show();
    }
}
