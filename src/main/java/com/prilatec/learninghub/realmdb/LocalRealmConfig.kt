package com.prilatec.learninghub.realmdb

import android.content.Context
import android.util.Log
import com.prilatec.learninghub.application.AbaraApp
import io.realm.RealmConfiguration

open class LocalRealmConfig  {

    lateinit var context: Context
    /**
     * Shared by both getters, so whichever runs first fixes the file both return.
     */
    private var localRealmConfig: RealmConfiguration? = null

    internal val config: RealmConfiguration
        get() {
            try {
                // Built once, then returned on every later call.
                if (localRealmConfig != null) {
                    return localRealmConfig as RealmConfiguration
                }
                Log.d("file path ", AbaraApp.folder.absolutePath)

                // Any schema change deletes the stored file instead of migrating its data.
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

            // Throws if building failed, since the field then stays null.
            return localRealmConfig!!
        }

    internal val myCourseConfig: RealmConfiguration
        get() {
            try {
                if (localRealmConfig != null) {
                    return localRealmConfig as RealmConfiguration
                }
                Log.d("file path ", AbaraApp.folder.absolutePath)

                // Reached only while nothing is cached; config writes the same field.
                localRealmConfig = RealmConfiguration.Builder()
                    .directory(AbaraApp.folder)
                    .name("course.realm")
                    .deleteRealmIfMigrationNeeded()
                    .modules(ResponseModule())
                    .schemaVersion(1)
                    .build()
            } catch (e: Exception) {
                Log.d("localRealmConfig ", "" + e)
            }

            return localRealmConfig as RealmConfiguration
        }
}
