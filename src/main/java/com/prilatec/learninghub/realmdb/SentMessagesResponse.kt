/*
 * Realm record caching a raw sent-messages API response and its method name, keyed by a unique,
 * initially null message ID.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class SentMessagesResponse : RealmObject() {
    @PrimaryKey
    @Index
    open var messageId: String? = null
    open var apiResponse: String? = ""
    open var method: String? = ""
}
