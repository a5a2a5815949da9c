/*
 * Describes one installed app by label, package name, class name and an adaptive flag, and is
 * identified only by its package name. Gson writes className under the key "category" and adaptive
 * under "premium", so saved JSON uses those keys. equals accepts another AppEntry or a bare
 * package-name String and compares without regard to case.
 */
package pl.torrotec.adapticons.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class AppEntry {
    private String label;
    private String packageName;
    /**
     * The JSON key differs from the field name; changing either the key or the field breaks
     * reading JSON saved earlier.
     */
    @SerializedName("category") private String className;
    @SerializedName("premium") private boolean adaptive;

    public String getLabel() {
        return label;
    }

    public void setLabel(String text) {
        this.label = text;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String text) {
        this.packageName = text;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String text) {
        this.className = text;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument is never equal.
        if (obj != null) {
            String packageName;
            if (obj instanceof AppEntry)
                packageName = ((AppEntry) obj).getPackageName();
            else if (obj instanceof String)
                packageName = ((String) obj);
            else
                return false;
            // Example: an entry with "com.Example.App" equals the String "com.example.app". If
            // this entry's packageName is null, the result is false.
            return packageName.equalsIgnoreCase(this.packageName);
        } else
            return false;
    }

    /**
     * Matches equals, which ignores the package name's case.
     */
    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.toLowerCase(Locale.ROOT).hashCode();
    }
}
