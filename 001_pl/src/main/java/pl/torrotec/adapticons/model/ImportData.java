package pl.torrotec.adapticons.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contents of a shared .adapticons file: one gallery record's creation time, name, the items'
 * JSON and preview bytes, serialized to JSON before XorCodec.encode.
 */
public class ImportData {
    private long createdAt;
    private String name;
    @SerializedName("label") private String json;
    @SerializedName("data") private byte[] preview;

    public ImportData(long createdAt, String name, String json, byte[] preview) {
        this.createdAt = createdAt;
        this.name = name;
        this.json = json;
        this.preview = preview;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
