/*
 * Stand-in for the FingerprintDialog library, which no registry here serves. There is no
 * fingerprint sensor here: the dialog shows its title and message and can only be cancelled, so
 * it never reports a success.
 */
package me.aflak.libraries.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import me.aflak.libraries.callback.FingerprintDialogCallback;

public class FingerprintDialog {
    private final Activity activity;
    private String title = "", message = "";
    private FingerprintDialogCallback callback;

    private FingerprintDialog(Activity activity) {
        this.activity = activity;
    }

    public static FingerprintDialog initialize(Activity activity) {
        return new FingerprintDialog(activity);
    }

    public FingerprintDialog title(String title) {
        this.title = title;
        return this;
    }

    public FingerprintDialog message(String message) {
        this.message = message;
        return this;
    }

    public FingerprintDialog callback(FingerprintDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onAuthenticationCancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
