/*
 * Realm record holding a response string and a session-time string, keyed by a unique numeric ID
 * that starts null.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ScormResponse : RealmObject() {
    @PrimaryKey
    @Index
    open var id: Long? = null
    open var response: String = ""
    open var seesionTime: String = ""
}
