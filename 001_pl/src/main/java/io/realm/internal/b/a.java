package io.realm.internal.b;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.s;
import io.realm.y;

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
public class a extends o {

    /**
     * Internal name to model class. It is filled only in the constructor, where it catches two
     * different classes that claim the same internal name.
     */
    private final Map<String, Class<? extends y>> b;
    /**
     * Maps each model class to the mediator that owns it. It is wrapped as unmodifiable once the
     * constructor finishes, so b() returns a read-only view.
     */
    private final Map<Class<? extends y>, o> a;

    /**
     * Create a new mediator based on the provided mediators.
     *
     * @param mediators mediators used to create the composite mediator. Note, a {@code null} array will be ignored.
     * @throws IllegalStateException if two different model classes share the same internal name.
     */
    public a(o... mediators) {
        b = new HashMap<String, Class<? extends y>>();
        Map<Class<? extends y>, o> allProxyClasses = new HashMap<Class<? extends y>, o>();
        if (mediators != null) {
            for (o mediator : mediators) {
                // Only the array itself may be null. Each element is dereferenced, so a null
                // mediator inside the array throws.
                for (Class<? extends y> modelClass : mediator.b()) {

                    // Throw exception if we have name clash regarding internal names.
                    String internalName = mediator.b(modelClass);
                    Class<? extends y> found = b.get(internalName);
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
                    b.put(internalName, modelClass);
                }
            }
        }
        // The map is wrapped only after the loop, since it is still being filled inside it.
        a = Collections.unmodifiableMap(allProxyClasses);
    }

    // Returns the mediator that this class delegates to
    private o e(Class<? extends y> clazz) {
        o mediator = a.get(clazz);
        // An unknown class fails here with RealmException, so every delegating method below fails
        // before reaching any mediator.
        if (mediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public c a(Class<? extends y> originalClass, OsSchemaInfo osSchemaInfo) {
        final o mediator = e(originalClass);
        return mediator.a(originalClass, osSchemaInfo);
    }

    @Override
    public <E extends y> E a(s realm,
                                            E obj,
                                            boolean update,
                                            Map<y, n> cache) {
        // The delegate is looked up by the class that Util.a returns, not by obj.getClass()
        // directly.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) Util.a(obj.getClass());
        final o mediator = e(clazz);
        return mediator.a(realm, obj, update, cache);
    }

    @Override
    public <E extends y> E a(E realmObject,
                                          int currentDepth,
                                          Map<y, n.a<y>> cache) {
        final o mediator = e(Util.a(realmObject.getClass()));
        return mediator.a(realmObject, currentDepth, cache);
    }

    @Override
    public <E extends y> E a(Class<E> clazz,
                                          Object baseRealm,
                                          p row,
                                          c columnInfo,
                                          boolean acceptDefaultValue,
                                          List<String> excludeFields) {
        final o mediator = e(clazz);
        return mediator.a(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    /**
     * Returns the internal class name for the given model class, as provided by the mediator that handles it.
     *
     * @param clazz original model class
     * @return the class name used internally in Realm.
     * @throws RealmException if the model class isn't part of the schema.
     */
    @Override
    protected String a(Class<? extends y> clazz) {
        final o mediator = e(clazz);
        // This calls b(Class) on the delegate because the protected a(Class) cannot be called on
        // another instance of o from this package.
        return mediator.b(clazz);
    }

    @Override
    public Map<Class<? extends y>, OsObjectSchemaInfo> a() {
        Map<Class<? extends y>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends y>, OsObjectSchemaInfo>();
        for (o mediator : a.values()) {
            // Maps are merged in HashMap order. If two mediators report the same class, whichever
            // putAll runs last wins.
            infoMap.putAll(mediator.a());
        }
        return infoMap;
    }

    @Override
    public Set<Class<? extends y>> b() {
        return a.keySet();
    }

    @Override
    public boolean c() {
        // This is true only if every delegate returns true. With no mediators it returns true.
        for (Map.Entry<Class<? extends y>, o> entry : a.entrySet()) {
            if (!entry.getValue().c()) {
                return false;
            }
        }
        return true;
    }
}
