package io.realm.internal.b;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.s;
import io.realm.y;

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
public class b extends o {

    private final o a;
    /**
     * This holds the allowed classes that the delegate also knows. Every call is checked against
     * this set, not against the delegate's own classes.
     */
    private final Set<Class<? extends y>> b;

    // Only the allowed classes that the mediator also knows are kept; a null mediator leaves the set empty.
    public b(o mediator, Collection<Class<? extends y>> allowedClasses) {
        this.a = mediator;
        Set<Class<? extends y>> intersection = new HashSet<Class<? extends y>>();
        // With a null mediator the set stays empty, so every checked method throws before a is
        // used.
        if (mediator != null) {
            final Set<Class<? extends y>> modelClasses = mediator.b();
            // allowedClasses must be non-null whenever mediator is non-null.
            for (Class<? extends y> clazz : allowedClasses) {
                if (modelClasses.contains(clazz)) {
                    intersection.add(clazz);
                }
            }
        }
        this.b = Collections.unmodifiableSet(intersection);
    }

    private void e(Class<? extends y> clazz) {
        final boolean allowed = b.contains(clazz);
        if (!allowed) {
            // This throws IllegalArgumentException, while the composite mediator throws
            // RealmException for the same condition.
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public c a(Class<? extends y> clazz, OsSchemaInfo osSchemaInfo) {
        e(clazz);
        return a.a(clazz, osSchemaInfo);
    }

    @Override
    public <E extends y> E a(s realm,
                                        E obj,
                                        boolean update,
                                        Map<y, n> cache) {
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) Util.a(obj.getClass());
        e(clazz);
        return a.a(realm, obj, update, cache);
    }

    @Override
    public <E extends y> E a(E realmObject,
                                      int currentDepth,
                                      Map<y, n.a<y>> cache) {
        e(Util.a(realmObject.getClass()));
        return a.a(realmObject, currentDepth, cache);
    }

    @Override
    public <E extends y> E a(Class<E> clazz,
                                      Object baseRealm,
                                      p row,
                                      c columnInfo,
                                      boolean acceptDefaultValue,
                                      List<String> excludeFields) {
        e(clazz);
        return a.a(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    protected String a(Class<? extends y> clazz) {
        e(clazz);
        // Like the composite, this goes through the delegate's b(Class) because a(Class) is
        // protected.
        return a.b(clazz);
    }

    @Override
    public Map<Class<? extends y>, OsObjectSchemaInfo> a() {
        Map<Class<? extends y>, OsObjectSchemaInfo> deprecatedInfoMap = a.a();
        Map<Class<? extends y>, OsObjectSchemaInfo> result = new HashMap<Class<? extends y>, OsObjectSchemaInfo>();
        for (Map.Entry<Class<? extends y>, OsObjectSchemaInfo> entry : deprecatedInfoMap.entrySet()) {
            // Only entries for allowed classes are copied. The delegate's map itself is left
            // unchanged.
            if (b.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    @Override
    public Set<Class<? extends y>> b() {
        // This set is already unmodifiable, so it is returned as is.
        return b;
    }

    @Override
    public boolean c() {
        // A null delegate counts as true.
        return (a == null) ? true : a.c();
    }
}
