/*
 * Stand-in for the FingerprintDialog library's callback, which no registry here serves.
 */
package me.aflak.libraries.callback;

public interface FingerprintDialogCallback {
    void onAuthenticationSucceeded();

    void onAuthenticationCancel();
}
