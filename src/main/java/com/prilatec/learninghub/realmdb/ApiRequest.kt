/*
 * Stores a request in Realm under an Int requestId, keeping its class name, JSON array, JSON
 * object and Gson text as strings.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ApiRequest : RealmObject() {
    var className: String
    var jsonArray: String
    var jsonObject: String
    var gsonRequest: String

    @Index
    @PrimaryKey
    var requestId: Int? = null

    /**
     * The four String fields are non-null, so they must get values at construction.
     */
    init {
        className = ""
        gsonRequest = ""
        jsonObject = ""
        jsonArray = ""
    }
}
