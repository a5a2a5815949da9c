// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// RealmProxyMediator is what a module knows of its model classes. The project's
// io.realm.internal.modules.CompositeMediator and FilterableMediator extend it; so does the
// stand-in's io.realm.DefaultRealmModuleMediator.
package io.realm.internal;

import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.BaseRealm;
import io.realm.RealmModel;

public abstract class RealmProxyMediator {

    /** Column info of a model class. */
    public abstract ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo);

    /** A managed copy of obj in realm, or obj itself when it is managed there. */
    public abstract <E extends RealmModel> E copyOrUpdate(BaseRealm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache);

    /** A detached copy of a managed object. */
    public abstract <E extends RealmModel> E createDetachedCopy(E realmObject, int currentDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache);

    /** A new managed instance bound to a row. */
    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
                                      boolean acceptDefaultValue, List<String> excludeFields);

    /** Internal name of a model class. */
    protected abstract String getSimpleClassNameImpl(Class<? extends RealmModel> clazz);

    /** Schema of each model class. */
    public abstract Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap();

    /** The model classes. */
    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    /** Whether field access of the models goes through their accessors. */
    public abstract boolean transformerApplied();

    /** Internal name of the model class that clazz stands for. */
    public String getSimpleClassName(Class<? extends RealmModel> clazz) {
        return getSimpleClassNameImpl(Util.getOriginalModelClass(clazz));
    }
}
