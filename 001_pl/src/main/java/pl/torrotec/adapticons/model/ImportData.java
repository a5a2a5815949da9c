package pl.torrotec.adapticons.model;

/**
 * Contents of a shared .adapticons file: one gallery record's creation time, name, label (the
 * items' JSON) and preview bytes, serialized to JSON before XorCodec.encode.
 */
public class ImportData {
    private long createdAt;
    private String name;
    private String label;
    private byte[] data;

    public ImportData(long createdAt, String name, String label, byte[] data) {
        this.createdAt = createdAt;
        this.name = name;
        this.label = label;
        this.data = data;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
