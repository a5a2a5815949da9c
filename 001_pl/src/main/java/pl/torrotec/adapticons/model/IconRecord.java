package pl.torrotec.adapticons.model;

import io.realm.aa;
import io.realm.au;
import io.realm.internal.n;

/**
 * Persisted icon record holding a creation time, image bytes, a name and a label.
 */
public class IconRecord extends aa implements au {

    private long createdAt;
    private byte[] data;
    private String name;
    private String label;

    public IconRecord() {
        // Realm proxy instances get their object context injected here
        if (this instanceof n) {
            ((n) this).c();
        }
    }


    @Override
    public long a() {
        return createdAt;
    }

    @Override
    public void a(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void a(String name) {
        this.name = name;
    }

    @Override
    public String b() {
        return name;
    }

    @Override
    public void b(String label) {
        this.label = label;
    }

    @Override
    public String f() {
        return label;
    }

    @Override
    public byte[] g() {
        return data;
    }

    /**
     * The public setters and getters route through the overridden single-letter accessors instead
     * of the fields, so an override of those accessors sees every read and write.
     */
    public void setName(String name) {
        a(name);
    }

    public void setCreatedAt(long createdAt) {
        a(createdAt);
    }

    public void setLabel(String text) {
        b(text);
    }

    @Override
    public void a(byte[] data) {
        this.data = data;
    }

    public void setData(byte[] data) {
        a(data);
    }

    public byte[] getData() {
        return g();
    }

    public long getCreatedAt() {
        return a();
    }

    public String getName() {
        return b();
    }

    public String getLabel() {
        return f();
    }

}
