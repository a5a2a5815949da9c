// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// o plays Realm's RealmProxyMediator: what a module knows of its model classes. The project's
// io.realm.internal.b.a (composite) and b (filterable) extend it; so does the stand-in's
// io.realm.DefaultRealmModuleMediator.
package io.realm.internal;

import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.s;
import io.realm.y;

public abstract class o {

    /** Column info of a model class (createColumnInfo). */
    public abstract c a(Class<? extends y> clazz, OsSchemaInfo osSchemaInfo);

    /** A managed copy of obj in realm, or obj itself when it is managed there (copyOrUpdate). */
    public abstract <E extends y> E a(s realm, E obj, boolean update, Map<y, n> cache);

    /** A detached copy of a managed object (createDetachedCopy). */
    public abstract <E extends y> E a(E realmObject, int currentDepth, Map<y, n.a<y>> cache);

    /** A new managed instance bound to a row (newInstance). */
    public abstract <E extends y> E a(Class<E> clazz, Object baseRealm, p row, c columnInfo,
                                      boolean acceptDefaultValue, List<String> excludeFields);

    /** Internal name of a model class (getSimpleClassNameImpl). */
    protected abstract String a(Class<? extends y> clazz);

    /** Schema of each model class (getExpectedObjectSchemaInfoMap). */
    public abstract Map<Class<? extends y>, OsObjectSchemaInfo> a();

    /** The model classes (getModelClasses). */
    public abstract Set<Class<? extends y>> b();

    /** Whether field access of the models goes through their accessors (transformerApplied). */
    public abstract boolean c();

    /** Internal name of the model class that clazz stands for (getSimpleClassName). */
    public String b(Class<? extends y> clazz) {
        return a(Util.a(clazz));
    }
}
