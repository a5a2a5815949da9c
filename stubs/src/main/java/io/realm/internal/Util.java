// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// Util.getOriginalModelClass gives the model class an object's class stands for.
package io.realm.internal;

import io.realm.RealmObject;
import io.realm.RealmModel;

public class Util {

    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        // A class extending a model (as Realm's proxies do) stands for that model.
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null && !superclass.equals(Object.class) && !superclass.equals(RealmObject.class)) {
            return (Class<? extends RealmModel>) superclass;
        }
        return clazz;
    }
}
