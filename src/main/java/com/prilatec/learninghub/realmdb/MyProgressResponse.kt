/*
 * Realm record keyed by course status, so at most one stored response, method, timestamp and class
 * name exists per status.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class MyProgressResponse : RealmObject() {
    @PrimaryKey
    @Index
    open var courseStatus: String = ""
    open var response: String = ""
    open var method: String = ""
    open var timeStamp: Long = 0
    open var className: String = ""
}
