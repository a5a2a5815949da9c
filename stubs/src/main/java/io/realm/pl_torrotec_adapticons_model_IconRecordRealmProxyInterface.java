// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// The accessor interface Realm's annotation processor writes for the model IconRecord:
// the getters and setters of createdAt, name, label and data, through which the mediator reads and
// writes a record.
package io.realm;

public interface pl_torrotec_adapticons_model_IconRecordRealmProxyInterface {

    long realmGet$createdAt();

    void realmSet$createdAt(long createdAt);

    void realmSet$name(String name);

    String realmGet$name();

    void realmSet$label(String label);

    String realmGet$label();

    byte[] realmGet$data();

    void realmSet$data(byte[] data);
}
