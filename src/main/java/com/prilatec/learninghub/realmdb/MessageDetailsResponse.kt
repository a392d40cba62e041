/*
 * Realm record caching a raw API response string and its method name, keyed by message ID, which
 * defaults to empty.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class MessageDetailsResponse : RealmObject() {
    @PrimaryKey
    @Index
    open var messageId: String? = ""
    open var apiResponse: String? = ""
    open var method: String? = ""
}
