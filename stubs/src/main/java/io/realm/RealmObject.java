// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// RealmObject is the base class of a model, which knows the Realm and row it is
// managed in (both unset for a detached copy) and can delete itself.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject implements RealmModel {

    // Set by the mediator when it creates a managed object; transient, so Gson skips them.
    transient BaseRealm realm;
    transient Row row;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.deleteRow(this);
    }
}
