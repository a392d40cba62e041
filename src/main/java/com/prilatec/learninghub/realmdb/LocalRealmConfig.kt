/*
 * Builds and caches two Realm configurations, one for the "abara.realm" file and one for
 * "course.realm", both in the folder from AbaraApp and both registering the classes of
 * ResponseModule. Each getter builds its configuration on first access and returns the cached
 * object afterwards. Both use schema version 1 and delete the file whenever a migration would be
 * needed, so a schema change discards stored data instead of migrating it. Only the main
 * configuration allows writes on the UI thread.
 */
package com.prilatec.learninghub.realmdb

import android.content.Context
import android.util.Log
import com.prilatec.learninghub.application.AbaraApp
import io.realm.RealmConfiguration

open class LocalRealmConfig  {

    lateinit var context: Context
    /**
     * Cached configuration of the main database file.
     */
    private var localRealmConfig: RealmConfiguration? = null

    /**
     * Cached configuration of the course database file.
     */
    private var courseRealmConfig: RealmConfiguration? = null

    /**
     * The cache lives in this instance, so separate LocalRealmConfig objects each build their own
     * configuration.
     */
    internal val config: RealmConfiguration
        get() {
            try {
                if (localRealmConfig != null) {
                    return localRealmConfig as RealmConfiguration
                }
                Log.d("file path ", AbaraApp.folder.absolutePath)

                localRealmConfig = RealmConfiguration.Builder()
                    .directory(AbaraApp.folder)
                    .name("abara.realm")
                    .deleteRealmIfMigrationNeeded()
                    .modules(ResponseModule())
                    .allowWritesOnUiThread(true)
                    .schemaVersion(1)
                    .build()
            } catch (e: Exception) {
                Log.d("localRealmConfig ", "" + e.message)
            }

            return localRealmConfig!!
        }

    /**
     * Separate database file from the main one, so course data can be opened or deleted
     * independently.
     */
    internal val myCourseConfig: RealmConfiguration
        get() {
            try {
                if (courseRealmConfig != null) {
                    return courseRealmConfig as RealmConfiguration
                }
                Log.d("file path ", AbaraApp.folder.absolutePath)

                // Reached only while no course configuration is cached.
                courseRealmConfig = RealmConfiguration.Builder()
                    .directory(AbaraApp.folder)
                    .name("course.realm")
                    .deleteRealmIfMigrationNeeded()
                    .modules(ResponseModule())
                    .schemaVersion(1)
                    .build()
            } catch (e: Exception) {
                Log.d("localRealmConfig ", "" + e)
            }

            return courseRealmConfig as RealmConfiguration
        }
}
