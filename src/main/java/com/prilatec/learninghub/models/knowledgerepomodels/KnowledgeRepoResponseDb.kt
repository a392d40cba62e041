/*
 * Stores a response string per folder in Realm, keyed and indexed by folderId, alongside method,
 * class name and timestamp.
 */
package com.prilatec.learninghub.models.knowledgerepomodels

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

open  class KnowledgeRepoResponseDb: RealmObject() {
    @PrimaryKey
    @Index
    var folderId: String = ""
    var  method: String = ""
    var response: String = ""
    var className: String = ""
    var timeStamp: Long=0L
}
