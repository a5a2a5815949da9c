// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// RealmObjectProxy is a managed object (realm$injectObjectContext injects its context); its
// CacheData is the copy already made of an object and the depth it was made at. This stand-in
// makes no proxy classes: a managed object is an instance of the model class itself.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    void realm$injectObjectContext();

    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
