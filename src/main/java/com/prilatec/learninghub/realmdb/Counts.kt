/*
 * Stores one named count in Realm, keyed by countName, with the number kept as a String.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Counts : RealmObject() {
    @Index
    @PrimaryKey
    var countName: String

    var countNumber: String

    init {
        countName = ""
        countNumber = ""
    }
}
