// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// n plays Realm's RealmObjectProxy (c() injects the object context); n.a is its CacheData, the
// copy already made of an object and the depth it was made at. This stand-in makes no proxy
// classes: a managed object is an instance of the model class itself.
package io.realm.internal;

import io.realm.y;

public interface n extends y {

    void c();

    class a<E extends y> {
        public int minDepth;
        public final E object;

        public a(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
