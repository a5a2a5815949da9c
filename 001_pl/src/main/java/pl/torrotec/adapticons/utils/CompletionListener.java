/*
 * Declares a single no-argument callback that is invoked on completion.
 */
package pl.torrotec.adapticons.utils;

public interface CompletionListener {
    void onComplete();
}
