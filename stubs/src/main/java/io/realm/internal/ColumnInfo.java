// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// ColumnInfo holds the columns (persisted fields) of one model class and their types;
// the mediator's subclass reads and writes a column of an object by field name.
package io.realm.internal;

import java.util.Map;
import java.util.Set;

import io.realm.RealmModel;

public abstract class ColumnInfo {

    private final String className;
    private final Map<String, Class<?>> columns;

    protected ColumnInfo(OsObjectSchemaInfo schemaInfo) {
        this.className = schemaInfo.getClassName();
        this.columns = schemaInfo.getProperties();
    }

    public String getClassName() {
        return className;
    }

    public Set<String> getFieldNames() {
        return columns.keySet();
    }

    /**
     * The Java type of the field's column, or null when the class has no such field.
     */
    public Class<?> getColumnType(String fieldName) {
        return columns.get(fieldName);
    }

    public abstract Object get(RealmModel object, String fieldName);

    public abstract void set(RealmModel object, String fieldName, Object value);
}
