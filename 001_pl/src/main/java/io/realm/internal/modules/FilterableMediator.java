package io.realm.internal.modules;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.BaseRealm;
import io.realm.RealmModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This mediator delegates calls to the actual mediator if the model class is part of the schema. Otherwise it throws.
 */
public class FilterableMediator extends RealmProxyMediator {

    private final RealmProxyMediator originalMediator;
    /**
     * This holds the allowed classes that the delegate also knows. Every call is checked against
     * this set, not against the delegate's own classes.
     */
    private final Set<Class<? extends RealmModel>> allowedClasses;

    // Only the allowed classes that the mediator also knows are kept; a null mediator leaves the set empty.
    public FilterableMediator(RealmProxyMediator mediator, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.originalMediator = mediator;
        Set<Class<? extends RealmModel>> intersection = new HashSet<Class<? extends RealmModel>>();
        // With a null mediator the set stays empty, so every checked method throws before
        // originalMediator is used.
        if (mediator != null) {
            final Set<Class<? extends RealmModel>> modelClasses = mediator.getModelClasses();
            // allowedClasses must be non-null whenever mediator is non-null.
            for (Class<? extends RealmModel> clazz : allowedClasses) {
                if (modelClasses.contains(clazz)) {
                    intersection.add(clazz);
                }
            }
        }
        this.allowedClasses = Collections.unmodifiableSet(intersection);
    }

    private void checkSchemaHasClass(Class<? extends RealmModel> clazz) {
        final boolean allowed = allowedClasses.contains(clazz);
        if (!allowed) {
            // This throws IllegalArgumentException, while the composite mediator throws
            // RealmException for the same condition.
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        checkSchemaHasClass(clazz);
        return originalMediator.createColumnInfo(clazz, osSchemaInfo);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(BaseRealm realm,
                                        E obj,
                                        boolean update,
                                        Map<RealmModel, RealmObjectProxy> cache) {
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) Util.getOriginalModelClass(obj.getClass());
        checkSchemaHasClass(clazz);
        return originalMediator.copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject,
                                      int currentDepth,
                                      Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        checkSchemaHasClass(Util.getOriginalModelClass(realmObject.getClass()));
        return originalMediator.createDetachedCopy(realmObject, currentDepth, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz,
                                      Object baseRealm,
                                      Row row,
                                      ColumnInfo columnInfo,
                                      boolean acceptDefaultValue,
                                      List<String> excludeFields) {
        checkSchemaHasClass(clazz);
        return originalMediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkSchemaHasClass(clazz);
        // Like the composite, this goes through the delegate's getSimpleClassName because
        // getSimpleClassNameImpl is protected.
        return originalMediator.getSimpleClassName(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> deprecatedInfoMap = originalMediator.getExpectedObjectSchemaInfoMap();
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> result = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : deprecatedInfoMap.entrySet()) {
            // Only entries for allowed classes are copied. The delegate's map itself is left
            // unchanged.
            if (allowedClasses.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // This set is already unmodifiable, so it is returned as is.
        return allowedClasses;
    }

    @Override
    public boolean transformerApplied() {
        // A null delegate counts as true.
        return (originalMediator == null) ? true : originalMediator.transformerApplied();
    }
}
