// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// RealmModel is the marker that every model class carries.
package io.realm;

public interface RealmModel {
}
