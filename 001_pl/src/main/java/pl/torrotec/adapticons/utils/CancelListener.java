/*
 * Declares a single no-argument callback that is invoked on cancellation.
 */
package pl.torrotec.adapticons.utils;

public interface CancelListener {
    void onCancel();
}
