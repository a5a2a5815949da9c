// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// Row is the place of one object in its table, named by a key.
package io.realm.internal;

public final class Row {

    private final long objectKey;

    public Row(long objectKey) {
        this.objectKey = objectKey;
    }

    public long getObjectKey() {
        return objectKey;
    }
}
