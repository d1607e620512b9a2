/*
 * Builds the alert once in the constructor and shows it when asked. The positive button calls the
 * free-version listener and the negative button calls the contact listener. Each listener has its
 * own one-method interface, so a caller can pass a lambda or a separate object for each button.
 */
package com.valtavo.lib.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import vpn.kazakhstan_tap2free.R;

/** Tells a PRO user that the PRO connection failed: contact support, or go on with the free version. */
public class ErrorProDialog {

    public interface ContactSupportListener {
        void onContact();
    }

    public interface FreeVersionListener {
        void onFree();
    }

    private final AlertDialog dialog;

    public ErrorProDialog(Context context, String message, ContactSupportListener contactListener, FreeVersionListener freeListener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.error_pro_title)
                .setMessage(message)
                .setPositiveButton(R.string.error_pro_free, (d, which) -> freeListener.onFree())
                .setNegativeButton(R.string.error_pro_contact, (d, which) -> contactListener.onContact())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
