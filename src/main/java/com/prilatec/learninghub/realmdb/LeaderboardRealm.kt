/*
 * Caches a raw leaderboard response string in Realm, keyed by leaderboardId, with a method string.
 */
package com.prilatec.learninghub.realmdb

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class LeaderboardRealm : RealmObject() {
    var apiResponse: String? = null

    @Index
    @PrimaryKey
    var leaderboardId: String? = null
    var method: String? = null

    /**
     * Starts both text fields as empty strings instead of null, while leaderboardId remains null.
     */
    init{
        apiResponse = ""
        method = ""
    }
}
