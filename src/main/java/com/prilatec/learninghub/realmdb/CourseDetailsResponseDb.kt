/*
 * Caches one raw API response string per course in Realm, keyed by courseId, with a method string.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class CourseDetailsResponseDb : RealmObject() {
    @Index
    @PrimaryKey
    var courseId: String? = null
    var apiResponse: String? = null
    var method: String? = null

    init {
        apiResponse = ""
        method = ""
    }
}
