// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// Util.a is Realm's getOriginalModelClass: the model class an object's class stands for.
package io.realm.internal;

import io.realm.aa;
import io.realm.y;

public class Util {

    @SuppressWarnings("unchecked")
    public static Class<? extends y> a(Class<? extends y> clazz) {
        // A class extending a model (as Realm's proxies do) stands for that model.
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null && !superclass.equals(Object.class) && !superclass.equals(aa.class)) {
            return (Class<? extends y>) superclass;
        }
        return clazz;
    }
}
