// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// Plays the mediator that Realm's annotation processor writes for the app's default module: it
// knows the one model class, pl.torrotec.adapticons.model.IconRecord (loaded by name, as this
// module is built before the app), and reads and writes its fields through the accessor
// interface pl_torrotec_adapticons_model_IconRecordRealmProxyInterface. RealmConfiguration hands
// it to the project's composite mediator io.realm.internal.modules.CompositeMediator, which
// delegates to it.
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
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

class DefaultRealmModuleMediator extends RealmProxyMediator {

    private static final String MODEL_CLASS = "pl.torrotec.adapticons.model.IconRecord";
    private static final String INTERNAL_NAME = "IconRecord";

    private final Class<? extends RealmModel> modelClass;

    DefaultRealmModuleMediator() {
        try {
            modelClass = Class.forName(MODEL_CLASS).asSubclass(RealmModel.class);
        } catch (ClassNotFoundException e) {
            throw new RealmException("Model class " + MODEL_CLASS + " not found", e);
        }
    }

    private void check(Class<? extends RealmModel> clazz) {
        if (!modelClass.equals(clazz)) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        check(clazz);
        return new IconRecordColumnInfo(osSchemaInfo.getObjectSchemaInfo(INTERNAL_NAME));
    }

    /**
     * The update flag is ignored, and an object not managed by this store always gets a new row,
     * whereas Realm with update set reuses the row holding the object's primary key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyOrUpdate(BaseRealm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Class<E> clazz = (Class<E>) Util.getOriginalModelClass(obj.getClass());
        check(clazz);
        if (obj instanceof RealmObject && ((RealmObject) obj).realm != null && ((RealmObject) obj).realm.store == realm.store) {
            return obj;
        }
        E managed = realm.createRow(clazz);
        copyFields((pl_torrotec_adapticons_model_IconRecordRealmProxyInterface) obj, (pl_torrotec_adapticons_model_IconRecordRealmProxyInterface) managed);
        return managed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int currentDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Class<E> clazz = (Class<E>) Util.getOriginalModelClass(realmObject.getClass());
        check(clazz);
        RealmObjectProxy.CacheData<RealmModel> cached = cache.get(realmObject);
        if (cached != null && cached.minDepth <= currentDepth) {
            return (E) cached.object;
        }
        E copy = instantiate(clazz);
        cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, copy));
        copyFields((pl_torrotec_adapticons_model_IconRecordRealmProxyInterface) realmObject, (pl_torrotec_adapticons_model_IconRecordRealmProxyInterface) copy);
        return copy;
    }

    /**
     * Instantiates the plain model class and ignores acceptDefaultValue and excludeFields, whereas
     * Realm's generated mediator returns an instance of the generated proxy class.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
                             boolean acceptDefaultValue, List<String> excludeFields) {
        check(clazz);
        E object = instantiate(clazz);
        ((RealmObject) object).realm = (BaseRealm) baseRealm;
        ((RealmObject) object).row = row;
        return object;
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        check(clazz);
        return INTERNAL_NAME;
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        LinkedHashMap<String, Class<?>> properties = new LinkedHashMap<String, Class<?>>();
        properties.put("createdAt", long.class);
        properties.put("data", byte[].class);
        properties.put("name", String.class);
        properties.put("label", String.class);
        return Collections.<Class<? extends RealmModel>, OsObjectSchemaInfo>singletonMap(modelClass,
                new OsObjectSchemaInfo(INTERNAL_NAME, properties));
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return Collections.<Class<? extends RealmModel>>singleton(modelClass);
    }

    @Override
    public boolean transformerApplied() {
        // The model's fields are read and written only through its realmGet$ and realmSet$ accessors.
        return true;
    }

    private static <E extends RealmModel> E instantiate(Class<E> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RealmException("Could not create an instance of " + clazz.getSimpleName(), e);
        }
    }

    private static void copyFields(pl_torrotec_adapticons_model_IconRecordRealmProxyInterface from, pl_torrotec_adapticons_model_IconRecordRealmProxyInterface to) {
        to.realmSet$createdAt(from.realmGet$createdAt());
        to.realmSet$name(from.realmGet$name());
        to.realmSet$label(from.realmGet$label());
        byte[] data = from.realmGet$data();
        to.realmSet$data(data == null ? null : data.clone());
    }

    static final class IconRecordColumnInfo extends ColumnInfo {

        IconRecordColumnInfo(OsObjectSchemaInfo schemaInfo) {
            super(schemaInfo);
        }

        @Override
        public Object get(RealmModel object, String fieldName) {
            pl_torrotec_adapticons_model_IconRecordRealmProxyInterface record = (pl_torrotec_adapticons_model_IconRecordRealmProxyInterface) object;
            switch (fieldName) {
                case "createdAt": return record.realmGet$createdAt();
                case "data": return record.realmGet$data();
                case "name": return record.realmGet$name();
                case "label": return record.realmGet$label();
                default: throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
            }
        }

        @Override
        public void set(RealmModel object, String fieldName, Object value) {
            pl_torrotec_adapticons_model_IconRecordRealmProxyInterface record = (pl_torrotec_adapticons_model_IconRecordRealmProxyInterface) object;
            switch (fieldName) {
                case "createdAt": record.realmSet$createdAt((Long) value); break;
                case "data": record.realmSet$data((byte[]) value); break;
                case "name": record.realmSet$name((String) value); break;
                case "label": record.realmSet$label((String) value); break;
                default: throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
            }
        }
    }
}
