/*
 * Realm record pairing a unique course-completion ID, its primary key, with a stored file path
 * string.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class LimitlessPdf:RealmObject() {
    @PrimaryKey
    @Index
    open var courseCompletionId: String = ""

    open var filepath: String = ""
}
