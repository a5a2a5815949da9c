// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// OsObjectSchemaInfo describes one model class: its internal name and its persisted fields with
// their Java types, in order.
package io.realm.internal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OsObjectSchemaInfo {

    private final String className;
    private final Map<String, Class<?>> properties;

    public OsObjectSchemaInfo(String className, LinkedHashMap<String, Class<?>> properties) {
        this.className = className;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<String, Class<?>>(properties));
    }

    public String getClassName() {
        return className;
    }

    public Map<String, Class<?>> getProperties() {
        return properties;
    }
}
