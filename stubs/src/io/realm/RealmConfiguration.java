// Stand-in for Realm's RealmConfiguration. Its directory and name pick the in-memory store a
// Realm.getInstance call opens; the other settings mean nothing in memory and are accepted as is.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    private final String path;

    private RealmConfiguration(Builder b) {
        File directory = b.directory;
        if (directory == null) {
            Context context = Realm.getApplicationContext();
            if (context == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }
        this.path = new File(directory, b.name).getAbsolutePath();
    }

    String getPath() {
        return path;
    }

    public static class Builder {
        private File directory;
        private String name = "default.realm";

        /** As Realm does, creates the directory when it does not exist yet. */
        public Builder directory(File directory) {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IllegalArgumentException("Could not create the specified directory: " + directory);
            }
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder modules(Object... modules) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
