package pl.torrotec.adapticons.model;

import io.realm.RealmObject;
import io.realm.pl_torrotec_adapticons_model_IconRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Persisted icon record holding a creation time, a JPEG preview (data), a name and the items'
 * JSON (label).
 */
public class IconRecord extends RealmObject implements pl_torrotec_adapticons_model_IconRecordRealmProxyInterface {

    private long createdAt;
    private byte[] data;
    private String name;
    private String label;

    public IconRecord() {
        // Realm proxy instances get their object context injected here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    @Override
    public long realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public byte[] realmGet$data() {
        return data;
    }

    /**
     * The public setters and getters route through the overridden realmGet$ and realmSet$
     * accessors instead of the fields, so an override of those accessors sees every read and write.
     */
    public void setName(String name) {
        realmSet$name(name);
    }

    public void setCreatedAt(long createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setJson(String json) {
        realmSet$label(json);
    }

    @Override
    public void realmSet$data(byte[] data) {
        this.data = data;
    }

    public void setPreview(byte[] preview) {
        realmSet$data(preview);
    }

    public byte[] getPreview() {
        return realmGet$data();
    }

    public long getCreatedAt() {
        return realmGet$createdAt();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getJson() {
        return realmGet$label();
    }

}
