/*
 * Caches a response string in Realm keyed by method, along with a class name and a timeStamp Long
 * that starts at 0.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ApiResponse : RealmObject() {
    var className: String

    @Index @PrimaryKey
    var method: String

    var response: String
    var timeStamp: Long = 0

    init{
        this.method = ""
        this.response = ""
        this.className = ""
    }

}
