// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// RealmException is Realm's general runtime failure.
package io.realm.exceptions;

public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
