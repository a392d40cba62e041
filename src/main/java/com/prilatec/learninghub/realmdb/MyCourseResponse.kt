/*
 * Realm record caching a raw API response string and its method name, keyed by a unique, initially
 * null course ID.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class MyCourseResponse : RealmObject() {
    @PrimaryKey
    @Index
    open var courseId: String? = null
    open var apiResponse: String? = ""
    open var method: String? = ""
}
