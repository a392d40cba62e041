/*
 * Caches one raw response string per announcement in Realm, keyed by announcementId, with a method
 * string.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class AnnouncementDetailsRealm : RealmObject() {
    @Index
    @PrimaryKey
    var announcementId: String? = null
    var apiResponse: String? = null
    var method: String? = null

    /**
     * Sets the two text fields to empty strings, while announcementId stays null until it is
     * assigned.
     */
    init {
        apiResponse = ""
        method = ""
    }
}
