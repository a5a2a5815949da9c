// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// RealmStore holds the records of one Realm file, shared by every open Realm instance of that
// file: a table of managed objects per model class, a write lock for transactions, and the file
// itself (each record's fields as a map, written with Java serialization on every commit and
// read back when the file is first opened again).
package io.realm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

/**
 * Unlike Realm, this stub uses one store, and so one set of object instances, for every open Realm
 * of a file on every thread. Realm gives each instance its own objects and throws when a managed
 * object is used off the thread of its Realm.
 */
final class RealmStore {

    private static final Map<String, RealmStore> OPEN = new HashMap<String, RealmStore>();

    // Only these classes may be read back from a file.
    private static final Set<String> FILE_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.LinkedHashMap", "java.util.HashMap", "java.util.ArrayList", "java.lang.String",
            "java.lang.Number", "java.lang.Long", "java.lang.Integer", "java.lang.Short", "java.lang.Byte",
            "java.lang.Boolean", "java.lang.Float", "java.lang.Double", "java.util.Date", "[B"));

    private final File file;
    private final RealmProxyMediator mediator;
    private final OsSchemaInfo schemaInfo;
    private final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos = new HashMap<Class<? extends RealmModel>, ColumnInfo>();
    private final Map<Class<? extends RealmModel>, LinkedHashMap<Long, RealmModel>> tables = new HashMap<Class<? extends RealmModel>, LinkedHashMap<Long, RealmModel>>();
    final ReentrantLock writeLock = new ReentrantLock();
    private long nextKey;
    private int openCount;
    private boolean released;

    private RealmStore(RealmConfiguration configuration) {
        this.file = configuration.getFile();
        this.mediator = configuration.getMediator();
        this.schemaInfo = new OsSchemaInfo(mediator.getExpectedObjectSchemaInfoMap().values());
    }

    static RealmStore open(RealmConfiguration configuration, BaseRealm realm) {
        synchronized (OPEN) {
            String path = configuration.getFile().getAbsolutePath();
            RealmStore store = OPEN.get(path);
            if (store == null) {
                store = new RealmStore(configuration);
                // The loaded objects are bound to realm, which other threads may read through
                // them once the store is shared: its store is set first.
                realm.store = store;
                store.load(realm);
                OPEN.put(path, store);
            }
            store.openCount++;
            return store;
        }
    }

    void release() {
        synchronized (OPEN) {
            if (--openCount == 0) {
                released = true;
                OPEN.remove(file.getAbsolutePath());
            }
        }
    }

    String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * Column info of a model class; a class outside the schema fails in the mediator.
     */
    synchronized ColumnInfo columnInfo(Class<? extends RealmModel> clazz) {
        ColumnInfo info = columnInfos.get(clazz);
        if (info == null) {
            info = mediator.createColumnInfo(clazz, schemaInfo);
            columnInfos.put(clazz, info);
        }
        return info;
    }

    private LinkedHashMap<Long, RealmModel> table(Class<? extends RealmModel> clazz) {
        LinkedHashMap<Long, RealmModel> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<Long, RealmModel>();
            tables.put(clazz, table);
        }
        return table;
    }

    synchronized <E extends RealmModel> E createRow(BaseRealm realm, Class<E> clazz) {
        checkWritable();
        ColumnInfo info = columnInfo(clazz);
        Row row = new Row(nextKey++);
        E object = mediator.newInstance(clazz, realm, row, info, true, Collections.<String>emptyList());
        table(clazz).put(row.getObjectKey(), object);
        return object;
    }

    synchronized void deleteRow(RealmObject object, Row row) {
        checkWritable();
        table(Util.getOriginalModelClass(object.getClass())).remove(row.getObjectKey());
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> List<E> rows(Class<E> clazz) {
        return new ArrayList<E>((Collection<E>) table(clazz).values());
    }

    boolean isReleased() {
        return released;
    }

    private void checkWritable() {
        if (released) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * Writes every table to the file (called on commit, under the write lock).
     */
    synchronized void save() {
        LinkedHashMap<String, ArrayList<LinkedHashMap<String, Object>>> content =
                new LinkedHashMap<String, ArrayList<LinkedHashMap<String, Object>>>();
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            ColumnInfo info = columnInfo(clazz);
            ArrayList<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
            for (RealmModel object : table(clazz).values()) {
                LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();
                for (String field : info.getFieldNames()) {
                    fields.put(field, info.get(object, field));
                }
                rows.add(fields);
            }
            content.put(mediator.getSimpleClassName(clazz), rows);
        }
        File temp = new File(file.getPath() + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
            try {
                out.writeObject(content);
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Could not replace " + file);
            }
        } catch (IOException e) {
            throw new RealmException("Could not write " + file, e);
        }
    }

    /**
     * Drops what is in memory and reads the tables back from the file (on open, and on cancel to
     * undo the transaction's changes).
     */
    @SuppressWarnings("unchecked")
    synchronized void load(BaseRealm realm) {
        // Unlike Realm's cancelTransaction, which only undoes the changes and keeps existing
        // objects valid, a cancel here replaces every object with a new one bound to the
        // cancelling instance. Objects held from before the transaction stay bound but are no
        // longer in any table, so later queries do not return them.
        tables.clear();
        if (!file.exists()) {
            return;
        }
        Map<String, List<Map<String, Object>>> content;
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                // The stub reads the file only as a Java serialization stream of field maps. A
                // file written by Realm itself is not in that format, so it fails here with a
                // RealmException.
                content = (Map<String, List<Map<String, Object>>>) new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!FILE_CLASSES.contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not a Realm value");
                        }
                        return super.resolveClass(desc);
                    }
                }.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RealmException("Could not read " + file, e);
        }
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            List<Map<String, Object>> rows = content.get(mediator.getSimpleClassName(clazz));
            if (rows == null) {
                continue;
            }
            ColumnInfo info = columnInfo(clazz);
            for (Map<String, Object> fields : rows) {
                Row row = new Row(nextKey++);
                RealmModel object = mediator.newInstance(clazz, realm, row, info, false, Collections.<String>emptyList());
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    if (info.getColumnType(field.getKey()) != null) {
                        info.set(object, field.getKey(), field.getValue());
                    }
                }
                table(clazz).put(row.getObjectKey(), object);
            }
        }
    }
}
