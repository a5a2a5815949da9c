// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// au plays the accessor interface Realm's annotation processor writes for the model IconRecord:
// the getters and setters of createdAt, name, label and data, through which the mediator reads and
// writes a record.
package io.realm;

public interface au {

    long a();

    void a(long createdAt);

    void a(String name);

    String b();

    void b(String label);

    String f();

    byte[] g();

    void a(byte[] data);
}
