// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// aa plays Realm's RealmObject: the base class of a model, which knows the Realm and row it is
// managed in (both unset for a detached copy) and can delete itself.
package io.realm;

import io.realm.internal.p;

public abstract class aa implements y {

    // Set by the mediator when it creates a managed object; transient, so Gson skips them.
    transient s realm;
    transient p row;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.deleteRow(this);
    }
}
