// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// RealmQuery filters the objects of one model class by field values.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.internal.ColumnInfo;

public class RealmQuery<E extends RealmModel> {

    private final BaseRealm realm;
    private final Class<E> clazz;
    private final ColumnInfo columnInfo;
    private final Map<String, Long> equalTo = new LinkedHashMap<String, Long>();

    RealmQuery(BaseRealm realm, Class<E> clazz) {
        realm.checkIfValid();
        this.realm = realm;
        this.clazz = clazz;
        this.columnInfo = realm.store.columnInfo(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, long value) {
        Class<?> type = columnInfo.getColumnType(fieldName);
        if (type == null) {
            throw new IllegalArgumentException(String.format("Invalid query: field '%s' not found in class '%s'.",
                    fieldName, columnInfo.getClassName()));
        }
        if (type != long.class && type != int.class && type != short.class && type != byte.class
                && type != Long.class && type != Integer.class && type != Short.class && type != Byte.class) {
            throw new IllegalArgumentException(String.format("Invalid query: field '%s' in class '%s' is of type '%s', not an integer.",
                    fieldName, columnInfo.getClassName(), type.getSimpleName()));
        }
        equalTo.put(fieldName, value);
        return this;
    }

    /**
     * Unlike Realm, whose findAll gives a live RealmResults that follows later writes, this stub
     * copies the matching objects once, so the list never changes after the call.
     */
    public RealmResults<E> findAll() {
        realm.checkIfValid();
        List<E> found = new ArrayList<E>();
        for (E object : realm.store.rows(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<E>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean matches(E object) {
        for (Map.Entry<String, Long> condition : equalTo.entrySet()) {
            Object value = columnInfo.get(object, condition.getKey());
            if (value == null || ((Number) value).longValue() != condition.getValue()) {
                return false;
            }
        }
        return true;
    }
}
