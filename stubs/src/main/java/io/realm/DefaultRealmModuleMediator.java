// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// Plays the mediator that Realm's annotation processor writes for the app's default module: it
// knows the one model class, pl.torrotec.adapticons.model.IconRecord (loaded by name, as this
// module is built before the app), and reads and writes its fields through the accessor
// interface au. RealmConfiguration hands it to the project's composite mediator
// io.realm.internal.b.a, which delegates to it.
package io.realm;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.internal.p;

class DefaultRealmModuleMediator extends o {

    private static final String MODEL_CLASS = "pl.torrotec.adapticons.model.IconRecord";
    private static final String INTERNAL_NAME = "IconRecord";

    private final Class<? extends y> modelClass;

    DefaultRealmModuleMediator() {
        try {
            modelClass = Class.forName(MODEL_CLASS).asSubclass(y.class);
        } catch (ClassNotFoundException e) {
            throw new RealmException("Model class " + MODEL_CLASS + " not found", e);
        }
    }

    private void check(Class<? extends y> clazz) {
        if (!modelClass.equals(clazz)) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public c a(Class<? extends y> clazz, OsSchemaInfo osSchemaInfo) {
        check(clazz);
        return new IconRecordColumnInfo(osSchemaInfo.getObjectSchemaInfo(INTERNAL_NAME));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends y> E a(s realm, E obj, boolean update, Map<y, n> cache) {
        Class<E> clazz = (Class<E>) Util.a(obj.getClass());
        check(clazz);
        if (obj instanceof aa && ((aa) obj).realm != null && ((aa) obj).realm.store == realm.store) {
            return obj;
        }
        E managed = realm.createRow(clazz);
        copyFields((au) obj, (au) managed);
        return managed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends y> E a(E realmObject, int currentDepth, Map<y, n.a<y>> cache) {
        Class<E> clazz = (Class<E>) Util.a(realmObject.getClass());
        check(clazz);
        n.a<y> cached = cache.get(realmObject);
        if (cached != null && cached.minDepth <= currentDepth) {
            return (E) cached.object;
        }
        E copy = instantiate(clazz);
        cache.put(realmObject, new n.a<y>(currentDepth, copy));
        copyFields((au) realmObject, (au) copy);
        return copy;
    }

    @Override
    public <E extends y> E a(Class<E> clazz, Object baseRealm, p row, c columnInfo,
                             boolean acceptDefaultValue, List<String> excludeFields) {
        check(clazz);
        E object = instantiate(clazz);
        ((aa) object).realm = (s) baseRealm;
        ((aa) object).row = row;
        return object;
    }

    @Override
    protected String a(Class<? extends y> clazz) {
        check(clazz);
        return INTERNAL_NAME;
    }

    @Override
    public Map<Class<? extends y>, OsObjectSchemaInfo> a() {
        LinkedHashMap<String, Class<?>> properties = new LinkedHashMap<String, Class<?>>();
        properties.put("createdAt", long.class);
        properties.put("data", byte[].class);
        properties.put("name", String.class);
        properties.put("label", String.class);
        return Collections.<Class<? extends y>, OsObjectSchemaInfo>singletonMap(modelClass,
                new OsObjectSchemaInfo(INTERNAL_NAME, properties));
    }

    @Override
    public Set<Class<? extends y>> b() {
        return Collections.<Class<? extends y>>singleton(modelClass);
    }

    @Override
    public boolean c() {
        // The model's fields are read and written only through its au accessors.
        return true;
    }

    private static <E extends y> E instantiate(Class<E> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RealmException("Could not create an instance of " + clazz.getSimpleName(), e);
        }
    }

    private static void copyFields(au from, au to) {
        to.a(from.a());
        to.a(from.b());
        to.b(from.f());
        byte[] data = from.g();
        to.a(data == null ? null : data.clone());
    }

    static final class IconRecordColumnInfo extends c {

        IconRecordColumnInfo(OsObjectSchemaInfo schemaInfo) {
            super(schemaInfo);
        }

        @Override
        public Object get(y object, String fieldName) {
            au record = (au) object;
            switch (fieldName) {
                case "createdAt": return record.a();
                case "data": return record.g();
                case "name": return record.b();
                case "label": return record.f();
                default: throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
            }
        }

        @Override
        public void set(y object, String fieldName, Object value) {
            au record = (au) object;
            switch (fieldName) {
                case "createdAt": record.a((Long) value); break;
                case "data": record.a((byte[]) value); break;
                case "name": record.a((String) value); break;
                case "label": record.b((String) value); break;
                default: throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
            }
        }
    }
}
