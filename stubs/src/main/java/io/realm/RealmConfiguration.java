// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// A configuration names the Realm file (in the app's files dir) and the mediator of its schema:
// the project's composite mediator io.realm.internal.b.a over the default module's mediator.
package io.realm;

import java.io.File;

import io.realm.exceptions.RealmException;
import io.realm.internal.o;

public class RealmConfiguration {

    private static final String COMPOSITE_MEDIATOR = "io.realm.internal.b.a";

    private final File file;
    private final o mediator;

    private RealmConfiguration(File file, o mediator) {
        this.file = file;
        this.mediator = mediator;
    }

    File getFile() {
        return file;
    }

    o getMediator() {
        return mediator;
    }

    public static class Builder {

        private final File directory;
        private String fileName = "default.realm";

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = Realm.applicationContext.getFilesDir();
        }

        /**
         * Sets the file name (name()).
         */
        public Builder a(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        /**
         * Builds the configuration (build()).
         */
        public RealmConfiguration a() {
            return new RealmConfiguration(new File(directory, fileName), defaultModuleMediator());
        }

        // The composite is the app's own class, built after this module, so it is found by name.
        private static o defaultModuleMediator() {
            try {
                return (o) Class.forName(COMPOSITE_MEDIATOR).getConstructor(o[].class)
                        .newInstance((Object) new o[]{new DefaultRealmModuleMediator()});
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create the mediator " + COMPOSITE_MEDIATOR, e);
            }
        }
    }
}
