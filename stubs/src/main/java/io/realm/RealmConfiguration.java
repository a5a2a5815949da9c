// Stand-in for Realm, which cannot be had here (its native library does not load on this JVM).
// A configuration names the Realm file (in the app's files dir) and the mediator of its schema:
// the project's composite mediator io.realm.internal.modules.CompositeMediator over the default module's mediator.
package io.realm;

import java.io.File;

import io.realm.exceptions.RealmException;
import io.realm.internal.RealmProxyMediator;

public class RealmConfiguration {

    private static final String COMPOSITE_MEDIATOR = "io.realm.internal.modules.CompositeMediator";

    private final File file;
    private final RealmProxyMediator mediator;

    private RealmConfiguration(File file, RealmProxyMediator mediator) {
        this.file = file;
        this.mediator = mediator;
    }

    File getFile() {
        return file;
    }

    RealmProxyMediator getMediator() {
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
         * Sets the file name.
         */
        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        /**
         * Builds the configuration.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, fileName), defaultModuleMediator());
        }

        // The composite is the app's own class, built after this module, so it is found by name.
        private static RealmProxyMediator defaultModuleMediator() {
            try {
                return (RealmProxyMediator) Class.forName(COMPOSITE_MEDIATOR).getConstructor(RealmProxyMediator[].class)
                        .newInstance((Object) new RealmProxyMediator[]{new DefaultRealmModuleMediator()});
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create the mediator " + COMPOSITE_MEDIATOR, e);
            }
        }
    }
}
