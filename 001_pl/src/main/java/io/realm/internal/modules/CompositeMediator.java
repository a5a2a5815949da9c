package io.realm.internal.modules;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.BaseRealm;
import io.realm.RealmModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This mediator delegates all calls out to the mediators associated with each model class.
 * <p>
 * NOTE: a {@code null} array of mediators is simply ignored.
 */
public class CompositeMediator extends RealmProxyMediator {

    /**
     * Internal name to model class. It is filled only in the constructor, where it catches two
     * different classes that claim the same internal name.
     */
    private final Map<String, Class<? extends RealmModel>> internalClassNames;
    /**
     * Maps each model class to the mediator that owns it. It is wrapped as unmodifiable once the
     * constructor finishes, so getModelClasses() returns a read-only view.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;

    /**
     * Create a new mediator based on the provided mediators.
     *
     * @param mediators mediators used to create the composite mediator. Note, a {@code null} array will be ignored.
     * @throws IllegalStateException if two different model classes share the same internal name.
     */
    public CompositeMediator(RealmProxyMediator... mediators) {
        internalClassNames = new HashMap<String, Class<? extends RealmModel>>();
        Map<Class<? extends RealmModel>, RealmProxyMediator> allProxyClasses = new HashMap<Class<? extends RealmModel>, RealmProxyMediator>();
        if (mediators != null) {
            for (RealmProxyMediator mediator : mediators) {
                // Only the array itself may be null. Each element is dereferenced, so a null
                // mediator inside the array throws.
                for (Class<? extends RealmModel> modelClass : mediator.getModelClasses()) {

                    // Throw exception if we have name clash regarding internal names.
                    String internalName = mediator.getSimpleClassName(modelClass);
                    Class<? extends RealmModel> found = internalClassNames.get(internalName);
                    // The same class offered by two mediators is accepted. The later mediator then
                    // replaces the earlier one in allProxyClasses, because put overwrites.
                    if (found != null && !found.equals(modelClass)) {
                        throw new IllegalStateException(String.format("It is not allowed for two different model " +
                                        "classes to share the same internal name in Realm. The classes %s and %s " +
                                        "are being included from the modules '%s' and '%s' and they share " +
                                        "the same internal name '%s'.",
                                found,
                                modelClass,
                                allProxyClasses.get(found),
                                mediator,
                                internalName));
                    }

                    allProxyClasses.put(modelClass, mediator);
                    internalClassNames.put(internalName, modelClass);
                }
            }
        }
        // The map is wrapped only after the loop, since it is still being filled inside it.
        this.mediators = Collections.unmodifiableMap(allProxyClasses);
    }

    // Returns the mediator that this class delegates to
    private RealmProxyMediator getMediator(Class<? extends RealmModel> clazz) {
        RealmProxyMediator mediator = mediators.get(clazz);
        // An unknown class fails here with RealmException, so every delegating method below fails
        // before reaching any mediator.
        if (mediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> originalClass, OsSchemaInfo osSchemaInfo) {
        final RealmProxyMediator mediator = getMediator(originalClass);
        return mediator.createColumnInfo(originalClass, osSchemaInfo);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(BaseRealm realm,
                                            E obj,
                                            boolean update,
                                            Map<RealmModel, RealmObjectProxy> cache) {
        // The delegate is looked up by the class that Util.getOriginalModelClass returns, not by obj.getClass()
        // directly.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) Util.getOriginalModelClass(obj.getClass());
        final RealmProxyMediator mediator = getMediator(clazz);
        return mediator.copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject,
                                          int currentDepth,
                                          Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        final RealmProxyMediator mediator = getMediator(Util.getOriginalModelClass(realmObject.getClass()));
        return mediator.createDetachedCopy(realmObject, currentDepth, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz,
                                          Object baseRealm,
                                          Row row,
                                          ColumnInfo columnInfo,
                                          boolean acceptDefaultValue,
                                          List<String> excludeFields) {
        final RealmProxyMediator mediator = getMediator(clazz);
        return mediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    /**
     * Returns the internal class name for the given model class, as provided by the mediator that handles it.
     *
     * @param clazz original model class
     * @return the class name used internally in Realm.
     * @throws RealmException if the model class isn't part of the schema.
     */
    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        final RealmProxyMediator mediator = getMediator(clazz);
        // This calls getSimpleClassName on the delegate because the protected
        // getSimpleClassNameImpl cannot be called on another RealmProxyMediator from this package.
        return mediator.getSimpleClassName(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        for (RealmProxyMediator mediator : mediators.values()) {
            // Maps are merged in HashMap order. If two mediators report the same class, whichever
            // putAll runs last wins.
            infoMap.putAll(mediator.getExpectedObjectSchemaInfoMap());
        }
        return infoMap;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return mediators.keySet();
    }

    @Override
    public boolean transformerApplied() {
        // This is true only if every delegate returns true. With no mediators it returns true.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : mediators.entrySet()) {
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }
}
