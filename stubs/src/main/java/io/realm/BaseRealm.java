// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// BaseRealm is one open instance of a Realm file, with its transaction state, over
// the records that all open instances of that file share (RealmStore).
package io.realm;

import java.io.Closeable;

public abstract class BaseRealm implements Closeable {

    final RealmConfiguration configuration;
    // Set by RealmStore.open before it loads objects bound to this instance (see there).
    RealmStore store;
    private boolean inTransaction;
    private boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration, this);
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void beginTransaction() {
        checkIfValid();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.getPath());
        }
        // Waits while another thread is inside a transaction on the same file.
        store.writeLock.lock();
        inTransaction = true;
    }

    void commitTransaction() {
        try {
            store.save();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    void cancelTransaction() {
        try {
            store.load(this);
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    boolean isInTransaction() {
        return inTransaction;
    }

    <E extends RealmModel> E createRow(Class<E> clazz) {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        return store.createRow(this, clazz);
    }

    void deleteRow(RealmObject object) {
        store.deleteRow(object, object.row);
        object.realm = null;
        object.row = null;
    }

    boolean isManagedHere(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).realm != null && ((RealmObject) object).realm.store == store
                && !store.isReleased();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        store.release();
    }
}
