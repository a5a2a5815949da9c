/*
 * Declares a generic callback that receives one result value.
 */
package pl.torrotec.adapticons.utils;

public interface ResultCallback<T> {
    void accept(T t);
}
